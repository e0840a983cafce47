/*
 * Reports a download's finished file, its progress, or a failure reason.
 */
package com.syrinor.onlinehospital.base.callback

import com.lzy.okgo.model.Progress
import java.io.File

interface DownloadCallBack {

    /**
     * 下载成功
     */
    fun success(result: File)

    /**
     * Progress may be null.
     */
    fun progress(progress: Progress?)

    /**
     * 下载失败
     */
    fun fail(reason: String)
}
