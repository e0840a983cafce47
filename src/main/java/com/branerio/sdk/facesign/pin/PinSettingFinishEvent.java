/*
 * Declares another empty class that holds no state and defines no behaviour.
 */
package com.branerio.sdk.facesign.pin;

public class PinSettingFinishEvent {
}
