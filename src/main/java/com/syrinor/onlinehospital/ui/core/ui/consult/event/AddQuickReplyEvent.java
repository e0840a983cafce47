/*
 * Declares an empty class with no fields, so an instance signals only by its type.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.event;

public class AddQuickReplyEvent {
}
