/*
 * Wraps a single MessageModel, which the constructor assigns directly to a public field without
 * any null check.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.event;

import com.syrinor.onlinehospital.ui.common.ui.model.MessageModel;

public class ReceiveChatEvent {

    public MessageModel model;

    public ReceiveChatEvent(MessageModel model) {
        this.model = model;
    }
}
