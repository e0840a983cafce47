package com.branerio.sdk.facesign.utils;

import android.content.Context;

import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.model.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The CA server's addresses (set by SdkManager.setSelfSite / setPublicSite) and its app-level calls.
 */
public class ApiConfig {
    public static String baseUrl;
    public static String authUrl;
    /** The PDF hash-signing service (a setting, like baseUrl). */
    public static String hashSignUrl;

    public static String loginPath = "api/v1/sdkAuth/login";
    public static String getAuthInfoPath = "api/v1/cert/getAuthInfo";

    /** Checks the app (appId, and appSecret through the answer's encryption) with the CA server. */
    public static void login(Context context, RequestCallBack callBack) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("appId", SdkManager.getApp_id());
        body.put("medium", DeviceInfo.getMedium(context));
        HttpClient.getInstance().postJson(context, (authUrl == null ? baseUrl : authUrl) + loginPath, "", body, callBack);
    }

    public static void getAuthInfo(Context context, String voucherId, RequestCallBack callBack) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("voucherId", voucherId);
        HttpClient.getInstance().postJson(context, baseUrl + getAuthInfoPath, "", body, callBack);
    }

    /** The envelope of the issue calls: the Base64 JSON encrypted for the server under the app's secret. */
    public static JSONObject buildEncryptedContent(String nonce, String base64Json) throws JSONException {
        JSONObject envelope = new JSONObject();
        envelope.put("appId", SdkManager.getApp_id());
        envelope.put("nonce", nonce);
        try {
            envelope.put("content", CryptoUtils.encryptData(base64Json.getBytes("UTF-8"), nonce));
        } catch (Exception e) {
            throw new JSONException(e.toString());
        }
        return envelope;
    }
}
