/*
 * Helpers for local files: listing the download folder and turning a content URI into a filesystem
 * path.
 */
package com.syrinor.onlinehospital.util

import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore

import com.blankj.utilcode.util.FileUtils
import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.base.Const

import java.io.File

object FileHandleUtil {

    fun getDownloadFile(): List<File> {
        // Creating the folder first means the listing always runs against an existing directory,
        // even on first use.
        FileUtils.createOrExistsDir(Const.File.DownloadFilePath)
        return FileUtils.listFilesInDir(Const.File.DownloadFilePath)
    }

    fun getName(username: String) {

    }

    /**
     * 获取真实的文件路径
     */
    fun getRealPath(contentURI: Uri): String? {
        var cursor: Cursor? = null
        // A failed query is logged and then handled the same way as a missing cursor.
        try {
            cursor = Global.context?.contentResolver?.query(contentURI, null, null, null, null)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return if (cursor == null) { // no cursor: fall back to the URI's own path
            contentURI.path
        } else {
            try {
                val idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                // Reads the media DATA column of the first row; with no row or no such column it
                // returns the URI's own path, and the finally block closes the cursor in both
                // cases.
                if (cursor.moveToFirst() && idx >= 0) cursor.getString(idx) else contentURI.path
            } finally {
                cursor.close()
            }
        }
    }
}
