/*
 * Wraps the moments (circle news) endpoints. Each function builds a URL from Global.baseUrl plus a
 * fixed path, packs its arguments as string form fields in a HashMap, and hands both, with the
 * caller's callback, to Network. All functions except deleteById go through Network.post with an
 * XCallBack. deleteById uses Network.postTestGson with a generic AbsCallback instead. No state is
 * kept between calls.
 */
package com.syrinor.onlinehospital.ui.core.ui.moments.api

import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.net.Network
import com.lzy.okgo.callback.AbsCallback

object MomentsApi {
    /**
     * Page size is fixed at 20 and current is sent as text, so current = 3 asks the server for its
     * third page of 20 entries.
     */
    fun getMoments(current: Int, callback: XCallBack) {
        var url = Global.baseUrl + "/circle/circleNews/selectPage"
        val params = HashMap<String, String>()
        params["current"] = current.toString()
        params["size"] = "20"
        Network.post(url, params, callback)
    }

    fun like(newsId: String, callback: XCallBack) {
        var url = Global.baseUrl + "/circle/circleNewsLike/like"
        val params = HashMap<String, String>()
        params["newsId"] = newsId
        Network.post(url, params, callback)
    }

    fun commentMoments(newsId: String, criticismContent: String, callback: XCallBack) {
        var url = Global.baseUrl + "/circle/circleNewsCriticism/insert"
        val params = HashMap<String, String>()
        params["newsId"] = newsId
        params["criticismContent"] = criticismContent
        Network.post(url, params, callback)
    }

    fun getDetail(id: String, callback: XCallBack) {
        var url = Global.baseUrl + "/circle/circleNews/selectDetailById"
        val params = HashMap<String, String>()
        params["id"] = id
        Network.post(url, params, callback)
    }

    fun commentList(newsId: String, callback: XCallBack) {
        var url = Global.baseUrl + "/circle/circleNewsCriticism/selectList"
        val params = HashMap<String, String>()
        params["newsId"] = newsId
        Network.post(url, params, callback)
    }

    fun likeList(newsId: String, callback: XCallBack) {
        var url = Global.baseUrl + "/circle/circleNewsLike/selectList"
        val params = HashMap<String, String>()
        params["newsId"] = newsId
        Network.post(url, params, callback)
    }
    /*内容	文件ID（可多个且逗号分隔）content	imgIds*/
    fun share(content: String, imgIds: String, callback: XCallBack) {
        var url = Global.baseUrl + "/circle/circleNews/insert"
        val params = HashMap<String, String>()
        params["content"] = content
        params["imgIds"] = imgIds
        Network.post(url, params, callback)
    }

    /**
     * Takes an AbsCallback rather than an XCallBack and goes through Network.postTestGson, so
     * callers must supply a callback of that type instead of the success/fail pair used by the
     * other calls.
     */
    fun deleteById(id: String, callback: AbsCallback<*>) {
        var url = Global.baseUrl + "/circle/circleNews/deleteById"
        val params = HashMap<String, String>()
        params["id"] = id
        Network.postTestGson(url, params, callback)
    }
}
