/*
 * Declares an empty class with no fields, so an instance carries only its type.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.event;

public class RefundEvent {
}
