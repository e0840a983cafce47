/*
 * Lets dialog listeners implement only onConfirm, since cancel and dismiss default to doing
 * nothing.
 */
package com.branerio.sdk.facesign.dialog;

import com.branerio.sdk.facesign.utils.DialogUtils;

public abstract class DialogAdapter implements DialogUtils.DialogListener{

    @Override
    public void onCancel() {

    }

    @Override
    public void onDismiss() {

    }
}
