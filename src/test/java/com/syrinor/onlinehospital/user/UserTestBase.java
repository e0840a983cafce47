package com.syrinor.onlinehospital.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.syrinor.onlinehospital.AppTestBase;
import com.syrinor.onlinehospital.R;
import com.syrinor.onlinehospital.ui.MainActivity;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotNull;

/** The doctor's 我的 tab, and the lists and dialogs of its screens. */
public abstract class UserTestBase extends AppTestBase {

    /** Logs the doctor in and opens the 我的 tab. */
    protected MainActivity me() {
        return me("doctor");
    }

    protected MainActivity me(String doctor) {
        MainActivity home = login(doctor, MainActivity.class);
        home.findViewById(R.id.itUser).performClick();
        return home;
    }

    /** The list (a FeedsView or a HGridFeedsView) under id, laid out once it holds more than min rows. */
    protected static RecyclerView list(View root, int id, int min) {
        RecyclerView list = root.findViewById(id).findViewById(R.id.rvFeed);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > min);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list;
    }

    /** Row i of the list under id. */
    protected static View row(View root, int id, int i) {
        RecyclerView list = list(root, id, i);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The views of the fragments of this type in fm, once there are count of them with views. */
    protected static List<View> tabs(FragmentManager fm, Class<? extends Fragment> type, int count) {
        List<View> views = new ArrayList<>();
        await(() -> {
            views.clear();
            for (Fragment f : fm.getFragments()) if (type.isInstance(f) && f.getView() != null) views.add(f.getView());
            return views.size() == count;
        });
        return views;
    }

    /** Taps tab i of the tab strip (stlSwitch) under root. */
    protected static void tab(Object root, int i) {
        View strip = root instanceof Activity ? ((Activity) root).findViewById(R.id.stlSwitch) : ((View) root).findViewById(R.id.stlSwitch);
        ((ViewGroup) ((ViewGroup) strip).getChildAt(0)).getChildAt(i).performClick();
    }

    /** The latest shown dialog of this type. */
    protected static <T extends Dialog> T dialog(Class<T> type) {
        Object[] found = new Object[1];
        await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d) && d.isShowing()) found[0] = d;
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** Taps the positive button of the latest confirmation (an AppCompat or a platform AlertDialog). */
    protected static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        if (d instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    /** Picks entry i of the latest list popup. */
    protected static void pick(int i) {
        ListView list = find((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        list.performItemClick(null, i, i);
    }

    /** The first view of this type under group. */
    protected static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (type.isInstance(v)) return type.cast(v);
            if (v instanceof ViewGroup && find((ViewGroup) v, type) != null) return find((ViewGroup) v, type);
        }
        return null;
    }
}
