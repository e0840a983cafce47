// Stand-in for OkGo 3.x's AbsCallback<T>: convertResponse runs on OkHttp's thread, the rest on the main thread
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

public abstract class AbsCallback<T> {
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {}

    public void downloadProgress(Progress progress) {}
}
