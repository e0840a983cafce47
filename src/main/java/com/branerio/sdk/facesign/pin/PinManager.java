/*
 * Runs the SDK's PIN-related flows from one shared instance. Each start or show method stores its
 * callback in a field and launches an activity. A later call to the matching notify method invokes
 * that callback once and clears it, so only one flow of each kind can be pending, and a newer
 * start replaces an older callback. signWithPin and createCertificate work directly instead: a
 * PinVerifier produces a PIN or a signing result, which is sent to the server through CertApi.
 * Outcomes reach the given callback as RESULT_SUCCESS or RESULT_FAILED, with a sub-code and a
 * message.
 */
package com.branerio.sdk.facesign.pin;

import android.content.Context;

import com.branerio.sdk.facesign.AgreementActivity;
import com.branerio.sdk.facesign.ErrorCode;
import com.branerio.sdk.facesign.ModuleType;
import com.branerio.sdk.facesign.api.CertApi;
import com.branerio.sdk.facesign.api.ErrorLogApi;
import com.branerio.sdk.facesign.model.ProtocolSignHash;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.utils.DeviceInfo;
import com.branerio.sdk.facesign.utils.LoadingManager;
import com.branerio.sdk.facesign.utils.PinVerifier;
import com.branerio.sdk.facesign.utils.StringUtils;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PIN码管理器 - 单例模式
 * 负责处理PIN相关的操作，如PIN码设置、验证、证书管理等
 */
public class PinManager {

    /**
     * 操作结果码：成功
     */
    public static final int RESULT_SUCCESS = 1;

    public static final int RESULT_RETRY = 2;

    /**
     * Equal to RESULT_SUCCESS, as both are 1, so a receiver that compares codes cannot tell them
     * apart.
     */
    public static final int RESULT_OK = 1;

    public static final int RESULT_ABORTED = 10003;

    /**
     * 操作失败码
     */
    public static final int RESULT_FAILED = 10004;

    /**
     * 单例实例
     */
    private static volatile PinManager instance;

    /**
     * 操作回调接口
     */
    private PinActionCallback pinCallback;

    /**
     * 短信验证回调接口
     */
    private PinSmsCallback smsCallback;

    /**
     * 协议界面回调
     */
    private PinTimeCallback agreementCallback;

    /**
     * 校验结果回调接口
     */
    private PinCheckCallback checkCallback;

    /**
     * 验证器实例
     */
    private PinVerifier certLoader;

    /**
     * 获取PinManager单例实例
     *
     * @return PinManager实例
     */
    public static PinManager getInstance() {
        // Double-checked locking: the first test skips the lock once the instance exists, and the
        // volatile field makes the fully built object visible to other threads.
        if (instance == null) {
            synchronized (PinManager.class) {
                if (instance == null) {
                    instance = new PinManager();
                }
            }
        }
        return instance;
    }

    /**
     * 启动PIN输入界面（基本操作）
     *
     * @param context    上下文对象
     * @param actionType 操作类型标识
     * @param signInfo   签名相关信息
     * @param callback   操作回调
     */
    public void startPinInput(Context context, int actionType, String signInfo, PinActionCallback callback) {
        // Replaces any callback still pending from an earlier start, which then never receives a
        // result.
        this.pinCallback = callback;
        PinSettingActivity.start(context, null, actionType, signInfo, false);
    }

    /**
     * 启动PIN输入（带附加信息）
     *
     * @param context    上下文
     * @param actionType 操作类型
     * @param signInfo   签名信息
     * @param extra1     附加信息1
     * @param callback   回调接口
     */
    public void startPinInputWithExtra(Context context, int actionType, String signInfo, String extra1, PinActionCallback callback) {
        this.pinCallback = callback;
        // Same as startPinInput, with one extra string forwarded to the activity.
        PinSettingActivity.start(context, null, actionType, signInfo, false, extra1);
    }

