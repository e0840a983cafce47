/*
 * Shows the signed-in user's profile page and lets the user change their avatar. All user data is
 * read from Global.userInfo. Tapping the avatar asks for storage permission and opens a one-image
 * gallery picker. The picked image comes back through onActivityResult under REQUEST_CODE and is
 * uploaded by uploadPhoto. The upload then sets the returned file id as the user's head image.
 * Each time the fragment is shown again, its department and job labels are filled by matching the
 * user's codes against two Global dictionaries.
 */
package com.syrinor.onlinehospital.ui.core.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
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
import com.syrinor.onlinehospital.base.model.UploadModelData
import com.syrinor.onlinehospital.base.view.CircleImageView
import com.syrinor.onlinehospital.ui.common.ui.api.CommonApi
import com.syrinor.onlinehospital.ui.core.ui.user.CaManagerActivity
import com.syrinor.onlinehospital.ui.core.ui.user.UserInfoActivity
import com.syrinor.onlinehospital.ui.core.ui.user.UserSettingActivity
import com.syrinor.onlinehospital.ui.core.ui.user.api.UserApi
import com.syrinor.onlinehospital.util.GlideEngine
import com.syrinor.onlinehospital.util.GlideUtil
import com.syrinor.onlinehospital.util.PermissionCustomUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia

class ConsultUserFragment : BaseFragment() {
    /**
     * Links the picker launch in initUI to the check in onActivityResult, so both must use this
     * same value.
     */
    val REQUEST_CODE = 1001
    override fun contentLayoutID(): Int {
        return R.layout.fragment_druggist_user
    }

    override fun getActionData(arguments: Bundle?) {}
    override fun initUI(savedInstanceState: Bundle?, view: View?, isload: Boolean) {
        try {
            // If userInfo or headImg is null, the !! throws and the catch only logs it, so the
            // avatar keeps its layout image.
            GlideUtil.loadHeadImage(requireView().findViewById<View>(R.id.ivAvatar) as ImageView, Global.userInfo!!.headImg!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // With no user info the name text is set to null, which leaves it empty.
        requireView().findViewById<TextView>(R.id.tvName).text = if (Global.userInfo != null) Global.userInfo!!.actualName else null
        requireView().findViewById<CircleImageView>(R.id.ivAvatar).setOnClickListener {
            // The picker opens only from the success callback, after the storage permission group
            // is granted.
            PermissionCustomUtil.call(Manifest.permission_group.STORAGE, object : PermissionCallBack {
                public override fun success() {
                    PictureSelector.create(this@ConsultUserFragment)
                            .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                            .maxSelectNum(1)// 最大图片选择数量 int
                            .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎
                            .isCompress(true)// 是否压缩
                            .compressFocusAlpha(false)
                            .minimumCompressSize(100)
                            .compressQuality(60)
                            .forResult(REQUEST_CODE)
                }
            })
        }
        try {
            // The manager entry is shown only when caUsed is exactly "1" and hidden for any other
            // value; a null userInfo throws here and keeps the layout's visibility.
            if ("1" == Global.userInfo!!.cfgs.caUsed) {
                requireView().findViewById<TextView>(R.id.tv_manager).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.tv_manager).visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        requireView().findViewById<TextView>(R.id.tv_manager).setOnClickListener {
            // Both the phone and SMS permission groups are requested, and the activity starts only
            // on success.
            PermissionCustomUtil.call2(Manifest.permission_group.PHONE, Manifest.permission_group.SMS, object : PermissionCallBack {
                public override fun success() {
                    // it is the clicked view from the outer click lambda, used here for its
                    // context.
                    CaManagerActivity.actionStart(it.context)
                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and results for other request codes are ignored.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val selectList = PictureSelector.obtainMultipleResult(data)
            // Only the first item is used; maxSelectNum(1) in the picker allows at most one
            // selection.
            uploadPhoto(selectList[0])
        }

    }

    /**
     * Works in two steps: it uploads the file, then sends the returned uploadFileId as the new
     * head image. The loading indicator stays up until either step ends.
     */
    fun uploadPhoto(uri: LocalMedia) {
        showLoading()
        CommonApi.uploadImgFile(uri, object : UploadCallBack {
            override fun success(result22: UploadModelData) {
                // result22 is the upload result from the outer callback, and its file id is sent
                // to the user update.
                UserApi.updateUserHeadImg(result22.uploadFileId, object : XHttpCallBack<ApiResponseBase<String>>() {
                    override fun onSuccess(result: ApiResponseBase<String>?) {
                        LogUtils.e("uploadPhoto" + result22)
                        dismissLoading()
                        // The avatar is reloaded only when the server reports success, but the
                        // server message is toasted either way.
                        if (result!!.success) {
                            GlideUtil.loadHeadImage(requireView().findViewById<CircleImageView>(R.id.ivAvatar), result22.uploadFileId)
                        }
                        ToastUtils.showShort(result.msg)
                    }

                    // A failed head-image update is only logged, and no toast is shown.
                    override fun onFailure(e: Throwable?) {
                        dismissLoading()
                        LogUtils.e("uploadPhoto" + e)
                    }
                })
            }

            // The failure reason is shown to the user.
            override fun fail(reason: String?) {
                dismissLoading()
                ToastUtils.showShort(reason)
            }
        })
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Runs only when the hidden state changes to shown, so the labels refresh after the
        // fragment is hidden and shown again.
        if (!hidden) {
            // For example, if proTypeCode equals an item's code, that item's name becomes the
            // department text. If several items match, the last one wins; if none match, the text
            // is left unchanged.
            if (ObjectUtils.isNotEmpty(Global.getDictionary("PRO_TECHNICAL_TITLE_TYPE_CODE"))) {
                if (ObjectUtils.isNotEmpty(Global.getDictionary("PRO_TECHNICAL_TITLE_TYPE_CODE")?.data)) {
                    for (item in Global.getDictionary("PRO_TECHNICAL_TITLE_TYPE_CODE")?.data!!) {
                        if (item.code == Global.userInfo?.proTypeCode) {
                            requireView().findViewById<TextView>(R.id.tvDepartment).text = item.name
                        }
                    }
                }
            }
            if (ObjectUtils.isNotEmpty(Global.getDictionary("PRO_TECHNICAL_TITLE_CODE"))) {
                if (ObjectUtils.isNotEmpty(Global.getDictionary("PRO_TECHNICAL_TITLE_CODE")?.data)) {
                    for (item in Global.getDictionary("PRO_TECHNICAL_TITLE_CODE")?.data!!) {
                        if (item.code == Global.userInfo?.proJobCode) {
                            requireView().findViewById<TextView>(R.id.tvJob).text = item.name
                        }
                    }
                }
            }
        }
    }

    /**
     * Each entry starts its activity with the clicked view's context.
     */
    override fun initCallback() {
        requireView().findViewById<TextView>(R.id.tvUserInfo).setOnClickListener { UserInfoActivity.actionStart(it.context) }
        requireView().findViewById<TextView>(R.id.tvSetting).setOnClickListener { UserSettingActivity.actionStart(it.context) }
    }


}
