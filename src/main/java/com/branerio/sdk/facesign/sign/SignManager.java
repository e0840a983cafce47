/*
 * Drives PIN-gated signing and decryption: it shows a PIN dialog, checks the PIN through a
 * PinVerifier or the native SM2 calls, asks SignFileApi for PKCS#7 data, and reports back through
 * one of three callback interfaces. Control runs from a public entry method (dialog plus PIN
 * cache) through a start method (choice by protocolStatus) and one or two server round trips to a
 * request method that delivers the result. The singleton shares a PinVerifier field and the
 * SdkManager PIN cache map with the rest of the SDK, keyed by SdkManager.voucherId and a protocol
 * number. Callbacks use status 1 for success, 10003 for a cancel and 10004 for every failure, with
 * the error code and message beside it.
 */
package com.branerio.sdk.facesign.sign;

import android.app.Dialog;
import android.content.Context;
import android.util.Base64;

import com.branerio.sdk.facesign.ErrorCode;
import com.branerio.sdk.facesign.ModuleType;
import com.branerio.sdk.facesign.R;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.api.ErrorLogApi;
import com.branerio.sdk.facesign.api.SignFileApi;
import com.branerio.sdk.facesign.model.CachePinInfo;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.model.SavePinTimeInfo;
import com.branerio.sdk.facesign.model.SignHashData;
import com.branerio.sdk.facesign.model.SignP7;
import com.branerio.sdk.facesign.model.Sm2B2Data;
import com.branerio.sdk.facesign.model.Sm2CalculateData;
import com.branerio.sdk.facesign.pin.PinInputDialog;
import com.branerio.sdk.facesign.pin.PinContract;
import com.branerio.sdk.facesign.pin.PinMode;
import com.branerio.sdk.facesign.utils.DeviceInfo;
import com.branerio.sdk.facesign.utils.JsonParser;
import com.branerio.sdk.facesign.utils.LoadingManager;
import com.branerio.sdk.facesign.utils.PinVerifier;
import com.gdcalib.GDCA_CM_Native;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SignManager {

    /**
     * Declared volatile so that a thread reading it outside the lock in getInstance sees a fully
     * built object, which double-checked locking needs.
     */
    private volatile static SignManager instance;

    /**
     * Lazily creates the single shared manager; the first null check avoids taking the lock on
     * every call once the instance exists.
     */
    public static SignManager getInstance() {
        if (instance == null) {
            synchronized (SignManager.class) {
                // Checked again inside the lock because another thread may have created the
                // instance between the first check and entering the synchronized block.
                if (instance == null) {
                    instance = new SignManager();
                }
            }
        }
        return instance;
    }

    /**
     * Receives the result of hash signing: on success status is 1 and certDetails holds the PKCS#7
     * entries; on cancel (10003) or failure (10004) certDetails is null.
     */
    public interface SignP7Callback {

        void onP7Result(int status, int errCode, String result, List<SignP7> certDetails);
    }

    /**
     * Receives the result of startSingleSign; on success SignData holds the bytes of the string
     * the PinVerifier returned, otherwise null.
     */
    public interface SignBytesCallback {

        void onBytesResult(int status, int errCode, String result, byte[] SignData);
    }

    /**
     * Shared by decryptWithPin and verifyPinOnly; SignData is the decrypted text or the typed PIN
     * on status 1 and null otherwise.
     */
    public interface SignStringCallback {

        void onStringResult(int status, int errCode, String result, String SignData);
    }

    /**
     * Replaced by each call to startSigning or startSingleSign; the multi-hash loop in
     * startSigning reads this field for each further verifyPin, so it relies on the field still
     * holding the requester made for that call.
     */
    private PinVerifier signRequester;

    /**
     * Shows the PIN dialog, prefilled from the cache when a live entry exists, then on confirm
     * runs startSigning and keeps the PIN cache in step with the outcome before passing the result
     * on.
     */
    public void signHashesWithPin(final Context context, final String userId,
                                  final String sealId, final boolean isBatchSign,
                                  final String certId, final List<String> hashes, final boolean enableBlurView,
                                  final int protocolStatus,
                                  final boolean isOpenCacheTime, final SignP7Callback callback) {
        final PinInputDialog inputDialog = new PinInputDialog(context, enableBlurView, isOpenCacheTime);
        // The cache key joins the voucher id and protocol, so voucherId "v1" with protocolStatus 2
        // reads entry "v1_2"; each protocol keeps its own cached PIN.
        if (isOpenCacheTime) {
            CachePinInfo info = SdkManager.getInstance()
                    .getCachePinInfoMap().get(SdkManager.voucherId + "_" + protocolStatus);
            // getInfoWithIfWork yields null when there is no usable entry, in which case the
            // dialog starts empty.
            CachePinInfo newInfo = CachePinInfo.getInfoWithIfWork(info);
            if (newInfo != null) inputDialog.setMessageText(newInfo.getPinCode());
        }
        inputDialog.setConfirmListener(new PinContract.PinPresenterView.PinDialogCallback() {
            @Override
            public void onDialogConfirm(Dialog dialog, final String pin, final SavePinTimeInfo savePinInfo) {
                LoadingManager.getInstance().show(context);
                // The dialog itself goes down the chain so later steps can show a wrong-PIN
                // message on it or dismiss it once the request ends.
                startSigning(context, userId, sealId, isBatchSign, certId, hashes, pin, protocolStatus, dialog, new SignP7Callback() {
                    @Override
                    public void onP7Result(int status, int errCode, String result, List<SignP7> certDetails) {
                        // The cache changes only after a successful sign: a save choice from the
                        // dialog stores the PIN under the same key, and no save choice removes any
                        // earlier entry; failures leave the cache untouched.
                        if (status == 1) {
                            if (savePinInfo != null) {
                                SdkManager.getInstance().getCachePinInfoMap()
                                        .put(SdkManager.voucherId + "_" + protocolStatus,
                                                CachePinInfo.newInstance(SdkManager.voucherId, pin,
                                                        savePinInfo));
                            } else {
                                SdkManager.getInstance().getCachePinInfoMap()
                                        .remove(SdkManager.voucherId + "_" + protocolStatus);
                            }
                        }
                        // Forwarded for every outcome, so the caller sees failures as well as the
                        // success that updated the cache.
                        callback.onP7Result(status, errCode, result, certDetails);
                    }
                });
            }

            @Override
            public void onDialogShown(Dialog dialog) {
                // The dialog's onDialogShown hook is handled as a cancel: it reports status 10003
                // with USER_CANCEL_CODE and closes the dialog without starting any signing.
                callback.onP7Result(10003,
                        ErrorCode.USER_CANCEL_CODE.getErrorCode(),
                        ErrorCode.USER_CANCEL_CODE.getMsg(), null);
                dialog.dismiss();
            }
        });
        inputDialog.show();
    }

    /**
     * Same dialog and cache flow as signHashesWithPin, but runs startSingleSign and always uses
     * protocol 0 in the cache key, so "v1" maps to "v1_0"; the cache prefill here depends on
     * enableBlurView.
     */
    public void signBytesWithPin(final Context context, final String userId, final String certId,
                                 final String signData, final boolean isOpenCacheTime, final boolean enableBlurView, final SignBytesCallback callback) {
        final PinInputDialog inputDialog = new PinInputDialog(context, isOpenCacheTime, enableBlurView);
        if (enableBlurView) {
            CachePinInfo info = SdkManager.getInstance()
                    .getCachePinInfoMap().get(SdkManager.voucherId + "_" + 0);
            CachePinInfo newInfo = CachePinInfo.getInfoWithIfWork(info);
            if (newInfo != null) inputDialog.setMessageText(newInfo.getPinCode());
        }
        inputDialog.setConfirmListener(new PinContract.PinPresenterView.PinDialogCallback() {
            @Override
            public void onDialogConfirm(Dialog dialog, final String pin, final SavePinTimeInfo savePinInfo) {
                LoadingManager.getInstance().show(context);
                startSingleSign(context, userId, certId, signData, pin, dialog, new SignBytesCallback() {
                    @Override
                    public void onBytesResult(int status, int errCode, String result, byte[] SignData) {
                        // As in signHashesWithPin, success with save info stores the PIN and
                        // success without it drops the stored one.
                        if (status == 1) {
                            if (savePinInfo != null) {
                                SdkManager.getInstance().getCachePinInfoMap()
                                        .put(SdkManager.voucherId + "_" + 0,
                                                CachePinInfo.newInstance(SdkManager.voucherId, pin,
                                                        savePinInfo));
                            } else {
                                SdkManager.getInstance().getCachePinInfoMap()
                                        .remove(SdkManager.voucherId + "_" + 0);
                            }
                        }
                        callback.onBytesResult(status, errCode, result, SignData);
                    }
                });
            }

            @Override
            public void onDialogShown(Dialog dialog) {
                callback.onBytesResult(10003,
                        ErrorCode.USER_CANCEL_CODE.getErrorCode(),
                        ErrorCode.USER_CANCEL_CODE.getMsg(), null);
                dialog.dismiss();
            }
        });
        inputDialog.show();
    }

    /**
     * Chooses the flow by protocolStatus: 0 checks each entry of certList with the PinVerifier and
     * then requests PKCS#7 data from the server, while 1 and 2 run the two-round native SM2
     * exchange, which handles one entry only.
     */
    public void startSigning(final Context context, final String userId, final String sealId,
                             final boolean isBatchSign, final String certSN,
                             final List<String> certList, final String enCodePin, final int protocolStatus, final Dialog pinDialog,
                             final SignP7Callback callback) {
        // Collects one SignHashData per verified entry of certList; its size is also the index of
        // the next entry to verify, so the loop needs no other counter.
        final ArrayList<SignHashData> hashDatas = new ArrayList<>();
        if (protocolStatus == 0) {
            // The verifier answers asynchronously, and each answer either ends the flow or starts
            // the next verifyPin, which makes this callback the body of the loop.
            signRequester = new PinVerifier(new PinVerifier.PinCallback() {
                @Override
                public void onPinCreated(String amount, String pinId) {

                }

                @Override
                public void onPinVerified(String pin) {
                    // A null answer means verification failed: loading stops and, with a dialog,
                    // the user may retry until attempts run out.
                    if (pin == null) {
                        LoadingManager.getInstance().dismiss();
                        if (pinDialog != null) {
                            // When attempts are exhausted the caller gets PIN_MATCH_ERROR;
                            // otherwise the dialog stays open and shows the attempts left,
                            // computed as MAX_PIN_ATTEMPTS minus the earlier wrong count minus
                            // this one.
                            if (((PinInputDialog) pinDialog).isAttemptsExhausted()) {
                                callback.onP7Result(10004,
                                        ErrorCode.PIN_MATCH_ERROR.getErrorCode(),
                                        ErrorCode.PIN_MATCH_ERROR.getMsg(), null);
                            } else {
                                ((PinInputDialog) pinDialog).onWrongPin(String.format(context.getString(R.string.gdca__input_ouver_count),
                                        PinInputDialog.MAX_PIN_ATTEMPTS - ((PinInputDialog) pinDialog).getWrongPinCount() - 1));
                            }
                        } else {
                            // Without a dialog there is no retry; under AUTO_PIN mode the failure
                            // is reported as CERT_NOT_EXIST, otherwise as OTHER_ERROR.
                            if (SdkManager.getInstance().getmProtocolStatus() == PinMode.AUTO_PIN.getType()) {
                                callback.onP7Result(10004,
                                        ErrorCode.CERT_NOT_EXIST.getErrorCode(),
                                        ErrorCode.CERT_NOT_EXIST.getMsg(), null);
                            } else {
                                callback.onP7Result(10004,
                                        ErrorCode.OTHER_ERROR.getErrorCode(),
                                        ErrorCode.OTHER_ERROR.getMsg(), null);
                            }

                            // In the no-dialog case the failure is also sent to the error log
                            // under the PIN module.
                            ErrorLogApi.pushErrorLog(context, ModuleType.PIN.toString(),
                                    ErrorCode.PIN_MATCH_ERROR.getMsg());
                        }
                    } else {
                        // The index string is the entry's position; for three entries the loop
                        // adds "0", "1" and "2", each paired with the verifier's returned string
                        // and that entry of certList.
                        hashDatas.add(new SignHashData(hashDatas.size() + "", pin, certList.get(hashDatas.size())));
                        // Once every entry has been verified the request goes out; for a list of
                        // 3, this happens on the third answer.
                        if (certList.size() == hashDatas.size()) {
                            if (!isBatchSign) {
                                // Non-batch mode sends only the first collected entry, even though
                                // every entry in certList was verified first.
                                requestSignSingle(context, userId, hashDatas.get(0), pinDialog, callback);
                            } else {
                                requestSignBatch(context, userId, hashDatas, pinDialog, callback);
                            }
                        } else {
                            // Verifies the next entry; the size just grew, so certList.get(size)
                            // picks the entry after the one just added.
                            signRequester.verifyPin(context, userId, enCodePin, certSN, certList.get(hashDatas.size()), null);
                        }
                    }
                }
            });

            // Verification needs a locally stored PIN for this user; without one, the caller gets
            // PIN_LOST_ERROR at once and no dialog is dismissed here.
            if (PinVerifier.hasPin(context, userId)) {
                // Emptied before the first verifyPin so the size-based index starts at 0.
                hashDatas.clear();
                signRequester.verifyPin(context, userId, enCodePin, certSN, certList.get(hashDatas.size()), null);
            } else {
                callback.onP7Result(10004,
                        ErrorCode.PIN_LOST_ERROR.getErrorCode(),
                        ErrorCode.PIN_LOST_ERROR.getMsg(), null);
            }
        } else if (protocolStatus == 1 || protocolStatus == 2) {
            // Protocols 1 and 2 sign a single entry; batch mode is refused with OTHER_ERROR and
            // the dialog is closed.
            if (!isBatchSign) {
                // By position, sealId arrives in processSignB1 as signData, the first certList
                // entry as signNo and enCodePin as signTitle.
                processSignB1(context, userId, sealId, certList.get(0), enCodePin, pinDialog, callback);
            } else {
                LoadingManager.getInstance().dismiss();
                callback.onP7Result(10004,
                        ErrorCode.OTHER_ERROR.getErrorCode(),
                        ErrorCode.OTHER_ERROR.getMsg(), null);
                if (pinDialog != null)
                    pinDialog.dismiss();
            }
        }
    }

    /**
     * Checks the PIN once against signData through a fresh PinVerifier; the failure handling
     * matches startSigning, and success returns the verifier's string as bytes without any server
     * request.
     */
    public void startSingleSign(final Context context, final String userId, final String certSN,
                                final String signData,
                                final String enCodePin, final Dialog pinDialog, final SignBytesCallback callback) {
        signRequester = new PinVerifier(new PinVerifier.PinCallback() {
            @Override
            public void onPinCreated(String amount, String pinId) {

            }

            @Override
            public void onPinVerified(String pin) {
                if (pin == null) {
                    LoadingManager.getInstance().dismiss();
                    if (pinDialog != null) {
                        if (((PinInputDialog) pinDialog).isAttemptsExhausted()) {
                            callback.onBytesResult(10004,
                                    ErrorCode.PIN_MATCH_ERROR.getErrorCode(),
                                    ErrorCode.PIN_MATCH_ERROR.getMsg(), null);
                        } else {
                            ((PinInputDialog) pinDialog).onWrongPin(String.format(context.getString(R.string.gdca__input_ouver_count),
                                    PinInputDialog.MAX_PIN_ATTEMPTS - ((PinInputDialog) pinDialog).getWrongPinCount() - 1));
                        }
                    } else {
                        if (SdkManager.getInstance().getmProtocolStatus() == PinMode.AUTO_PIN.getType()) {
                            callback.onBytesResult(10004,
                                    ErrorCode.CERT_NOT_EXIST.getErrorCode(),
                                    ErrorCode.CERT_NOT_EXIST.getMsg(), null);
                        } else {
                            callback.onBytesResult(10004,
                                    ErrorCode.OTHER_ERROR.getErrorCode(),
                                    ErrorCode.OTHER_ERROR.getMsg(), null);
                        }

                        ErrorLogApi.pushErrorLog(context, ModuleType.PIN.toString(),
                                ErrorCode.PIN_MATCH_ERROR.getMsg());
                    }
                } else {
                    // Success hands back pin.getBytes(), using the platform default charset, with
                    // PIN_INPUT_SUCCEED, then closes the dialog.
                    callback.onBytesResult(1,
                            ErrorCode.PIN_INPUT_SUCCEED.getErrorCode(),
                            ErrorCode.PIN_INPUT_SUCCEED.getMsg(), pin.getBytes());
                    if (pinDialog != null)
                        pinDialog.dismiss();
                }
            }
        });
        // As in startSigning, a user with no stored PIN gets PIN_LOST_ERROR without a verify call.
        if (PinVerifier.hasPin(context, userId)) {
            signRequester.verifyPin(context, userId, enCodePin, certSN, signData, null);
        } else {
            callback.onBytesResult(10004,
                    ErrorCode.PIN_LOST_ERROR.getErrorCode(),
                    ErrorCode.PIN_LOST_ERROR.getMsg(), null);
        }
    }

    /**
     * First round of the two-party SM2 signature: fetches the server's share with sm2CalculateA1,
     * runs GDCA_CM_SM2Sign_B1 locally, and on success moves to processSignB2 with the native
     * outputs.
     */
    private void processSignB1(final Context context, final String userId, final String signData, final String signNo, final String signTitle,
                               final Dialog pinDialog, final SignP7Callback callback) {
        try {
            SignFileApi.sm2CalculateA1(context, userId, signNo, new RequestCallBack() {
                @Override
                public void onSuccess(ResponseContent response) throws JSONException {
                    if (response.isSuccess()) {
                        // Only the first entry of getSignFileHashes is read below; the response's
                        // signNo is passed on to the second round.
                        Sm2CalculateData util = new Gson().fromJson(response.getContent(), Sm2CalculateData.class);
                        final String deviceId = DeviceInfo.getDeviceId(context);
                        String signHashText = signData;
                        // The title fed to the native call is signTitle with "00" in front; the
                        // same prefixed string goes to processSignB2, which uses it as it is.
                        String tbsTitle = "00" + signTitle;

                        // Output buffers the native call fills: A, B, T and OBU2 hold 32 bytes and
                        // w holds 64; each long array beside them has the matching length.
                        byte[] A = new byte[32];
                        long[] lA = new long[32];
                        byte[] B = new byte[32];
                        long[] lB = new long[32];
                        byte[] T = new byte[32];
                        long[] lT = new long[32];
                        byte[] OBU2 = new byte[32];
                        long[] lOBU2 = new long[32];
                        byte[] w = new byte[64];
                        long[] lW = new long[64];

                        // The server's hash and its R1 and R2 values arrive as Base64 without line
                        // wraps and are decoded to raw bytes before the native call.
                        byte[] P1 = Base64.decode(util.getSignFileHashes().get(0).getSignHash(), Base64.NO_WRAP);
                        // Each byte input goes in with its length; R1 and R2 are decoded twice,
                        // once for the data and once for the length, which gives equal values.
                        int result = GDCA_CM_Native.GDCA_CM_SM2Sign_B1(signHashText.getBytes(), signHashText.getBytes().length,
                                tbsTitle.getBytes(), tbsTitle.getBytes().length,
                                "EXAMPLE_SIGNER_ID".getBytes(), "EXAMPLE_SIGNER_ID".getBytes().length,
                                deviceId.getBytes(), deviceId.getBytes().length, P1, P1.length,
                                Base64.decode(util.getSignFileHashes().get(0).getR1(),Base64.NO_WRAP),
                                Base64.decode(util.getSignFileHashes().get(0).getR1(),Base64.NO_WRAP).length,
                                Base64.decode(util.getSignFileHashes().get(0).getR2(),Base64.NO_WRAP),
                                Base64.decode(util.getSignFileHashes().get(0).getR2(),Base64.NO_WRAP).length,
                                A, lA, B, lB, T, lT, OBU2, lOBU2, w, lW);
                        // A native result of 0 is success; any other value ends the flow with
                        // OTHER_ERROR and closes the dialog.
                        if (result == 0) {
                            // A and T stay local and feed the second native step, while OBU2 and w
                            // go to the server as Base64 values for its second round.
                            processSignB2(context, util.getSignNo(), tbsTitle, A, T, userId, signData, Base64.encodeToString(OBU2, Base64.NO_WRAP), Base64.encodeToString(w, Base64.NO_WRAP),
                                    pinDialog, callback);
                        } else {
                            callback.onP7Result(10004,
                                    ErrorCode.OTHER_ERROR.getErrorCode(),
                                    ErrorCode.OTHER_ERROR.getMsg(), null);
                            if (pinDialog != null)
                                pinDialog.dismiss();
                        }
                    } else {
                        // A response the server marks as unsuccessful passes its own code and
                        // message to the caller.
                        callback.onP7Result(10004,
                                response.getCode(),
                                response.getMessage(), null);
                        if (pinDialog != null)
                            pinDialog.dismiss();
                    }
                }

                @Override
                public void onError(int code, Call call, Exception e) {
                    // Transport errors report the exception's message with the given code; every
                    // failure path here closes the dialog after the callback.
                    callback.onP7Result(10004,
                            code,
                            e.getMessage(), null);
                    if (pinDialog != null)
                        pinDialog.dismiss();
                }

                @Override
                public void onFail(int code, String errorMsg) {
                    callback.onP7Result(10004,
                            code,
                            errorMsg, null);
                    if (pinDialog != null)
                        pinDialog.dismiss();
                }

                @Override
                public void onTimeout(boolean retry, String message) {
                    // The base timeout handling runs first, then the caller gets
                    // NETWORK_TIMEOUT_ERROR.
                    super.onTimeout(retry, message);
                    callback.onP7Result(10004,
                            ErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(),
                            ErrorCode.NETWORK_TIMEOUT_ERROR.getMsg(), null);
                    if (pinDialog != null)
                        pinDialog.dismiss();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Second round: sends T1 and W to the server with sm2CalculateA2, combines the returned S1 and
     * S2 with OBU1 and T in GDCA_CM_SM2Sign_B2, and passes the 64-byte result on for PKCS#7
     * packaging.
     */
    private void processSignB2(final Context context, final String ersealId, final String signTitle, final byte[] OBU1, final byte[] T,
                               final String userId, final String signData, final String T1, final String W, final Dialog pinDialog, final SignP7Callback callback) {
        try {
            SignFileApi.sm2CalculateA2(context, userId, ersealId, T1, W, new RequestCallBack() {
                @Override
                public void onSuccess(ResponseContent response) throws JSONException {
                    if (response.isSuccess()) {
                        Sm2B2Data util = new Gson().fromJson(response.getContent(), Sm2B2Data.class);
                        final String deviceId = DeviceInfo.getDeviceId(context);
                        String signHashText = signData;
                        byte[] OBU3 = new byte[64];
                        long[] lOBU3 = new long[64];
                        // The text, title and signer id must match the first round's inputs, since
                        // the same values were used in GDCA_CM_SM2Sign_B1.
                        int result = GDCA_CM_Native.GDCA_CM_SM2Sign_B2(signHashText.getBytes(), signHashText.getBytes().length,
                                signTitle.getBytes(), signTitle.getBytes().length,
                                "EXAMPLE_SIGNER_ID".getBytes(), "EXAMPLE_SIGNER_ID".getBytes().length,
                                deviceId.getBytes(), deviceId.getBytes().length, OBU1, OBU1.length,
                                Base64.decode(util.getS1(), Base64.NO_WRAP), Base64.decode(util.getS1(), Base64.NO_WRAP).length,
                                Base64.decode(util.getS2(), Base64.NO_WRAP), Base64.decode(util.getS2(), Base64.NO_WRAP).length,
                                T, T.length, OBU3, lOBU3);
                        if (result == 0) {
                            // The native signature goes to requestSignP7 as Base64, together with
                            // the signNo from the first round's response.
                            requestSignP7(context, userId, Base64.encodeToString(OBU3, Base64.NO_WRAP), ersealId,
                                    pinDialog, callback);
                        } else {
                            callback.onP7Result(10004,
                                    ErrorCode.OTHER_ERROR.getErrorCode(),
                                    ErrorCode.OTHER_ERROR.getMsg(), null);
                            if (pinDialog != null)
                                pinDialog.dismiss();
                        }
                    } else {
                        callback.onP7Result(10004,
                                response.getCode(),
                                response.getMessage(), null);
                        if (pinDialog != null)
                            pinDialog.dismiss();
                    }
                }

                @Override
                public void onError(int code, Call call, Exception e) {
                    callback.onP7Result(10004,
                            code,
                            e.getMessage(), null);
                    if (pinDialog != null)
                        pinDialog.dismiss();
                }

                @Override
                public void onFail(int code, String errorMsg) {
                    callback.onP7Result(10004,
                            code,
                            errorMsg, null);
                    if (pinDialog != null)
                        pinDialog.dismiss();
                }

                @Override
                public void onTimeout(boolean retry, String message) {
                    super.onTimeout(retry, message);
                    callback.onP7Result(10004,
                            ErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(),
                            ErrorCode.NETWORK_TIMEOUT_ERROR.getMsg(), null);
                    if (pinDialog != null)
                        pinDialog.dismiss();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the finished SM2 signature to getPkcs7Sm2Data and returns the packaged PKCS#7 as a
     * single-entry list.
     */
    private void requestSignP7(final Context context, final String userId, final String signature, final String ersealId, final Dialog pinDialog, final SignP7Callback callback) {
        try {
            SignFileApi.getPkcs7Sm2Data(context, userId, signature, ersealId, new RequestCallBack() {
                @Override
                public void onTimeout(boolean retry, String message) {
                    super.onTimeout(retry, message);
                    callback.onP7Result(10004,
                            ErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(),
                            ErrorCode.NETWORK_TIMEOUT_ERROR.getMsg(), null);
                    if (pinDialog != null)
                        pinDialog.dismiss();
                }

                @Override
                public void onError(int code, Call call, Exception e) {
                    callback.onP7Result(10004,
                            code, e.getMessage(), null);
                    if (pinDialog != null)
                        pinDialog.dismiss();
                }

                @Override
                public void onFail(int code, String errorMsg) {
                    callback.onP7Result(10004,
                            code,
                            errorMsg, null);
                    if (pinDialog != null)
                        pinDialog.dismiss();
                }

                @Override
                public void onSuccess(ResponseContent response) {
                    if (response.isSuccess()) {
                        try {
                            JSONObject json = new JSONObject(response.getContent());
                            List<SignP7> signList = new ArrayList<>();
                            SignP7 signP7 = new SignP7();
                            // The PKCS#7 is read from the "pkcs7data" field of the response JSON
                            // and tagged with signNo "0", since only one entry is signed.
                            signP7.setP7(json.optString("pkcs7data"));
                            signP7.setSignNo("0");
                            signList.add(signP7);
                            callback.onP7Result(1,
                                    response.getCode(), response.getMessage(), signList);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onP7Result(10004,
                                    ErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage(), null);
                        }
                    } else {
                        callback.onP7Result(10004,
                                response.getCode(),
                                response.getMessage(), null);
                    }
                    // Runs after both the success and the failure branch, so the dialog closes
                    // once the server has answered either way.
                    if (pinDialog != null)
                        pinDialog.dismiss();
                }
            });
        } catch (Exception e) {
            // Covers failures while issuing the request, reported as OTHER_ERROR with the dialog
            // closed.
            e.printStackTrace();
            callback.onP7Result(10004,
                    ErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage(), null);
            if (pinDialog != null)
                pinDialog.dismiss();
        }
    }

    /**
     * Protocol-0 single request: sends one collected SignHashData to getPkcs7Data and shapes the
     * reply like requestSignP7, one entry tagged "0".
     */
    private void requestSignSingle(final Context context, final String userId, final SignHashData hashData, final Dialog pinDialog, final SignP7Callback callback) {
        try {
            SignFileApi.getPkcs7Data(context, userId, hashData, new RequestCallBack() {
                @Override
                public void onTimeout(boolean retry, String message) {
                    super.onTimeout(retry, message);
                    callback.onP7Result(10004,
                            ErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(),
                            ErrorCode.NETWORK_TIMEOUT_ERROR.getMsg(), null);
                    if (pinDialog != null)
                        pinDialog.dismiss();
                }

                @Override
                public void onError(int code, Call call, Exception e) {
                    callback.onP7Result(10004,
                            code, e.getMessage(), null);
                    if (pinDialog != null)
                        pinDialog.dismiss();
                }

                @Override
                public void onFail(int code, String errorMsg) {
                    callback.onP7Result(10004,
                            code,
                            errorMsg, null);
                    if (pinDialog != null)
                        pinDialog.dismiss();
                }

                @Override
                public void onSuccess(ResponseContent response) {
                    if (response.isSuccess()) {
                        try {
                            JSONObject json = new JSONObject(response.getContent());
                            List<SignP7> signList = new ArrayList<>();
                            SignP7 signP7 = new SignP7();
                            signP7.setP7(json.optString("pkcs7data"));
                            signP7.setSignNo("0");
                            signList.add(signP7);
                            callback.onP7Result(1,
                                    response.getCode(), response.getMessage(), signList);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onP7Result(10004,
                                    ErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage(), null);
                        }
                    } else {
                        callback.onP7Result(10004,
                                response.getCode(),
                                response.getMessage(), null);
                    }
                    if (pinDialog != null)
                        pinDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onP7Result(10004,
                    ErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage(), null);
            if (pinDialog != null)
                pinDialog.dismiss();
        }
    }

    /**
     * Protocol-0 batch request: sends every collected SignHashData in one call to
     * packagePkcs7Datas, and the server returns one result per entry.
     */
    private void requestSignBatch(final Context context, final String userId, final ArrayList<SignHashData> hashData2,
                                  final Dialog pinDialog, final SignP7Callback callback) {
        try {
            SignFileApi.packagePkcs7Datas(context, userId, hashData2, new RequestCallBack() {
                @Override
                public void onTimeout(boolean retry, String message) {
                    super.onTimeout(retry, message);
                    callback.onP7Result(10004,
                            ErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(),
                            ErrorCode.NETWORK_TIMEOUT_ERROR.getMsg(), null);
                    if (pinDialog != null)
                        pinDialog.dismiss();
                }

                @Override
                public void onError(int code, Call call, Exception e) {
                    callback.onP7Result(10004,
                            code, e.getMessage(), null);
                    if (pinDialog != null)
                        pinDialog.dismiss();
                }

                @Override
                public void onFail(int code, String errorMsg) {
                    callback.onP7Result(10004,
                            code,
                            errorMsg, null);
                    if (pinDialog != null)
                        pinDialog.dismiss();
                }

                @Override
                public void onSuccess(ResponseContent response) {
                    if (response.isSuccess()) {
                        try {
                            // The response content is parsed as a JSON list of SignP7, so the
                            // entries and their signNo values come from the server rather than
                            // being set here.
                            List<SignP7> signList = JsonParser.getInstance()
                                    .parseList(response.getContent(), SignP7.class);
                            callback.onP7Result(1,
                                    response.getCode(), response.getMessage(), signList);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onP7Result(10004,
                                    ErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage(), null);
                        }
                    } else {
                        callback.onP7Result(10004,
                                response.getCode(),
                                response.getMessage(), null);
                    }
                    if (pinDialog != null)
                        pinDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onP7Result(10004,
                    ErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage(), null);
            if (pinDialog != null)
                pinDialog.dismiss();
        }
    }

    /**
     * Dialog and cache flow for decryption: prefills from the cache keyed by protocolStatus when
     * enableBlurView is set, runs decryptB1 on confirm, and updates the cache only on success.
     */
    public void decryptWithPin(final Context context, final String userId, final String certId,
                               final String enCodePin, final boolean isOpenCacheTime, final int protocolStatus,
                               final boolean enableBlurView, final SignStringCallback callback) {
        final PinInputDialog inputDialog = new PinInputDialog(context, isOpenCacheTime, enableBlurView);
        if (enableBlurView) {
            CachePinInfo info = SdkManager.getInstance()
                    .getCachePinInfoMap().get(SdkManager.voucherId + "_" + protocolStatus);
            CachePinInfo newInfo = CachePinInfo.getInfoWithIfWork(info);
            if (newInfo != null) inputDialog.setMessageText(newInfo.getPinCode());
        }
        inputDialog.setConfirmListener(new PinContract.PinPresenterView.PinDialogCallback() {
            @Override
            public void onDialogConfirm(Dialog dialog, final String pin, final SavePinTimeInfo savePinInfo) {
                LoadingManager.getInstance().show(context);
                // By position, certId arrives in decryptB1 as signNo, enCodePin as encCert and the
                // typed PIN as signTitle.
                decryptB1(context, userId, certId, enCodePin, pin, dialog, new SignStringCallback() {
                    @Override
                    public void onStringResult(int status, int errCode, String result, String SignData) {
                        if (status == 1) {
                            if (savePinInfo != null) {
                                SdkManager.getInstance().getCachePinInfoMap()
                                        .put(SdkManager.voucherId + "_" + protocolStatus,
                                                CachePinInfo.newInstance(SdkManager.voucherId, pin,
                                                        savePinInfo));
                            } else {
                                SdkManager.getInstance().getCachePinInfoMap()
                                        .remove(SdkManager.voucherId + "_" + protocolStatus);
                            }
                        }
                        callback.onStringResult(status, errCode, result, SignData);
                    }
                });
            }

            @Override
            public void onDialogShown(Dialog dialog) {
                callback.onStringResult(10003,
                        ErrorCode.USER_CANCEL_CODE.getErrorCode(),
                        ErrorCode.USER_CANCEL_CODE.getMsg(), null);
                dialog.dismiss();
            }
        });
        inputDialog.show();
    }

    /**
     * Asks the server with decryptSm2CertData for its key share, then runs GDCA_CM_SM2Decrypt_B1
     * locally and returns the output as a string.
     */
    private void decryptB1(final Context context, final String userId, final String signNo, final String encCert, final String signTitle,
                           final Dialog pinDialog, final SignStringCallback callback) {
        try {
            SignFileApi.decryptSm2CertData(context, userId, encCert, new RequestCallBack() {
                @Override
                public void onSuccess(ResponseContent response) throws JSONException {
                    if (response.isSuccess()) {
                        final String deviceId = DeviceInfo.getDeviceId(context);
                        // The title gets the same "00" prefix as in the signing rounds.
                        String tbsTitle = "00" + signTitle;
                        // lsig[0] passes the buffer size in and receives the output length
                        byte[] signature = new byte[1024];
                        long[] lsig = new long[1024];
                        lsig[0] = 1024;
                        // Both the server content and encCert are Base64 without wraps; encCert is
                        // sent to the server as text and also used here as decoded bytes.
                        byte[] keyEncByte = Base64.decode(response.getContent(), Base64.NO_WRAP);
                        byte[] encKey = Base64.decode(encCert, Base64.NO_WRAP);
                        int result = GDCA_CM_Native.GDCA_CM_SM2Decrypt_B1(signNo.getBytes(), signNo.getBytes().length,
                                tbsTitle.getBytes(), tbsTitle.getBytes().length,
                                "EXAMPLE_SIGNER_ID".getBytes(), "EXAMPLE_SIGNER_ID".getBytes().length,
                                deviceId.getBytes(), deviceId.getBytes().length, keyEncByte, keyEncByte.length,
                                encKey, encKey.length, signature, lsig);
                        // The copy uses the length the native call wrote, so only the filled part
                        // of the 1024-byte buffer becomes the result, and it runs before the
                        // result code is checked.
                        byte[] realSig = new byte[(int) lsig[0]];
                        System.arraycopy(signature, 0, realSig, 0, (int) lsig[0]);
                        // Result 0 returns the bytes as a string in the platform default charset;
                        // any other value reports DECRYPT_FAIL.
                        if (result == 0) {
                            callback.onStringResult(1,
                                    response.getCode(),
                                    response.getMessage(), new String(realSig));
                        } else {
                            callback.onStringResult(10004,
                                    ErrorCode.DECRYPT_FAIL.getErrorCode(),
                                    ErrorCode.DECRYPT_FAIL.getMsg(), null);
                        }
                    } else {
                        callback.onStringResult(10004,
                                response.getCode(),
                                response.getMessage(), null);
                    }
                    // Closes the dialog after any server answer, as the signing requests do.
                    if (pinDialog != null)
                        pinDialog.dismiss();
                }

                @Override
                public void onError(int code, Call call, Exception e) {
                    callback.onStringResult(10004,
                            code,
                            e.getMessage(), null);
                    if (pinDialog != null)
                        pinDialog.dismiss();
                }

                @Override
                public void onFail(int code, String errorMsg) {
                    callback.onStringResult(10004,
                            code,
                            errorMsg, null);
                    if (pinDialog != null)
                        pinDialog.dismiss();
                }

                @Override
                public void onTimeout(boolean retry, String message) {
                    super.onTimeout(retry, message);
                    callback.onStringResult(10004,
                            ErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(),
                            ErrorCode.NETWORK_TIMEOUT_ERROR.getMsg(), null);
                    if (pinDialog != null)
                        pinDialog.dismiss();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only collects a PIN: confirm closes the dialog and returns the typed PIN with status 1,
     * errCode 0 and the message "ClickSure", without verification and without writing the cache.
     */
    public void verifyPinOnly(final Context context, final int protocolStatus,
                              final boolean isOpenCacheTime, final boolean enableBlurView, final SignStringCallback callback) {
        final PinInputDialog inputDialog = new PinInputDialog(context, isOpenCacheTime, enableBlurView);
        if (enableBlurView) {
            CachePinInfo info = SdkManager.getInstance()
                    .getCachePinInfoMap().get(SdkManager.voucherId + "_" + protocolStatus);
            CachePinInfo newInfo = CachePinInfo.getInfoWithIfWork(info);
            if (newInfo != null) inputDialog.setMessageText(newInfo.getPinCode());
        }
        inputDialog.setConfirmListener(new PinContract.PinPresenterView.PinDialogCallback() {
            @Override
            public void onDialogConfirm(Dialog dialog, final String pin, final SavePinTimeInfo savePinInfo) {
                // Closed before the callback so the caller can show its own UI once it receives
                // the PIN.
                dialog.dismiss();
                callback.onStringResult(1,
                        0,
                        "ClickSure", pin);
            }

            @Override
            public void onDialogShown(Dialog dialog) {
                // As in the other entry methods, onDialogShown reports a cancel with status 10003
                // and closes the dialog.
                callback.onStringResult(10003,
                        ErrorCode.USER_CANCEL_CODE.getErrorCode(),
                        ErrorCode.USER_CANCEL_CODE.getMsg(), null);
                dialog.dismiss();
            }
        });
        inputDialog.show();
    }
}
