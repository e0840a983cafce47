package com.syrinor.onlinehospital.consult;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import clinic.ClinicServer;
import com.syrinor.onlinehospital.AppTestBase;
import com.syrinor.onlinehospital.R;
import com.syrinor.onlinehospital.ui.MainActivity;
import com.syrinor.onlinehospital.ui.common.ui.model.OnMessage;
import com.syrinor.onlinehospital.ui.core.ui.consult.ChatActivity;
import com.syrinor.onlinehospital.ui.socket.SocketService;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** The consultation screens' tests: the doctor's home, lists, rows and the server's rows. */
public abstract class ConsultBase extends AppTestBase {
    ServiceController<SocketService> socket;

    @After
    public void closeSocket() {
        if (socket != null) socket.destroy();
    }

    /** The doctor's home with the socket service bound when asked, the text-image inquiry list shown. */
    MainActivity home() {
        MainActivity home = login("doctor", MainActivity.class);
        bindSocket();
        return home;
    }

    /** The socket service, bound when a screen asks for it. */
    void bindSocket() {
        socket = Robolectric.buildService(SocketService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SocketService.class), socket.get().onBind(new Intent()));
    }

    /** The first view of this type in a view (itself included), e.g. the list inside a FeedsView. */
    static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = first(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    static RecyclerView list(View v) {
        return first(v, RecyclerView.class);
    }

    static Map<String, Object> row(String table, String id) {
        for (Map<String, Object> r : ClinicServer.rows(table)) if (id.equals(r.get("id"))) return r;
        return null;
    }

    /** Taps the row that shows this text, once it shows. */
    static View row(RecyclerView rv, String text) {
        View[] hit = new View[1];
        await(() -> {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 1920);
            for (int i = 0; i < rv.getChildCount(); i++) if (shows(rv.getChildAt(i), text)) hit[0] = rv.getChildAt(i);
            return hit[0] != null;
        });
        return hit[0];
    }

    static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    static boolean has(List<OnMessage> chat, int type, String content) {
        for (OnMessage m : chat) if (m.data.type == type && (content == null || content.equals(m.data.content))) return true;
        return false;
    }

    /** Opens the chat of the inquiry whose row shows this text. */
    ChatActivity openChat(String patient) {
        MainActivity home = home();
        row(list(home.findViewById(R.id.fvFeeds)), patient).performClick();
        return next(ChatActivity.class);
    }

    /** Confirms the latest dialog. */
    static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
