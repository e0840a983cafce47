package com.syrinor.onlinehospital.ui.core.ui.consult

import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.ui.common.ui.model.OnMessage

/**
 * 消息类型(自己发的/对方发的)
 */
class MessageItemType : BaseRecyclerAdapter.ConmonItemType<OnMessage> {
    /**
     * Type 0 means the sender id equals the logged-in user's id; any other sender gives type 1.
     */
    override fun getItemType(position: Int, t: OnMessage): Int {
        return if (t.sendUserId == Global.userInfo?.id) {
            0
        } else {
            1
        }
    }

    /**
     * Only types 0 and 1 have layouts; any other type returns -1.
     */
    override fun getLayoutId(itemType: Int): Int {
        return when (itemType) {
            0 -> R.layout.item_message_mine
            1 -> R.layout.item_message_object
            else -> -1
        }
    }
}
