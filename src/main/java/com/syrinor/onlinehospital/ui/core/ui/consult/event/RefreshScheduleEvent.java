/*
 * Declares an empty class with no state, so only its type distinguishes it.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.event;

public class RefreshScheduleEvent {
}
