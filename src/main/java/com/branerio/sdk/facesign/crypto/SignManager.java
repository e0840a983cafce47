/*
 * Runs a document-signing flow behind a PIN dialog and reports every outcome through
 * ResultCallback.onResult as state 1, 10003 or 10004 with a code and message. showPinAndSign opens
 * the dialog. On being shown, the dialog fires a preliminary request: fetchCertificate for
 * modeType 0, or querySignResult for modeType 1 and 2. On confirm it hands off to dispatchSign.
 * Mode 0 checks a saved PIN through PinVerifier and then calls fetchCertificate; modes 1 and 2 run
 * signFirstRound, then signSecondRound, then uploadSignature, each step alternating a server call
 * with a GDCA_CM_Native computation. The one shared object is the singleton, whose pinVerifier
 * field is replaced on each mode-0 dispatch, and most network outcomes dismiss the dialog when one
 * is passed.
 */
package com.branerio.sdk.facesign.crypto;

import android.app.Dialog;
import android.content.Context;
import android.util.Base64;

import com.branerio.sdk.facesign.AuthStep;
import com.branerio.sdk.facesign.ErrorCode;
import com.branerio.sdk.facesign.R;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.api.ErrorLogApi;
import com.branerio.sdk.facesign.api.SignFileApi;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.model.SavePinTimeInfo;
import com.branerio.sdk.facesign.model.Sm2B2Data;
import com.branerio.sdk.facesign.model.Sm2CalculateData;
import com.branerio.sdk.facesign.pin.PinContract;
import com.branerio.sdk.facesign.pin.PinInputDialog;
import com.branerio.sdk.facesign.pin.PinMode;
import com.branerio.sdk.facesign.utils.DeviceInfo;
import com.branerio.sdk.facesign.utils.LoadingManager;
import com.branerio.sdk.facesign.utils.PinVerifier;
import com.gdcalib.GDCA_CM_Native;
import com.google.gson.Gson;

import okhttp3.Call;

import org.json.JSONException;

public class SignManager {

    /**
     * Declared volatile so that a thread reading it outside the lock in getInstance never sees a
     * reference to a partly constructed object.
     */
    private static volatile SignManager instance;
    /**
     * Replaced by every mode-0 dispatchSign, so concurrent flows on the singleton share and
     * overwrite this one reference.
     */
    private PinVerifier pinVerifier; // 验证
    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both passed the outer check from each creating an
     * instance.
     */
    public static SignManager getInstance() {
        if (instance == null) {
            synchronized (SignManager.class) {
                if (instance == null) {
                    instance = new SignManager();
                }
            }
        }
        return instance;
    }

    /**
     * modeType selects the route: 0 means PIN check plus certificate request, 1 or 2 means
     * two-round signing. For any other value the dialog shows the loading indicator, but neither
     * the shown nor the confirm path sends a request.
     */
    public void showPinAndSign(final Context context, final int signType, final String certId, String certPackageData
    , String base64HashStr, boolean isFaceNeedOuvers, final int modeType, String signNo, String random1
    , String random2, final ResultCallback callback) {
        final PinInputDialog pinInputDialog = new PinInputDialog(context, isFaceNeedOuvers);
        pinInputDialog.setConfirmListener(new PinContract.PinPresenterView.PinDialogCallback() {
            // The loading indicator is attached before dispatchSign, so it is already visible
            // while the PIN check and the network calls run.
            @Override
            public void onDialogConfirm(Dialog dialog, String pinVerifyResult, SavePinTimeInfo savePinTimeInfo) {
                // attach加载弹窗
                LoadingManager.getInstance().show(context);
                // 发起签名
                dispatchSign(context, signType, certId, certPackageData, base64HashStr, pinVerifyResult.toString(),
                        dialog, modeType, signNo, random1, random2, callback);
            }

            // A request starts as soon as the dialog appears. Mode 0 calls fetchCertificate with
            // signType fixed to 2 and no PIN, so its success reports state 10003. Both routes
            // receive this dialog, and both dismiss it when their request finishes.
            @Override
            public void onDialogShown(Dialog dialog) {
                LoadingManager.getInstance().show(context);
                // This result goes to the same callback as the later confirm flow, so one
                // showPinAndSign can produce two onResult calls.
                if (modeType == 0) {
                    fetchCertificate(context, 2, certId, null, dialog, callback);
                } else if (modeType == 1 || modeType == 2) {
                    querySignResult(context, signNo, dialog, callback);
                }
            }
        });
        pinInputDialog.show();
    }

