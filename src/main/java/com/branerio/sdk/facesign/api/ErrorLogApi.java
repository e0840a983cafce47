/*
 * Reports an error type and message to the server in the background, attaching SdkManager's
 * voucher id only when one is set.
 */
package com.branerio.sdk.facesign.api;

import android.content.Context;

import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.utils.ApiConfig;
import com.branerio.sdk.facesign.utils.HttpClient;
import com.branerio.sdk.facesign.utils.StringUtils;

import org.json.JSONObject;

/**
 * 错误日志记录
 */
public class ErrorLogApi {
	public static String pushErrorLogPath="api/v1/sysErrorLog/pushErroLog";

	public static void pushErrorLog(Context context,String typeCode,String msg){
	
		try{
			String url=ApiConfig.baseUrl+pushErrorLogPath;
			JSONObject jsonObject=new JSONObject();
			// Skipping a null or empty voucherId lets logging work before any voucher has been
			// obtained.
			if(!StringUtils.isEmpty(SdkManager.voucherId)){
				jsonObject.put("voucherId",SdkManager.voucherId);
			}
			jsonObject.put("typeCode", typeCode);
			jsonObject.put("msg", msg);
			// A null callback means the response is never handled, and the surrounding catch keeps
			// exceptions from reaching the caller.
			HttpClient.getInstance().postJson(context,url, "", jsonObject ,null);
		}catch (Exception e){
			e.printStackTrace();
		}
		}
}
