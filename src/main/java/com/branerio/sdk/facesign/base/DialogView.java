/*
 * Operations a presenter needs from its dialog: context, toasts, UI-thread posting.
 */
package com.branerio.sdk.facesign.base;

import android.content.Context;

public interface DialogView {

    Context getHostContext();

    void showToast(String msg);

    void postToUi(Runnable runnable);
}
