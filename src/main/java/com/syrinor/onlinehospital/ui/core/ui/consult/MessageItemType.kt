/*
 * Picks a chat row layout: when the sender id equals the stored user's id the row is type 0
 * (item_message_mine), otherwise type 1 (item_message_object).
 */
package com.syrinor.onlinehospital.ui.core.ui.consult

import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.ui.common.ui.model.OnMessage

/**
 * Summary:消息类型
 */
class MessageItemType : BaseRecyclerAdapter.ConmonItemType<OnMessage> {
    override fun getItemType(position: Int, item: OnMessage): Int {
        return if (item.sendUserId == Global.userInfo?.id) {
            0
        } else {
            1
        }
    }

    override fun getLayoutId(itemType: Int): Int {
        // Any type other than 0 or 1 maps to -1, which is not a layout id.
        return when (itemType) {
            0 -> R.layout.item_message_mine
            1 -> R.layout.item_message_object
            else -> -1
        }
    }
}
