package com.syrinor.onlinehospital

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.blankj.utilcode.util.SPUtils
import com.branerio.sdk.facesign.SdkManager
import com.branerio.sdk.facesign.utils.ApiConfig
import com.blankj.utilcode.util.Utils
import com.lzy.okgo.OkGo
import com.lzy.okgo.cookie.CookieJarImpl
import com.lzy.okgo.cookie.store.SPCookieStore
import com.syrinor.onlinehospital.base.Const
import okhttp3.OkHttpClient
import org.litepal.LitePal

class HospitalApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
        Global.context = this
        Global.handler = Handler(Looper.getMainLooper())
        initUrls()
        LitePal.initialize(this)
        // the cookies are kept in SharedPreferences, so the session outlives a restart (auto-login)
        OkGo.getInstance().init(this)
            .setOkHttpClient(OkHttpClient.Builder().cookieJar(CookieJarImpl(SPCookieStore(this))).build())
        // the signing SDK: the CA server's address is a setting (system property ca.baseUrl), by default this machine
        SdkManager.setSelfSite(System.getProperty("ca.baseUrl", "http://localhost:8090/"))
        ApiConfig.hashSignUrl = ApiConfig.baseUrl + "api/v1/hashSign/"
        SdkManager.init(this, getString(R.string.ca_app_id), getString(R.string.ca_app_secret))
    }

    /** BuildConfig's host and path until ConfigActivity saves others; the same formulas as ConfigActivity */
    private fun initUrls() {
        val sp = SPUtils.getInstance()
        if (sp.getString(Const.Config.AGREEMENT).isEmpty()) sp.put(Const.Config.AGREEMENT, "https")
        if (sp.getString(Const.Config.IP).isEmpty()) sp.put(Const.Config.IP, BuildConfig.HTTP_HOST)
        if (sp.getString(Const.Config.ADDRESS).isEmpty()) sp.put(Const.Config.ADDRESS, BuildConfig.HTTP_PORT)
        val agreement = sp.getString(Const.Config.AGREEMENT)
        val ip = sp.getString(Const.Config.IP)
        val address = sp.getString(Const.Config.ADDRESS)
        Global.baseUrl = "$agreement://$ip/$address"
        Global.fileUrl = "$agreement://$ip/doFile"
        Global.socketUrl = "wss://$ip/$address/patient/msg/textImageWebSocket/sendUserId="
    }
}