    /**
     * 启动PIN输入（带更多参数）
     *
     * @param context    上下文
     * @param actionType 操作类型
     * @param signInfo   签名信息
     * @param extra1     附加信息1
     * @param extra2     附加信息2
     * @param callback   回调接口
     */
    public void startPinInputWithExtras(Context context, int actionType, String signInfo, String extra1, String extra2, PinActionCallback callback) {
        this.pinCallback = callback;
        // Same again, with two extra strings forwarded in order.
        PinSettingActivity.start(context, null, actionType, signInfo, false, extra1, extra2);
    }

    /**
     * 启动PIN输入（最后的标志位为true）
     *
     * @param context  上下文
     * @param signInfo 签名信息
     * @param callback 回调接口
     */
    public void startSavedPinInput(Context context, String signInfo, PinActionCallback callback) {
        this.pinCallback = callback;
        // Differs from startPinInput only by fixing actionType to 0 and passing true as the last
        // flag.
        PinSettingActivity.start(context, null, 0, signInfo, true);
    }

    /**
     * 启动短信验证界面
     *
     * @param context  上下文
     * @param phone    手机号
     * @param smsType  短信类型
     * @param callback 短信回调接口
     */
    public void startSmsVerify(Context context, String phone, int smsType, PinSmsCallback callback) {
        // Overwrites any pending SMS callback; notifySms delivers it and clears it.
        this.smsCallback = callback;
        PinSMSActivity.start(context, phone, smsType);
    }

    /**
     * 显示协议界面
     *
     * @param context  上下文
     * @param callback 回调接口
     */
    public void showAgreement(Context context, PinTimeCallback callback) {
        // showAgreement and showAgreementDetail share one callback field, so opening either one
        // replaces the other's pending callback.
        this.agreementCallback = callback;
        AgreementActivity.start(context);
    }

    /**
     * 显示带跳转的协议详情
     *
     * @param context  上下文
     * @param callback 回调接口
     */
    public void showAgreementDetail(Context context, PinTimeCallback callback) {
        this.agreementCallback = callback;
        AgreementActivity.startWithJump(context);
    }

    /**
     * 启动PIN校验界面
     *
     * @param context  上下文
     * @param certId   证书ID
     * @param callback 校验回调接口
     */
    public void startPinCheck(Context context, String certId, PinCheckCallback callback) {
        // The check callback waits here until notifyPinCheck.
        this.checkCallback = callback;
        PinCheckValidActivity.start(context, certId);
    }

    /**
     * 通知PIN操作结果
     *
     * @param resultCode 结果码
     * @param subCode    子码
     * @param message    消息
     */
    public void notifyPinSetting(int resultCode, int subCode, String message) {
        // Delivered at most once, because the field is cleared after the call; a repeated
        // notification finds null and does nothing. If the callback throws, the clearing line is
        // not reached.
        if (pinCallback != null) {
            pinCallback.onActionResult(resultCode, subCode, message);
        }
        pinCallback = null;
    }

    /**
     * 通知短信验证结果
     *
     * @param resultCode 结果码
     * @param message    消息
     */
    public void notifySms(int resultCode, String message) {
        // Follows the same deliver-once-then-clear rule as notifyPinSetting.
        if (smsCallback != null) {
            smsCallback.onSmsResult(resultCode, message);
        }
        smsCallback = null;
    }

    /**
     * 通知协议界面结果
     *
     * @param resultCode  结果码
     * @param message     消息
     * @param agreementFlag 附加数值
     */
    public void notifyPinTime(int resultCode, String message, long agreementFlag) {
        // agreementFlag is passed on unchanged as the callback's timeFlag, and the field is then
        // cleared.
        if (agreementCallback != null) {
            agreementCallback.onResultWithTime(resultCode, message, agreementFlag);
        }
        agreementCallback = null;
    }

    /**
     * 通知PIN校验结果
     *
     * @param resultCode 结果码
     */
    public void notifyPinCheck(int resultCode) {
        // Follows the same deliver-once-then-clear rule.
        if (checkCallback != null) {
            checkCallback.onCheckResult(resultCode);
        }
        checkCallback = null;
    }

