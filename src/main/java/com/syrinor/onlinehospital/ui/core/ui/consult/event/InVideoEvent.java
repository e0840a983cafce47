/*
 * Holds one MessageModel reference, which the constructor stores uncopied, in a public, writable
 * field.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.event;

import com.syrinor.onlinehospital.ui.common.ui.model.MessageModel;

public class InVideoEvent {

    public MessageModel model;

    public InVideoEvent(MessageModel model) {
        this.model = model;
    }
}
