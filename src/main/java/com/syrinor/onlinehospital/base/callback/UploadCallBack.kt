/*
 * Reports an upload's result data on success or a possibly null failure reason.
 */
package com.syrinor.onlinehospital.base.callback

import com.syrinor.onlinehospital.base.model.UploadModelData

interface UploadCallBack {

    fun success(result: UploadModelData)

    /**
     * 上传失败
     */
    fun fail(reason: String?)
}
