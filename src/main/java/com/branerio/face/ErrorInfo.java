/*
 * Holds a message text passed to the face-check listener as an error.
 */
package com.branerio.face;

public class ErrorInfo {
    private final String msg;

    public ErrorInfo(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
