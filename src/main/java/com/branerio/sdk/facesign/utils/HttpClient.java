/*
 * Each public post variant funnels into send and differs only in what it adds to the JSON body,
 * which of the tag or nonce headers it sets, and its retry flag. send enqueues the call and routes
 * OkHttp's background result to the callback through one main-thread Handler. builder gives every
 * request the shared headers and appId, and client supplies the OkHttpClient. buildCall is the
 * only method that hands back an unstarted multipart Call.
 */
package com.branerio.sdk.facesign.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts JSON to the CA server through the HTTP library SdkManager.init set up (its OkHttpClient and
 * common headers) and hands the {code, message, data} answer to a RequestCallBack on the main
 * thread: onBefore, then onSuccess, onFail (HTTP error), onTimeout or onError, then onAfter. The
 * boolean of the calls that have one says whether a timed-out request may be retried (onTimeout's
 * first argument); a tag or nonce goes along as a header.
 */
public class HttpClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final HttpClient instance = new HttpClient();
    /**
     * Bound to the main looper, so every runnable onMain posts runs on the UI thread, whichever
     * thread called send or whichever OkHttp thread answered.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static HttpClient getInstance() {
        return instance;
    }

    public void postJson(Context context, String url, String tag, JSONObject body, RequestCallBack callBack) {
        // Always allows retry. ApiConfig passes an empty tag here, which sends no tag header.
        send(url, body.toString(), true, "tag", tag, callBack);
    }

    public void postContent(Context context, String url, String content, boolean retry, boolean loading, RequestCallBack callBack) {
        // The indicator shown here is dismissed by send once the outcome is handled, because
        // loading is passed on. The content is posted as-is, with no tag or nonce header.
        if (loading) {
            LoadingManager.getInstance().show(context);
        }
        send(url, content, retry, null, null, loading, callBack);
    }

    public void request(Context context, String url, String tag, JSONObject body, RequestCallBack callBack) {
        send(url, body.toString(), true, "tag", tag, callBack);
    }

    public void request(Context context, boolean retry, String url, String tag, JSONObject body, String imageBase64, RequestCallBack callBack) {
        try {
            // Mutates the caller's body object before serializing it, so the image stays in that
            // object afterwards.
            body.put("image", imageBase64);
        } catch (JSONException ignored) {
        }
        send(url, body.toString(), retry, "tag", tag, callBack);
    }

    public void postIdentify(Context context, boolean retry, String url, String nonce, JSONObject body, String voucherId, RequestCallBack callBack) {
        try {
            body.put("voucherId", voucherId);
        } catch (JSONException ignored) {
        }
        send(url, body.toString(), retry, "nonce", nonce, callBack);
    }

    public void postHashSign(Context context, boolean retry, String subjectOid, String hash, String url, JSONObject body, RequestCallBack callBack) {
        try {
            body.put("subjectOid", subjectOid).put("hash", hash);
        } catch (JSONException ignored) {
        }
        send(url, body.toString(), retry, null, null, callBack);
    }

    public void post(Context context, boolean retry, String url, String nonce, JSONObject body, String requestTag, RequestCallBack callBack) {
        // This overload puts requestTag in the tag header and does not send nonce. The next
        // overload sends nonce as a header, and the shortest one also fixes retry to true.
        send(url, body.toString(), retry, "tag", requestTag, callBack);
    }

    public void post(Context context, boolean retry, String url, String nonce, JSONObject body, RequestCallBack callBack) {
        send(url, body.toString(), retry, "nonce", nonce, callBack);
    }

    public void post(Context context, String url, String nonce, JSONObject body, RequestCallBack callBack) {
        send(url, body.toString(), true, "nonce", nonce, callBack);
    }

    public void postWithImages(Context context, boolean retry, String url, String tag, JSONObject body, String[] imagesBase64, RequestCallBack callBack) {
        try {
            // The array keeps the order of imagesBase64; a null array throws from Arrays.asList
            // before anything is sent.
            body.put("images", new JSONArray(java.util.Arrays.asList(imagesBase64)));
        } catch (JSONException ignored) {
        }
        send(url, body.toString(), retry, "tag", tag, callBack);
    }

    /** A multipart upload of the files with the JSON as "params", for the caller to execute. */
    public Call buildCall(Context context, boolean retry, String url, String tag, JSONObject body, Map<String, String> headers, List<File> files, boolean multipart) {
        // A "params" part holding the JSON comes first, then one octet-stream "file" part per file
        // under the file's own name. Nothing is enqueued, so the caller must execute the Call, and
        // no callback, loading indicator or main-thread hop applies.
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("params", body.toString());
        for (File file : files) {
            form.addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.parse("application/octet-stream")));
        }
        Request.Builder request = builder(url).post(form.build());
        if (headers != null) {
            // The caller's headers go last and replace any common header with the same name.
            for (Map.Entry<String, String> h : headers.entrySet()) request.header(h.getKey(), h.getValue());
        }
        return client().newCall(request.build());
    }

    private OkHttpClient client() {
        // Uses the client that com.c.a.b_2.a() returns; when that is null, a default OkHttpClient
        // is created on every call.
        OkHttpClient client = com.c.a.b_2.a().getOkHttpClient();
        return client != null ? client : new OkHttpClient();
    }

    private Request.Builder builder(String url) {
        Request.Builder request = new Request.Builder().url(url);
        // Common headers go first, then appId when it is set. header() replaces earlier values of
        // the same name, so this appId, and send's tag or nonce, override common headers.
        for (Map.Entry<String, String> h : com.c.a.b_2.a().getCommonHeaders().entrySet()) request.header(h.getKey(), h.getValue());
        if (SdkManager.getApp_id() != null) request.header("appId", SdkManager.getApp_id());
        return request;
    }

    private void send(String url, String body, boolean retry, String headerName, String headerValue, RequestCallBack callBack) {
        send(url, body, retry, headerName, headerValue, false, callBack);
    }

    /** loading: the loading indicator that postContent showed is dismissed once the answer is handled. */
    private void send(String url, String body, final boolean retry, String headerName, String headerValue, final boolean loading, final RequestCallBack callBack) {
        // A null callBack is swapped for a do-nothing one, so the steps below run without null
        // checks.
        final RequestCallBack cb = callBack != null ? callBack : new RequestCallBack() {
            public void onSuccess(ResponseContent body) {
            }

            public void onFail(int code, String msg) {
            }

            public void onError(int code, Call call, Exception e) {
            }
        };
        Request.Builder request = builder(url).post(RequestBody.create(body, JSON));
        // The header is set only when StringUtils.isEmpty rejects the value, so a blank tag or
        // nonce sends no header at all.
        if (!StringUtils.isEmpty(headerValue)) request.header(headerName, headerValue);
        // onBefore either runs inline on the main thread or is posted to the FIFO Handler before
        // any result can be posted, so it always precedes the outcome.
        onMain(new Runnable() {
            public void run() {
                cb.onBefore();
            }
        });
        client().newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                onMain(new Runnable() {
                    public void run() {
                        // Only a SocketTimeoutException becomes onTimeout, which carries the
                        // caller's retry flag. Any other transport failure, such as no connection,
                        // becomes onError with code -1.
                        if (e instanceof SocketTimeoutException) cb.onTimeout(retry, e.getMessage());
                        else cb.onError(-1, call, e);
                        if (loading) LoadingManager.getInstance().dismiss();
                        cb.onAfter();
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                String text = null;
                IOException error = null;
                try {
                    // The body is read here, off the main thread, because string() blocks. A read
                    // failure is kept and reported as onError on the main thread.
                    text = response.body().string();
                } catch (IOException e) {
                    error = e;
                }
                final int status = response.code();
                final String message = response.message();
                final String answer = text;
                final IOException readError = error;
                onMain(new Runnable() {
                    public void run() {
                        try {
                            if (readError != null) {
                                cb.onError(-1, call, readError);
                            } else if (status < 200 || status >= 300) {
                                // A status outside 200-299, for example 404, calls onFail with the
                                // status and the reason phrase; the body is ignored.
                                cb.onFail(status, message);
                            } else {
                                JSONObject json = new JSONObject(answer);
                                Object data = json.opt("data");
                                // For example, {"code":0,"message":"ok","data":{"a":1}} gives
                                // ResponseContent(0, "ok", "{\"a\":1}"). A missing code becomes
                                // -1, so isSuccess is false; a missing message becomes "", and
                                // absent or null data becomes "".
                                cb.onSuccess(new ResponseContent(json.optInt("code", -1), json.optString("message"),
                                        data == null || data == JSONObject.NULL ? "" : data.toString()));
                            }
                        } catch (JSONException e) {
                            // Catches a 2xx body that is not a JSON object, and also a
                            // JSONException thrown from onSuccess itself, so onError can then
                            // follow onSuccess.
                            cb.onError(-1, call, e);
                        }
                        // The indicator is dismissed and onAfter runs after each handled outcome
                        // above, errors included, so an indicator postContent showed does not stay
                        // up on those paths.
                        if (loading) LoadingManager.getInstance().dismiss();
                        cb.onAfter();
                    }
                });
            }
        });
    }

    private void onMain(Runnable runnable) {
        // Runs inline when already on the main thread; otherwise it is queued, which keeps the
        // callbacks in the order they were posted.
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else mainHandler.post(runnable);
    }
}
