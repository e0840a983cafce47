/*
 * Singleton that runs a vdUuid-based face verification in stages, each started from the previous
 * stage's callback: startVerify checks Do Not Disturb policy access on API 24 and up, otherwise
 * posts vdUuid to the loginSign endpoint; the reply becomes a WebankSign that configures
 * WbCloudFaceVerifySdk; after SDK login, the capture result either goes to checkSign or ends the
 * flow, and a checkResult of "0" reports success with the order number. listener and contextRef
 * are shared instance fields that each startVerify overwrites, so callbacks of an earlier,
 * still-running verification report to the newest listener. Every outcome passes through the
 * notify methods.
 */
package com.branerio.sdk.facesign.vivo;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.branerio.sdk.facesign.AuthStep;
import com.branerio.sdk.facesign.ErrorCode;
import com.branerio.sdk.facesign.R;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.api.ErrorLogApi;
import com.branerio.sdk.facesign.dialog.DialogAdapter;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.model.WebankSign;
import com.branerio.sdk.facesign.utils.ApiConfig;
import com.branerio.sdk.facesign.utils.AppContext;
import com.branerio.sdk.facesign.utils.DeviceInfo;
import com.branerio.sdk.facesign.utils.DialogUtils;
import com.branerio.sdk.facesign.utils.HttpClient;
import com.google.gson.Gson;
import com.webank.wbcloudfaceverify2.tools.WbCloudFaceVerifySdk;
import com.webank.wbcloudfaceverify2.ui.FaceVerifyStatus;

import java.lang.ref.WeakReference;

import okhttp3.Call;

import org.json.JSONObject;

public class VivoLoginManager {

    private static volatile VivoLoginManager instance;

    /**
     * The context from the first getInstance call is kept, and only weakly. Each startVerify call
     * replaces it with its own context, and contextRef.get() returns null once that context is
     * collected.
     */
    private WeakReference<Context> contextRef;

    /**
     * Read at callback time by every notify method; when null, outcomes are delivered nowhere.
     */
    private VivoLoginListener listener;

    /**
     * All three paths are appended to ApiConfig.baseUrl when a request is built.
     */
    private static final String LOGIN_SIGN_PATH = "api/v1/vivodetection/loginSign";
    private static final String CHECK_SIGN_PATH = "api/v1/vivodetection/checkSign";
    private static final String CANCEL_PATH = "api/v1/vivodetection/vivoCancel";

