package com.syrinor.onlinehospital.prescription;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import clinic.ClinicServer;
import com.blankj.utilcode.util.SPUtils;
import com.syrinor.onlinehospital.AppTestBase;
import com.syrinor.onlinehospital.R;
import com.syrinor.onlinehospital.ui.MainActivity;
import com.syrinor.onlinehospital.ui.common.ui.InquiryDetailActivity;
import com.syrinor.onlinehospital.ui.core.ui.consult.ChatActivity;
import com.syrinor.onlinehospital.ui.core.ui.consult.PrescribeListActivity;
import com.syrinor.onlinehospital.ui.core.ui.prescription.EditPrescriptionActivity;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/** Prescription jobs: the screens driven by the texts they show (on a tall screen, so lists show whole), the clinic server's rows. */
@Config(qualifiers = "h2400dp")
public abstract class RxTestBase extends AppTestBase {
    /** the doctor's seed account */
    String doctor = "doctor";

    /** The shown windows, newest first, less those of finished activities. */
    static List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object g = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> shown = new ArrayList<>();
            for (View v : new ArrayList<>((List<View>) views.get(g))) {
                Activity a = activity(v);
                if (a == null || !a.isFinishing()) shown.add(v);
            }
            Collections.reverse(shown);
            return shown;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity of a shown window, if any. */
    static Activity activity(View window) throws ReflectiveOperationException {
        Context context = window.getContext();
        try { // an activity's decor view: its window's context is the activity
            Field w = window.getClass().getDeclaredField("mWindow");
            w.setAccessible(true);
            context = ((Window) w.get(window)).getContext();
        } catch (NoSuchFieldException e) {
            // a dialog's or a popup's
        }
        while (!(context instanceof Activity) && context instanceof ContextWrapper) context = ((ContextWrapper) context).getBaseContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The user goes back to a screen of this type: the screens in front of it finish. */
    static void back(Class<? extends Activity> to) throws ReflectiveOperationException {
        for (Activity a; !to.isInstance(a = activity(windows().get(0))); ) a.finish();
    }

    static View find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** The shown view with this text in the window in front (the newest). */
    static View find(String text) {
        List<View> windows = windows();
        return windows.isEmpty() ? null : find(windows.get(0), text);
    }

    /** Waits for the text to show. */
    static View shows(String text) {
        View[] hit = new View[1];
        try {
            await(() -> (hit[0] = find(text)) != null);
        } catch (AssertionError e) {
            StringBuilder shown = new StringBuilder();
            for (View w : windows()) texts(w, shown.append("\n|"));
            throw new AssertionError("no " + text + " among" + shown + "\ntoast " + toast(), e);
        }
        return hit[0];
    }

    static void texts(View v, StringBuilder out) {
        if (v instanceof TextView && v.isShown()) out.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    /** Taps the text once it shows: its nearest clickable ancestor, or its row in a list. */
    static void tap(String text) {
        click(shows(text));
    }

    static void click(View v) {
        for (View x = v; x != null; x = x.getParent() instanceof View ? (View) x.getParent() : null) {
            if (x.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) x.getParent();
                int position = list.getPositionForView(x);
                list.performItemClick(x, position, list.getItemIdAtPosition(position));
                break;
            }
            if (x.hasOnClickListeners()) {
                x.performClick();
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list row that shows the text. */
    static View rowOf(String text) {
        View x = shows(text);
        while (!(x.getParent() instanceof RecyclerView)) x = (View) x.getParent();
        return x;
    }

    /** The first text field in a view, e.g. a dialog's. */
    static EditText field(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = field(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static Map<String, Object> row(String table, String id) {
        for (Map<String, Object> row : ClinicServer.rows(table)) if (id.equals(String.valueOf(row.get("id")))) return row;
        return null;
    }

    /** Logs in (the account before has logged out) and declines the update the server offers: the home. */
    <T extends Activity> T home(String username, Class<T> home) {
        SPUtils.getInstance().remove("Username"); // else the start logs the account before in again
        T a = login(username, home);
        tap("否");
        return a;
    }

    /** The doctor opens an inquiry of the 图文问诊 tab of the inquiry records: the inquiry detail hub. */
    InquiryDetailActivity hub(String patient) {
        MainActivity home = home(doctor, MainActivity.class);
        home.findViewById(R.id.itPrescription).performClick();
        tap("图文问诊");
        tap("就诊人：" + patient);
        return next(InquiryDetailActivity.class);
    }

    /** From the hub (the one in front when patient is null): the inquiry's chat, then its prescriptions. */
    PrescribeListActivity prescriptions(String patient) {
        if (patient != null) hub(patient);
        tap("历史问诊");
        ChatActivity chat = next(ChatActivity.class);
        await(() -> !text(chat, R.id.tvDiagnosis).isEmpty()); // the chat knows the diagnosis
        tap("处方");
        return next(PrescribeListActivity.class);
    }

    /** From the prescription list's menu: 开西药处方 or 开中药处方. */
    EditPrescriptionActivity prescribe(String patient, String kind) {
        PrescribeListActivity list = prescriptions(patient);
        await(() -> list.findViewById(R.id.base_right_iv1).hasOnClickListeners());
        click(list.findViewById(R.id.base_right_iv1));
        tap(kind);
        return next(EditPrescriptionActivity.class);
    }
}
