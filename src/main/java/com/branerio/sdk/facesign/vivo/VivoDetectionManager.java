/*
 * Singleton with two entry points for a face check, each reporting through a GdcaResultListener:
 * the order number on success, otherwise a code and message via onResultError. verifyWithVoucher
 * fetches a voucher id from SdkManager, stores it, then runs FaceSignFlow in ADVANCED mode.
 * prepareAndVerify posts name, idNo and optional bizNo to the prepare endpoint, pulls vdUuid from
 * the reply and hands it to VivoLoginManager through startLogin. The class keeps no state beyond
 * its instance, and every listener call is guarded against a null listener.
 */
package com.branerio.sdk.facesign.vivo;

import android.content.Context;

import com.branerio.sdk.facesign.ErrorCode;
import com.branerio.sdk.facesign.GdcaResultListener;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.utils.ApiConfig;
import com.branerio.sdk.facesign.utils.HttpClient;
import com.branerio.sdk.facesign.utils.StringUtils;
import com.branerio.sdk.facesign.verify.FaceSignFlow;
import com.webank.wbcloudfaceverify2.ui.FaceVerifyStatus;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class VivoDetectionManager {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile VivoDetectionManager instance;

    /**
     * Relative to ApiConfig.baseUrl, which requestPrepare prepends.
     */
    private static final String PREPARE_PATH = "api/v1/vivodetection/prepare4VivoDetection";

    /**
     * Lazily creates the single instance, locking only while instance is still null.
     */
    public static VivoDetectionManager getInstance(){
        if (instance==null){
            synchronized (VivoDetectionManager.class){
                if (instance==null){
                    instance=new VivoDetectionManager();
                }
            }
        }
        return instance;
    }

    /**
     * The voucher request comes first; FaceSignFlow starts only inside its success callback, so a
     * voucher error ends the flow before any face capture.
     */
    public void verifyWithVoucher(final Context context, final String name, final String idNo, final String bizNo, final GdcaResultListener resultListener) {
        SdkManager.getInstance().getVoucherId(context, bizNo, null, new GdcaResultListener() {
            @Override
            public void onResultSuccess(String msg) {
                // msg carries the voucher id here; it is stored on SdkManager before the face flow
                // is started.
                SdkManager.setVoucherId(msg);
                // onError, onFail and onReject all collapse into onResultError with their own
                // code; onStart does nothing.
                FaceSignFlow.getInstance().startVerify(context, name, idNo, "1", FaceVerifyStatus.Mode.ADVANCED, new FaceSignFlow.VerifyCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onError(int code, String message) {
                        if (resultListener != null) {
                            resultListener.onResultError(code, message);
                        }
                    }

                    @Override
                    public void onFail(int code, String message) {
                        if (resultListener != null) {
                            resultListener.onResultError(code, message);
                        }
                    }

                    @Override
                    public void onSuccess(String orderNo) {
                        if (resultListener != null) {
                            resultListener.onResultSuccess(orderNo);
                        }
                    }

                    @Override
                    public void onReject(int code, String message) {
                        if (resultListener != null) {
                            resultListener.onResultError(code, message);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }

            @Override
            public void onResultError(int errorCode, String msg) {
                if (resultListener != null) {
                    resultListener.onResultError(errorCode, msg);
                }
            }
        });
    }

    /**
     * Each transport outcome is mapped to onResultError except a successful response, which
     * continues into startLogin.
     */
    public void prepareAndVerify(final Context context, String name, String idNo,String bizNo,final GdcaResultListener resultListener){
        try {
            requestPrepare(context, name, idNo, bizNo,new RequestCallBack(){

                @Override
                public void onError(int code, Call call, Exception e) {
                    if (resultListener!=null){
                        // The exception message becomes the error text; code is whatever the HTTP
                        // layer passed.
                        resultListener.onResultError(code,e.getMessage());
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    if (resultListener!=null){
                        resultListener.onResultError(code,msg);
                    }
                }

                @Override
                public void onTimeout(boolean needRetry, String msg) {
                    // Whatever needRetry says, a timeout ends the flow with NETWORK_TIMEOUT_ERROR
                    // after the base handler runs.
                    super.onTimeout(needRetry, msg);
                    if (resultListener!=null){
                        resultListener.onResultError(ErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(),ErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                    }
                }

                @Override
                public void onSuccess(ResponseContent content) {
                    if(content.isSuccess()){
                        try {
                            // content.getContent() is parsed as a JSON object; if it is not one,
                            // the JSONException below reports JSON_ERROR.
                            JSONObject obj=new JSONObject(content.getContent());
                            String vdUuid=null;
                            // vdUuid stays null when the key is absent. Example: {"vdUuid":"u1"}
                            // leads to startLogin with "u1".
                            if (obj.has("vdUuid")){
                                vdUuid=obj.optString("vdUuid");
                            }
                            if (!StringUtils.isEmpty(vdUuid)){
                                startLogin(context,vdUuid,resultListener);
                            }
                        }catch (JSONException e){
                            // JSON_ERROR replaces the parser message, so the listener gets the
                            // fixed ErrorCode text.
                            e.printStackTrace();
                            if (resultListener!=null){
                                resultListener.onResultError(ErrorCode.JSON_ERROR.getErrorCode(),ErrorCode.JSON_ERROR.getMsg());
                            }
                        }
                    }else{
                        if (resultListener!=null){
                            // A response the server marks unsuccessful passes its own code and
                            // message through unchanged.
                            resultListener.onResultError(content.getCode(),content.getMessage());
                        }
                    }
                }
            });
        }catch (Exception e){

        }
    }

    /**
     * Passes each VivoLoginManager outcome to resultListener. onStart and onFinish carry no
     * result, so they are ignored.
     */
    private void startLogin(Context context,String vdUuid,final GdcaResultListener resultListener){
        // getInstance uses context only when it creates the singleton; startVerify then replaces
        // the stored context with this one anyway.
        VivoLoginManager.getInstance(context).startVerify(context, vdUuid, FaceVerifyStatus.Mode.ADVANCED, new VivoLoginManager.VivoLoginListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onCancel(int code, String message) {
                if (resultListener!=null){
                    resultListener.onResultError(code,message);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (resultListener!=null){
                    resultListener.onResultError(code,message);
                }
            }

            @Override
            public void onFail(int code, String message) {
                if (resultListener!=null){
                    resultListener.onResultError(code,message);
                }
            }

            @Override
            public void onSuccess(String orderNo) {
                if (resultListener!=null){
                    resultListener.onResultSuccess(orderNo);
                }
            }
        });
    }


    /**
     * Posts "name" and "idNo", plus "bizNo" only when bizNo is non-empty, to ApiConfig.baseUrl +
     * PREPARE_PATH; params.put can throw JSONException, which the caller must handle.
     */
    public  void requestPrepare( Context context, String name, String idNo, String bizNo, RequestCallBack back) throws JSONException {
        String url= ApiConfig.baseUrl+PREPARE_PATH;
        String uuid="";
        JSONObject params=new JSONObject();
        params.put("name",name);
        params.put("idNo",idNo);
        if (!StringUtils.isEmpty(bizNo)){
            params.put("bizNo",bizNo);
        }
        HttpClient.getInstance().post(context, url, uuid, params, back);
    }
}
