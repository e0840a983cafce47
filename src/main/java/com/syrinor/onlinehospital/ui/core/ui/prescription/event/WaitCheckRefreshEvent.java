/*
 * Carries no data; a receiver can act only on the type itself.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.event;

/**
 * 待审核刷新.
 */
public class WaitCheckRefreshEvent {
    public WaitCheckRefreshEvent() {
    }
}
