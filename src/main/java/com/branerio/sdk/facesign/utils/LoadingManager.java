/*
 * Keeps a single progress dialog for the whole SDK in one shared instance. show builds a fresh
 * dialog holding a spinner and a message line, and dismiss closes it and forgets it. Each show
 * dismisses the previous dialog first, so calls replace each other rather than stacking.
 */
package com.branerio.sdk.facesign.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The one loading dialog of the SDK. show does nothing while progress is disabled or without an
 * activity to show it on.
 */
public class LoadingManager {
    private static final LoadingManager instance = new LoadingManager();
    private boolean progressEnabled = true;
    private Dialog dialog;

    public static LoadingManager getInstance() {
        return instance;
    }

    public void setProgressEnabled(boolean enabled) {
        progressEnabled = enabled;
    }

    public void show(Context context) {
        show(context, "", "", false);
    }

    public void show(Context context, CharSequence title, CharSequence msg, boolean cancelable) {
        // Only an Activity that is not finishing can host a dialog, so any other Context, such as
        // the Application, gets no dialog and no error.
        if (!progressEnabled || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        // Closes any dialog still open, so the dialog field never loses track of one that is
        // showing.
        dismiss();
        LinearLayout content = new LinearLayout(context);
        content.setPadding(48, 48, 48, 48);
        content.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(msg);
        content.addView(text);
        dialog = new Dialog(context);
        if (!TextUtils.isEmpty(title)) dialog.setTitle(title);
        dialog.setContentView(content);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException ignored) {
                // its activity is already gone
            }
        }
        // Cleared even when the dialog was not showing or its dismiss threw, so the next show
        // starts from nothing.
        dialog = null;
    }
}
