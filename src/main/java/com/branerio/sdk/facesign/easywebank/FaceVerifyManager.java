/*
 * Runs a face liveness check and reports its outcome to one caller callback. A verify call first
 * requires Do Not Disturb policy access on API 24 and up, then fires onStart and hands off to
 * FaceSdkManager. A successful check ends in onSuccess, while a captured video result is posted to
 * the check-person endpoint with the image, and the server's verdict is shown in the capture
 * activity. When the server returns a storeUuid, UploadVideoService is started to upload the
 * recorded video. The singleton holds one callback at a time: each terminal notifier fires onEnd
 * and then clears the field, so a newer call replaces an older callback and results arriving after
 * a terminal one are dropped.
 */
package com.branerio.sdk.facesign.easywebank;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.branerio.face.CameraLivingActivity;
import com.branerio.face.FaceSdkManager;
import com.branerio.face.GdcaFaceResultListener;
import com.branerio.sdk.facesign.ErrorCode;
import com.branerio.sdk.facesign.R;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.certification.CertificationDoneEvent;
import com.branerio.sdk.facesign.dialog.DialogAdapter;
import com.branerio.sdk.facesign.model.FacePlusModel;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.utils.ApiConfig;
import com.branerio.sdk.facesign.utils.DialogUtils;
import com.branerio.sdk.facesign.utils.FileUtils;
import com.branerio.sdk.facesign.utils.HttpClient;
import com.branerio.sdk.facesign.utils.StringUtils;
import com.google.gson.Gson;
import com.webank.wbcloudfaceverify2.ui.FaceVerifyStatus;

