/*
 * Declares an empty class whose instances carry nothing but their type.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.event;

public class RefreshConsultEvent {
}
