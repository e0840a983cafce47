/*
 * Adds no members of its own to PinContract.PinTimeView.
 */
package com.branerio.sdk.facesign.pin;

public interface PinTimeProvider extends PinContract.PinTimeView {
}
