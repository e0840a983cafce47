/*
 * Shows the user's stored signature image and lets them draw and submit a new one. initCallback
 * first fetches the current signature and loads its URL into iv_sign. It then wires the edit
 * button to a SignatureDialog. A drawn bitmap goes through saveBitmapToLocal: it is written as a
 * JPEG, uploaded with CommonApi, and the returned upload id is sent to UserApi.upDateSignature.
 * The loading indicator stays up from the save until a failure callback, the final success, or
 * cancelling the dialog dismisses it.
 */
package com.syrinor.onlinehospital.ui.core.ui.user

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.Const
import com.syrinor.onlinehospital.base.callback.UploadCallBack
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.model.UploadModelData
import com.syrinor.onlinehospital.ui.common.ui.api.CommonApi
import com.syrinor.onlinehospital.ui.core.ui.user.api.UserApi
import com.syrinor.onlinehospital.ui.core.ui.user.model.SignManagerModel
import com.syrinor.onlinehospital.util.GlideUtil
import com.syrinor.onlinehospital.view.SignatureDialog
import java.text.SimpleDateFormat

class SignManagerActivity : BaseActivity() {


    companion object {
        fun actionStart(context: Context) {
            val intent = Intent()
            intent.setClass(context, SignManagerActivity::class.java)
            context.startActivity(intent)
        }

    }

    override fun contentLayoutID(): Int = R.layout.activity_sign_manager

    override fun getIntentData(extras: Bundle?) {
    }

    /**
     * Holds the last parsed getSingInfo response. It is null until the first fetch succeeds and is
     * replaced on each refresh.
     */
    var mSignManagerModel: SignManagerModel? = null


    override fun initUI() {
        bindTitle("签名管理")
    }

    override fun initCallback() {
        getSingInfo()

        findViewById<TextView>(R.id.tv_edit_sign).setOnClickListener {
            // A new dialog is built on every tap, and the previous reference in signatureDialog is
            // overwritten.
            signatureDialog =  SignatureDialog(666, object : SignatureDialog.OnSignatureListener {
                override fun signSuccess(signature: Bitmap, id: Int) {
                    saveBitmapToLocal(signature)
                }

            }, this)
            // Cancelling the dialog dismisses the loading indicator whether or not a save was
            // started.
            signatureDialog!!.setOnCancelListener {
                dismissLoading()
            }
            signatureDialog!!.show()
        }
    }

    var signatureDialog: SignatureDialog? = null

    /**
     * Parses the response into mSignManagerModel and loads the image only when data is non-empty.
     * A failed request leaves iv_sign unchanged.
     */
    fun getSingInfo() {

        UserApi.getSignature(object : XCallBack {
            override fun success(result: String, msg: String?) {
                LogUtils.d(result)
                mSignManagerModel = GsonUtils.getGson().fromJson(result, SignManagerModel::class.java)
                if (ObjectUtils.isNotEmpty(mSignManagerModel!!.data)) {
                    GlideUtil.loadImage(findViewById<ImageView>(R.id.iv_sign)!!,mSignManagerModel!!.data.signature)
                }
            }

            override fun fail(reason: String?) {

            }
        })
    }

    fun saveBitmapToLocal(signature: Bitmap) {
        showLoading()
        // The file name is the current time formatted as yyyy_MM_dd_HH_mm_ss plus ".jpg", so saves
        // made in different seconds get distinct files.
        var filePath = Const.File.signmanagerPath + TimeUtils.getNowString(SimpleDateFormat("yyyy_MM_dd_HH_mm_ss")) + ".jpg"
        FileUtils.createOrExistsDir(filePath)
        ImageUtils.save(signature, filePath, Bitmap.CompressFormat.JPEG)
        // The steps must run in this order: the JPEG has to exist before upload, and
        // upDateSignature needs the uploadFileId that the upload returns.
        CommonApi.upload(filePath, object : UploadCallBack {
                override fun success(result: UploadModelData) {
                    UserApi.upDateSignature(result.uploadFileId,object : XCallBack {
                        override fun success(result: String, msg: String?) {
                          dismissLoading()
                            val signresult = GsonUtils.getGson().fromJson(result, SignManagerModel::class.java)
                            // On success the drawn bitmap is shown at once, and getSingInfo then
                            // reloads the image from the server. The toast shows the server's msg
                            // whether or not the update succeeded.
                            if (signresult.success) {
                                Glide.with(this@SignManagerActivity).load(signature).into(findViewById<ImageView>(R.id.iv_sign))
                            }
                            getSingInfo()
                            ToastUtils.showShort(signresult.msg)
                        }

                        // Failures here and in the upload only dismiss the loading indicator and
                        // show no message.
                        override fun fail(reason: String?) {
                            dismissLoading()
                        }
                    })
                }

                override fun fail(reason: String?) {
                    dismissLoading()
                }
            })

    }
}
