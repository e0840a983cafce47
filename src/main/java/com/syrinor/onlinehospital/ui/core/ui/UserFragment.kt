/*
 * Shows the signed-in doctor's profile page, fills it from the server, and sends the doctor's
 * edits back to the server. initUI writes the name, sets the avatar click to a storage-permission
 * check and image picker, and then calls getUserInfo. getUserInfo fetches the profile and sets the
 * avatar, the online dot and the switches from it. A picked image returns through onActivityResult
 * to uploadPhoto, which uploads the file and then sets it as the head image. initCallback sets up
 * navigation, the maximum-consultations dialog and three switches that first move on screen and
 * then move back if the server refuses. All of this reads views through requireView, so it works
 * only while the fragment's view exists.
 */
package com.syrinor.onlinehospital.ui.core.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.ApiResponseBase
import com.syrinor.onlinehospital.base.BaseFragment
import com.syrinor.onlinehospital.base.XHttpCallBack
import com.syrinor.onlinehospital.base.callback.PermissionCallBack
import com.syrinor.onlinehospital.base.callback.UploadCallBack
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.model.UploadModelData
import com.syrinor.onlinehospital.base.view.CircleImageView
import com.syrinor.onlinehospital.ui.common.ui.InquiryOrderActivity
import com.syrinor.onlinehospital.ui.common.ui.PrescriptionOrderActivity
import com.syrinor.onlinehospital.ui.common.ui.api.CommonApi
import com.syrinor.onlinehospital.ui.common.ui.model.OnlineInfo
import com.syrinor.onlinehospital.ui.core.ui.consult.ScheduleActivity
import com.syrinor.onlinehospital.ui.core.ui.moments.MomentsActivity
import com.syrinor.onlinehospital.ui.core.ui.user.CaManagerActivity
import com.syrinor.onlinehospital.ui.core.ui.user.MenuActivity
import com.syrinor.onlinehospital.ui.core.ui.user.RecipelTemplateActivity
import com.syrinor.onlinehospital.ui.core.ui.user.UserInfoActivity
import com.syrinor.onlinehospital.ui.core.ui.user.UserSettingActivity
import com.syrinor.onlinehospital.ui.core.ui.user.api.UserApi
import com.syrinor.onlinehospital.ui.core.ui.user.model.InfoModel
import com.syrinor.onlinehospital.util.DialogUtil
import com.syrinor.onlinehospital.util.GlideEngine
import com.syrinor.onlinehospital.util.GlideUtil
import com.syrinor.onlinehospital.util.PermissionCustomUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia

class UserFragment : BaseFragment() {

    /**
     * Passed to forResult when the picker opens and checked again in onActivityResult. If the two
     * values differ, the picked image is never uploaded.
     */
    val REQUEST_CODE = 1001

    /**
     * When the fragment becomes visible again, looks up the user's codes in two dictionaries and
     * writes the matching names into tvDepartment and tvJob. In this file those two labels are
     * written only here, and nothing happens when the fragment is hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // The dictionary and then its data are checked for emptiness first, so the non-null
            // assertion on the loop below only runs on a list that exists.
            if (ObjectUtils.isNotEmpty(Global.getDictionary("PRO_TECHNICAL_TITLE_TYPE_CODE"))) {
                if (ObjectUtils.isNotEmpty(Global.getDictionary("PRO_TECHNICAL_TITLE_TYPE_CODE")?.data)) {
                    for (item in Global.getDictionary("PRO_TECHNICAL_TITLE_TYPE_CODE")?.data!!) {
                        // Every entry is compared, so if several entries share the code the last
                        // one wins. If none match, the label keeps its current text. For example,
                        // with proTypeCode "2" and entries "1" and "2", only the name of entry "2"
                        // is written.
                        if (item.code == Global.getUserInfo()?.proTypeCode) {
                            (requireView().findViewById(R.id.tvDepartment) as TextView).text = item.name
                        }
                    }
                }
            }
            if (ObjectUtils.isNotEmpty(Global.getDictionary("PRO_TECHNICAL_TITLE_CODE"))) {
                if (ObjectUtils.isNotEmpty(Global.getDictionary("PRO_TECHNICAL_TITLE_CODE")?.data)) {
                    for (item in Global.getDictionary("PRO_TECHNICAL_TITLE_CODE")?.data!!) {
                        if (item.code == Global.getUserInfo()?.proJobCode) {
                            (requireView().findViewById(R.id.tvJob) as TextView).text = item.name
                        }
                    }
                }
            }
        }
    }

    /**
     * Layout inflated for this fragment.
     */
    override fun contentLayoutID(): Int {
        return R.layout.fragment_user
    }