    /**
     * Public, so a separately constructed instance keeps its own listener and context apart from
     * the singleton.
     */
    public VivoLoginManager(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    /**
     * Double-checked creation; context matters only on the first call, since startVerify replaces
     * contextRef.
     */
    public static VivoLoginManager getInstance(Context context) {
        if (instance == null) {
            synchronized (VivoLoginManager.class) {
                if (instance == null) {
                    instance = new VivoLoginManager(context);
                }
            }
        }
        return instance;
    }

    public void startVerify(final Context context, final String vdUuid, FaceVerifyStatus.Mode mode, VivoLoginListener listener) {
        this.listener = listener;
        this.contextRef = new WeakReference<>(context);
        // onStart is sent before any check, so it precedes even the settings dialog and the vdUuid
        // failure.
        notifyStart();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Build.VERSION_CODES.N is API 24, and below it the policy check is skipped. When access
        // is missing, this branch neither validates vdUuid nor contacts the server; cancelling the
        // dialog ends the flow with USER_CANCEL_CODE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !notificationManager.isNotificationPolicyAccessGranted()) {
            DialogUtils.showDialogWithSubtitle(null, AppContext.getInstance().getString(R.string.gdca_tip_not_disturb), AppContext.getInstance().getString(R.string.gdca_button_cancel), AppContext.getInstance().getString(R.string.gdca_button_setting), new DialogAdapter() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    context.startActivity(intent);
                }

                @Override
                public void onCancel() {
                    notifyCancel(ErrorCode.USER_CANCEL_CODE.getErrorCode(), ErrorCode.USER_CANCEL_CODE.getMsg());
                }
            });
        } else {
            // A null or empty vdUuid fails immediately with VIVO_VDUUID_NULL, before any request.
            if (vdUuid == null || vdUuid.length() == 0) {
                notifyFail(ErrorCode.VIVO_VDUUID_NULL.getErrorCode(), ErrorCode.VIVO_VDUUID_NULL.getMsg());
                return;
            }
            requestLoginSign(context, mode, vdUuid);
        }
    }

    /**
     * Posts {"vdUuid": ...}; every outcome other than a parsed sign ends in notifyError or
     * notifyFail.
     */
    private void requestLoginSign(final Context context, final FaceVerifyStatus.Mode mode, final String vdUuid) {
        try {
            String url = ApiConfig.baseUrl + LOGIN_SIGN_PATH;
            JSONObject params = new JSONObject();
            params.put("vdUuid", vdUuid);
            // The fourth argument combines System.currentTimeMillis() with
            // DeviceInfo.getSeed(context), and the HTTP client receives contextRef.get() rather
            // than the context parameter.
            HttpClient.getInstance().post(contextRef.get(), false, url, System.currentTimeMillis() + DeviceInfo.getSeed(context), params, new RequestCallBack() {
                @Override
                public void onSuccess(ResponseContent content) {
                    if (content.isSuccess()) {
                        try {
                            // Gson parse errors and any exception thrown synchronously by
                            // startSdkVerify, such as while building InputData, are reported as
                            // OTHER_ERROR with the exception message.
                            WebankSign sign = new Gson().fromJson(content.getContent(), WebankSign.class);
                            startSdkVerify(context, mode, sign, vdUuid);
                        } catch (Exception e) {
                            e.printStackTrace();
                            notifyError(ErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
                        }
                    } else {
                        notifyFail(content.getCode(), content.getMessage());
                    }
                }

                @Override
                public void onError(int code, Call call, Exception e) {
                    notifyError(code, e.getMessage());
                }

                @Override
                public void onFail(int code, String msg) {
                    notifyFail(code, msg);
                }

                // A timeout is reported as OTHER_ERROR.
                @Override
                public void onTimeout(boolean needRetry, String msg) {
                    notifyError(ErrorCode.OTHER_ERROR.getErrorCode(), msg);
                }
            });
        } catch (Exception e) {
            // Catches failures while building params or issuing the post, also reported as
            // OTHER_ERROR.
            notifyError(ErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
        }
    }

    /**
     * Sends the cancel notice for the given uuid; every callback is empty, so its outcome never
     * reaches the listener, and exceptions are ignored.
     */
    private void requestCancel(Context context, String uuid) {
        try {
            String url = ApiConfig.baseUrl + CANCEL_PATH;
            JSONObject params = new JSONObject();
            params.put("uuid", uuid);
            HttpClient.getInstance().post(contextRef.get(), false, url, System.currentTimeMillis() + DeviceInfo.getSeed(context), params, new RequestCallBack() {
                @Override
                public void onSuccess(ResponseContent content) {

                }

                @Override
                public void onError(int code, Call call, Exception e) {
                }

                @Override
                public void onFail(int code, String msg) {
                }

                @Override
                public void onTimeout(boolean needRetry, String msg) {

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Builds the SDK input from the login-sign fields with cerType "01" and the given mode, then
     * logs in to the SDK and, on success, launches face capture.
     */
    private void startSdkVerify(final Context context, FaceVerifyStatus.Mode mode, final WebankSign webankSign, final String vdUuid) {
        final String orderNo = webankSign.getOrderNo();
        Bundle bundle = new Bundle();
        bundle.putSerializable("inputData", new WbCloudFaceVerifySdk.InputData(/*name*/webankSign.getName(), /*cerType*/"01", /*idNo*/webankSign.getIdNo(), /*orderNo*/orderNo, /*ip*/"ip", /*gps*/"gps", webankSign.getAppId()/*appId*/, webankSign.getVersion()/*sdk版本*/, webankSign.getNonceStr(), webankSign.getUserId(), webankSign.getSign(), true, mode,"I/NTG31y43MTUFZVTZkWfJNxbfc5lza5+m3BEzHh1U5BopcbF1L8mZdxfES4Whe8+OjF9irHNI8FT76Br7obkBtxeOcQefJVBUQkB7bEhXqIh9DX4WWmVmbmNLT+xH8WdrdhcUf4vH2KJiaqwRVLz2O/iQynsgIV+W/al5Wk5liHyX4iSq8RefQzNSswZYBceniyNaN1mP67Svv+INWuF4DehKOC7N7FTGu1a+6rZCkStINmaO4S3mMCjVt53uCrea8OkCF9xQoUQOKVvmdnVQn7yyGEFWHfNYZ7qpbGY7Ix3LpgqwTZLBPrIG46kVAQjx5bkMBHpdaXtxKV+1DMhQ=="
        ));

        bundle.putBoolean("showSuccessPage", true);//是否显示刷脸完成页
        bundle.putString("colorMode", "white");

        try {
            // debugEnabled is turned on for init and reset to false in both onLoginSuccess and
            // onLoginFailed.
            SdkManager.debugEnabled=true;
            WbCloudFaceVerifySdk.getInstance().init(contextRef.get(), bundle, new WbCloudFaceVerifySdk.FaceVerifyLoginListener() {
                @Override
                public void onLoginSuccess() {
                    SdkManager.debugEnabled=false;
                    // Capture starts only after SDK login succeeds; its onFinish chooses between
                    // the server check, a plain failure and cancel-then-failure.
                    WbCloudFaceVerifySdk.getInstance().startActivityForSecurity(new WbCloudFaceVerifySdk.FaceVerifyResultForSecureListener() {
                        @Override
                        public void onFinish(int resultCode, boolean nextShowGuide, String faceCode, String faceMsg, String sign, Bundle extendData) {
                            // A null faceMsg becomes "" so the listener never receives null from
                            // this callback.
                            if (faceMsg == null) {
                                faceMsg = "";
                            }
                            // resultCode 0 sends the SDK sign to checkSign; 10000 fails with
                            // faceMsg only; any other code, e.g. 5, first posts requestCancel for
                            // the sign's uuid, then fails with that code.
                            if (resultCode == 0) {
                                requestCheckSign(context, sign, orderNo, vdUuid, webankSign.getUuid());
                            } else if (resultCode == 10000) {
                                notifyFail(resultCode, faceMsg);
                            } else {
                                requestCancel(context, webankSign.getUuid());
                                notifyFail(resultCode, faceMsg);
                            }
                        }
                    });
                }

                @Override
                public void onLoginFailed(String errorCode, String errorMsg) {
                    SdkManager.debugEnabled=false;
                    // The failure is logged under AUTH before the listener hears VIVO_LOGIN_FAIL;
                    // the SDK's errorCode and errorMsg are not forwarded.
                    ErrorLogApi.pushErrorLog(context, AuthStep.AUTH.toString(), ErrorCode.VIVO_LOGIN_FAIL.getMsg());
                    notifyFail(ErrorCode.VIVO_LOGIN_FAIL.getErrorCode(), ErrorCode.VIVO_LOGIN_FAIL.getMsg());
                }
            });
        } catch (Exception e) {
            // Synchronous exceptions from init are reported as OTHER_ERROR.
            notifyError(ErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
        }
    }

    /**
     * Posts sign, orderNo, vdUuid and uuid through the post overload without the boolean flag.
     * Success needs both a successful response and checkResult "0"; e.g. {"checkResult":"1"} or a
     * missing key fails with OTHER_ERROR and the server message.
     */
    private void requestCheckSign(Context context, String sig, final String orderNo, String vdUuid, String uuid) {
        try {
            String url = ApiConfig.baseUrl + CHECK_SIGN_PATH;
            JSONObject params = new JSONObject();
            params.put("sign", sig);
            params.put("orderNo", orderNo);
            params.put("vdUuid", vdUuid);
            params.put("uuid", uuid);
            HttpClient.getInstance().post(contextRef.get(), url, System.currentTimeMillis() + DeviceInfo.getSeed(context), params, new RequestCallBack() {
                @Override
                public void onSuccess(ResponseContent content) {
                    if (content.isSuccess()) {
                        String checkResult = parseCheckResult(content.getContent());
                        if ("0".equals(checkResult)) {
                            // orderNo here is the one from the login-sign response, captured by
                            // the enclosing method.
                            notifySuccess(orderNo);
                        } else {
                            notifyFail(ErrorCode.OTHER_ERROR.getErrorCode(), content.getMessage());
                        }
                    } else {
                        notifyFail(content.getCode(), content.getMessage());
                    }
                }

                @Override
                public void onError(int code, Call call, Exception e) {
                    notifyError(code, e.getMessage());
                }

                @Override
                public void onFail(int code, String msg) {
                    notifyFail(code, msg);
                }

                @Override
                public void onTimeout(boolean needRetry, String msg) {
                    // As in requestLoginSign, a timeout becomes OTHER_ERROR carrying the timeout
                    // message.
                    notifyError(ErrorCode.OTHER_ERROR.getErrorCode(), msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(ErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
        }
    }

    /**
     * Returns the checkResult value as a string, null when the key is absent, and "-1" when the
     * response cannot be parsed, e.g. "oops" gives "-1".
     */
    public String parseCheckResult(String response) {
        String checkResult;
        try {
            JSONObject res = new JSONObject(response);
            checkResult = res.optString("checkResult", null);
        } catch (Exception e) {
            e.printStackTrace();
            checkResult = "-1";
        }
        return checkResult;
    }

    private void notifyStart() {
        if (listener != null) {
            listener.onStart();
        }
    }

    private void notifyFinish() {
        if (listener != null) {
            listener.onFinish();
        }
    }

    /**
     * Each terminal notify calls notifyFinish first, so onFinish always comes before onCancel,
     * onError, onFail or onSuccess.
     */
    private void notifyCancel(int code, String msg) {
        notifyFinish();
        if (listener != null) {
            listener.onCancel(code, msg);
        }
    }

    private void notifyError(int code, String msg) {
        notifyFinish();
        if (listener != null) {
            listener.onError(code, msg);
        }
    }

    private void notifyFail(int code, String msg) {
        notifyFinish();
        if (listener != null) {
            listener.onFail(code, msg);
        }
    }

    private void notifySuccess(String orderNo) {
        notifyFinish();
        if (listener != null) {
            listener.onSuccess(orderNo);
        }
    }

    /**
     * onStart fires on each startVerify call. Each terminal result is preceded by onFinish.
     */
    public interface VivoLoginListener {
        void onStart();

        /**
         * Receives the order number from the login-sign response once checkSign returns "0".
         */
        void onSuccess(String orderNo);

        /**
         * Used for transport errors, exceptions and timeouts; onFail covers server-reported
         * failures, a missing vdUuid, SDK login failure and non-zero capture results.
         */
        void onError(int code, String message);

        void onFinish();

        void onFail(int code, String message);

        void onCancel(int code, String message);
    }
}