    /**
     * Before branching, dispatchSign derives signTime. Only modes 1 and 2 use it, by passing it to
     * signFirstRound; mode 0 ignores it.
     */
    public void dispatchSign(final Context context, final int signType, final String certId, final String certPackageData,
                             final String base64HashStr, final String pinVerifyResult, final Dialog dialog,
                             final int modeType, String signNo, String random1, String random2, final ResultCallback callback) {
        // 1. 生成签名用的时间戳
        long l = System.currentTimeMillis();
        // The current milliseconds are appended as text to the device id, and the combined
        // string's bytes are Base64 encoded without line breaks. For example, millis 123 and id
        // "dev" give the bytes of "123dev". getBytes uses the platform default charset.
        final String signTime = Base64.encodeToString((l + DeviceInfo.getDeviceId(context)).getBytes(), Base64.NO_WRAP);
        if (modeType == 0) {
            // 2. 执行验证前的准备工作
            pinVerifier = new PinVerifier(new PinVerifier.PinCallback() {
                // This flow only verifies a PIN and never creates one, so this callback has no
                // work.
                @Override
                public void onPinCreated(String value, String extra) {
                }

                // pin验证回调
                @Override
                public void onPinVerified(String pin) {
                    // The loading indicator is removed first, so that the retry hint or the error
                    // result is not hidden behind it.
                    if (pin == null) {
                        LoadingManager.getInstance().dismiss();
                        if (dialog != null) {
                            // The cast requires the dialog to be a PinInputDialog, as it is when
                            // the dialog comes from showPinAndSign; any other Dialog type throws
                            // ClassCastException.
                            PinInputDialog pinDialog = (PinInputDialog) dialog;
                            // Once the attempts are used up, the caller receives PIN_MATCH_ERROR
                            // with state 10004 and the dialog closes.
                            if (pinDialog.isAttemptsExhausted()) {
                                callback.onResult(10004, ErrorCode.PIN_MATCH_ERROR.getErrorCode(),
                                        ErrorCode.PIN_MATCH_ERROR.getMsg());
                                dialog.dismiss();
                            } else {
                                // The hint shows the remaining tries, MAX_PIN_ATTEMPTS minus
                                // getWrongPinCount(). With a maximum of 5 and 2 wrong entries it
                                // shows 3, and the dialog stays open for another entry.
                                String pinHint = String.format(context.getString(R.string.gdca__input_ouver_count), PinInputDialog.MAX_PIN_ATTEMPTS - pinDialog.getWrongPinCount());
                                pinDialog.onWrongPin(pinHint);
                            }
                        } else {
                            // 自动 PIN 模式下返回证书不存在错误
                            if (SdkManager.getInstance().getmProtocolStatus() == PinMode.AUTO_PIN.getType()) {
                                callback.onResult(10004, ErrorCode.CERT_NOT_EXIST.getErrorCode(),ErrorCode.CERT_NOT_EXIST.getMsg());
                            } else {
                                callback.onResult(10004, ErrorCode.OTHER_ERROR.getErrorCode(), ErrorCode.OTHER_ERROR.getMsg());
                            }
                            /* 🔑 pin验证异常日志上报 */
                            ErrorLogApi.pushErrorLog(context, AuthStep.PIN.toString(), ErrorCode.PIN_MATCH_ERROR.getMsg());
                        }
                    } else {
                        // The verified pin becomes the pinVerifyResult argument of
                        // fetchCertificate, together with the caller's signType, so a signType of
                        // 2 still reports state 10003.
                        fetchCertificate(context, signType, certId, pin, dialog, callback);
                    }
                }
            });
            // 3. 获取文件的PIN并验证
            if (PinVerifier.isPinSaved(context, base64HashStr)) {
                // The verification result arrives through onPinVerified above.
                pinVerifier.verifyPin(context, base64HashStr, pinVerifyResult, "", certPackageData, null);
            } else {
                callback.onResult(10004, ErrorCode.PIN_LOST_ERROR.getErrorCode(),
                        ErrorCode.PIN_LOST_ERROR.getMsg());
            }
        } else if (modeType == 1 || modeType == 2) {
            // In modes 1 and 2 the dialog's pinVerifyResult goes straight into the signing rounds,
            // where it forms the password; PinVerifier is not used.
            signFirstRound(context, random1, random2, signTime, pinVerifyResult, signNo, dialog, callback);
        }
    }

