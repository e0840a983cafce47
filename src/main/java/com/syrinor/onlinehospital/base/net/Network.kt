/*
 * Wraps OkGo and OkHttp calls behind one object so that screens issue GET, POST, JSON, download
 * and upload requests and get plain success or fail callbacks. Most wrappers check that HTTP 200
 * came back, parse the body into BaseModel and branch on its code. 200 passes the raw body and msg
 * to success. 402 logs the URL and posts ReLoginEvent on EventBus's default bus so that some other
 * subscriber can start a new login. Any other code, or an HTTP error, ends in fail with a message.
 * The object holds no state of its own; each call builds a separate request.
 */
package com.syrinor.onlinehospital.base.net

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.syrinor.onlinehospital.base.callback.DownloadCallBack
import com.syrinor.onlinehospital.base.callback.UploadCallBack
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.event.ReLoginEvent
import com.syrinor.onlinehospital.base.model.BaseModel
import com.syrinor.onlinehospital.base.model.UploadModel
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.AbsCallback
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import java.io.File
import java.io.IOException
import java.util.Date
import org.greenrobot.eventbus.EventBus
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.OkHttpClient

/***
 * 网络基础类,封装okGo网络请求,方便管理修改
 *
 */
object Network {

    /***
     * get 请求接口
     * @param url: String ,网络接口
     * @param params: Map<String,String> ,网络请求参数
     * @param callback:XCallBack,网络请求回调
     */
    fun get(url: String, params: Map<String, String>?, callback: XCallBack) {
        // Parameters go into the query string; a null map adds none.
        OkGo.get<String>(url)
                .params(params)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        if (response != null) {
                            // A transport-level failure on this path is routed through onError
                            // below, so the caller sees one fail call whichever way the request
                            // failed.
                            if (response.isSuccessful && response.code() == 200) {
                                val api = GsonUtils.fromJson(response.body(), BaseModel::class.java)
                                // Only the body's code decides the outcome here: an HTTP 200 whose
                                // JSON carries code 500 still ends in fail with that msg.
                                if (api.code == 200) {
                                    callback.success(response.body(), api.msg)
                                } else {
                                    // Unlike post and postForm, get also calls fail after a 402.
                                    // The caller always hears back, for example fail(msg) for a
                                    // body of {"code":402,"msg":"..."}.
                                    if (api.code == 402) {
                                        LogUtils.e("用户未登录--->$url")
                                        EventBus.getDefault().post(ReLoginEvent())
                                    }
                                    callback.fail(api.msg)
                                }
                            } else {
                                this.onError(response)
                            }
                        }
                    }

