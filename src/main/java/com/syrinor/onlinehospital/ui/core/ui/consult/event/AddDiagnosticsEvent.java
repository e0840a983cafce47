/*
 * Declares an empty class whose instances carry no data beyond their type.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.event;

public class AddDiagnosticsEvent {
}
