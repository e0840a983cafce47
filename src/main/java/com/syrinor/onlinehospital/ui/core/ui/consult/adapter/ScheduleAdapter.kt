package com.syrinor.onlinehospital.ui.core.ui.consult.adapter

import android.content.Context
import android.widget.TextView
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.adapter.BaseViewHolder
import com.syrinor.onlinehospital.base.adapter.NewBaseRecyclerAdapter
import com.syrinor.onlinehospital.ui.core.ui.consult.model.ScheduleBean

class ScheduleAdapter(
    mContext: Context,
    mData: ArrayList<ScheduleBean>
) :
    NewBaseRecyclerAdapter<ScheduleBean>(
        mContext,
        mData,
        R.layout.item_schedule
    ) {
    override fun convert(holder: BaseViewHolder, position: Int, data: ScheduleBean) {

        val tv_virtualRoomName = holder.getView(R.id.tv_virtualRoomName) as TextView?
        val tv_partDay = holder.getView(R.id.tv_partDay) as TextView?
        val tv_time = holder.getView(R.id.tv_time) as TextView?
        val tv_type = holder.getView(R.id.tv_type) as TextView?
        tv_virtualRoomName!!.setText(data.virtualRoomName)
        // 1 is morning and 2 is afternoon. Any other value shows the "other" label.
        if (1 == data.partDay) {
            tv_partDay!!.setText("上午")
        } else if (2 == data.partDay) {
            tv_partDay!!.setText("下午")
        } else {
            tv_partDay!!.setText("其他")
        }
        // Each time is expected as "date time". The part after the first space drops its last
        // three characters, e.g. "d 08:30:00" and "d 11:30:00" give "08:30~11:30". A null, a
        // missing space or a too-short part is caught, and the time text is cleared.
        try {
            var startTime = data.startTime
            var startTime1 = startTime!!.split(" ")
            var endTime = data.endTime
            var endTime1 = endTime!!.split(" ")
            tv_time!!.setText(startTime1[1].subSequence(0, startTime1[1].length - 3).toString() + "~" + endTime1[1].subSequence(0, endTime1[1].length - 3))
        } catch (e: Exception) {
            tv_time?.setText("")
            e.printStackTrace()
        }

        // Only type 1 is a hospital schedule. Every other value is shown as a doctor schedule.
        if (1 == data.type) {
            tv_type!!.setText("医院排班")
        } else {
            tv_type!!.setText("医生排班")
        }
    }
}
