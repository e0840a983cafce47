/*
 * Holds one MessageModel reference, which the constructor stores without copying, in a public
 * field.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.event;

import com.syrinor.onlinehospital.ui.common.ui.model.MessageModel;

public class InChatEvent {

    public MessageModel model;

    public InChatEvent(MessageModel model) {
        this.model = model;
    }
}
