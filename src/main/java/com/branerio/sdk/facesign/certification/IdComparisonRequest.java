/*
 * Sends a name and ID number, with the SDK's voucherId, to the server for two-factor identity
 * comparison, using the organization path when type is 2 and the personal path otherwise;
 * HttpClient delivers the outcome through the given RequestCallBack.
 */
package com.branerio.sdk.facesign.certification;

import android.content.Context;

import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.utils.ApiConfig;
import com.branerio.sdk.facesign.utils.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份认证
 */
public class IdComparisonRequest {
    private final static String COMPARISON_PATH = "api/v1/identifypartner/comparisonID";//个人认证
    private final static String COMPARISON_ORG_PATH = "api/v1/identifypartnerOrg/comparisonID";//机构认证

    /**
     * 身份认证二要素
     */
    public void requestIdComparison(Context context, String name, String certId, String requestTag, int type, final RequestCallBack requestCallBack) throws JSONException {
        // Example: type 2 selects COMPARISON_ORG_PATH; 0, 1 or any other value selects
        // COMPARISON_PATH.
        String postUrl = ApiConfig.baseUrl + (type == 2 ? COMPARISON_ORG_PATH : COMPARISON_PATH);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("voucherId", SdkManager.getInstance().voucherId);
        jsonObject.put("name", name);
        jsonObject.put("certId", certId);

        HttpClient.getInstance().post(context, true, postUrl,
                "", jsonObject, requestTag, requestCallBack);
    }


}
