/*
 * Wraps two identity requests and a picture-taking flow, and turns every outcome into calls on a
 * listener. The static startOcr and startCompare each pass a RequestCallBack to IdentifyApi. That
 * callback's onError, onTimeout and onFail become error callbacks, and onSuccess parses the
 * response content. tackPicture works differently: it stores the listener on the singleton and
 * opens PermisionActivity, and the result reaches that listener only when onOcrError or
 * onOcrSuccess is later called on the same instance. A null listener is skipped everywhere.
 */
package com.branerio.sdk.facesign.identity;

import android.content.Context;

import com.branerio.sdk.facesign.ErrorCode;
import com.branerio.sdk.facesign.api.IdentifyApi;
import com.branerio.sdk.facesign.model.IdentityInfo;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.google.gson.Gson;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityManager {

    /**
     * Double-checked locking: the unsynchronized first check avoids taking the lock once the
     * instance exists, and the volatile field makes the published instance fully visible to other
     * threads.
     */
    public static IdentityManager getInstance() {
        if (null == instance) {
            synchronized (IdentityManager.class) {
                if (null == instance) {
                    instance = new IdentityManager();
                }
            }
        }
        return instance;
    }

    private static volatile IdentityManager instance = null;

    public static void startOcr(Context activityContext,int type,String uniqueID,final GdcaIdentityOcrListener callBack){

        // Only JSONException from ocr4Id is caught here; it is printed and the listener gets no
        // callback at all.
        try {
            IdentifyApi.ocr4Id(activityContext,type, uniqueID,new RequestCallBack() {
                @Override
                public void onError(int mark, Call call, Exception e) {
                    if(callBack!=null){
                        callBack.onIdentityOcrError(mark,e.getMessage());
                    }
                }

                @Override
                public void onTimeout(boolean requestBussiness, String msg) {
                    if(callBack!=null){
                        // The requestBussiness flag is ignored, and every timeout reaches the
                        // listener as NETWORK_TIMEOUT_ERROR with the given message.
                        callBack.onIdentityOcrError(ErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(),msg);
                    }
                }

                @Override
                public void onFail(int mark, String msg) {
                    if(callBack!=null){
                        callBack.onIdentityOcrError(mark, msg);
                    }
                }

                @Override
                public void onSuccess(ResponseContent response) {
                    // onSuccess only means a response arrived. isSuccess separates a usable result
                    // from a business failure, whose own code and message are passed through
                    // unchanged.
                    if(response.isSuccess()){
                        try {
                            // A parse failure falls into the catch and is reported as OTHER_ERROR.
                            // An exception thrown by the listener's onIdentityOcrSuccess is caught
                            // the same way, so it is also reported as an error.
                            IdentityInfo info=new Gson().fromJson(response.getContent(),IdentityInfo.class);
                            if(callBack!=null){
                                callBack.onIdentityOcrSuccess(info);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            if(callBack!=null){
                                callBack.onIdentityOcrError(ErrorCode.OTHER_ERROR.getErrorCode(),e.getMessage());
                            }
                        }
                    }else{
                        if(callBack!=null){
                            callBack.onIdentityOcrError(response.getCode(),response.getMessage());
                        }
                    }
                }
            });
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public static void startCompare(Context activityContext,String uniqueID, String name, String identityNo, final GdcaIdentityCompareListener callBack){

        try {
            IdentifyApi.comparisonId(activityContext,uniqueID, name,identityNo ,new RequestCallBack() {

                @Override
                public void onError(int mark, Call call, Exception e) {
                    if(callBack!=null){
                        callBack.onIdentityCompareError(mark,e.getMessage());
                    }
                }

                @Override
                public void onTimeout(boolean requestBussiness, String msg) {
                    if(callBack!=null){
                        callBack.onIdentityCompareError(ErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(),msg);
                    }
                }

                @Override
                public void onFail(int mark, String msg) {
                    if(callBack!=null){
                        callBack.onIdentityCompareError(mark, msg);
                    }
                }

                @Override
                public void onSuccess(ResponseContent response) {
                    // Responses carrying code 207101 are parsed as if successful, so their
                    // verifyResult also reaches onIdentityCompareSuccess.
                    if(response.isSuccess()||response.getCode()==207101){
                        try {
                            //解析返回的实体
                            JSONObject jsonResponse= new JSONObject(response.getContent());
                            // optString yields an empty string when the key is absent, so the
                            // success callback can receive "".
                            String verifyResult = jsonResponse.optString("verifyResult");
                            if(callBack!=null){
                                callBack.onIdentityCompareSuccess(verifyResult);
                            }

                        }
                        catch (Exception e){
                            e.printStackTrace();
                            if(callBack!=null){
                                callBack.onIdentityCompareError(ErrorCode.OTHER_ERROR.getErrorCode(),e.getMessage());
                            }
                        }
                    }else{
                        if(callBack!=null){
                            callBack.onIdentityCompareError(response.getCode(),response.getMessage());
                        }
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Holds the callback between tackPicture and the later onOcrError or onOcrSuccess call. A new
     * tackPicture replaces it, and it is never cleared after delivery.
     */
    private GdcaIdentityOcrListener listener;

    /**
     * Returns before any result exists; the outcome arrives through onOcrError or onOcrSuccess on
     * this same singleton.
     */
    public void tackPicture(Context activityContext, String uniqueID, GdcaIdentityOcrListener callBack) {
        this.listener = callBack;
        PermisionActivity.start(activityContext, uniqueID);


    }

    public void onOcrError(int mark, String desc) {
        if (listener != null) {
            listener.onIdentityOcrError(mark,desc);
        }
    }

    public void onOcrSuccess(IdentityInfo info) {
        if (listener != null) {
            listener.onIdentityOcrSuccess(info);
        }
    }
}
