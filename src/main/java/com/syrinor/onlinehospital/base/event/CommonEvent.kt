/*
 * Groups event classes; DrawMessageEvent carries a mutable OnMessage payload.
 */
package com.syrinor.onlinehospital.base.event

import com.syrinor.onlinehospital.ui.common.ui.model.OnMessage

object CommonEvent {
    class DrawMessageEvent(var data: OnMessage)
}
