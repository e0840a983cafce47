package com.branerio.sdk.facesign.api;

import android.content.Context;

import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.utils.ApiConfig;
import com.branerio.sdk.facesign.utils.HttpClient;
import com.branerio.sdk.facesign.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 证书相关操作
 */
public class CertApi2 {

    /**
     * Each path is appended directly to ApiConfig.baseUrl with no separator inserted. These fields
     * are public, static and not final, so reassigning one changes the URL for every later call.
     */
    public static String prepareWithBizNoPath="api/v1/cert/prepareWithBizNo";

    public static String appendPhoneNoPath="api/v1/cert/appendPhoneNo";

    public static String getOrgVoucherIdPath="api/v1/certOrg/getVoucherId";

    public static String getVoucherIdPath = "api/v1/cert/getVoucherId";

    /**
     * 根据业务号准备证书，手机号非空时一并提交
     */
    public static void prepareWithBizNo(Context activityContext,String bizNo,String phoneNo,RequestCallBack callBack) throws JSONException {
        String url= ApiConfig.baseUrl+prepareWithBizNoPath;
        JSONObject requst=new JSONObject();
        requst.put("bizNo",bizNo);
        // When StringUtils.isEmpty reports phoneNo empty, the "phoneNo" key is left out of the
        // body entirely rather than sent blank.
        if(!StringUtils.isEmpty(phoneNo)){
            requst.put("phoneNo",phoneNo);
        }
        // The JSON body goes through the shared HttpClient instance with an empty third argument.
        // Results arrive only through callBack. A JSONException from put is thrown before any
        // request is sent.
        HttpClient.getInstance().request(activityContext,url,"",requst,callBack);
    }

    /**
     * 追加手机号
     */
    public static void appendPhoneNo(Context activityContext,String voucherId,String phoneNo,RequestCallBack callBack) throws JSONException {
        String url= ApiConfig.baseUrl+appendPhoneNoPath;
        JSONObject requst=new JSONObject();
        requst.put("voucherId",voucherId);
        requst.put("phoneNo",phoneNo);
        HttpClient.getInstance().request(activityContext,url,"",requst,callBack);
    }

    /**
     * 机构证书授权头信息获取
     */
    public static void getOrgVoucherId(Context activityContext,String bizNo,String leganPhoneNo,RequestCallBack callBack) throws JSONException {
        String url= ApiConfig.baseUrl+getOrgVoucherIdPath;
        JSONObject requst=new JSONObject();
        requst.put("bizNo",bizNo);
        // The legal representative's number goes under the same "phoneNo" key that the personal
        // calls use.
        requst.put("phoneNo",leganPhoneNo);
        HttpClient.getInstance().request(activityContext,url,"",requst,callBack);
    }

    /**
     * 根据个人手机号获取授权头信息
     */
    public static void getVoucherIdByPhone(Context activityContext,String phoneNo,RequestCallBack callBack) throws JSONException {
        String url = ApiConfig.baseUrl + getVoucherIdPath;
        JSONObject requst = new JSONObject();
        requst.put("phoneNo",phoneNo);
        HttpClient.getInstance().request(activityContext,url,"",requst,callBack);
    }

}
