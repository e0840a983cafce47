/*
 * Posts a request for the server to OCR the front or back of an ID card, with the voucherId and an
 * optional identyId, and returns the outcome through RequestCallBack. The two public methods
 * differ only in the type field, 0 for front and 1 for back. postOcrRequest uses the organization
 * path when the request type is 2 and the personal path otherwise.
 */
package com.branerio.sdk.facesign.certification;

import android.content.Context;

import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.utils.ApiConfig;
import com.branerio.sdk.facesign.utils.HttpClient;
import com.branerio.sdk.facesign.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OCR识别身份证正反面
 */
public class OcrIdRequest {
    private final static String OCR_PATH = "api/v1/identifypartner/ocr4ID";//个人认证
    private final static String OCR_ORG_PATH = "api/v1/identifypartnerOrg/ocr4ID";//机构认证
    /**
     * Passed to HttpClient with every post.
     */
    Context context;

    public OcrIdRequest(Context context) {
        this.context = context;
    }

    /**
     * OCR身份证正面
     * type 2:机构认证 其他:个人认证
     *
     * @param identyId       身份图片
     * @param requestTag     請求標識
     * @param type           请求类型
     * @param requestCallBack requestCallBack
     */
    public void requestOcrFront(String identyId, String requestTag, int type, final RequestCallBack requestCallBack) throws JSONException {

        JSONObject jsonOCR = new JSONObject();
        jsonOCR.put("voucherId", SdkManager.getInstance().voucherId);
        jsonOCR.put("type", 0);//正面
        // identyId is left out of the body when StringUtils.isEmpty reports it empty, so the
        // request then carries only voucherId and type.
        if (!StringUtils.isEmpty(identyId)) {
            jsonOCR.put("identyId", identyId);
        }

        postOcrRequest(jsonOCR, requestTag, true, type, requestCallBack);//身份证正面
    }

    /**
     * OCR身份证反面
     * type 2:机构认证 其他:个人认证
     *
     * @param identyId       身份图片
     * @param requestTag     請求標識
     * @param type           请求类型
     * @param requestCallBack requestCallBack
     */
    public void requestOcrBack(String identyId, String requestTag, int type, final RequestCallBack requestCallBack) throws JSONException {

        JSONObject jsonOCR = new JSONObject();
        jsonOCR.put("voucherId", SdkManager.getInstance().voucherId);
        jsonOCR.put("type", 1);//反面
        if (!StringUtils.isEmpty(identyId)) {
            jsonOCR.put("identyId", identyId);
        }

        postOcrRequest(jsonOCR, requestTag, false, type, requestCallBack);//身份证反面
    }

    /**
     * 通过OCR识别身份证正反面
     * type 2:机构认证 其他:个人认证
     */
    private void postOcrRequest(JSONObject jsonObject, String requestTag, boolean isOcrFront, int type, RequestCallBack requestCallBack) throws JSONException {
        // Example: type 2 posts to baseUrl + OCR_ORG_PATH; type 0 posts to baseUrl + OCR_PATH.
        String postUrl = type == 2 ? ApiConfig.baseUrl + OCR_ORG_PATH : ApiConfig.baseUrl + OCR_PATH;

        HttpClient.getInstance().post(context, false, postUrl, "", jsonObject, requestTag, requestCallBack);
    }

}
