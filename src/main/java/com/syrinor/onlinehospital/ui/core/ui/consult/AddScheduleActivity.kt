/*
 * Shows one doctor duty schedule entry, or a form to add one, and sends add, update and delete
 * requests for it. Either actionStart overload puts extras that getIntentData turns into mData,
 * mCanEdit and mDutyDate, which initUI reads to choose detail or add mode and fill the TextViews.
 * initUI also loads the consult rooms into mRoomList (names for the picker) and mPostRoomList
 * (beans for id lookup). initCallback's pickers write into those same TextViews, and clickSure
 * reads them back, validates them, and posts the request. On server success the screen finishes
 * and a RefreshScheduleEvent is posted on EventBus.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult

import android.app.AlertDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.TimePicker

import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.ApiResponseBase
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.XHttpCallBack
import com.syrinor.onlinehospital.base.view.ApiListResponseBase
import com.syrinor.onlinehospital.ui.core.ui.consult.api.ScheduleApi
import com.syrinor.onlinehospital.ui.core.ui.consult.event.RefreshScheduleEvent
import com.syrinor.onlinehospital.ui.core.ui.consult.model.ConsultRoomBean
import com.syrinor.onlinehospital.ui.core.ui.consult.model.ScheduleBean
import com.syrinor.onlinehospital.util.DateUtil
import com.syrinor.onlinehospital.util.DialogUtil
import com.syrinor.onlinehospital.util.XPopupUtil
import com.lxj.xpopup.interfaces.OnSelectListener
import com.lzy.okgo.callback.StringCallback

import java.util.ArrayList
import java.util.Calendar

import org.greenrobot.eventbus.EventBus

class AddScheduleActivity : BaseActivity() {
    /**
     * Default hour and minute for both time pickers, set once from the current clock in
     * initCallback; the onTimeSet parameters shadow these, so a picked time never changes them.
     */
    private var hourOfDay: Int = 0
    private var minute: Int = 0

    /**
     * Null means add mode; non-null means detail mode showing this entry.
     */
    var mData : ScheduleBean? = null
    var mCanEdit = false
    var mDutyDate = ""
    /**
     * Null until selectPage succeeds; clickSure scans it to turn the chosen room name into
     * virtualRoomId.
     */
    var mPostRoomList : List<ConsultRoomBean>? = null

    companion object {
        var KEY_DATA = "key_data"
        var KEY_CAN_EDIT = "key_can_edit"
        var KEY_DUTY = "key_duty"
        /**
         * Opens detail mode for an existing entry; KEY_DUTY is not set, so mDutyDate ends up as
         * "".
         */
        fun actionStart(context: Context, data: ScheduleBean?, canedit : Boolean) {
            val intent = Intent()
            intent.setClass(context, AddScheduleActivity::class.java)
            intent.putExtra(KEY_DATA, data)
            intent.putExtra(KEY_CAN_EDIT, canedit)
            context.startActivity(intent)
        }
        /**
         * Opens add mode with a preset date; KEY_DATA is absent, so getSerializable yields null
         * and mData stays null.
         */
        fun actionStart(context: Context, dutyDate: String) {
            val intent = Intent()
            intent.setClass(context, AddScheduleActivity::class.java)
            intent.putExtra(KEY_DUTY, dutyDate)
            context.startActivity(intent)
        }
    }
    override fun contentLayoutID(): Int {
        return R.layout.activity_add_schedule
    }

    /**
     * Both actionStart overloads put at least one extra, so extras is non-null when launched
     * through them.
     */
    override fun getIntentData(extras: Bundle?) {
        mData = extras!!.getSerializable(KEY_DATA) as ScheduleBean?
        mCanEdit = extras.getBoolean(KEY_CAN_EDIT, false)
        mDutyDate = extras.getString(KEY_DUTY) ?: ""
    }

    override fun initUI() {
        // For an object this check passes when mData is non-null.
        if (ObjectUtils.isNotEmpty(mData)) {
            SetShowLeftTextClick("值班详情")
            // Only entries of type 2 opened with canedit true get the delete and update actions;
            // every other entry is shown read-only with no submit button.
            if (2 == mData!!.type) {
                if (mCanEdit) {
                    SetShowRightTextClick("删除")
                    getRightClick()!!.setOnClickListener {
                        // Deletion only runs after the user confirms; cancel does nothing.
                        DialogUtil.showConfirmationDialog(it.context,"确定","确定删除吗？", object : DialogUtil.OnConfirmCallback{
                            override fun onCancel(dialog: DialogInterface?) {
                            }

                            override fun onConfirm() {
                                val id = mData!!.id
                                ScheduleApi.deleteCustomDoctorDuty(id, object : XHttpCallBack<ApiResponseBase<String>>(){
                                    override fun onSuccess(result: ApiResponseBase<String>?) {
                                        // The server message is toasted whether success is true or
                                        // false; only success closes the screen and triggers a
                                        // refresh.
                                        if (result!!.success) {
                                            EventBus.getDefault().post(RefreshScheduleEvent())
                                            finish()
                                        }
                                        ToastUtils.showShort(result.msg)
                                    }

                                    override fun onFailure(e: Throwable?) {
                                        ToastUtils.showShort("网络异常，请稍后重试")
                                    }
                                })
                            }
                        })
                    }
                    // The update button reuses the form validation in clickSure, with isEdit true
                    // so mData's id is sent.
                    if (mCanEdit) {
                        SetShowRightText2Click("更新")
                        getRightText2()!!.setOnClickListener {
                            clickSure(true)
                        }
                    }
                }
            }


            // Codes 1 and 2 map to morning and afternoon labels; anything else shows the "other"
            // label, which clickSure sends back as "3", so an entry with code 0 would be updated
            // as 3.
            if (1 == mData!!.partDay) {
                findViewById<TextView>(R.id.tv_partDay).text = "上午"
            } else if (2 == mData!!.partDay) {
                findViewById<TextView>(R.id.tv_partDay).text = "下午"
            } else {
                findViewById<TextView>(R.id.tv_partDay).text = "其他"
            }

            findViewById<TextView>(R.id.tv_consult).text = mData!!.virtualRoomName
            findViewById<TextView>(R.id.tv_dutyDay).text = mData!!.dutyDay
            // Times are expected as "<day> <hh:mm:ss>": split on the space, take the second part,
            // and drop the last three characters, so "<day> 08:30:00" shows "08:30"; a value with
            // no space throws here.
            val startTimeArr = mData!!.startTime.split(" ")
            val endTimeArr = mData!!.endTime.split(" ")
            findViewById<TextView>(R.id.tv_start_time).text = startTimeArr[1].substring(0, (startTimeArr[1]).length - 3)
            findViewById<TextView>(R.id.tv_end_time).text = endTimeArr[1].substring(0, (endTimeArr[1]).length - 3)
        } else {
            // Add mode: empty form with a confirm button that calls clickSure(false).
            SetShowLeftTextClick("添加排班")
            SetShowRightTextClick("确定")
            getRightClick()!!.setOnClickListener {
                clickSure(false)
            }
        }

        // In add mode this presets the date; in detail mode mDutyDate is "" and the entry's own
        // dutyDay stays.
        if (ObjectUtils.isNotEmpty(mDutyDate)) {
            findViewById<TextView>(R.id.tv_dutyDay).text = mDutyDate
        }

        // The popup listeners in initCallback call this through ?., so they do nothing while it is
        // null.
        mXPopupUtil = XPopupUtil()
        // Rooms load asynchronously: until the response arrives the room list popup is empty, and
        // a failure is ignored, leaving both lists unfilled.
        ScheduleApi.selectPage(object : XHttpCallBack<ApiListResponseBase<ConsultRoomBean>>(){
            override fun onSuccess(result: ApiListResponseBase<ConsultRoomBean>?) {
                if (ObjectUtils.isNotEmpty(result)){
                    result!!.data.records.forEach {
                        mRoomList.add(it.name)
                    }
                    mPostRoomList = result.data.records
                }
            }

            override fun onFailure(e: Throwable?) {
            }

        })
    }

    /**
     * Checks the period, date, start time, end time and room in that order; the first empty one
     * shows a toast and nothing is sent.
     */
    private fun clickSure(isEdit : Boolean) {
        val consult = findViewById<TextView>(R.id.tv_consult).text
        var virtualRoomId = ""
        val dutyDay = findViewById<TextView>(R.id.tv_dutyDay).text.toString()
        val partDay= findViewById<TextView>(R.id.tv_partDay).text.toString()
        val startTime = findViewById<TextView>(R.id.tv_start_time).text.toString()
        val endTime = findViewById<TextView>(R.id.tv_end_time).text.toString()

        if (ObjectUtils.isEmpty(partDay)) {
            ToastUtils.showShort("请选择值班时段！")
            return
        }

        // The reverse of initUI's label mapping; labels must match mTimeArr exactly, and any other
        // text becomes "3".
        val postPartDay  = if ("上午" == partDay) {
            "1"
        } else if ("下午" == partDay) {
            "2"
        } else {
            "3"
        }

        if (ObjectUtils.isEmpty(dutyDay)) {
            ToastUtils.showShort("请选择值班日期！")
            return
        }

        if (ObjectUtils.isEmpty(startTime)) {
            ToastUtils.showShort("请选择开始时间！")
            return
        }

        if (ObjectUtils.isEmpty(endTime)) {
            ToastUtils.showShort("请选择结束时间！")
            return
        }
        if (ObjectUtils.isNotEmpty(consult)) {
            if (ObjectUtils.isNotEmpty(mPostRoomList)) {
                // Linear scan with no break, so with duplicate room names the last match wins; no
                // match, or an empty mPostRoomList, leaves virtualRoomId as "".
                mPostRoomList!!.forEach {
                    if (it.name == consult) {
                        virtualRoomId = it.id
                    }
                }
            }

            if (isEdit) {
                // Only reachable from the update button, which exists only when mData is non-null.
                val id = mData!!.id
                ScheduleApi.updateCustomDoctorDuty(virtualRoomId, dutyDay, postPartDay, startTime, endTime, id, object : XHttpCallBack<ApiResponseBase<String>>(){
                    override fun onSuccess(result: ApiResponseBase<String>?) {
                        if (result!!.success) {
                            // finish() does not stop this callback, so the refresh event is still
                            // posted afterwards.
                            finish()
                            EventBus.getDefault().post(RefreshScheduleEvent())
                        }
                        ToastUtils.showShort(result.msg)
                    }

                    override fun onFailure(e: Throwable?) {
                        ToastUtils.showShort("网络异常，请稍后重试")
                    }

                })
            } else {
                ScheduleApi.insertCustomDoctorDuty(virtualRoomId, dutyDay,postPartDay,startTime, endTime, object : XHttpCallBack<ApiResponseBase<String>>(){
                    override fun onSuccess(result: ApiResponseBase<String>?) {
                        if (result!!.success) {
                            finish()
                            EventBus.getDefault().post(RefreshScheduleEvent())
                        }
                        ToastUtils.showShort(result.msg)
                    }

                    override fun onFailure(e: Throwable?) {
                        ToastUtils.showShort("网络异常，请稍后重试")
                    }

                })
            }
        } else {
            ToastUtils.showShort("请选择诊室！")
        }
    }

    internal var mXPopupUtil :XPopupUtil? = null
    /**
     * These labels are the exact strings clickSure and initUI compare against.
     */
    val mTimeArr = arrayOf("上午","下午", "其他")

    /**
     * Room names in server response order, filled by the selectPage callback in initUI.
     */
    var mRoomList = ArrayList<String>()
    override fun initCallback() {
        // The current time is read once here and used as the starting value of both time pickers.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        hourOfDay = calendar.get(Calendar.HOUR_OF_DAY)
        minute = calendar.get(Calendar.MINUTE)

        findViewById<TextView>(R.id.tv_partDay).setOnClickListener {
            mXPopupUtil?.showList(it.context, "请先选择值班时段", mTimeArr, object : OnSelectListener{
                override fun onSelect(position: Int, text: String?) {
                    findViewById<TextView>(R.id.tv_partDay).text = text
                }
            })
        }

        // Opens a 24-hour picker; the chosen time is written as "hour:min" text, the form
        // clickSure sends as startTime.
        findViewById<TextView>(R.id.tv_start_time).setOnClickListener {
            //系统时间选择器
            val pickerDialog1 =
                TimePickerDialog(
                    this,
                    AlertDialog.THEME_HOLO_LIGHT,
                    object : TimePickerDialog.OnTimeSetListener {
                        // hourOfDay and minute here are the picker's values, not the fields, so
                        // later pickers still open at the initial time.
                        override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
                            val hour = DateUtil.addZero(hourOfDay)
                            val min = DateUtil.addZero(minute)
                            findViewById<TextView>(R.id.tv_start_time).text = "$hour:$min"
                        }
                    },
                    hourOfDay,
                    minute,
                    true
                )
            pickerDialog1.show()
        }

        // Same as the start picker, writing to the end time field; no check compares end against
        // start.
        findViewById<TextView>(R.id.tv_end_time).setOnClickListener {
            //系统时间选择器
            val pickerDialog1 =
                TimePickerDialog(
                    this,
                    AlertDialog.THEME_HOLO_LIGHT,
                    object : TimePickerDialog.OnTimeSetListener {
                        override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
                            val hour = DateUtil.addZero(hourOfDay)
                            val min = DateUtil.addZero(minute)
                            findViewById<TextView>(R.id.tv_end_time).text = "$hour:$min"
                        }
                    },
                    hourOfDay,
                    minute,
                    true
                )
            pickerDialog1.show()
        }

        // Shows mRoomList names; only the name is stored, and clickSure maps it back to an id
        // through mPostRoomList.
        findViewById<TextView>(R.id.tv_consult).setOnClickListener {
            mXPopupUtil?.showList(it.context, "请先选择诊室", mRoomList, object : OnSelectListener{
                override fun onSelect(position: Int, text: String?) {
                    findViewById<TextView>(R.id.tv_consult).text = text
                }
            })
        }
    }
}
