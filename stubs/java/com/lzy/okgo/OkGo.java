// Stand-in for OkGo 3.x (com.lzy.okgo.OkGo): the called members, handing requests on to OkHttp 4
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.request.Request;
import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();
    private OkHttpClient client = new OkHttpClient();

    public static OkGo getInstance() { return INSTANCE; }

    public static <T> Request<T> get(String url) { return new Request<>("GET", url); }

    public static <T> Request<T> post(String url) { return new Request<>("POST", url); }

    /**
     * This ignores the Application, unlike OkGo's init, which keeps it for later use.
     */
    public OkGo init(Application app) { return this; }

    public OkGo setOkHttpClient(OkHttpClient client) { this.client = client; return this; }

    public OkHttpClient getOkHttpClient() { return client; }

    public CookieJarImpl getCookieJar() { return (CookieJarImpl) client.cookieJar(); }

    /** callbacks run on the main thread */
    public Handler getDelivery() { return new Handler(Looper.getMainLooper()); }
}
