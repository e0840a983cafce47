/*
 * Base Activity that records itself as its context, sends loading, message and confirm dialogs to
 * the shared LoadingManager and DialogUtils singletons, and offers static helpers that darken
 * status-bar icons through hidden vendor window APIs reached by reflection. The loading indicator
 * lives in a singleton, so onDestroy dismisses it and it does not outlast the activity. The three
 * short showDialog variants all delegate to showConfirmDialog.
 */
package com.branerio.sdk.facesign.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.branerio.sdk.facesign.R;
import com.branerio.sdk.facesign.dialog.DialogAdapter;
import com.branerio.sdk.facesign.utils.DialogUtils;
import com.branerio.sdk.facesign.utils.LoadingManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BaseActivity extends Activity {

    /**
     * Assigned in onCreate, so it is null until onCreate has run.
     */
    protected Context activityContext;


    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        activityContext = this;
    }

    @Override
    public boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas) {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses whatever the shared LoadingManager is showing, after the framework teardown in
        // super.onDestroy().
        hideLoading();
    }

    public void showLoading(Context context) {
        // Uses an empty title and the loading string resource; showMessage and showTitledMessage
        // differ only in the title and text they pass.
        LoadingManager.getInstance().show(context, "", getString(R.string.gdca_tip_dialog_loadding), true);
    }

    public void showMessage(Context context, CharSequence msg) {
        LoadingManager.getInstance().show(context, "", msg, true);
    }

    public void showTitledMessage(Context context, CharSequence title,CharSequence msg){
        LoadingManager.getInstance().show(context, title, msg, true);
    }

    public void hideLoading() {
        LoadingManager.getInstance().dismiss();
    }


    public void showDialog(Context context,String content, String confirm) {
        showConfirmDialog(context,null, content, "", confirm, null);
    }

    public void showDialogWithListener(Context context, String content, String confirm, DialogAdapter adapter) {
        showConfirmDialog(context,null, content, "", confirm, adapter);
    }

    public void showDialogWithSubtitle(Context context, String subTitle, String content, String confirm,DialogAdapter adapter) {
        showConfirmDialog(context,subTitle, content, "", confirm, adapter);
    }


    /**
     * Passes every argument unchanged to the DialogUtils singleton; listener may be null, as
     * showDialog passes.
     */
    public void showConfirmDialog(Context context, String title, String subTitle, String content, String confirm,
                                  DialogAdapter listener) {
        DialogUtils.getInstance().showConfirmDialog(context,title, subTitle, content, confirm, listener);
    }

    public void onDialogDismissed() {
    }

    /**
     * Returns true only if every reflective step succeeds; any exception, such as the
     * MiuiWindowManager$LayoutParams class being absent, is printed and yields false.
     */
    public static boolean setMiuiStatusBarDark(Activity activity, boolean dark) {
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            int darkModeFlag = 0;
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
            // The flag read at runtime is also passed as the mask, so only that bit changes: it is
            // set when dark is true and given value 0 otherwise.
            setExtraFlags.invoke(activity.getWindow(), dark ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false for a null activity or when any reflective step throws; the exception is
     * ignored.
     */
    public static boolean setMeizuStatusBarDark(Activity activity, boolean dark) {
        boolean result = false;
        if (activity != null) {
            try {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // darkFlag is static, hence getInt(null); meizuFlags comes from the window's
                // current attributes. Example: value 0b0100 with bit 0b0010 becomes 0b0110 when
                // dark and stays 0b0100 otherwise.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                activity.getWindow().setAttributes(lp);
                result = true;
            } catch (Exception e) {

            }
        }

        return result;
    }

}