    /**
     * 使用证书签名后提交签名结果
     *
     * @param context  上下文
     * @param userId   用户ID
     * @param signData 签名数据
     * @param callback 签名回调接口
     */
    public void signWithPin(final Context context, final int userId, final ProtocolSignHash signData, final PinSettingCallback callback) {
        // The verifier is kept in a field, replacing any earlier one; signing uses only
        // onPinVerified, and onPinCreated is left empty.
        certLoader = new PinVerifier(new PinVerifier.PinCallback() {
            @Override
            public void onPinCreated(String errorCode, String errorDesc) {
            }

            @Override
            public void onPinVerified(String pin) {
                // A null result is pushed to ErrorLogApi and reported as PIN_MATCH_ERROR, and no
                // server request is made.
                if (pin == null) {
                    ErrorLogApi.pushErrorLog(context, ModuleType.PIN.toString(), ErrorCode.PIN_MATCH_ERROR.getMsg());
                    callback.onSettingResult(RESULT_FAILED, ErrorCode.PIN_MATCH_ERROR.getErrorCode(), ErrorCode.PIN_MATCH_ERROR.getMsg());
                } else {
                    // The non-null value is sent as the pin argument of the server request.
                    requestSign(context, userId, signData, pin, callback);
                }
            }
        });
        // The local certificate for the request's cert UUID must exist; if it does not,
        // PIN_LOST_ERROR is reported at once and the verifier is never asked to sign.
        if (PinVerifier.hasCert(context, signData.getCertUuid())) {
            // Signs the request's hash with the device id; the result comes back through
            // onPinVerified above.
            certLoader.sign(context, signData.getCertUuid(), DeviceInfo.getDeviceId(context), "", signData.getSignHash(), null);
        } else {
            callback.onSettingResult(RESULT_FAILED, ErrorCode.PIN_LOST_ERROR.getErrorCode(), ErrorCode.PIN_LOST_ERROR.getMsg());
        }
    }