                    override fun onError(response: Response<String>) {
                        super.onError(response)
                        // The HTTP status message is used first; only when it is null does the
                        // exception's message become the text passed to fail.
                        if (response.message() != null) {
                            callback.fail(response.message())
                        } else {
                            callback.fail(response.exception.message)
                        }
                    }
                })
    }

    /**
     * Passes straight through to OkGo. The caller's AbsCallback does all body conversion and error
     * handling, so none of the 200 or 402 rules above apply.
     */
    fun <T> getTestGson(url: String?, params: HashMap<String, String>, callback: AbsCallback<T>) {
        OkGo.get<T>(url)
                .params(params)
                .execute(callback)
    }


    /**
     * Sends the same pass-through request as getTestGson, but as a POST whose params OkGo sends as
     * form fields.
     */
    fun <T> postTestGson(url: String?, params: HashMap<String, String>, callback: AbsCallback<T>) {
        OkGo.post<T>(url)
                .params(params)
                .execute(callback)
    }


    /**
     * Sends a form POST on its own OkHttpClient built from a fresh builder. Timeouts, interceptors
     * and other settings made on OkGo's client are not carried over, and only OkGo's cookies are
     * borrowed.
     */
    fun postTestGson2(url: String,params: HashMap<String, String>,callback: XCallBack) {

        val bodyBuilder = FormBody.Builder()

        val instance = OkGo.getInstance()
        val cookieJar = instance.cookieJar
        val cookieStore = cookieJar.cookieStore
        // The cookie list is read once, here. Cookies that OkGo stores after this call starts are
        // not seen by this request.
        val allCookie = cookieStore.allCookie
        val builder = OkHttpClient.Builder()
        builder.cookieJar(object : CookieJar {
            // Left empty, so cookies set by this response are never saved, neither here nor in
            // OkGo's store.
            override fun saveFromResponse(httpUrl: HttpUrl, list: List<Cookie>) {

            }

            // Every stored cookie that matches this request's URL is rebuilt with only its name
            // and value and bound host-only to this request's host; cookies saved for other
            // domains are not sent.
            override fun loadForRequest(httpUrl: HttpUrl): List<Cookie> {
                val cookies = mutableListOf<Cookie>()
                for (cookie in allCookie) {
                    if (!cookie.matches(httpUrl)) continue
                    val build = Cookie.Builder().hostOnlyDomain(httpUrl.host).name(cookie.name).value(cookie.value).build()
                    cookies.add(build)
                }
                return cookies
            }

        })
        val client = builder.build()


        // Each map entry becomes one form field, in the map's iteration order.
        for (mutableEntry in params.entries) {
            bodyBuilder.add(mutableEntry.key,mutableEntry.value)
        }

        val request: okhttp3.Request = okhttp3.Request.Builder().post(bodyBuilder.build()).url(url).header("Content-Type", "application/json;charset=UTF-8").build()

        val call: okhttp3.Call = client.newCall(request)

        // OkHttp runs these callbacks on its own worker thread, so XCallBack is invoked off the
        // main thread on this path.
        call.enqueue(object : okhttp3.Callback {
            // Covers only transport failures. An HTTP error status still reaches onResponse.
            override fun onFailure(call: okhttp3.Call, e: IOException) {
                callback.fail(e.message)
            }

            override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
                // The body is read and parsed whatever the HTTP status is. Only the JSON code
                // chooses the branch.
                val string = response.body!!.string()
                val result = GsonUtils.fromJson(string, BaseModel::class.java)
                if (result.code == 200) {
                    callback.success(string,result.msg)
                } else if (result.code == 402) {
                    LogUtils.e("用户未登录--->$url")
                    EventBus.getDefault().post(ReLoginEvent())
                } else {
                    callback.fail(result.msg)
                }
            }
        })


    }


    /***
     * post 请求接口
     * @param url: String ,网络接口
     * @param params: Map<String,String> ,网络请求参数
     * @param callback:XCallBack,网络请求回调
     */
    fun post(url: String, params: Map<String, String>?, callback: XCallBack) {
        // The start time here is only used to work out a duration after the response.
        val t1 = Date().time
        OkGo.post<String>(url)
                .params(params)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        if (response != null) {
                            if (response.isSuccessful && response.code() == 200) {
                                val diff = Date().time - t1
                                val api = GsonUtils.fromJson(response.body(), BaseModel::class.java)
                                if (api.code == 200) {
                                    callback.success(response.body(), api.msg)
                                } else if (api.code == 402) {
                                    LogUtils.e("用户未登录--->$url")
                                    EventBus.getDefault().post(ReLoginEvent())
                                } else {
                                    callback.fail(api.msg)
                                }
                            } else {
                                this.onError(response)
                            }
                        }
                    }

                    override fun onError(response: Response<String>) {
                        super.onError(response)
                        if (response.message() != null) {
                            callback.fail(response.message())
                        } else {
                            callback.fail(response.exception.message)
                        }
                    }
                })
    }

    /*** post 请求接口
     * @param url: String ,网络接口
     * @param json: String ,网络请求参数
     *  @param callback:XCallBack,网络请求回调
     */
    fun postForm(url: String, json: String, callback: XCallBack) {
        // The request is tagged with the Network object, so OkGo can cancel every request made by
        // postForm through that one tag.
        OkGo.post<String>(url)
                .tag(this)
                .upJson(json)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        if (response != null) {
                            if (response.isSuccessful && response.code() == 200) {
                                val api = GsonUtils.fromJson(response.body(), BaseModel::class.java)
                                if (api.code == 200) {
                                    callback.success(response.body(), api.msg)
                                } else {
                                    if (api.code == 402) {
                                        LogUtils.e("用户未登录--->$url")
                                        EventBus.getDefault().post(ReLoginEvent())
                                    } else {
                                        callback.fail(api?.msg)
                                    }
                                }
                            } else {
                                this.onError(response)
                            }
                        }
                    }

                    // The parameter is nullable here. With a null response, no fail call reaches
                    // the caller at all.
                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        if (response != null) {
                            if (response.message() != null) {
                                callback.fail(response.message())
                            } else {
                                callback.fail(response.exception.message)
                            }
                        }
                    }
                })
    }

    /**
     * Downloads with GET into the folder `path` under `filename`. The progress, success and fail
     * calls go to DownloadCallBack in the order OkGo delivers them.
     */
    fun download(
            url: String,
            params: Map<String, String>?,
            path: String,
            filename: String,
            callback: DownloadCallBack
    ) {
        OkGo.get<File>(url)
                .params(params)
                .execute(object : FileCallback(path, filename) {
                    // OkGo calls this repeatedly while the body is written. Each Progress is
                    // forwarded unchanged, so the caller can compute a percentage.
                    override fun downloadProgress(progress: Progress) {
                        callback.progress(progress)
                    }

                    override fun onSuccess(response: Response<File>?) {
                        // On success the body is the written File itself, not its contents.
                        callback.success(response!!.body())
                    }

                    override fun onError(response: Response<File>) {
                        // Every download error gets the same fixed message; the status and
                        // exception are not passed on.
                        callback.fail("下载失败")
                    }
                })
    }

    /***上传文件
     *@param url: String ,网络接口
     *@param params: HashMap<String,String>,参数
     */
    fun uploadFile(url: String, params: HashMap<String, String>, filePath: String, callback: UploadCallBack) {
        // isSpliceUrl(true) makes OkGo put the params into the URL query even though this is a
        // POST. isMultipart(true) forces a multipart body, which carries the file.
        OkGo.post<String>(url)
                .isSpliceUrl(true)
                .isMultipart(true)
                .params(params)
                .params("file", File(filePath), File(filePath).name)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>) {
                        if (response.isSuccessful && response.code() == 200) {
                            // The upload response is read as UploadModel, not BaseModel, so its
                            // boolean success decides the outcome instead of a numeric code.
                            val api = GsonUtils.fromJson(response.body().toString(), UploadModel::class.java)
                            if (api.success) {
                                callback.success(api.data)
                            } else {
                                // On failure the whole model's toString() is passed to the caller,
                                // not a single message field.
                                callback.fail(api.toString())
                            }
                        } else {
                            this.onError(response)
                        }

                    }

                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        if (response != null) {
                            if (response.message() != null) {
                                // Status code and message are joined with a space, for example
                                // "500 Internal Server Error".
                                callback.fail("${response.code()} ${response.message()}")
                            } else {
                                // Without a status message it falls back to the exception's
                                // message, and to the exception's own toString() if that message
                                // is null.
                                callback.fail(response.exception?.message ?: response.exception.toString())
                            }
                        }
                    }
                })
    }
}
