/*
 * Sends upload and dictionary requests. Each upload overload resolves a local path, formats the
 * file's last-modified time, fills the same four form fields with the current user's id, and
 * passes the path to Network.uploadFile at Global.fileUrl plus /upload. cacheDictionary posts a
 * code to Global.baseUrl. Uploads need Global.userInfo and its id set first.
 */
package com.syrinor.onlinehospital.ui.common.ui.api

import android.net.Uri
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.TimeUtils
import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.base.callback.UploadCallBack
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.net.Network
import com.syrinor.onlinehospital.util.FileHandleUtil
import com.luck.picture.lib.entity.LocalMedia
import java.io.File

object CommonApi {
    //文件上传
    fun upload(filePath: Uri, callback: UploadCallBack) {
        // The resolved path must be non-null: both the File below and the !! at the upload call
        // rely on it.
        val realPath = FileHandleUtil.getRealPath(filePath)
        //获取文件路径创建file
        val fileTime =
                TimeUtils.millis2String(File(realPath).lastModified())
        //url
        val url = Global.fileUrl + "/upload"
        //参数
        val param = HashMap<String, String>()
        // Throws NullPointerException if Global.userInfo or its id is null, so no request is sent.
        param["userId"] = Global.userInfo?.id!!
        // File.lastModified returns 0 for a missing file, so the epoch time is sent rather than an
        // error.
        param["lastModifiedDate"] = fileTime
        param["dir"] = "ehospital"
        // This field carries the literal text file; the file bytes travel separately through the
        // path passed to Network.uploadFile.
        param["file"] = "file"
        //发起请求
        Network.uploadFile(url, param, realPath!!, callback)
    }

    //图片上传
    fun uploadImgFile(filePath: Uri, callback: UploadCallBack) {
        // Builds exactly the same request as upload(Uri).
        val realPath = FileHandleUtil.getRealPath(filePath)
        //获取文件路径创建file
        val fileTime =
                TimeUtils.millis2String(File(realPath).lastModified())
        //url
        val url = Global.fileUrl + "/upload"
        //参数
        val param = HashMap<String, String>()
        param["userId"] = Global.userInfo?.id!!
        param["lastModifiedDate"] = fileTime
        param["dir"] = "ehospital"
        param["file"] = "file"
        //发起请求
        Network.uploadFile(url, param, realPath!!, callback)
    }



    //图片上传
    fun uploadImgFile(localMedia: LocalMedia,callback: UploadCallBack) {
        //获取真实地址
        var realPath = ""
        //是否压缩过
        if (ObjectUtils.isNotEmpty(localMedia.compressPath)) {
            // A non-empty compressPath wins, so the compressed copy is uploaded and its own
            // modification time is sent.
            realPath = localMedia.compressPath
        } else {
            realPath = localMedia.realPath
        }

        //获取文件路径创建file
        val fileTime =
                TimeUtils.millis2String(File(realPath).lastModified())
        //url
        val url = Global.fileUrl + "/upload"
        //参数
        val param = HashMap<String, String>()
        param["userId"] = Global.userInfo?.id!!
        param["lastModifiedDate"] = fileTime
        param["dir"] = "ehospital"
        param["file"] = "file"
        //发起请求
        Network.uploadFile(url, param, realPath, callback)
    }


    //文件上传
    fun upload(filePath: String, callback: UploadCallBack) {
        //获取文件路径创建file
        val fileTime =
                TimeUtils.millis2String(File(filePath).lastModified())
        //url
        val url = Global.fileUrl + "/upload"
        //参数
        val param = HashMap<String, String>()
        // The path is used as given, with no resolution from a Uri.
        param["userId"] = Global.userInfo?.id!!
        param["lastModifiedDate"] = fileTime
        param["dir"] = "ehospital"
        param["file"] = "file"
        //发起请求
        Network.uploadFile(url, param, filePath, callback)
    }



    //公用字典缓存
    fun cacheDictionary(bigCode: String, callback: XCallBack) {
        //url
        val url = Global.baseUrl+"/admin/dict/selectListByCode"
        //参数
        val param = HashMap<String, String>()
        // bigCode is the only parameter; the response goes to XCallBack.
        param["bigCode"] = bigCode
        //发起请求
        Network.post(url,param,callback)
    }
}
