/*
 * Declares an empty class with no fields or methods, so its type is its only content.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.event;

public class VideoEndEvent {
}
