/*
 * Every public method funnels into one private show, which builds an AlertDialog on the given
 * context or else on the top activity. The methods differ only in how they map the title and text:
 * showConfirm passes its title through, showConfirmDialog joins subtitle and content under a title
 * with a single button, and the static showDialog variants show a message alone. All listener
 * callbacks are null-checked.
 */
package com.branerio.sdk.facesign.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.branerio.sdk.facesign.dialog.DialogAdapter;

/**
 * The SDK's confirm dialogs. Without a context they show on the top activity.
 */
public class DialogUtils {
    private static final DialogUtils instance = new DialogUtils();

    public interface DialogListener {
        void onConfirm();

        void onCancel();

        void onDismiss();
    }

    public static DialogUtils getInstance() {
        return instance;
    }

    /** A confirm dialog with the message, a title and the two buttons' texts (empty ones: OK and Cancel). */
    public void showConfirm(Context context, String msg, String title, String negative, String positive, DialogAdapter listener) {
        // The parameter order here is message then title, while show takes title then message.
        show(context, title, msg, negative, positive, listener);
    }

    public void showConfirmDialog(Context context, String title, String subTitle, String content, String confirm, DialogAdapter listener) {
        // A null negative means no Cancel button. Empty content leaves only the subtitle;
        // otherwise the content goes on the next line.
        show(context, title, TextUtils.isEmpty(content) ? subTitle : subTitle + "\n" + content, null, confirm, listener);
    }

    public static void showDialog(Context context, String msg, String negative, String positive, DialogAdapter listener) {
        show(context, null, msg, negative, positive, listener);
    }

    public static void showDialogWithSubtitle(Context context, String msg, String negative, String positive, DialogAdapter listener) {
        show(context, null, msg, negative, positive, listener);
    }

    private static void show(Context context, String title, String msg, String negative, String positive, final DialogAdapter listener) {
        Context host = context != null ? context : AppContext.getTopActivity();
        // With neither a context nor a tracked activity, nothing is shown and the listener is
        // never called.
        if (host == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(host).setMessage(msg)
                .setPositiveButton(TextUtils.isEmpty(positive) ? host.getString(android.R.string.ok) : positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onConfirm();
                    }
                });
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        // Null hides the negative button, while an empty string shows it with the system Cancel
        // text. The positive button is always added and falls back to OK when its text is empty.
        if (negative != null) {
            builder.setNegativeButton(TextUtils.isEmpty(negative) ? host.getString(android.R.string.cancel) : negative, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) listener.onCancel();
                }
            });
        }
        // AlertDialog dismisses itself after a button press, so onDismiss follows onConfirm or
        // onCancel; it also fires alone when the dialog is cancelled by back or an outside touch.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) listener.onDismiss();
            }
        });
        builder.show();
    }
}
