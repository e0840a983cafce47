/*
 * Shows the overflow menu: it refills the activity's shared mMenuTitleList from its flags and the
 * consultation status, then drops a ListPopWindow under the tapped view and sends taps to
 * MenuItemClickListener.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult

import android.view.View
import com.syrinor.onlinehospital.view.ListPopWindow

/**
 * Summary:菜单按钮监听
 */
internal class MoreClickListener(private val activity: ChatOfflineActivity) : View.OnClickListener {
    override fun onClick(p0: View) {
        // Cleared each time so repeated taps do not stack duplicate entries.
        activity.mMenuTitleList.clear()
        if (activity.mIsOpen) {
            activity.mMenuTitleList.add("详情")
        }
        // Throws NullPointerException when there is no model, after "详情" may already have been
        // added.
        val item = activity.mLastModel ?: throw NullPointerException()
        // Finishing is offered only for status 1, 4 or 41.
        if (item.status == 1 || item.status == 4 || item.status == 41) {
            activity.mMenuTitleList.add("完成问诊")
        }
        if (activity.mCanApplyRefund) {
            activity.mMenuTitleList.add("申请退款")
        }
        val listPop = ListPopWindow(p0.context)
        listPop.setData(activity.mMenuTitleList)
        listPop.setOnItemClickListener(MenuItemClickListener(activity, p0, listPop))
        listPop.showAsDropDown(p0)
    }

}
