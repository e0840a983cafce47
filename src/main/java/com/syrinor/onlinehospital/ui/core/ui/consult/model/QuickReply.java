/*
 * Declares an empty class with no fields, methods or constructor arguments.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.model;

public class QuickReply {
}
