/*
 * Composes and publishes a moments post made of text plus up to nine gallery images. Tapping the
 * photo label checks storage permission, then opens the picture selector, and its result replaces
 * mPhotoList and redraws the grid. Publishing shows a loading state and starts one upload per
 * selected image. It collects the returned file ids and, once every upload has succeeded, passes
 * them to share as one comma-separated string; with no images, share gets an empty string. The
 * upload callbacks and share's failure path share mBatch, mCount and mSuccessId, and reset them so
 * that the next publish starts from zero.
 */
package com.syrinor.onlinehospital.ui.core.ui.moments

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.callback.PermissionCallBack
import com.syrinor.onlinehospital.base.callback.UploadCallBack
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.model.UploadModelData
import com.syrinor.onlinehospital.base.view.HGridFeedsView
import com.syrinor.onlinehospital.ui.common.ui.adapter.ShareMomentsAdapter
import com.syrinor.onlinehospital.ui.common.ui.api.CommonApi
import com.syrinor.onlinehospital.ui.core.ui.moments.api.MomentsApi
import com.syrinor.onlinehospital.util.DialogUtil
import com.syrinor.onlinehospital.util.EventUtil
import com.syrinor.onlinehospital.util.GlideEngine
import com.syrinor.onlinehospital.util.PermissionCustomUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia

class ShareMomentsActivity : BaseActivity() {
    val REQUEST_CODE = 1
    var mPhotoList = ArrayList<LocalMedia>()
    /**
     * Ids are added as uploads finish, so their order follows completion, not the order the images
     * were selected.
     */
    var mSuccessId = ArrayList<String>()
    internal var mPhotoAdapter: ShareMomentsAdapter? = null
    var mIsEdit = false
    /**
     * Counts successful uploads in the current batch; reaching mPhotoList.size triggers share.
     */
    var mCount = 0
    /**
     * A generation number; every upload call and every failure increments it, so callbacks from an
     * abandoned batch no longer match and are ignored.
     */
    private var mBatch = 0

    companion object {
        var KEY_IS_EDIT = "key_is_edit"
        fun actionStart(context: Context, isEdit: Boolean) {
            val intent = Intent(context, ShareMomentsActivity::class.java)
            intent.putExtra(KEY_IS_EDIT, isEdit)
            context.startActivity(intent)
        }
    }

    override fun contentLayoutID(): Int {
        return R.layout.acitivty_share_moments
    }

    override fun getIntentData(extras: Bundle?) {
    }

    override fun initUI() {
        bindTitle("发布动态")
        // initCallback branches on mIsEdit, so it sees this extra only if initUI has run first.
        mIsEdit = intent.getBooleanExtra(KEY_IS_EDIT, false)
        mPhotoAdapter = ShareMomentsAdapter(this, mPhotoList)
        findViewById<HGridFeedsView>(R.id.fvPhoto).setManagerCount(3).setAdapter(mPhotoAdapter)
    }

    override fun initCallback() {
        if (mIsEdit) {
            SetShowRightTextClick("删除")
            rightClick!!.setOnClickListener {
                DialogUtil.showConfirmationDialog(
                    it.context,
                    "确定",
                    "是否确定删除？",
                    object : DialogUtil.OnConfirmCallback {
                        override fun onCancel(dialog: DialogInterface?) {
                        }

                        override fun onConfirm() {
                        }
                    }
                )
            }
            SetShowRightText2Click("保存")
        } else {
            SetShowRightTextClick("发布")
            rightClick?.setOnClickListener {
                showLoading()
                // With no images there is nothing to upload, so the post goes out with an empty id
                // string.
                if (mPhotoList.size != 0) {
                    upload()
                } else {
                    share("")
                }
            }
        }

        findViewById<TextView>(R.id.tvPhoto).setOnClickListener {
            PermissionCustomUtil.call(Manifest.permission_group.STORAGE, object : PermissionCallBack {
                override fun success() {
                    PictureSelector.create(this@ShareMomentsActivity)
                        .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .maxSelectNum(9)// 最大图片选择数量
                        .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                        .isCompress(true)
                        .compressFocusAlpha(false)
                        .minimumCompressSize(100)// 小于100kb的图片不压缩
                        .compressQuality(60)// 图片压缩后输出质量
                        .forResult(REQUEST_CODE) // 结果回调onActivityResult code
                }
            })
        }
    }

    fun upload() {
        // Each callback keeps its own copy of the batch number it was started under.
        val batch = ++mBatch
        mPhotoList.forEach {
            CommonApi.uploadImgFile(it, object : UploadCallBack {
                override fun success(result: UploadModelData) {
                    // Results from a batch that was superseded or already failed are dropped here.
                    if (batch != mBatch) return
                    mCount += 1
                    mSuccessId.add(result.uploadFileId)
                    // For example, ids "a1" and "b2" print as "[a1, b2]"; removing spaces gives
                    // "[a1,b2]", and cutting the brackets gives "a1,b2". Any space inside an id is
                    // removed as well.
                    if (mCount == mPhotoList.size) {
                        var id = mSuccessId.toString().replace(" ", "")
                        id = id.substring(1, id.length - 1)
                        share(id)
                    }
                }

                override fun fail(reason: String?) {
                    if (batch != mBatch) return
                    // The first failure ends the batch, so the remaining callbacks of this batch
                    // are ignored and only one toast appears.
                    mBatch++
                    mCount = 0
                    mSuccessId.clear()
                    dismissLoading()
                    ToastUtils.showShort("发送失败")
                }
            })
        }

    }

    fun share(imgIds: String) {
        val text = findViewById<EditText>(R.id.etContent)
        MomentsApi.share(text.text.toString(), imgIds, object : XCallBack {
            override fun success(result: String, msg: String?) {
                ToastUtils.showShort(msg)
                dismissLoading()
                // Lets listeners refresh the moments feed before this screen closes.
                EventUtil.post(EventUtil.MomentsFeedsRefresh())
                finish()
            }

            override fun fail(reason: String?) {
                ToastUtils.showShort(reason)
                dismissLoading()
                // Clearing these means the next tap on publish uploads every image again, starting
                // from an empty id list.
                mSuccessId.clear()
                mCount = 0
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // A new selection replaces the earlier one instead of adding to it.
            mPhotoList.clear()
            val selectList = PictureSelector.obtainMultipleResult(data)
            selectList.forEach {
                mPhotoList.add(it)
            }
            mPhotoAdapter?.notifyDataSetChanged()
        }
    }
}
