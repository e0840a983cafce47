package com.branerio.sdk.facesign.pin;

/**
 * How the signing PIN is given: typed by the user (HAND_PIN) or the device's own (AUTO_PIN). The type
 * is the server's protocolStatus; CertFlow opens the PIN-setting screen for 2.
 */
public enum PinMode {
    HAND_PIN(2), AUTO_PIN(1);

    private final int type;

    PinMode(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
