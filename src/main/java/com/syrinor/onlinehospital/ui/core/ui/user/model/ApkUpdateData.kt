/*
 * Gson-mapped update details made up of a version code and an APK URL.
 */
package com.syrinor.onlinehospital.ui.core.ui.user.model

import com.google.gson.annotations.SerializedName

data class ApkUpdateData(
    @SerializedName("versionCode")
    val versionCode: Int,
    @SerializedName("apkUrl")
    val apkUrl: String = ""
) {
    override fun toString(): String {
        return "ApkUpdateData(versionCode=$versionCode, apkUrl='$apkUrl')"
    }
}
