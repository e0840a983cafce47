/*
 * Sends identity-document OCR and name-and-ID comparison requests through HttpClient.postIdentify,
 * each with a fresh time-and-device string and a caller-supplied voucher id passed outside the
 * JSON body.
 */
package com.branerio.sdk.facesign.api;

import android.content.Context;

import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.utils.ApiConfig;
import com.branerio.sdk.facesign.utils.DeviceInfo;
import com.branerio.sdk.facesign.utils.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentifyApi {
	public static String ocr4IdPath="api/v1/identify/ocr4ID";		//OCR
	public static String comparisonIdPath="api/v1/identify/comparisonID";	//身份比对
	/**
	 * The OCR type is the only body field; the voucher id goes to postIdentify as its own
	 * argument.
	 */
	public static void ocr4Id(Context context, int type, String voucherId, RequestCallBack callback) throws JSONException {
		String url=ApiConfig.baseUrl+ocr4IdPath;
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("type",type);
		// Milliseconds followed by the device id, so a time of 1000 and device id "abc" give
		// "1000abc".
		String currentTime = String.valueOf(System.currentTimeMillis()) + DeviceInfo.getDeviceId(context);
		HttpClient.getInstance().postIdentify(context, false,url,currentTime, jsonObject,voucherId,callback);
	}

	/**
	 * name and certId become the body; the same time-and-device string and the false flag are
	 * passed as in ocr4Id.
	 */
	public static void comparisonId(Context context, String name, String certId, String voucherId, RequestCallBack callback) throws JSONException {
		String url=ApiConfig.baseUrl+comparisonIdPath;
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("name", name);
		jsonObject.put("certId", certId);
		String currentTime = String.valueOf(System.currentTimeMillis()) + DeviceInfo.getDeviceId(context);
		HttpClient.getInstance().postIdentify(context,false,url, currentTime,jsonObject,voucherId,callback);
	}

}
