/*
 * Reads the body once, checks its JSON "code" for 402 and maps it with Gson to the subclass's type
 * argument. onSuccess then sends the result either to the subclass's onSuccess or to onFailure.
 */
package com.syrinor.onlinehospital.base;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.syrinor.onlinehospital.base.event.ReLoginEvent;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * OkGo callback that parses the body with Gson into the subclass's type argument,
 * e.g. {@code new XHttpCallBack<ApiResponseBase<OnlineInfo>>(){...}}.
 * A body with code 402 (not logged in) posts ReLoginEvent and ends in onFailure, like Network.get.
 */
public abstract class XHttpCallBack<T> extends AbsCallback<T> {
    /**
     * Written during conversion and read in onSuccess, so each callback instance should serve a
     * single request.
     */
    private boolean reLogin;

    public abstract void onSuccess(T t);

    public abstract void onFailure(Throwable e);

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        // The body can be read only once, so the parsed tree serves both the code check and the
        // mapping.
        String body = response.body() == null ? "" : response.body().string();
        JsonElement json = JsonParser.parseString(body);
        reLogin = json.isJsonObject() && json.getAsJsonObject().has("code")
                && json.getAsJsonObject().get("code").getAsInt() == 402;
        // Works only when this class is the direct superclass with a concrete type argument, as in
        // an anonymous subclass. Otherwise the cast fails at runtime.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return GsonUtils.getGson().fromJson(json, type);
    }

    @Override
    public void onSuccess(Response<T> response) {
        if (reLogin) {
            LogUtils.e("用户未登录");
            EventBus.getDefault().post(new ReLoginEvent());
            // The subclass sees only the failure, even though the body was parsed.
            onFailure(new IllegalStateException("402"));
        } else {
            onSuccess(response.body());
        }
    }

    @Override
    public void onError(Response<T> response) {
        // The parent's onError runs first, then the subclass gets the exception carried in the
        // response.
        super.onError(response);
        onFailure(response.getException());
    }
}
