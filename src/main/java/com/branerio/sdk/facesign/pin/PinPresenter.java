/*
 * Adds no members of its own to PinContract.PinPresenterView.
 */
package com.branerio.sdk.facesign.pin;

public interface PinPresenter extends PinContract.PinPresenterView {
}
