/*
 * Shows the signed-in user's avatar, name, department and job title, and lets them replace the
 * avatar. Most values come from the shared `Global.userInfo`. A tap on the avatar runs a chain:
 * storage permission, then a one-image gallery pick started with `REQUEST_CODE`, then
 * `onActivityResult`, then `uploadPhoto`. `uploadPhoto` uploads the file and then registers the
 * returned file id as the new head image. The CA manager entry appears only for users with CA
 * enabled. Department and job names are resolved from dictionaries each time the fragment is shown
 * again.
 */
package com.syrinor.onlinehospital.ui.core.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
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

class DruggistUserFragment : BaseFragment() {

	/**
	 * The same value starts the gallery pick and filters results in `onActivityResult`, so it must
	 * stay unique among this fragment's requests.
	 */
	val REQUEST_CODE = 1001

	override fun contentLayoutID(): Int {
		return R.layout.fragment_druggist_user
	}


	override fun getActionData(arguments: Bundle?) {}

	override fun initUI(savedInstanceState: Bundle?, view: View?, isload: Boolean) {
		// `headImg!!` throws when the user has no head image; the catch keeps the avatar the
		// layout gives it and lets the rest of setup run.
		try {
			requireView().findViewById<CircleImageView>(R.id.ivAvatar).apply {
				GlideUtil.loadHeadImage(this, Global.userInfo?.headImg!!)
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
		requireView().findViewById<TextView>(R.id.tvName).text = Global.userInfo?.actualName
		requireView().findViewById<CircleImageView>(R.id.ivAvatar).setOnClickListener {
			// The gallery opens only from `success`, so a denied permission leaves the tap with no
			// effect.
			PermissionCustomUtil.call("android.permission-group.STORAGE", object : PermissionCallBack {
				override fun success() {
					// One image is picked and compressed at quality 60 before it is returned
					// through `onActivityResult`.
					PictureSelector.create(this@DruggistUserFragment)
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

		// The CA manager entry is only shown when CA is enabled for the user
		try {
			// `userInfo!!` throws when no user is loaded; the catch then leaves `tv_manager` at
			// its layout visibility.
			if ("1" == Global.userInfo!!.cfgs.caUsed) {
				requireView().findViewById<TextView>(R.id.tv_manager).visibility =
					View.VISIBLE
			} else {
				requireView().findViewById<TextView>(R.id.tv_manager).visibility =
					View.GONE
			}
		} catch (e: Exception) {
			e.printStackTrace()

		}

		// Both the phone and SMS permission groups must be granted before the CA manager opens.
		requireView().findViewById<TextView>(R.id.tv_manager).setOnClickListener { view ->
			PermissionCustomUtil.call2(
				"android.permission-group.PHONE",
				"android.permission-group.SMS",
				object : PermissionCallBack {
					override fun success() {
						CaManagerActivity.actionStart(view.context)
					}

				})

		}

	}


	override fun initCallback() {
		requireView().findViewById<TextView>(R.id.tvUserInfo).setOnClickListener {
			UserInfoActivity.actionStart(it.context)
		}
		requireView().findViewById<TextView>(R.id.tvSetting).setOnClickListener {
			UserSettingActivity.actionStart(it.context)
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Cancelled picks and other request codes are ignored. Index 0 is the only entry because
		// `maxSelectNum(1)` is set.
		if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			val selectList = PictureSelector.obtainMultipleResult(data)
			uploadPhoto(selectList[0])
		}

	}

	/**
	 * Two requests run in sequence: the file upload, then the profile update that uses its
	 * `uploadFileId`. The loading dialog stays up until either request fails or the second one
	 * answers. An upload failure only dismisses the dialog and shows no message.
	 */
	fun uploadPhoto(uri: LocalMedia) {
		showLoading()
		CommonApi.uploadImgFile(uri, object : UploadCallBack {
			override fun fail(reason: String?) {
				dismissLoading()
			}

			override fun success(result22: UploadModelData) {
				UserApi.updateUserHeadImg(
					result22.uploadFileId,
					object : XHttpCallBack<ApiResponseBase<String>>() {
						override fun onSuccess(result: ApiResponseBase<String>?) {
							LogUtils.e("uploadPhoto" + result22)
							dismissLoading()
							// The avatar is reloaded with the new file id only when the server
							// reports success. The server's message is toasted in both cases.
							if (result!!.success) {
								requireView().findViewById<CircleImageView>(R.id.ivAvatar)
									.apply {
										GlideUtil.loadHeadImage(this, result22.uploadFileId)
									}
							}
							ToastUtils.showShort(result.msg)
						}

						override fun onFailure(e: Throwable?) {
							dismissLoading()
							LogUtils.e("uploadPhoto" + e)
						}

					})
			}

		})

	}

	/**
	 * Runs when the fragment's hidden state toggles. On becoming visible, it maps the user's codes
	 * to display names. For example, a user with `proTypeCode` "02" gets the name of the
	 * `PRO_TECHNICAL_TITLE_TYPE_CODE` entry whose code is "02". If no entry matches, the text is
	 * left unchanged. If several entries match, the last one wins.
	 */
	override fun onHiddenChanged(hidden: Boolean) {
		super.onHiddenChanged(hidden)
		if (!hidden) {
			if (ObjectUtils.isNotEmpty(Global.getDictionary("PRO_TECHNICAL_TITLE_TYPE_CODE"))) {
				Global.getDictionary("PRO_TECHNICAL_TITLE_TYPE_CODE")?.data?.let { list ->
					if (ObjectUtils.isNotEmpty(list)) {
						list.forEach {

							if (it.code == Global.userInfo?.proTypeCode) {
								requireView().findViewById<TextView>(R.id.tvDepartment).text = it.name
							}
						}
					}
				}
			}
			// This block does the same lookup for `proJobCode` against the
			// `PRO_TECHNICAL_TITLE_CODE` dictionary, writing the result into `tvJob`.
			if (ObjectUtils.isNotEmpty(Global.getDictionary("PRO_TECHNICAL_TITLE_CODE"))) {
				Global.getDictionary("PRO_TECHNICAL_TITLE_CODE")?.data?.let { list ->
					if (ObjectUtils.isNotEmpty(list)) {
						list.forEach {
							if (it.code == Global.userInfo?.proJobCode) {
								requireView().findViewById<TextView>(R.id.tvJob).text = it.name
							}
						}
					}
				}
			}
		}
	}
}