    /**
     * The fragment takes no arguments from its bundle.
     */
    override fun getActionData(bundle: Bundle?) {
    }

    /**
     * Writes the name from the cached user info and sets up the avatar picker. It then starts a
     * fresh server fetch, which fills the rest of the header asynchronously.
     */
    override fun initUI(savedInstanceState: Bundle?, v: View?, isload: Boolean) {
        (requireView().findViewById(R.id.tvName) as TextView).text =
            Global.getUserInfo()?.actualName
        requireView().findViewById<CircleImageView>(R.id.ivAvatar).setOnClickListener {
            // The picker is opened only from success, so nothing is selected until the storage
            // permission group is granted.
            PermissionCustomUtil.call("android.permission-group.STORAGE", object :
                PermissionCallBack {
                override fun success() {
                    // Limits the picker to one image, which onActivityResult relies on when it
                    // takes index 0. Compression at quality 60 applies only to files above the
                    // minimumCompressSize of 100.
                    PictureSelector.create(this@UserFragment)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(1)
                        .imageEngine(GlideEngine.createGlideEngine())
                        .isCompress(true)
                        .compressFocusAlpha(false)
                        .minimumCompressSize(100)
                        .compressQuality(60)
                        .forResult(REQUEST_CODE)
                }
            })
        }
        getUserInfo()
    }