    /**
     * 执行签名请求
     *
     * @param context  上下文
     * @param userId   用户ID
     * @param signData 签名数据
     * @param pin      签名结果
     * @param callback 回调接口
     */
    private void requestSign(final Context context, final int userId, final ProtocolSignHash signData, final String pin, final PinSettingCallback callback) {
        try {
            // Each RequestCallBack outcome maps to one onSettingResult call: a timeout gives
            // NETWORK_TIMEOUT_ERROR, an error or failure passes its own code on, and a success
            // gives RESULT_SUCCESS only when the response says so.
            CertApi.submitProtocolSign(context, userId, pin, signData.getUuid(), new RequestCallBack() {
                @Override
                public void onTimeout(boolean needRetry, String msg) {
                    callback.onSettingResult(RESULT_FAILED, ErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), ErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                }

                @Override
                public void onError(int code, Call call, Exception error) {
                    // getMessage() can be null, and it is then passed on as the message.
                    callback.onSettingResult(RESULT_FAILED, code, error.getMessage());
                }

                @Override
                public void onFail(int code, String msg) {
                    callback.onSettingResult(RESULT_FAILED, code, msg);
                }

                @Override
                public void onSuccess(ResponseContent content) {
                    if (content.isSuccess()) {
                        callback.onSettingResult(RESULT_SUCCESS, content.getCode(), content.getMessage());
                    } else {
                        callback.onSettingResult(RESULT_FAILED, content.getCode(), content.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            // Any exception thrown out of submitProtocolSign is caught here and reported as
            // OTHER_ERROR with its message.
            e.printStackTrace();
            callback.onSettingResult(RESULT_FAILED, ErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
        }
    }

    /**
     * 创建证书（certType为0时创建本地证书，否则创建云端证书）
     *
     * @param context        上下文
     * @param certType       证书类型
     * @param certificateRef 证书引用
     * @param callback       操作回调
     */
    public void createCertificate(final Context context, final int certType, final String certificateRef, final PinActionCallback callback) {
        // This local verifier hides the certLoader field, which keeps only the signing verifier;
        // here only onPinCreated is used.
        PinVerifier certLoader = new PinVerifier(new PinVerifier.PinCallback() {

            @Override
            public void onPinCreated(String pin, String extra) {
                // An empty PIN ends the flow with PIN_FORMAT_ERROR before any request.
                if (StringUtils.isEmpty(pin)) {
                    callback.onActionResult(RESULT_FAILED, ErrorCode.PIN_FORMAT_ERROR.getErrorCode(), ErrorCode.PIN_FORMAT_ERROR.getMsg());
                    return;
                }
                // certType 0 issues a local certificate with certificateRef as the account name;
                // any other value issues a cloud certificate and sends the verifier's second value
                // as the request.
                if (certType == 0) {
                    createLocalCert(context, pin, certificateRef, callback);
                } else {
                    createCloudCert(context, pin, extra, callback);
                }

            }

            @Override
            public void onPinVerified(String result) {
            }

        });
        // The loading indicator is shown before the PIN request starts, and each issuing call's
        // onBefore shows it again.
        LoadingManager.getInstance().show(context);
        certLoader.requestPin(context, DeviceInfo.getDeviceId(context), certType);
    }

    /**
     * 创建云端证书
     *
     * @param context     上下文
     * @param pin         PIN码
     * @param certRequest 证书请求内容
     * @param callback    操作回调
     */
    private void createCloudCert(final Context context, final String pin, final String certRequest, final PinActionCallback callback) {
        try {

            CertApi.issueSm2PersonalCert(context, pin, "GDCA_Could_Sign", certRequest, new RequestCallBack() {

                @Override
                public void onBefore() {
                    LoadingManager.getInstance().show(context);
                }

                @Override
                public void onTimeout(boolean needRetry, String msg) {
                    // Timeouts are also pushed to the error log, unlike errors and failures.
                    ErrorLogApi.pushErrorLog(context, ModuleType.CERT.toString(), ErrorCode.CREATE_CERT_TIMEOUT_ERROR.getMsg());
                    callback.onActionResult(RESULT_FAILED, ErrorCode.CREATE_CERT_TIMEOUT_ERROR.getErrorCode(), ErrorCode.CREATE_CERT_TIMEOUT_ERROR.getMsg());
                }

                @Override
                public void onError(int code, Call call, Exception error) {
                    callback.onActionResult(RESULT_FAILED, code, error.getMessage());
                }

                @Override
                public void onFail(int code, String msg) {
                    callback.onActionResult(RESULT_FAILED, code, msg);
                }

                @Override
                public void onSuccess(ResponseContent content) {
                    // Success needs isSuccess, a uuid in the JSON body and a successful store.
                    // Example: content {"uuid":"abc"} with saveCloudCert returning true gives
                    // RESULT_SUCCESS with the server's code and message; a false return gives
                    // CERT_WRITE_ERROT.
                    if (content.isSuccess()) {
                        try {
                            JSONObject jsonObject = new JSONObject(content.getContent());
                            // opt returns null when the key is absent, which leads to OTHER_ERROR
                            // with the generic message.
                            if (jsonObject.opt("uuid") != null) {
                                String uid = jsonObject.opt("uuid").toString();
                                if (PinVerifier.saveCloudCert(context, uid)) {
                                    callback.onActionResult(RESULT_SUCCESS, content.getCode(), content.getMessage());
                                } else {
                                    callback.onActionResult(RESULT_FAILED, ErrorCode.CERT_WRITE_ERROT.getErrorCode(), ErrorCode.CERT_WRITE_ERROT.getMsg());
                                }
                            } else {
                                callback.onActionResult(RESULT_FAILED, ErrorCode.OTHER_ERROR.getErrorCode(), ErrorCode.OTHER_ERROR.getMsg());
                            }
                        } catch (Exception e) {
                            // An exception while parsing or storing is reported as OTHER_ERROR
                            // with the exception's own message.
                            callback.onActionResult(RESULT_FAILED, ErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
                        }
                    } else {
                        callback.onActionResult(RESULT_FAILED, content.getCode(), content.getMessage());
                    }

                }

            });
        } catch (JSONException e) {
            // Only JSONException, which the call in this try declares, is caught here and reported
            // as OTHER_ERROR. Any other exception propagates to the caller with no callback.
            e.printStackTrace();
            callback.onActionResult(RESULT_FAILED, ErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
        }
    }

    /**
     * 创建本地证书
     *
     * @param context      上下文
     * @param pin          PIN码
     * @param accountName  账户名称
     * @param callback     操作回调
     */
    private void createLocalCert(final Context context, final String pin, final String accountName, final PinActionCallback callback) {
        try {

            // Same flow as createCloudCert, but the account name is sent and the uuid is stored
            // through saveLocalCert.
            CertApi.issueCertPartner(context, pin, accountName, new RequestCallBack() {

                @Override
                public void onBefore() {
                    LoadingManager.getInstance().show(context);
                }

                @Override
                public void onTimeout(boolean needRetry, String msg) {
                    ErrorLogApi.pushErrorLog(context, ModuleType.CERT.toString(), ErrorCode.CREATE_CERT_TIMEOUT_ERROR.getMsg());
                    callback.onActionResult(RESULT_FAILED, ErrorCode.CREATE_CERT_TIMEOUT_ERROR.getErrorCode(), ErrorCode.CREATE_CERT_TIMEOUT_ERROR.getMsg());
                }

                @Override
                public void onError(int code, Call call, Exception error) {
                    callback.onActionResult(RESULT_FAILED, code, error.getMessage());
                }

                @Override
                public void onFail(int code, String msg) {
                    callback.onActionResult(RESULT_FAILED, code, msg);
                }

                @Override
                public void onSuccess(ResponseContent content) {
                    if (content.isSuccess()) {
                        try {
                            JSONObject jsonObject = new JSONObject(content.getContent());
                            if (jsonObject.opt("uuid") != null) {
                                String uid = jsonObject.opt("uuid").toString();
                                // A false return means the issued certificate was not stored, and
                                // it is reported as CERT_WRITE_ERROT.
                                if (PinVerifier.saveLocalCert(context, uid)) {
                                    callback.onActionResult(RESULT_SUCCESS, content.getCode(), content.getMessage());
                                } else {
                                    callback.onActionResult(RESULT_FAILED, ErrorCode.CERT_WRITE_ERROT.getErrorCode(), ErrorCode.CERT_WRITE_ERROT.getMsg());
                                }
                            } else {
                                callback.onActionResult(RESULT_FAILED, ErrorCode.OTHER_ERROR.getErrorCode(), ErrorCode.OTHER_ERROR.getMsg());
                            }
                        } catch (Exception e) {
                            callback.onActionResult(RESULT_FAILED, ErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
                        }
                    } else {
                        callback.onActionResult(RESULT_FAILED, content.getCode(), content.getMessage());
                    }

                }

            });
        } catch (JSONException e) {
            // Only JSONException is caught. It is reported to the callback as OTHER_ERROR.
            e.printStackTrace();
            callback.onActionResult(RESULT_FAILED, ErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
        }
    }

    /**
     * 获取操作回调接口
     *
     * @return PinActionCallback实例
     */
    public PinActionCallback getCallback() {
        // Returns the pending action callback, or null once notifyPinSetting has delivered it or
        // if none was set.
        return pinCallback;
    }

    /**
     * PIN操作回调接口
     */
    public interface PinActionCallback {
        /**
         * 操作结果回调
         *
         * @param resultCode 结果码
         * @param subCode    子码
         * @param message    消息
         */
        void onActionResult(int resultCode, int subCode, String message);
    }

    /**
     * 签名结果回调接口
     */
    public interface PinSettingCallback {
        /**
         * 结果回调
         *
         * @param resultCode 结果码
         * @param subCode    子码
         * @param message    消息
         */
        void onSettingResult(int resultCode, int subCode, String message);
    }

    /**
     * PIN校验回调接口
     */
    public interface PinCheckCallback {
        /**
         * 校验结果回调
         *
         * @param resultCode 结果码
         */
        void onCheckResult(int resultCode);
    }

    /**
     * PIN短信回调接口
     */
    public interface PinSmsCallback {
        /**
         * 短信结果回调
         *
         * @param resultCode 结果码
         * @param message    消息
         */
        void onSmsResult(int resultCode, String message);
    }

    /**
     * 协议界面回调接口
     */
    public interface PinTimeCallback {
        /**
         * 带数值的结果回调
         *
         * @param resultCode 结果码
         * @param message    消息
         * @param timeFlag   附加数值
         */
        void onResultWithTime(int resultCode, String message, long timeFlag);
    }
}
