package com.branerio.sdk.facesign.pin;

import android.app.Dialog;

import com.branerio.sdk.facesign.model.SavePinTimeInfo;

/**
 * The PIN dialog's result listener: onDialogShown is called on cancel, onDialogConfirm with the PIN.
 */
public interface PinConfirmListener {
    void onDialogShown(Dialog dialog);

    void onDialogConfirm(Dialog dialog, String pin, SavePinTimeInfo pinTimeInfo);
}
