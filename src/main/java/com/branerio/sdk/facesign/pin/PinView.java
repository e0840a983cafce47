/*
 * Extends PinContract.PinDialogView with the single extra method isSavePinChecked.
 */
package com.branerio.sdk.facesign.pin;

public interface PinView extends PinContract.PinDialogView {
    boolean isSavePinChecked();
}
