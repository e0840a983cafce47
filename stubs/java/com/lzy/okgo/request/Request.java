// Stand-in for OkGo 3.x's GetRequest/PostRequest: builds an OkHttp request and runs the callback's steps
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class Request<T> {
    private final String method, url;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, File> files = new LinkedHashMap<>();
    private final Map<String, String> fileNames = new LinkedHashMap<>();
    private Object tag;
    private String json;
    private boolean spliceUrl, multipart;

    public Request(String method, String url) { this.method = method; this.url = url; }

    public Request<T> params(Map<String, String> map) { if (map != null) params.putAll(map); return this; }

    public Request<T> params(String key, File file, String fileName) { files.put(key, file); fileNames.put(key, fileName); return this; }

    public Request<T> tag(Object tag) { this.tag = tag; return this; }

    public Request<T> upJson(String json) { this.json = json; return this; }

    public Request<T> isSpliceUrl(boolean splice) { spliceUrl = splice; return this; }

    public Request<T> isMultipart(boolean multipart) { this.multipart = multipart; return this; }

    public void execute(AbsCallback<T> callback) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().tag(tag);
        HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
        if (method.equals("GET") || spliceUrl) for (Map.Entry<String, String> e : params.entrySet()) httpUrl.addQueryParameter(e.getKey(), e.getValue());
        builder.url(httpUrl.build());
        if (method.equals("POST")) builder.post(body());
        OkGo.getInstance().getOkHttpClient().newCall(builder.build()).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) { deliver(callback, new Response<>(null, null, e)); }

            @Override public void onResponse(Call call, okhttp3.Response response) {
                try {
                    if (response.code() == 404 || response.code() >= 500) throw new IOException("HTTP " + response.code());
                    deliver(callback, new Response<>(callback.convertResponse(response), response, null));
                } catch (Throwable e) {
                    deliver(callback, new Response<>(null, response, e));
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * The body is not wrapped for progress, so no upload progress reaches the callback as it would
     * in OkGo.
     */
    private RequestBody body() {
        if (json != null) return RequestBody.create(json, MediaType.get("application/json;charset=utf-8"));
        if (!multipart && files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) form.add(e.getKey(), e.getValue());
            return form.build();
        }
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : params.entrySet()) body.addFormDataPart(e.getKey(), e.getValue());
        // Every file goes out as application/octet-stream, while OkGo guesses the type from the
        // file name.
        for (Map.Entry<String, File> e : files.entrySet())
            body.addFormDataPart(e.getKey(), fileNames.get(e.getKey()), RequestBody.create(e.getValue(), MediaType.get("application/octet-stream")));
        return body.build();
    }

    private static <T> void deliver(AbsCallback<T> callback, Response<T> response) {
        OkGo.getInstance().getDelivery().post(() -> {
            if (response.isSuccessful()) callback.onSuccess(response); else callback.onError(response);
        });
    }
}