    /**
     * Parses the raw JSON with Gson into InfoModel and applies it only when success is true and
     * data is not empty. The switches here are only ever set to checked, never cleared, so a
     * refetch never turns a switch off. These setChecked calls do fire the change listeners, but
     * the isPressed guard in initCallback stops them from sending requests.
     */
    fun getUserInfo() {
        UserApi.userInfo(object : XCallBack {
            override fun success(result: String, msg: String?) {
                val model = GsonUtils.getGson().fromJson(result, InfoModel::class.java)
                if (model.success && ObjectUtils.isNotEmpty(model.data)) {
                    // All view updates share one try, so an exception at any step, such as
                    // requireView after the view is gone, skips every update after it.
                    try {
                        if (ObjectUtils.isNotEmpty(model.data.headImg)) {
                            GlideUtil.loadHeadImage(
                                requireView().findViewById(R.id.ivAvatar) as CircleImageView,
                                model.data.headImg
                            )
                        }
                        // Only the string "1" counts as online. Any other value, including null,
                        // shows the gary dot.
                        if ("1" == model.data.online) {
                            (requireView().findViewById(R.id.iv_online) as View).setBackgroundResource(R.drawable.shape_dot_green)
                        } else {
                            (requireView().findViewById(R.id.iv_online) as View).setBackgroundResource(R.drawable.shape_dot_gary)
                        }
                        if ("1" == model.data.online) {
                            (requireView().findViewById(R.id.sw_online) as Switch).setChecked(true)
                        }
                        // doctorConfig is checked before each dereference because it may be empty
                        // even when data is not.
                        if (ObjectUtils.isNotEmpty(model.data.doctorConfig) &&
                            "1" == model.data.doctorConfig.canVideoDiagnosis
                        ) {
                            (requireView().findViewById(R.id.sw_can_video) as Switch).setChecked(true)
                        }
                        // Shows the server's maximum number of consultations. After a successful
                        // edit in the rl_max dialog, this line refreshes it through a new
                        // getUserInfo call.
                        if (ObjectUtils.isNotEmpty(model.data.doctorConfig)) {
                            (requireView().findViewById(R.id.tv_max) as TextView).text =
                                model.data.doctorConfig.maximumNumberOfConsultations
                        }
                        if (ObjectUtils.isNotEmpty(model.data.doctorConfig) &&
                            "1" == model.data.doctorConfig.canStopDiagnosis
                        ) {
                            (requireView().findViewById(R.id.sw_close) as Switch).setChecked(true)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // On a failed fetch the views keep whatever they showed before.
            override fun fail(reason: String?) {
            }
        })
    }

    /**
     * Acts only on the picker's request code with RESULT_OK, so a cancelled pick does nothing. It
     * uploads the first selected item, and because maxSelectNum is 1 that is the only one.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val selectList =
                PictureSelector.obtainMultipleResult(data)
            uploadPhoto(selectList[0])
        }
    }

    /**
     * Runs two server steps in order: upload the file to get an uploadFileId, then pass that id to
     * updateUserHeadImg. The loading indicator shown here is dismissed on each of the three exits:
     * upload fail, update success and update failure.
     */
    fun uploadPhoto(localMedia: LocalMedia) {
        showLoading()
        CommonApi.uploadImgFile(localMedia, object : UploadCallBack {
            // result22 holds the upload result and is captured so the inner callback can log it
            // and reuse its uploadFileId.
            override fun success(result22: UploadModelData) {
                UserApi.updateUserHeadImg(
                    result22.uploadFileId,
                    object : XHttpCallBack<ApiResponseBase<String>>() {
                        override fun onSuccess(result: ApiResponseBase<String>?) {
                            LogUtils.e("uploadPhoto" + result22)
                            dismissLoading()
                            // The avatar is reloaded from uploadFileId only when the update
                            // succeeds. The toast shows the server message either way.
                            if (result!!.success) {
                                GlideUtil.loadHeadImage(
                                    requireView().findViewById(R.id.ivAvatar) as CircleImageView,
                                    result22.uploadFileId
                                )
                            }
                            ToastUtils.showShort(result.msg)
                        }

                        // On a network failure the old avatar stays and no message is shown, only
                        // a log line.
                        override fun onFailure(e: Throwable?) {
                            dismissLoading()
                            LogUtils.e("uploadPhoto" + e)
                        }
                    })
            }

            override fun fail(reason: String?) {
                dismissLoading()
            }
        })
    }

    /**
     * Sets click handlers that open the related screens, decides whether tv_manager is shown, and
     * attaches the edit handlers for the consultation limit and the three switches.
     */
    override fun initCallback() {
        (requireView().findViewById(R.id.rl_quanzi) as RelativeLayout).setOnClickListener {
            MomentsActivity.actionStart(it.context)
        }
        (requireView().findViewById(R.id.tvInquiryOrder) as TextView).setOnClickListener {
            InquiryOrderActivity.actionStart(it.context, "")
        }
        (requireView().findViewById(R.id.tvPrescriptionOrder) as TextView).setOnClickListener {
            PrescriptionOrderActivity.actionStart(it.context, "")
        }
        (requireView().findViewById(R.id.tvUserInfo) as TextView).setOnClickListener {
            UserInfoActivity.actionStart(it.context)
        }
        (requireView().findViewById(R.id.tvSetting) as TextView).setOnClickListener {
            UserSettingActivity.actionStart(it.context)
        }
        (requireView().findViewById(R.id.tv_menu) as TextView).setOnClickListener {
            MenuActivity.actionStart(it.context)
        }
        (requireView().findViewById(R.id.tv_schedule) as TextView).setOnClickListener {
            ScheduleActivity.actionStart(it.context)
        }
        (requireView().findViewById(R.id.tv_recipel_template) as TextView).setOnClickListener {
            RecipelTemplateActivity.actionStart(it.context)
        }
        try {
            // tv_manager is visible only when cfgs.caUsed is exactly "1". If the user info or cfgs
            // is missing, the exception is caught and the layout's own visibility stays.
            if ("1" == Global.getUserInfo()!!.cfgs.caUsed) {
                (requireView().findViewById(R.id.tv_manager) as TextView).visibility =
                    View.VISIBLE
            } else {
                (requireView().findViewById(R.id.tv_manager) as TextView).visibility =
                    View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        (requireView().findViewById(R.id.tv_manager) as TextView).setOnClickListener { view ->

            // 取得相应权限就跳转
            PermissionCustomUtil.call2("android.permission-group.PHONE",
                "android.permission-group.SMS", object :
                    PermissionCallBack {
                    // Opens only after call2 reports success for both the PHONE and SMS permission
                    // groups.
                    override fun success() {
                        CaManagerActivity.actionStart(view.context)
                    }
                })
        }
        (requireView().findViewById(R.id.rl_max) as RelativeLayout).setOnClickListener {
            // The text typed in the dialog is sent as is. On success the profile is fetched again
            // so tv_max shows the stored value. The server message is shown whenever a response
            // body arrives, success or not.
            DialogUtil.showJieZhenDialog(it.context, object : DialogUtil.OnSimpleEditConfirmCallback {
                override fun onConfirm(content: String) {
                    UserApi.updateMaximumNumberOfConsultations(content,
                        object : XHttpCallBack<ApiResponseBase<String>>() {
                            override fun onSuccess(result: ApiResponseBase<String>?) {
                                if (ObjectUtils.isNotEmpty(result)) {
                                    if (result!!.success) {
                                        getUserInfo()
                                    }
                                    ToastUtils.showShort(result.msg)
                                }
                            }

                            // Network failures are ignored here, so the shown limit stays
                            // unchanged.
                            override fun onFailure(e: Throwable?) {}
                        })
                }
            })
        }
        (requireView().findViewById(R.id.sw_close) as Switch).setOnCheckedChangeListener { buttonView, isChecked ->
            if (!buttonView.isPressed) {
                // setChecked from code, in getUserInfo or in the rollbacks below, also fires this
                // listener. Only a change made by the user's press passes, which stops a rollback
                // from sending the opposite request.
                return@setOnCheckedChangeListener
            }
            // The switch has already moved when the request is sent, so each callback puts it back
            // if the change did not take. For example, turning sw_close on calls setClose(true).
            // If the reply has success false, the switch is set off again, and that change returns
            // early at the isPressed guard.
            if (isChecked){
                UserApi.setClose(true, object :
                    XHttpCallBack<ApiResponseBase<OnlineInfo>>() {
                    override fun onSuccess(result: ApiResponseBase<OnlineInfo>?) {
                        if (!result!!.success){
                            (requireView().findViewById(R.id.sw_close) as Switch).setChecked(false)
                        }
                        ToastUtils.showShort(result.msg)
                    }

                    // The switch is reset inside try because requireView throws if the
                    // view is gone when the failure arrives.
                    override fun onFailure(e: Throwable?) {
                        try {
                            (requireView().findViewById(R.id.sw_close) as Switch).setChecked(false)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
            }else{
                // Mirrors the branch above: turning the switch off is undone by setting it on
                // again if the server refuses or the call fails.
                UserApi.setClose(false, object :
                    XHttpCallBack<ApiResponseBase<OnlineInfo>>() {
                    override fun onSuccess(result: ApiResponseBase<OnlineInfo>?) {
                        if (!result!!.success){
                            (requireView().findViewById(R.id.sw_close) as Switch).setChecked(true)
                        }
                        ToastUtils.showShort(result.msg)
                    }

                    override fun onFailure(e: Throwable?) {
                        try {
                            (requireView().findViewById(R.id.sw_close) as Switch).setChecked(true)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
            }
        }
        (requireView().findViewById(R.id.sw_online) as Switch).setOnCheckedChangeListener { buttonView, isChecked ->
            if (!buttonView.isPressed) {
                return@setOnCheckedChangeListener
            }
            // Besides rolling back the switch, the online branches keep the iv_online dot in step:
            // green when online holds and gary when it does not. Turning the switch on and being
            // refused gives the switch off with a gary dot.
            if (isChecked){
                UserApi.setOnline(true, object :
                    XHttpCallBack<ApiResponseBase<OnlineInfo>>() {
                    override fun onSuccess(result: ApiResponseBase<OnlineInfo>?) {
                        if (!result!!.success){
                            (requireView().findViewById(R.id.sw_online) as Switch).setChecked(false)
                            (requireView().findViewById(R.id.iv_online) as View).setBackgroundResource(
                                R.drawable.shape_dot_gary
                            )
                        }else{
                            (requireView().findViewById(R.id.iv_online) as View).setBackgroundResource(
                                R.drawable.shape_dot_green
                            )
                        }
                        ToastUtils.showShort(result.msg)
                    }

                    override fun onFailure(e: Throwable?) {
                        try {
                            (requireView().findViewById(R.id.sw_online) as Switch).setChecked(false)
                            (requireView().findViewById(R.id.iv_online) as View).setBackgroundResource(
                                R.drawable.shape_dot_gary
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
            }else{
                // Turning online off gives a gary dot when confirmed. If refused or failed, the
                // switch goes back on and the dot back to green.
                UserApi.setOnline(false, object :
                    XHttpCallBack<ApiResponseBase<OnlineInfo>>() {
                    override fun onSuccess(result: ApiResponseBase<OnlineInfo>?) {
                        if (!result!!.success){
                            (requireView().findViewById(R.id.sw_online) as Switch).setChecked(true)
                            (requireView().findViewById(R.id.iv_online) as View).setBackgroundResource(
                                R.drawable.shape_dot_green
                            )
                        }else{
                            (requireView().findViewById(R.id.iv_online) as View).setBackgroundResource(
                                R.drawable.shape_dot_gary
                            )
                        }
                        ToastUtils.showShort(result.msg)
                    }

                    override fun onFailure(e: Throwable?) {
                        try {
                            (requireView().findViewById(R.id.sw_online) as Switch).setChecked(true)
                            (requireView().findViewById(R.id.iv_online) as View).setBackgroundResource(
                                R.drawable.shape_dot_green
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
            }
        }
        (requireView().findViewById(R.id.sw_can_video) as Switch).setOnCheckedChangeListener { buttonView, isChecked ->
            if (!buttonView.isPressed) {
                return@setOnCheckedChangeListener
            }
            // Uses the same move-then-roll-back pattern for video diagnosis, with no indicator
            // other than the switch itself.
            if (isChecked){
                UserApi.canVideoDiagnosis(true, object :
                    XHttpCallBack<ApiResponseBase<OnlineInfo>>() {
                    override fun onSuccess(result: ApiResponseBase<OnlineInfo>?) {
                        if (!result!!.success){
                            (requireView().findViewById(R.id.sw_can_video) as Switch).setChecked(false)
                        }
                        ToastUtils.showShort(result.msg)
                    }

                    override fun onFailure(e: Throwable?) {
                        try {
                            (requireView().findViewById(R.id.sw_can_video) as Switch).setChecked(false)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
            }else{
                // This branch declares a String body while the on branch declares OnlineInfo. Only
                // success and msg are read, so the body type affects nothing here.
                UserApi.canVideoDiagnosis(false, object :
                    XHttpCallBack<ApiResponseBase<String>>() {
                    override fun onSuccess(result: ApiResponseBase<String>?) {
                        if (!result!!.success){
                            (requireView().findViewById(R.id.sw_can_video) as Switch).setChecked(true)
                        }
                        ToastUtils.showShort(result.msg)
                    }
                    // Puts the switch back on if the request to turn video diagnosis off fails.
                    override fun onFailure(e: Throwable?) {
                        try {
                            (requireView().findViewById(R.id.sw_can_video) as Switch).setChecked(true)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
            }
        }
    }
}