    /**
     * Runs the certificate request without a PIN or a dialog, so every dismiss step is skipped. A
     * signType of 2 still reports success as 10003.
     */
    public void requestByType(final Context context, final int signType, final String certId, final ResultCallback callback) {
        fetchCertificate(context, signType, certId,null, null, callback);
    }

    /**
     * Sends the same request as the dialog-shown path for modes 1 and 2, but without a dialog.
     */
    public void requestBySignNo(final Context context, String signNo, final ResultCallback callback) {
        querySignResult(context, signNo, null, callback);
    }

    /**
     * Maps each signRmCheck outcome to one onResult call and then dismisses the dialog when one is
     * given. A success response whose isSuccess() is false still counts as a failure, with the
     * server's code and message. An exception thrown synchronously by signRmCheck is reported as
     * OTHER_ERROR with the exception's message.
     */
    private void fetchCertificate(final Context context, final int signType, final String certId,final String pinVerifyResult
            , final Dialog dialog, final ResultCallback callback) {
        try {
            SignFileApi.signRmCheck(context, certId, pinVerifyResult, signType, new RequestCallBack() {
                @Override
                public void onTimeout(boolean isReconnectSuccess, String message) {
                    // isReconnectSuccess and message are not read; the caller always receives the
                    // fixed NETWORK_TIMEOUT_ERROR code and text.
                    callback.onResult(10004, ErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(),
                            ErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onError(int errType, Call typeResult, Exception e) {
                    // The transport's errType becomes the error code. Exception.getMessage() can
                    // be null, so the message passed on may be null.
                    callback.onResult(10004, errType, e.getMessage());
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onFail(int code, String message) {
                    callback.onResult(10004, code, message);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onSuccess(ResponseContent responseContent) {
                    if (responseContent.isSuccess()) {
                        // The success state depends only on the caller's signType: for example, 2
                        // yields 10003 and 0 yields 1, while the code and content come from the
                        // response.
                        if (signType == 2) {
                            callback.onResult(10003, responseContent.getCode(), responseContent.getContent());
                        } else {
                            callback.onResult(1, responseContent.getCode(), responseContent.getContent());
                        }
                    } else {
                        callback.onResult(10004, responseContent.getCode(), responseContent.getMessage());
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(10004, ErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * 第一轮签名
     */
    private void signFirstRound(final Context context, String random1, String random2, final String signTime,
                       final String pinVerifyResult, final String signNo, final Dialog dialog,
                       final ResultCallback callback) {
        // First round: sends random1, signTime and signNo to caSdkSm2CalculateA1. On success it
        // parses the reply into Sm2CalculateData, runs the native B1 step, and passes the B1
        // outputs on to signSecondRound. Every failure ends as state 10004.
        try {
            SignFileApi.caSdkSm2CalculateA1(context, random1, signTime, signNo, new RequestCallBack() {
                @Override
                public void onTimeout(boolean isReconnectSuccess, String message) {
                    // RequestCallBack's own timeout handling runs first, and then the caller
                    // receives NETWORK_TIMEOUT_ERROR.
                    super.onTimeout(isReconnectSuccess, message);
                    callback.onResult(10004, ErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(),
                            ErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onError(int errType, Call typeResult, Exception e) {
                    callback.onResult(10004, errType, e.getMessage());
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onFail(int code, String message) {
                    callback.onResult(10004, code, message);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onSuccess(ResponseContent responseContent) throws JSONException {
                    if (responseContent.isSuccess()) {
                        // Only the first entry of getSignFileHashes() is read, so a reply with an
                        // empty list throws IndexOutOfBoundsException here.
                        String responseJson = responseContent.getContent();
                        Gson gson = new Gson();
                        Sm2CalculateData sm2CalculateData = gson.fromJson(responseJson, Sm2CalculateData.class);

                        String deviceId = DeviceInfo.getDeviceId(context);
                        // The password is "00" followed by the PIN text; for example, PIN "123456"
                        // gives "00123456". The second round must receive this same string.
                        String passWord = "00" + pinVerifyResult;
                        // Output buffers for the native call are four of 32 bytes and one of 64,
                        // each paired with a length array of the same size for the library to
                        // fill.
                        byte[] pOut1 = new byte[32];
                        long[] pOutLen1 = new long[32];
                        byte[] pOut2 = new byte[32];
                        long[] pOutLen2 = new long[32];
                        byte[] pOut3 = new byte[32];
                        long[] pOutLen3 = new long[32];
                        byte[] pOut4 = new byte[32];
                        long[] pOutLen4 = new long[32];
                        byte[] pOut5 = new byte[64];
                        long[] pOutLen5 = new long[64];
                        // Each argument is followed by its byte length. The inputs are random2,
                        // the password, a fixed label, the device id, and the Base64-decoded
                        // signHash, r1 and r2 of the first hash entry. Text is converted with the
                        // platform default charset.
                        int result1 = GDCA_CM_Native.GDCA_CM_SM2Sign_B1(
                            random2.getBytes(), random2.getBytes().length,
                            passWord.getBytes(), passWord.getBytes().length,
                            "GDCA_Could_Sign".getBytes(), "GDCA_Could_Sign".getBytes().length,
                            deviceId.getBytes(), deviceId.getBytes().length,
                            Base64.decode(sm2CalculateData.getSignFileHashes().get(0).getSignHash(), Base64.NO_WRAP),
                            Base64.decode(sm2CalculateData.getSignFileHashes().get(0).getSignHash(), Base64.NO_WRAP).length,
                            Base64.decode(sm2CalculateData.getSignFileHashes().get(0).getR1(), Base64.NO_WRAP),
                            Base64.decode(sm2CalculateData.getSignFileHashes().get(0).getR1(), Base64.NO_WRAP).length,
                            Base64.decode(sm2CalculateData.getSignFileHashes().get(0).getR2(), Base64.NO_WRAP),
                            Base64.decode(sm2CalculateData.getSignFileHashes().get(0).getR2(), Base64.NO_WRAP).length,
                            pOut1, pOutLen1, pOut2, pOutLen2, pOut3, pOutLen3, pOut4, pOutLen4, pOut5, pOutLen5);
                        // A nonzero status ends the flow with OTHER_ERROR before any second-round
                        // request is sent.
                        if (result1 != 0) {
                            callback.onResult(10004, ErrorCode.OTHER_ERROR.getErrorCode(),
                                    ErrorCode.OTHER_ERROR.getMsg());
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            return;
                        } else {
                            // pOut1 and pOut3 pass on as raw bytes for the second native step,
                            // while pOut4 and pOut5 go as Base64 text for the server; pOut2 is not
                            // forwarded. The server's signNo from this reply and the caller's
                            // original signNo both travel on.
                            signSecondRound(context, sm2CalculateData.getSignNo(), passWord, pOut1, pOut3, random1
                                    , random2, Base64.encodeToString(pOut4, Base64.NO_WRAP)
                                    , Base64.encodeToString(pOut5, Base64.NO_WRAP), signTime, signNo, dialog, callback);
                        }
                    } else {
                        callback.onResult(10004, responseContent.getCode(),
                                          responseContent.getMessage());
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 第二轮签名
     */
    private void signSecondRound(final Context context, final String signNo, final String passWord
            , byte[] pOut1, byte[] pOut3, String random1, String random2, String pOut4, String pOut5, String signTime
            , String signNo1, final Dialog dialog,
                                final ResultCallback callback) {
        // Second round: the parameter signNo is the server's value from round one, and signNo1 is
        // the caller's original one. The server's reply gives s1 and s2. These feed native B2
        // together with the round-one values, and the 64-byte result goes to uploadSignature.
        try {
            SignFileApi.caSdkSm2CalculateA2(context, random1, signNo, pOut4, pOut5, new RequestCallBack() {
                @Override
                public void onTimeout(boolean isReconnectSuccess, String message) {
                    super.onTimeout(isReconnectSuccess, message);
                    callback.onResult(10004, ErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(),
                            ErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onError(int errType, Call typeResult, Exception e) {
                    callback.onResult(10004, errType, e.getMessage());
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onFail(int code, String message) {
                    callback.onResult(10004, code, message);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onSuccess(ResponseContent responseContent) throws JSONException {
                    if (responseContent.isSuccess()) {
                        // 解析返回的数据
                        String responseJson = responseContent.getContent();
                        // The reply content is parsed into Sm2B2Data, whose s1 and s2 are Base64
                        // text and are decoded below.
                        Sm2B2Data sm2B2Data = new Gson().fromJson(responseJson, Sm2B2Data.class);
                        String deviceId = DeviceInfo.getDeviceId(context);
                        // The single output buffer holds the 64-byte value that is uploaded.
                        byte[] pOut = new byte[64];
                        long[] pOutLen = new long[64];
                        // Reuses the random2, password, label and device id given to B1, together
                        // with B1's own pOut1 and pOut3, so both native steps work on matching
                        // inputs. Each buffer is followed by its length, as in round one.
                        int result1 = GDCA_CM_Native.GDCA_CM_SM2Sign_B2(
                            random2.getBytes(),
                            random2.getBytes().length,
                            passWord.getBytes(),
                            passWord.getBytes().length,
                            "GDCA_Could_Sign".getBytes(),
                            "GDCA_Could_Sign".getBytes().length,
                            deviceId.getBytes(),
                            deviceId.getBytes().length,
                            pOut1, pOut1.length,
                            Base64.decode(sm2B2Data.getS1(), Base64.NO_WRAP),
                            Base64.decode(sm2B2Data.getS1(), Base64.NO_WRAP).length,
                            Base64.decode(sm2B2Data.getS2(), Base64.NO_WRAP),
                            Base64.decode(sm2B2Data.getS2(), Base64.NO_WRAP).length,
                            pOut3, pOut3.length,
                            pOut, pOutLen);
                        // A nonzero status stops the flow with OTHER_ERROR, and nothing is
                        // uploaded.
                        if (result1 != 0) {
                            callback.onResult(10004, ErrorCode.OTHER_ERROR.getErrorCode(),
                                    ErrorCode.OTHER_ERROR.getMsg());
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            return;
                        } else {
                            // The whole 64-byte buffer is encoded without line breaks and becomes
                            // the signature argument of uploadSignature.
                            String pOutResult = Base64.encodeToString(pOut,Base64.NO_WRAP);
                            // 上传签名结果
                            uploadSignature(context, pOutResult, signNo1, signNo, dialog, callback);
                        }
                    } else {
                        callback.onResult(10004, responseContent.getCode(),
                                          responseContent.getMessage());
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传签名
     */
    private void uploadSignature(final Context context, String pOutResult, String signNo1, String signNo2,
                                 final Dialog dialog,
                                 final ResultCallback callback) {
        // Sends the signature, the caller's signNo (signNo1) and the server's signNo (signNo2) to
        // caSdkSignCheck. Success reports state 1 with the response content, and every response
        // outcome dismisses the dialog when one is given.
        try {
            SignFileApi.caSdkSignCheck(context, pOutResult, signNo1, signNo2, new RequestCallBack() {
                @Override
                public void onTimeout(boolean isReconnectSuccess, String message) {
                    callback.onResult(10004, ErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(),
                            ErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onError(int errType, Call typeResult, Exception e) {
                    callback.onResult(10004, errType, e.getMessage());
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onFail(int code, String message) {
                    callback.onResult(10004, code, message);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onSuccess(ResponseContent responseContent) {
                    // A response whose isSuccess() is false is reported as 10004 with the server's
                    // code and message, even though the request itself completed.
                    if (responseContent.isSuccess()) {
                        callback.onResult(1, responseContent.getCode(), responseContent.getContent());
                    } else {
                        callback.onResult(10004, responseContent.getCode(),
                                          responseContent.getMessage());
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(10004, ErrorCode.OTHER_ERROR.getErrorCode(),
                              e.getMessage());
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Sends signNo to SignFileApi.cancelTask, mapping outcomes as fetchCertificate does, except
     * that success is always state 1 whatever the mode.
     */
    private void querySignResult(final Context context, String signNo, final Dialog dialog, final ResultCallback callback) {
        try {
            SignFileApi.cancelTask(context, signNo, new RequestCallBack() {
                @Override
                public void onTimeout(boolean isReconnectSuccess, String message) {
                    callback.onResult(10004, ErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(),
                            ErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onError(int errType, Call typeResult, Exception e) {
                    callback.onResult(10004, errType, e.getMessage());
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onFail(int code, String message) {
                    callback.onResult(10004, code, message);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onSuccess(ResponseContent responseContent) {
                    // The response content is passed as the message on success, and the server's
                    // message on failure.
                    if (responseContent.isSuccess()) {
                        callback.onResult(1, responseContent.getCode(), responseContent.getContent());
                    } else {
                        callback.onResult(10004, responseContent.getCode(),
                                          responseContent.getMessage());
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(10004, ErrorCode.OTHER_ERROR.getErrorCode(),
                              e.getMessage());
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Called once for each finished step that reports. On success, message holds the response
     * content; on failure it holds an error text, which may be null when it comes from an
     * exception.
     */
    public interface ResultCallback {
        // state: 1 成功；10003 签名类型为 2 时的成功；10004 出错，code 是错误码，message 是错误信息
        void onResult(int state, int code, String message);
    }

}
