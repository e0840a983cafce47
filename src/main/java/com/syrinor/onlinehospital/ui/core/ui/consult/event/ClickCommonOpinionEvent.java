/*
 * Wraps one String, content, which the constructor assigns and which any holder can overwrite
 * later.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.event;

public class ClickCommonOpinionEvent {
    public String content;

    public ClickCommonOpinionEvent(String content) {
        this.content = content;
    }
}
