package com.syrinor.onlinehospital

import android.content.Context
import android.os.Handler
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.syrinor.onlinehospital.ui.common.ui.model.DictionaryModel
import com.syrinor.onlinehospital.ui.core.ui.user.model.UserInfoModel
import com.syrinor.onlinehospital.ui.core.ui.user.model.UserInfoModelData

/**
 * App 全局状态: filled by HospitalApplication, the URLs also by ConfigActivity
 */
object Global {
    @JvmField
    var context: Context? = null

    @JvmField
    var handler: Handler? = null

    var baseUrl: String = ""
    var fileUrl: String = ""
    var socketUrl: String = ""

    /** read from the saved "UserInfo" on each call, so it follows the last login */
    val userInfo: UserInfoModelData?
        @JvmName("currentUserInfo") get() = getUserInfo()

    fun getContext(): Context? = context

    fun getHandler(): Handler? = handler

    fun getUserInfo(): UserInfoModelData? =
        GsonUtils.fromJson(SPUtils.getInstance().getString("UserInfo"), UserInfoModel::class.java)?.data

    /** the dictionary that BaseActivity.cacheDictionary / BaseFragment.cache saved under its code */
    fun getDictionary(code: String): DictionaryModel? =
        GsonUtils.fromJson(SPUtils.getInstance().getString(code), DictionaryModel::class.java)
}
