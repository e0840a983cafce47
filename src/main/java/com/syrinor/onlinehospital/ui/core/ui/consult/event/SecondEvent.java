/*
 * Declares an empty class whose instances hold no data beyond their type.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.event;

public class SecondEvent {
}
