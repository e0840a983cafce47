package com.branerio.sdk.facesign.model;

import org.json.JSONException;

import okhttp3.Call;

/**
 * Callback of every HttpClient call: onBefore, then one of onSuccess, onFail, onError or onTimeout,
 * then onAfter, all on the main thread.
 */
public abstract class RequestCallBack {

    public void onBefore() {
    }

    public void onAfter() {
    }

    public void onTimeout(boolean retry, String msg) {
    }

    /** The server answered; body.isSuccess() tells whether it did what was asked. */
    public abstract void onSuccess(ResponseContent body) throws JSONException;

    /** The server answered with an HTTP error status. */
    public abstract void onFail(int code, String msg);

    /** The request failed before an answer. */
    public abstract void onError(int code, Call call, Exception e);
}
