/*
 * Wraps one String, msg, which the constructor assigns and which stays publicly writable
 * afterwards.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.event;

public class ChangeDoctorEvent {
    public String msg;

    public ChangeDoctorEvent(String msg) {
        this.msg = msg;
    }
}
