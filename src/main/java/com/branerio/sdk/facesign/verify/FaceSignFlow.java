/*
 * Runs a face-verification flow from input checks to a final callback. startVerify or
 * startVerifyDirect first requires Do Not Disturb policy access on API 24 and above.
 * startVerifyChecked then validates the name and ID, requestLoginSign fetches sign data from the
 * server, startWebankVerify hands that data to WbCloudFaceVerifySdk, and requestCheckSign sends
 * the face result back for a server verdict. At each network step the flag string picks the
 * endpoint family: FLAG_FALSE selects the VIVO_ paths and any other value selects the WEBANK_
 * paths. Every step reports through the notify methods, which all read the one callback field of
 * the shared singleton, so outcomes come from those callbacks rather than as return values.
 */
package com.branerio.sdk.facesign.verify;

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
import com.branerio.sdk.facesign.certification.CertificationDoneEvent;
import com.branerio.sdk.facesign.dialog.DialogAdapter;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.model.WebankSign;
import com.branerio.sdk.facesign.utils.AppContext;
import com.branerio.sdk.facesign.utils.ApiConfig;
import com.branerio.sdk.facesign.utils.DeviceInfo;
import com.branerio.sdk.facesign.utils.DialogUtils;
import com.branerio.sdk.facesign.utils.HttpClient;
import com.branerio.sdk.facesign.utils.StringUtils;
import com.google.gson.Gson;
import com.webank.wbcloudfaceverify2.tools.WbCloudFaceVerifySdk;
import com.webank.wbcloudfaceverify2.ui.FaceVerifyStatus;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class FaceSignFlow {
    /**
     * Each path is appended to ApiConfig.baseUrl. The WEBANK_ pair is used whenever the flag is
     * anything other than FLAG_FALSE.
     */
    private static final String WEBANK_LOGIN_SIGN_PATH = "api/v1/webankpartner/loginSign";
    private static final String WEBANK_CHECK_SIGN_PATH = "api/v1/webankpartner/checkSign";

    /**
     * These paths are used only when the flag equals FLAG_FALSE. The cancel path is posted only
     * from cancelVerify.
     */
    private static final String VIVO_LOGIN_SIGN_PATH = "api/v1/sdkvivo/loginSignbyvoucherId";
    private static final String VIVO_CHECK_SIGN_PATH = "api/v1/sdkvivo/checkSign";
    private static final String VIVO_CANCEL_PATH = "api/v1/sdkvivo/vivoCancel";


    /**
     * The field is volatile so that the unlocked first read in getInstance cannot see a partly
     * built instance published by another thread.
     */
    private static volatile FaceSignFlow instance = null;

    /**
     * Every start method overwrites this field and every notify method reads it. Starting a second
     * flow on the singleton therefore redirects the still-pending replies of the first flow to the
     * new callback. While it is null, results are dropped.
     */
    private VerifyCallback callback;

    /**
     * The flag argument is compared with equals, so only an exact "0" counts as FLAG_FALSE; "1",
     * "" or any other text takes the same branch as FLAG_TRUE. The same flag is also sent to the
     * server as checkType.
     */
    public static final String FLAG_TRUE = "1";
    public static final String FLAG_FALSE = "0";


    private static final  int TYPE_NONE = 0;
    private static final  int TYPE_LOGIN = 1;
    private static final  int TYPE_CHECK = 2;

    /**
     * 获取 {@link FaceSignFlow} 对象的单例，使用双重检查加锁单例模式保证线程安全
     *
     * @return {@link FaceSignFlow}
     */
    public static FaceSignFlow getInstance() {
        // The second null check inside the lock stops two threads that both saw null from each
        // creating an instance.
        if (instance == null) {
            synchronized (FaceSignFlow.class) {
                if (instance == null) {
                    instance = new FaceSignFlow();
                }
            }
        }

        return instance;
    }

    /**
     * Missing notification policy access on API 24 and above shows a dialog instead of starting,
     * and no onStart is fired on that path. Confirm only opens the system settings screen and
     * nothing here resumes the flow, so the caller must start again once access is granted. Cancel
     * reports onCancel then onReject with USER_CANCEL_CODE. Below API 24, or with access granted,
     * the call goes straight into startVerifyChecked.
     */
    public void startVerify(final Context context, final String userName, final String idCard, final String flag, final FaceVerifyStatus.Mode mode, final VerifyCallback callback) {
        // The callback is stored before the dialog so that the cancel button's notifyReject
        // reaches this caller.
        this.callback = callback;
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >= 24 && !notificationManager.isNotificationPolicyAccessGranted()) {
            DialogUtils.showDialog(null, AppContext.getInstance().getString(R.string.gdca_tip_not_disturb),
                    AppContext.getInstance().getString(R.string.gdca_button_cancel),
                    AppContext.getInstance().getString(R.string.gdca_button_setting), new DialogAdapter() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                            context.startActivity(intent);
                        }

                        @Override
                        public void onCancel() {
                            notifyReject(ErrorCode.USER_CANCEL_CODE.getErrorCode(), ErrorCode.USER_CANCEL_CODE.getMsg());
                        }
                    });
        } else {
            startVerifyChecked(context, userName, idCard, flag, mode, callback);
        }
    }

    /**
     * Runs the same permission gate and dialog handling as startVerify, step for step, before
     * delegating to startVerifyChecked.
     */
    public void startVerifyDirect(final Context context, final String userName, final String idCard, final String flag, final FaceVerifyStatus.Mode mode, final VerifyCallback callback) {
        this.callback = callback;
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >= 24 && !notificationManager.isNotificationPolicyAccessGranted()) {
            DialogUtils.showDialog(null, AppContext.getInstance().getString(R.string.gdca_tip_not_disturb),
                    AppContext.getInstance().getString(R.string.gdca_button_cancel),
                    AppContext.getInstance().getString(R.string.gdca_button_setting), new DialogAdapter() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                            context.startActivity(intent);
                        }

                        @Override
                        public void onCancel() {
                            notifyReject(ErrorCode.USER_CANCEL_CODE.getErrorCode(), ErrorCode.USER_CANCEL_CODE.getMsg());
                        }
                    });
        } else {
            startVerifyChecked(context, userName, idCard, flag, mode, callback);
        }
    }

    /**
     * Entry point with no permission check. onStart fires before validation, so even an empty name
     * or ID produces onStart, then onCancel, then onFail.
     */
    public void startVerifyChecked(final Context context, final String userName, String idCard,  final String flag, final FaceVerifyStatus.Mode mode, final VerifyCallback callback) {
        this.callback = callback;
        notifyStart();
        if (userName == null || userName.length() == 0) {
            // A validation failure stops before any network request is made.
            notifyFail(ErrorCode.OTHER_ERROR.getErrorCode(), AppContext.getInstance().getString(R.string.gdca_error_null_user_name));
            return;
        }
        if (idCard == null || idCard.length() == 0) {
            notifyFail(ErrorCode.OTHER_ERROR.getErrorCode(), AppContext.getInstance().getString(R.string.gdca_error_null_idcard));
            return;
        } else if (idCard.contains("x")) {
            // Only a lower-case x is normalised, for example "1234x" becomes "1234X". Other
            // characters and the length are not checked here.
            idCard = idCard.replace('x', 'X');
        }


        // The flag chooses both the login endpoint here and the check endpoint later. mode is
        // passed unchanged to the face SDK.
        requestLoginSign(context, mode,userName, idCard,flag);
    }



    /**
     * 换取人脸核身 Sign
     */
    private void requestLoginSign(final Context context, final FaceVerifyStatus.Mode mode, final String userName, final String idCard,final String flag) {
        // Any exception thrown while building the body or issuing the post is caught below and
        // reported as OTHER_ERROR through notifyError.
        try {
            String url = ApiConfig.baseUrl + WEBANK_LOGIN_SIGN_PATH;
            if (flag.equals(FLAG_FALSE))
                url = ApiConfig.baseUrl + VIVO_LOGIN_SIGN_PATH;
            JSONObject object = new JSONObject();

            SdkManager.getInstance();
            // The body carries only voucherId, read from the static SdkManager field. userName and
            // idCard are not sent at this step; they are kept for the SDK input.
            object.put("voucherId", SdkManager.voucherId);

            // The fourth argument joins the current millisecond time with DeviceInfo text, so it
            // differs between calls, retries included. The check-sign posts pass an empty string
            // in this position.
            HttpClient.getInstance().post(context,false,url,System.currentTimeMillis() + DeviceInfo.getDeviceInfo(context), object,new RequestCallBack() {

                @Override
                public void onSuccess(ResponseContent response) {
                    // A reply the server marks unsuccessful goes to notifyFail with the server's
                    // own code and message.
                    if (response.isSuccess()) {
                        try {
                            // 获取 WbCloud Sign
                            WebankSign sign = new Gson().fromJson(response.getContent(), WebankSign.class);
                            // A Gson failure, or any exception thrown while starting the SDK,
                            // lands in the catch and ends the flow with notifyError.
                            startWebankVerify(context, mode, sign, userName, idCard,flag);

                        } catch (Exception e) {
                            e.printStackTrace();
                            notifyError(ErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
                        }
                    } else {
                        notifyFail(response.getCode(), response.getMessage());
                    }
                }

                @Override
                public void onFail(int code, String message) {
                    notifyFail(code, message);
                }

                @Override
                public void onError(int code, Call call, Exception error) {
                    notifyError(code, error.getMessage());
                }

                @Override
                public void onTimeout(boolean retry, String error) {
                    try {
                        // onCancel is reported before the dialog, so the caller already sees the
                        // flow as ended. A confirmed retry then produces a later outcome without a
                        // new onStart.
                        notifyCancel();
                        DialogUtils.showDialog(null, context.getResources().getString(R.string.gdca_timeout_msg),
                                context.getResources().getString(R.string.gdca_text_cancel), context.getResources().getString(R.string.gdca_retry), new DialogAdapter() {
                                    @Override
                                    public void onConfirm() {
                                        // When the client passes retry as false the retry button
                                        // does nothing, and neither does cancel. The caller is
                                        // then left with onCancel and no final outcome.
                                        if (retry) {
                                            requestLoginSign(context, mode, userName, idCard,flag);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            notifyError(ErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
        }
    }

    /**
     * 启动微众银行刷脸核身
     */
    private void startWebankVerify(final Context context, FaceVerifyStatus.Mode mode, WebankSign webank, final String userName, final String idCard, final String flag) {

        // e.g. "android1234567890123". The same value goes to check-sign and is returned by
        // onSuccess.
        final String orderNo = "android" + System.currentTimeMillis();
        // The SDK reads its parameters from this Bundle under the key "inputData". The positional
        // literals and the trailing string literal are passed as they stand, and their meaning is
        // set by the InputData constructor.
        Bundle inputData = new Bundle();
        inputData.putSerializable("inputData",
                new WbCloudFaceVerifySdk.InputData(
                        userName,
                        "01",
                        idCard,
                        orderNo,
                        "ip",
                        "gps",
                        webank.getAppId(),
                        webank.getVersion(),
                        webank.getNonceStr(),
                        webank.getUserId(),
                        webank.getSign(),
                        true, mode,
                        "I/NTG31y43MTUFZVTZkWfJNxbfc5lza5+m3BEzHh1U5BopcbF1L8mZdxfES4Whe8+OjF9irHNI8FT76Br7obkBtxeOcQefJVBUQkB7bEhXqIh9DX4WWmVmbmNLT+xH8WdrdhcUf4vH2KJiaqwRVLz2O/iQynsgIV+W/al5Wk5liHyX4iSq8RefQzNSswZYBceniyNaN1mP67Svv+INWuF4DehKOC7N7FTGu1a+6rZCkStINmaO4S3mMCjVt53uCrea8OkCF9xQoUQOKVvmdnVQn7yyGEFWHfNYZ7qpbGY7Ix3LpgqwTZLBPrIG46kVAQjx5bkMBHpdaXtxKV+1DMhQ=="

                )
        );

        // Display options travel in the same Bundle, beside inputData.
        inputData.putBoolean("showSuccessPage", true);
        // 人脸照片是否对比成功的提示页面
        inputData.putString("colorMode", "white");

        // Only exceptions thrown synchronously by init are caught here. Failures reported later
        // arrive through onLoginFailed.
        try {
            WbCloudFaceVerifySdk.getInstance().init(context, inputData, new WbCloudFaceVerifySdk.FaceVerifyLoginListener() {
                @Override
                public void onLoginSuccess() {
                    // The result listener is registered only after login succeeds. The event below
                    // is posted as soon as this call returns, so subscribers receive
                    // CertificationDoneEvent once the verify screen is launched, before onFinish
                    // delivers a result.
                    WbCloudFaceVerifySdk.getInstance().startActivityForSecurity(new WbCloudFaceVerifySdk.FaceVerifyResultForSecureListener() {
                        @Override
                        public void onFinish(int resultCode, boolean isLivenRereocgSuccessful, String errorCode, String errorMsg, String sign, Bundle bundle) {
                            // A missing message is replaced by the code as text, for example
                            // resultCode 21000 with a null errorMsg gives "21000". The server and
                            // the callback therefore always receive a non-null message.
                            if (errorMsg == null) {
                                errorMsg = resultCode + "";
                            }
                            // Code 0 sends the returned sign with checkStatus 1, so success still
                            // depends on the server's checkResult. Code 10000 reports only
                            // onCancel, with no final outcome.
                            if (resultCode == 0) {
                                //刷脸完成
                               requestCheckSign(context, sign, orderNo, webank.getVdUuid(), webank.getUuid(), flag, 1, "刷脸成功");

                            } else if (resultCode == 10000) {
                                //用户取消刷脸
                                notifyCancel();
                            }else if (resultCode == 20000) {
                                // Codes 20000, 21000 and 22000 are handled alike. With FLAG_FALSE
                                // the flow rejects and also posts the cancel request; otherwise it
                                // only rejects. No check-sign request is sent for these codes.
                                if (flag.equals(FLAG_FALSE))
                                    cancelVerify(context, webank.getUuid(), resultCode, errorMsg);
                                else
                                    notifyReject(resultCode, errorMsg);
                            } else if (resultCode == 21000) {
                                if (flag.equals(FLAG_FALSE))
                                    cancelVerify(context, webank.getUuid(), resultCode, errorMsg);
                                else
                                    notifyReject(resultCode, errorMsg);
                            } else if (resultCode == 22000) {
                                if (flag.equals(FLAG_FALSE))
                                    cancelVerify(context, webank.getUuid(), resultCode, errorMsg);
                                else
                                    notifyReject(resultCode, errorMsg);
                            } else {
                                // Every other code is still reported to the server with a null
                                // sign and checkStatus 0, and the caller's outcome comes from that
                                // reply.
                                requestCheckSign(context, null, orderNo, webank.getVdUuid(), webank.getUuid(), flag, 0, errorMsg);
                            }
                        }
                    });
                    EventBus.getDefault().post(new CertificationDoneEvent());
                }

                @Override
                public void onLoginFailed(String errorCode, String errorMsg) {
                    // The log entry uses the VIVO_LOGIN_FAIL message whichever flag is in use. It
                    // is pushed before the flow reports its result.
                    ErrorLogApi.pushErrorLog(context, AuthStep.AUTH.toString(), ErrorCode.VIVO_LOGIN_FAIL.getMsg());

                    // errorCode is parsed with Integer.valueOf, for example "-20000" becomes
                    // -20000. Both branches call failAndCancelSign with the same arguments and
                    // checkStatus 0.
                    if (errorCode.equals("-20000"))
                        failAndCancelSign(Integer.valueOf(errorCode), errorMsg, 0, context, orderNo, webank.getVdUuid(), webank.getUuid(),flag);
                    else{
                        failAndCancelSign(Integer.valueOf(errorCode), errorMsg, 0, context, orderNo, webank.getVdUuid(), webank.getUuid(),flag);
                    }
                }
            });
        } catch (Exception e) {
            notifyError(ErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
        }
    }

    /*
     * 取消验证
     */
    private void cancelVerify(final Context context, String uuid, final int  errorCode, final String errMsg) {

        // The rejection is reported before the request is built, so the caller's result neither
        // waits on nor depends on the cancel request.
        notifyReject(errorCode, errMsg);

        try {

            String url = ApiConfig.baseUrl + VIVO_CANCEL_PATH;
            JSONObject object = new JSONObject();
            object.put("uuid", uuid);

            // Every reply handler is empty and the catch below swallows build errors, so callers
            // never see whether the cancel request succeeded.
            HttpClient.getInstance().post(context,false,url,System.currentTimeMillis() + DeviceInfo.getDeviceInfo(context), object,new RequestCallBack() {

                @Override
                public void onSuccess(ResponseContent response) {

                }

                @Override
                public void onFail(int code, String message) {

                }

                @Override
                public void onError(int code, Call call, Exception error) {

                }

                @Override
                public void onTimeout(boolean retry, String error) {

                }
            });

        }catch (Exception e){
        }

    }


    /**
     * 验证 Sign/刷脸状态
     */
    private void requestCheckSign(final Context context, final String sign, final String orderNo, final String vdUuid, final String uuid, final String checkType, final int checkStatus, final String errMsg) {

        // checkType is the same flag string used at login. FLAG_FALSE posts uuid and vdUuid to the
        // VIVO_ check path; any other value posts voucherId to the WEBANK_ check path without uuid
        // or vdUuid.
        if (checkType.equals(FLAG_FALSE)) {
            try {
                String url = ApiConfig.baseUrl + VIVO_CHECK_SIGN_PATH;
                JSONObject object = new JSONObject();

                // When StringUtils.isEmpty reports the sign empty, an empty string is written, so
                // the body always has a sign key.
                if (StringUtils.isEmpty(sign)) {
                    object.put("sign", "");
                } else {
                    object.put("sign", sign);
                }
                object.put("uuid", uuid);
                object.put("orderNo", orderNo);
                object.put("vdUuid", vdUuid);
                object.put("checkType", checkType);
                // checkStatus is 1 after a completed face scan and 0 on the failure paths. errMsg
                // carries either the SDK message or "刷脸成功".
                object.put("checkStatus", checkStatus);
                object.put("errMsg", errMsg);

                HttpClient.getInstance().post(context,false,url,"", object,new RequestCallBack() {

                    @Override
                    public void onSuccess(ResponseContent response) {
                        if (response.isSuccess()) {
                            // Success needs both a successful reply and a checkResult of exactly
                            // "0". A missing key (null) or the "-1" from a parse error falls to
                            // notifyFail with the reply's code and message; for example, content
                            // {"checkResult":"1"} gives onFail.
                            if ("0".equals(parseCheckResult(response.getContent()))) {
                                notifySuccess(orderNo);
                            } else {
                                notifyFail(response.getCode(), response.getMessage());
                            }
                        } else {
                            notifyFail(response.getCode(), response.getMessage());
                        }
                    }

                    @Override
                    public void onFail(int code, String message) {
                        notifyFail(code,message);
                    }

                    @Override
                    public void onError(int code, Call call, Exception error) {
                        notifyError(code, error.getMessage());
                    }

                    @Override
                    public void onTimeout(boolean retry, String error) {
                        // Unlike the login timeout, nothing is reported to the callback before
                        // this dialog. A confirmed retry resends the identical body. Cancel, or
                        // retry being false, leaves the caller with no outcome at all.
                        try {
                            DialogUtils.showDialog(null, context.getResources().getString(R.string.gdca_timeout_msg),
                                    context.getResources().getString(R.string.gdca_text_cancel), context.getResources().getString(R.string.gdca_retry), new DialogAdapter() {
                                        @Override
                                        public void onConfirm() {
                                            if (retry) {
                                                requestCheckSign(context, sign, orderNo, vdUuid, uuid, checkType, checkStatus, errMsg);
                                            }
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                        } catch (Exception e) {
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                notifyError(ErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
            }
        } else {
            try {
                String url = ApiConfig.baseUrl + WEBANK_CHECK_SIGN_PATH;
                JSONObject object = new JSONObject();

                if (StringUtils.isEmpty(sign)) {
                    object.put("sign", "");
                } else {
                    object.put("sign", sign);
                }
                // This branch differs from the one above only in the path and in sending voucherId
                // instead of uuid and vdUuid. Its reply handling is the same.
                object.put("voucherId", SdkManager.voucherId);
                object.put("orderNo", orderNo);
                object.put("checkType", checkType);
                object.put("checkStatus", checkStatus);
                object.put("errMsg", errMsg);

                HttpClient.getInstance().post(context,false,url,"", object,new RequestCallBack() {

                    @Override
                    public void onSuccess(ResponseContent response) {
                        if (response.isSuccess()) {
                            if ("0".equals(parseCheckResult(response.getContent()))) {
                                notifySuccess(orderNo);
                            } else {
                                notifyFail(response.getCode(), response.getMessage());
                            }
                        } else {
                            notifyFail(response.getCode(), response.getMessage());
                        }
                    }

                    @Override
                    public void onFail(int code, String message) {
                        notifyFail(code,message);
                    }

                    @Override
                    public void onError(int code, Call call, Exception error) {
                        notifyError(code, error.getMessage());
                    }

                    @Override
                    public void onTimeout(boolean retry, String error) {
                        // As in the branch above, this timeout reports nothing to the callback
                        // unless a retry later completes.
                        try {
                            DialogUtils.showDialog(null, context.getResources().getString(R.string.gdca_timeout_msg),
                                    context.getResources().getString(R.string.gdca_text_cancel), context.getResources().getString(R.string.gdca_retry), new DialogAdapter() {
                                        @Override
                                        public void onConfirm() {
                                            if (retry) {
                                                requestCheckSign(context, sign, orderNo, vdUuid, uuid, checkType, checkStatus, errMsg);
                                            }
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                        } catch (Exception e) {
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                notifyError(ErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
            }
        }
    }

    /**
     * Reads checkResult from a JSON string. optString turns a numeric value into text, so
     * {"checkResult":0} and {"checkResult":"0"} both give "0". A missing key gives null, and text
     * that is not a JSON object gives "-1". Callers compare with "0".equals, so a null result is
     * safe to pass back.
     */
    public String parseCheckResult(String response) {
        // 解析结果
        String result = null;
        try {
            JSONObject object = new JSONObject(response);
            result = object.optString("checkResult", null);
        } catch (Exception e) {
            e.printStackTrace();
            result = "-1";
        }
        return result;
    }


    /**
     * 与界面方法的关联
     */
    private void notifyStart() {
        // notifyStart is the only notifier that does not first report onCancel.
        if (callback != null) {
            callback.onStart();
        }
    }

    /**
     * Used on its own for the user cancel code 10000 and for the login timeout. Each notifier that
     * ends the flow also calls it first.
     */
    private void notifyCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    /**
     * Used for thrown exceptions and for HttpClient onError. The message can be null when the
     * exception carries none.
     */
    private void notifyError(int code, String message) {
        notifyCancel();
        if (callback != null) {
            callback.onError(code, message);
        }
    }

    private void notifyFail(int code, String message) {
        notifyCancel();
        if (callback != null) {
            callback.onFail(code, message);
        }
    }

    /**
     * Rejects come from the user dismissing the permission dialog and from SDK codes 20000, 21000
     * and 22000.
     */
    private void notifyReject(int code, String message) {
        notifyCancel();
        if (callback != null) {
            callback.onReject(code, message);
        }
    }

    /**
     * Sends the check request with a null sign and status flag, then reports onFail at once
     * without waiting for it. The check request's own reply later also passes through
     * notifySuccess or notifyFail, so the callback can receive a second outcome.
     */
    private void failAndCancelSign(int code, String message, int flag, final Context context, String orderNo, String vdUuid, String uuid, String checkType) {

        // Here flag is the checkStatus, which is 0 from both call sites, and checkType is the
        // login flag.
        requestCheckSign(context, null, orderNo, vdUuid, uuid, checkType, flag, message);

        notifyCancel();
        if (callback != null) {
            callback.onFail(code, message);
        }
    }

    /**
     * The value reported is the client-generated orderNo, not anything from the server reply.
     */
    private void notifySuccess(String orderNo) {
        notifyCancel();
        if (callback != null) {
            callback.onSuccess(orderNo);
        }
    }

    /**
     * onStart comes once per start. Each end is reported as onCancel followed by at most one of
     * onSuccess, onError, onFail or onReject, apart from the double report in
     * failAndCancelSign.
     */
    public interface VerifyCallback {

        void onStart();
        void onSuccess(String orderNo);
        void onError(int code, String errorMsg);
        void onFail(int code, String errorMsg);
        void onReject(int code, String errorMsg);
        void onCancel();
    }
}
