/*
 * Holds no fields, so only the arrival of this type signals anything.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.event;

/**
 * 意见事件
 */
public class AddSuggestEvent {

    public AddSuggestEvent() {

    }

}
