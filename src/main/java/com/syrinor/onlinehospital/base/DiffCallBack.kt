/*
 * Tells DiffUtil how two lists of inquiry order records differ: items match by id, and a matched
 * item counts as unchanged when its unread message count is equal.
 */
package com.syrinor.onlinehospital.base

import androidx.recyclerview.widget.DiffUtil
import com.syrinor.onlinehospital.ui.core.ui.user.model.InquiryOrderRecordsItem

class DiffCallBack(
    var mOldList: List<InquiryOrderRecordsItem>,
    var mNewList: List<InquiryOrderRecordsItem>
) :
    DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        mOldList?.size
        return mOldList!!.size
    }

    override fun getNewListSize(): Int {
        return mNewList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Any exception while indexing or comparing is printed and reported as false, so DiffUtil
        // treats the pair as different.
        return try {
            mOldList!![oldItemPosition].id == mNewList!![newItemPosition].id
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return try {
            mOldList!![oldItemPosition].unreadMsgCount == mNewList!![newItemPosition].unreadMsgCount
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