import java.io.File;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class FaceVerifyManager {

    public final static String FLAG_TRUE = "1";

    public static final String FLAG_FALSE = "0";

    private final static int RESULT_OK=0;

    /**
     * checkStatus is sent as text, so this value goes to the server as "1"; onFail reaches the
     * caller only for uploads made with this status.
     */
    private final static int RESULT_FAILED=1;

    private final static int RESULT_CANCELLED=2;

    /**
     * Appended to ApiConfig.baseUrl to form the check-person request URL.
     */
    private static final String CHECK_PERSON_PATH="api/v1/facePlug/checkPerson";

    /**
     * Marked volatile so the double-checked read in getInstance never sees a half-built instance.
     */
    private static volatile FaceVerifyManager instance;

    public static FaceVerifyManager getInstance() {
        // The first null test skips locking once the instance exists; the second, inside the lock,
        // stops two threads that both passed the first from each creating one.
        if (instance == null) {
            synchronized (FaceVerifyManager.class) {
                if (instance == null) {
                    instance = new FaceVerifyManager();
                }
            }
        }
        return instance;
    }


    /**
     * Receives the outcome of the current verification; each startVerify or verify call replaces
     * it, and it is set to null once a terminal result is delivered.
     */
    private VerifyCallback callback ;

    /**
     * Runs the Do Not Disturb access check and, when it passes, delegates to verify, which checks
     * again before starting.
     */
    public void startVerify(final Context context, final String orderNo, final String sign, final String procType, final FaceVerifyStatus.Mode mode, final VerifyCallback callback){
        this.callback = callback;
        NotificationManager notificationManager=(NotificationManager)  context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 24 and above without notification policy access, verification is not started; the
        // dialog either opens the system settings screen or reports a user cancel.
        if (Build.VERSION.SDK_INT >= 24 && !notificationManager.isNotificationPolicyAccessGranted()) {
            DialogUtils.showDialog(null,
                    context==null? "你需要打开勿扰模式的设置" : context.getString(R.string.gdca_tip_not_disturb)
                    , context==null? "取消" :context.getString(R.string.gdca_button_cancel),
                    context==null? "去设置":context.getString(R.string.gdca_button_setting),
                    new DialogAdapter() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                            // This only opens settings: no callback fires and no check starts, so
                            // the caller must start again after access is granted.
                            context.startActivity(intent);
                        }

                        @Override
                        public void onCancel() {
                            notifyCancel(ErrorCode.USER_CANCEL_CODE.getErrorCode(), ErrorCode.USER_CANCEL_CODE.getMsg());
                        }
                    });
        } else {
            verify(context, orderNo, sign, procType, mode, callback);
        }
    }

    /**
     * Uses the same access gate as startVerify; once it passes, onStart fires and the face check
     * begins.
     */
    public void verify(final Context context, final String orderNo, final String sign, String procType, FaceVerifyStatus.Mode mode, final VerifyCallback callback){
        this.callback = callback;
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Repeated here so callers that enter through verify directly get the same gate.
        if (Build.VERSION.SDK_INT >= 24 && !notificationManager.isNotificationPolicyAccessGranted()) {
            DialogUtils.showDialog(null,
                    context == null ? "你需要打开勿扰模式的设置" : context.getString(R.string.gdca_tip_not_disturb)
                    , context == null ? "取消" : context.getString(R.string.gdca_button_cancel),
                    context == null ? "去设置" : context.getString(R.string.gdca_button_setting),
                    new DialogAdapter() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                            context.startActivity(intent);
                        }

                        @Override
                        public void onCancel() {
                            notifyCancel(ErrorCode.USER_CANCEL_CODE.getErrorCode(), ErrorCode.USER_CANCEL_CODE.getMsg());
                        }
                    });
        } else {

            //开始检测
            notifyStart();
            checkFace(context, mode, orderNo, sign, procType );

        }
    }

    /**
     * Registers a listener with FaceSdkManager and routes each outcome: a video result goes to the
     * server, while a success or an error goes straight to the caller.
     */
    private void checkFace(final Context context, final FaceVerifyStatus.Mode faceVerifyStatus, final String orderNo,
                            final String sign, final String procType) {
        // each check uses a freshly generated order number
        final String requestOrderNo = "android" + System.currentTimeMillis();
        // requestOrderNo is captured by the listener, so the server upload and onSuccess use the
        // same value: "android" followed by the current millisecond count.
        FaceSdkManager.getInstance().checkFace(context, new GdcaFaceResultListener() {

            @Override
            public void onResultVideo(CameraLivingActivity activity, int ret, String bitmapBase64, String path) {
                // Only ret 2 triggers the upload, which is sent with checkStatus RESULT_FAILED and
                // with no sign or error text; any other value is ignored here.
                if (ret == 2) {
                    uploadCheckPerson(activity, "", requestOrderNo, procType, RESULT_FAILED, "", bitmapBase64, path);
                }

            }

            @Override
            public void onResultSuccess(int ret) {
                // Only ret 1 counts as success: the caller gets requestOrderNo, and
                // CertificationDoneEvent is then posted on the default EventBus after the
                // callback.
                if (ret == 1) {
                    notifySuccess(requestOrderNo);
                    EventBus.getDefault().post(new CertificationDoneEvent());
                }
            }

            @Override
            public void onResultError(int errorCode, String msg) {
                // Error code 10003 is reported to the caller as USER_CANCEL_CODE through onCancel;
                // every other code passes through unchanged via onError.
                if (errorCode != 10003) {
                    notifyError(errorCode, msg);
                } else {
                    notifyCancel(ErrorCode.USER_CANCEL_CODE.getErrorCode(), ErrorCode.USER_CANCEL_CODE.getMsg());
                }
            }

        });
    }

    /**
     * Posts the check-person request with the captured image and shows the server's verdict in the
     * capture activity; the caller is notified only on request errors and on failed statuses, not
     * on a successful response.
     */
    private void uploadCheckPerson(final CameraLivingActivity activity, final String sign, final String orderNo, final String procType, final int checkStatus, final String errMsg, final String bitmapBase64, final String videoPath) {
        try {

            String checkPersonUrl = ApiConfig.baseUrl + CHECK_PERSON_PATH;
            JSONObject jsonObject = new JSONObject();
            // An empty sign is left out of the body rather than sent as an empty field.
            if(!StringUtils.isEmpty(sign)){
                jsonObject.put("sign", sign);
            }
            jsonObject.put("voucherId", SdkManager.voucherId);
            jsonObject.put("orderNo",orderNo);
            jsonObject.put("procType",procType);
            jsonObject.put("checkStatus",""+checkStatus);
            jsonObject.put("errMsg",errMsg);
            HttpClient.getInstance().request(activity, true, checkPersonUrl, "", jsonObject, bitmapBase64, new RequestCallBack() {
                @Override
                public void onError(int code, Call call, Exception exception) {
                    // A request error is terminal: onEnd and then onError fire with the
                    // exception's message.
                    notifyError(code,exception.getMessage());
                }

                @Override
                public void onSuccess(ResponseContent responseContent) {
                    String storeUuid = "";
                    // These defaults stand if the content is empty or fails to parse, so a success
                    // with unreadable content shows match result 0 and an empty message.
                    int matchResult = 0;
                    String msg = "";
                    if (!StringUtils.isEmpty(responseContent.getContent())) {
                        try {
                            Gson gson = new Gson();
                            FacePlusModel model = gson.fromJson(responseContent.getContent(), FacePlusModel.class);
                            matchResult = model.getMatchResult();
                            msg = model.getMsg();
                            storeUuid =  model.getStoreUuid();
                        } catch (Exception e) {
                            // Parse errors are swallowed; the fields keep whatever was set before
                            // the failing step.
                            e.printStackTrace();
                        }
                    }
                    if (responseContent.isSuccess()) {
                        // The activity may already be closing when the response arrives, so the
                        // verdict is shown only while it is still alive.
                        if (!activity.isFinishing()) {
                            activity.verifyResult(matchResult, msg);
                        }
                    } else {
                        if (!activity.isFinishing()) {
                            // On a failed response the response code replaces the match result,
                            // and the parsed msg is preferred over the response message when it is
                            // present.
                            activity.verifyResult(responseContent.getCode(), StringUtils.isEmpty(msg) ? responseContent.getMessage() : msg);
                        }
                    }
                    // The video upload starts whenever a storeUuid was parsed, whether or not the
                    // response was a success.
                    if (!StringUtils.isEmpty(storeUuid)) {
                        String storeVideoPath = videoPath;
                        String parent = FileUtils.toFile(videoPath).getParent();
                        // If FileUtils.existsIn reports a file named storeUuid.mp4, that sibling
                        // is uploaded instead; for example, videoPath /v/a.mp4 with storeUuid u1
                        // becomes /v/u1.mp4.
                        if (FileUtils.existsIn(videoPath, storeUuid+".mp4")) {
                            storeVideoPath = parent + File.separator + storeUuid + ".mp4";
                        }
                        startUploadService(activity, storeUuid, storeVideoPath);
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    // Failed statuses go to the caller as onFail only for RESULT_FAILED uploads,
                    // which is the status that checkFace sends.
                    if(checkStatus==RESULT_FAILED){
                        notifyFail(code,msg);
                    }
                }

                @Override
                public void onTimeout(final boolean needRetry, String msg) {
                    try {
                        // Asks the user whether to retry, using strings from the activity's
                        // resources; any exception while building the dialog is swallowed, and no
                        // callback fires.
                        DialogUtils.showDialog(null, activity.getResources().getString(R.string.gdca_timeout_msg), activity.getResources().getString(R.string.gdca_text_cancel), activity.getResources().getString(R.string.gdca_retry), new DialogAdapter() {
                            @Override
                            public void onConfirm() {
                                // A retry resends the same arguments, including the same orderNo;
                                // when needRetry is false, confirming does nothing further.
                                if (needRetry) {
                                    uploadCheckPerson(activity, sign, orderNo, procType, checkStatus, errMsg, bitmapBase64, videoPath);
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    } catch (Exception ex) {
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Failures while building the body or issuing the request are shown in the activity as
            // result 0 with the exception message; the caller is not notified.
            if(!activity.isFinishing()) {
                activity.verifyResult(0, e.getMessage());
            }
        }
    }

    /**
     * Hands the video to UploadVideoService through the storeUuid and videoPath extras that the
     * service reads.
     */
    private void startUploadService(Context context, String storeUuid, String videoPath) {
        context.startService(new Intent(context, UploadVideoService.class).putExtra("storeUuid", storeUuid)
                .putExtra("videoPath", videoPath));
    }

    private void notifyStart() {
        if(callback!=null) {
            callback.onStart();
        }
    }

    /**
     * Each terminal notifier calls this first, so onEnd always precedes the final result while the
     * callback is still set.
     */
    private void notifyEnd() {
        if(callback!=null) {
            callback.onEnd();
        }
    }

    private void notifyError(int code, String msg) {
        notifyEnd();
        VerifyCallback cb = callback;
        // The field is cleared before dispatch, so for each verify call the callback receives at
        // most one terminal result, even if another path reports later.
        callback = null;
        if(cb!=null) {
            cb.onError(code, msg);
        }
    }

    private void notifyFail(int code, String msg) {
        notifyEnd();
        VerifyCallback cb = callback;
        callback = null;
        if(cb!=null) {
            cb.onFail(code, msg);
        }
    }

    private void notifyCancel(int code, String msg) {
        notifyEnd();
        VerifyCallback cb = callback;
        callback = null;
        if(cb!=null) {
            cb.onCancel(code, msg);
        }
    }

    private void notifySuccess(String msg) {
        notifyEnd();
        VerifyCallback cb = callback;
        callback = null;
        if(cb!=null) {
            cb.onSuccess(msg);
        }
    }

    /**
     * 认证回调
     */
    public interface VerifyCallback {

        /**
         * Fired once the access gate passes, just before the face check starts.
         */
        void onStart();

        /**
         * 认证错误返回
         *
         * @param code 认证失败错误码
         * @param msg  错误消息
         */
        void onError(int code, String msg);

        /**
         * 认证通过返回
         *
         * @param orderNo 认证返回订单号
         */
        void onSuccess(String orderNo);

        /**
         * Fired immediately before onError, onSuccess, onFail or onCancel.
         */
        void onEnd();


        /**
         * 认证失败返回
         *
         * @param code 错误码
         * @param msg  错误消息
         */
        void onFail(int code, String msg);

        /**
         * 认证取消
         */
        void onCancel(int code, String msg);
    }
}
