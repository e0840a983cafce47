/*
 * Runs certificate query, application, creation and key-recovery flows by chaining asynchronous
 * server requests from CertApi with SMS, agreement and PIN dialogs from PinManager. Each public
 * entry point starts a chain of callbacks. A query result decides whether an application is
 * needed, a passed SMS check stores its returned value in SdkManager, and later steps generate,
 * sign or recover the certificate. The result goes to the caller's GdcaResultListener or
 * CertCallback. LoadingManager's shared indicator is shown by the query requests and dismissed
 * when they end and in the terminal branches of the apply flows. The static certMode keeps the
 * last mode given to createCert or recoverKey.
 */
package com.branerio.sdk.facesign.cert;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.branerio.sdk.facesign.ErrorCode;
import com.branerio.sdk.facesign.GdcaResultListener;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.api.CertApi;
import com.branerio.sdk.facesign.model.GdcaCertModel;
import com.branerio.sdk.facesign.model.ProtocolSignHash;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.pin.PinManager;
import com.branerio.sdk.facesign.utils.LoadingManager;
import com.branerio.sdk.facesign.utils.PinVerifier;
import com.google.gson.Gson;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so flows share the LoadingManager, PinManager and SdkManager
 * singletons and the certMode field rather than per-instance state.
 */
public class CertFlow {


    /**
     * Receives the outcome of the query methods; each request path ends in exactly one of these
     * calls when a callback is given.
     */
    public interface CertCallback {
        void onCertFound(GdcaCertModel model);//证书查询成功回调

        /**
         * code is either a server code taken from the response or one of the ErrorCode values,
         * such as CERT_NOT_EXIST when the server has a certificate but no matching local one,
         * NETWORK_TIMEOUT_ERROR or OTHER_ERROR.
         */
        void onFailure(int code, String msg);
    }

    /**
     * Written by createCert and recoverKey with their mode argument; nothing in this class reads
     * it, and its starting value is 1.
     */
    public static int certMode = 1;

    /**
     * certCode is passed to queryCert as the version type, so the query shows the loading
     * indicator while it runs.
     */
    public static void applyCertIfAbsent(final Context context, final int userType, final String userIdentify, final int certCode, final GdcaResultListener listener) {
        // A certificate counts as found only when the server returns one and PinVerifier confirms
        // a matching local copy by uuid; otherwise onFailure picks the application path.
        queryCert(context, userType, certCode, new CertCallback() {
            @Override
            public void onCertFound(GdcaCertModel model) {
                listener.onResultSuccess("已有证书，不用重复申请");
            }

            @Override
            public void onFailure(int code, String msg) {
                // CERT_NOT_EXIST or 200005 start an application without the agreement-and-signing
                // step; for example, a server certificate with no local match yields
                // CERT_NOT_EXIST and so needSign false.
                if (code == ErrorCode.CERT_NOT_EXIST.getErrorCode() || code == 200005) {
                    verifySmsForApply(context, SdkManager.voucherId, false, userType, userIdentify, listener);
                } else if (code == 710002) {
                    verifySmsForApply(context, SdkManager.voucherId, true, userType, userIdentify, listener);
                } else {
                    listener.onResultError(code, msg);
                }
            }
        });
    }

    /**
     * sessionId is the SMS session value, taken from SdkManager.voucherId by the caller.
     */
    private static void verifySmsForApply(final Context context, String sessionId, final boolean needSign, final int userType, final String userIdentify, final GdcaResultListener listener) {
        // SMS type 1 is used for this apply path, while verifySmsForGenerate uses 2.
        PinManager.getInstance().startSmsVerify(context, sessionId, 1, new PinManager.PinSmsCallback() {
            @Override
            public void onSmsResult(int code, final String retCode) {
                if (code == 1) {
                    // Storing retCode must happen before any generation step, because the later
                    // PinManager calls run after a passed SMS check and this is where its result
                    // is kept.
                    SdkManager.getInstance().setSmsCodeValidUuid(retCode);
                    if (needSign) {
                        verifyFaceForApply(context, userType, userIdentify, listener);
                    } else {
                        // The mode comes from SdkManager's protocol status. A status of 2 sends
                        // generateCert to PIN input; any other value creates the certificate and,
                        // with needSign false, reports success right away.
                        generateCert(false, SdkManager.getInstance().getmProtocolStatus(), 0, context, "", userType, userIdentify, listener);
                    }
                } else {
                    // Any SMS result other than 1 is reported as a user cancel, whatever the
                    // underlying reason.
                    LoadingManager.getInstance().dismiss();
                    if (listener != null)
                        listener.onResultError(ErrorCode.USER_CANCEL_CODE.getErrorCode(), ErrorCode.USER_CANCEL_CODE.getMsg());
                }
            }
        });
    }

    /**
     * Issues a SIM certificate request with the loading indicator shown in onBefore and dismissed
     * in onAfter. Every error is shown only as a short Toast, and nothing is reported to a caller.
     */
    private static void queryCertUuid(final Context context) {
        try {
            // CertApi.issueSimCertPartner may throw JSONException while building the request; that
            // case is only printed.
            CertApi.issueSimCertPartner(context, new RequestCallBack() {
                @Override
                public void onBefore() {
                    LoadingManager.getInstance().show(context);
                }

                @Override
                public void onSuccess(ResponseContent content) {
                    if (content.isSuccess()) {
                        try {
                            JSONObject jsonObject = new JSONObject(content.getContent());
                            jsonObject.opt("uuid");
                        } catch (Exception e) {
                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, content.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFail(int code, String msg) {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(int code, Call call, Exception e) {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onAfter() {
                    LoadingManager.getInstance().dismiss();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs PinManager's showAgreement. Only an agreement (code 1, "1") continues to generation; any
     * other result is reported to the listener as USER_CANCEL_CODE.
     */
    private static void verifyFaceForApply(final Context context, final int userType, final String userIdentify, final GdcaResultListener listener) {
        PinManager.getInstance().showAgreement(context, new PinManager.PinTimeCallback() {
            @Override
            public void onResultWithTime(int code, String content, final long l) {
                if (code == 1 && "1".equals(content)) {
                    // new Handler() binds to the Looper of the thread running this callback, and
                    // the 400 ms delay runs generation on that thread after the agreement step
                    // returns.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Mode is fixed at 1 here, so generateCert takes the createCertificate
                            // path and, since needSign is true, goes on to sign with the timestamp
                            // l returned by the agreement dialog.
                            generateCert(true, 1, l, context, "", userType, userIdentify, listener);
                        }
                    }, 400);
                } else {
                    LoadingManager.getInstance().dismiss();
                    if (listener != null)
                        listener.onResultError(ErrorCode.USER_CANCEL_CODE.getErrorCode(), ErrorCode.USER_CANCEL_CODE.getMsg());
                }
            }
        });
    }

    /**
     * Dispatches on mode. Mode 2 asks PinManager for PIN input and finishes there, ignoring
     * needSign and timeStamp. Any other mode creates the certificate first and signs only when
     * needSign is set. Trace: 710002 leads to needSign true and mode 1, then createCertificate,
     * then signAndGenerateCert(1, l).
     */
    private static void generateCert(final boolean needSign, final int mode, final long timeStamp, final Context context, final String extra, final int userType, final String userIdentify, final GdcaResultListener
            listener) {
        // In the PIN-input branch, actionType 1 means the certificate was generated; any other
        // action type forwards PinManager's code and message unchanged.
        if (mode == 2) {
            PinManager.getInstance().startPinInput(context, userType, userIdentify, new PinManager.PinActionCallback() {
                @Override
                public void onActionResult(int actionType, int code, String msg) {
                    if (actionType == 1) {
                        LoadingManager.getInstance().dismiss();
                        if (listener != null)
                            listener.onResultSuccess("生成证书成功");
                    } else {
                        LoadingManager.getInstance().dismiss();
                        if (listener != null)
                            listener.onResultError(code, msg);
                    }
                }
            });
        } else {
            // createCertificate reports actionType 1 on success; the loading indicator is left up
            // when signing follows, since signAndGenerateCert dismisses it on every outcome it
            // reports.
            PinManager.getInstance().createCertificate(context, userType, userIdentify, new PinManager.PinActionCallback() {
                @Override
                public void onActionResult(int actionType, int code, String msg) {
                    if (actionType == 1) {
                        if (!needSign) {
                            LoadingManager.getInstance().dismiss();
                            if (listener != null)
                                listener.onResultSuccess("生成证书成功");
                        } else {
                            // mode is reused as the PIN mode for signing, and timeStamp and extra
                            // are passed through unchanged.
                            signAndGenerateCert(mode, timeStamp, context, extra, listener);
                        }
                    } else {
                        LoadingManager.getInstance().dismiss();
                        if (listener != null)
                            listener.onResultError(code, msg);
                    }
                }
            });
        }
    }

    /**
     * Fetches the hash to sign from the server for timeStamp, then has PinManager sign it with the
     * given PIN mode. Each reported outcome dismisses the loading indicator before calling the
     * listener.
     */
    private static void signAndGenerateCert(final int mPinMode, long timeStamp, final Context context, String extra, final GdcaResultListener listener) {
        try {
            CertApi.getSignHash(context, timeStamp,
                    new RequestCallBack() {
                        @Override
                        public void onSuccess(ResponseContent content) throws JSONException {
                            if (content.isSuccess()) {
                                // The response content is parsed by Gson as a ProtocolSignHash and
                                // handed whole to signWithPin.
                                ProtocolSignHash model = new Gson().fromJson(content.getContent(), ProtocolSignHash.class);
                                PinManager.getInstance().signWithPin(context, mPinMode, model, new PinManager.PinSettingCallback() {
                                    @Override
                                    public void onSettingResult(int code, int code2, String msg) {
                                        // code 1 is success. On failure the listener gets code2,
                                        // the second code, rather than code.
                                        if (code == 1) {
                                            LoadingManager.getInstance().dismiss();
                                            if (listener != null)
                                                listener.onResultSuccess("生成证书成功");
                                        } else {
                                            LoadingManager.getInstance().dismiss();
                                            if (listener != null)
                                                listener.onResultError(code2, msg);
                                        }
                                    }
                                });
                            } else {
                                LoadingManager.getInstance().dismiss();
                                if (listener != null) {
                                    listener.onResultError(content.getCode(), content.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            LoadingManager.getInstance().dismiss();
                            if (listener != null)
                                listener.onResultError(code, msg);
                        }

                        @Override
                        public void onError(int code, Call call, Exception e) {
                            LoadingManager.getInstance().dismiss();
                            if (listener != null)
                                listener.onResultError(code, e.getMessage());
                        }

                        @Override
                        public void onTimeout(boolean recover, String msg) {
                            LoadingManager.getInstance().dismiss();
                            if (listener != null)
                                listener.onResultError(ErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), ErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                        }

                    });
        } catch (Exception e) {
            // Exceptions thrown while starting the request are reported as OTHER_ERROR with the
            // exception's message.
            listener.onResultError(ErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
        }
    }

    /**
     * Same as queryCertWithLoading with the loading indicator enabled.
     */
    public static void queryCert(final Context context, int account_type, int version_type, CertCallback callback) {
        queryCertWithLoading(context, account_type, version_type, true, callback);
    }

    /**
     * withLoading controls whether the indicator is shown in onBefore and dismissed in onAfter or
     * in the catch block. A server success still fails with CERT_NOT_EXIST unless a local
     * certificate matches the returned uuid.
     */
    public static void queryCertWithLoading(final Context context, int account_type, int version_type, boolean withLoading, CertCallback callback) {

        try {
            // CertApi.getCertInfo takes version_type before account_type, the reverse of this
            // method's parameter order.
            CertApi.getCertInfo(context, version_type, account_type, new RequestCallBack() {
                @Override
                public void onBefore() {
                    if (withLoading) {
                        LoadingManager.getInstance().show(context);
                    }
                }

                @Override
                public void onSuccess(ResponseContent content) throws JSONException {
                    if (content.isSuccess()) {
                        GdcaCertModel model = new Gson().fromJson(content.getContent(), GdcaCertModel.class);
                        // The model's uuid is checked against local storage through PinVerifier,
                        // so a certificate that exists on the server but not on this device is
                        // treated as absent.
                        if (PinVerifier.hasLocalCert(context, model.getUuid())) {
                            if (callback != null) {
                                callback.onCertFound(model);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure(ErrorCode.CERT_NOT_EXIST.getErrorCode(), ErrorCode.CERT_NOT_EXIST.getMsg());
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(content.getCode(), content.getMessage());
                        }
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    if (callback != null) {
                        callback.onFailure(code, msg);
                    }
                }

                @Override
                public void onTimeout(boolean recover, String msg) {
                    // The timeout path dismisses the indicator whether or not withLoading is set.
                    LoadingManager.getInstance().dismiss();
                    if (callback != null) {
                        callback.onFailure(ErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), ErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                    }
                }

                @Override
                public void onError(int code, Call call, Exception e) {
                    if (callback != null) {
                        callback.onFailure(code, e.getMessage());
                    }
                }

                @Override
                public void onAfter() {
                    if (withLoading) {
                        LoadingManager.getInstance().dismiss();
                    }
                }
            });
        } catch (Exception e) {
            // A request that throws while being started never reaches onAfter, so the indicator is
            // dismissed here before reporting OTHER_ERROR.
            if (withLoading) {
                LoadingManager.getInstance().dismiss();
            }
            if (callback != null) {
                callback.onFailure(ErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
            }
        }
    }


    /**
     * Uses the organization certificate query rather than queryCert. Unlike applyCertIfAbsent, all
     * three absence codes, CERT_NOT_EXIST, 200005 and 710002, lead to the same SMS-then-PIN path
     * with no agreement or signing step.
     */
    public static void applyCertRenewable(final Context context, final int account_type, final String accountId, int version_type, final GdcaResultListener listener) {
        queryOrgCert(context, account_type, version_type, new CertCallback() {
            @Override
            public void onCertFound(GdcaCertModel model) {
                listener.onResultSuccess("已有证书，不用重复申请");
            }

            @Override
            public void onFailure(int code, String msg) {
                if (code == ErrorCode.CERT_NOT_EXIST.getErrorCode() || code == 200005 || code == 710002) {
                    verifySmsForGenerate(context, SdkManager.voucherId, account_type, accountId, listener);
                } else {
                    listener.onResultError(code, msg);
                }
            }
        });
    }

    /**
     * Uses SMS type 2, and on success always generates through PIN input, regardless of any
     * protocol status.
     */
    private static void verifySmsForGenerate(final Context context, String sessionId, final int account_type, final String accountId, final GdcaResultListener listener) {
        PinManager.getInstance().startSmsVerify(context, sessionId, 2, new PinManager.PinSmsCallback() {
            @Override
            public void onSmsResult(int code, final String retCode) {
                if (code == 1) {
                    // The SMS result is stored before PIN input, in the same way as in
                    // verifySmsForApply.
                    SdkManager.getInstance().setSmsCodeValidUuid(retCode);
                    generateCertByPin(context, account_type, accountId, listener);
                } else {
                    LoadingManager.getInstance().dismiss();
                    if (listener != null)
                        listener.onResultError(ErrorCode.USER_CANCEL_CODE.getErrorCode(), ErrorCode.USER_CANCEL_CODE.getMsg());
                }
            }
        });
    }

    /**
     * PinManager.startPinInput with the account type and id; actionType 1 is success, and both
     * outcomes dismiss the loading indicator.
     */
    private static void generateCertByPin(final Context context, final int account_type, final String accountId, final GdcaResultListener listener) {
        PinManager.getInstance().startPinInput(context, account_type, accountId, new PinManager.PinActionCallback() {
            @Override
            public void onActionResult(int actionType, int code, String msg) {
                if (actionType == 1) {
                    LoadingManager.getInstance().dismiss();
                    if (listener != null)
                        listener.onResultSuccess("生成证书成功");
                } else {
                    LoadingManager.getInstance().dismiss();
                    if (listener != null)
                        listener.onResultError(code, msg);
                }
            }
        });
    }

    /**
     * Mirrors queryCertWithLoading, but the indicator is always shown, and the request goes to
     * getOrgCertInfo with version_type before account_type.
     */
    public static void queryOrgCert(final Context context, int account_type, int version_type, CertCallback callback) {
        try {
            CertApi.getOrgCertInfo(context, version_type, account_type, new RequestCallBack() {
                @Override
                public void onBefore() {
                    LoadingManager.getInstance().show(context);
                }

                @Override
                public void onSuccess(ResponseContent content) throws JSONException {
                    if (content.isSuccess()) {
                        GdcaCertModel model = new Gson().fromJson(content.getContent(), GdcaCertModel.class);
                        // As with personal certificates, a server record counts only if
                        // PinVerifier finds the matching uuid locally; otherwise CERT_NOT_EXIST is
                        // reported.
                        boolean isMatch = PinVerifier.hasLocalCert(context, model.getUuid());
                        if (isMatch) {
                            if (callback != null) {
                                callback.onCertFound(model);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure(ErrorCode.CERT_NOT_EXIST.getErrorCode(), ErrorCode.CERT_NOT_EXIST.getMsg());
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(content.getCode(), content.getMessage());
                        }
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    if (callback != null) {
                        callback.onFailure(code, msg);
                    }
                }

                @Override
                public void onTimeout(boolean recover, String msg) {
                    LoadingManager.getInstance().dismiss();
                    if (callback != null) {
                        callback.onFailure(ErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), ErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                    }
                }

                @Override
                public void onError(int code, Call call, Exception e) {
                    if (callback != null) {
                        callback.onFailure(code, e.getMessage());
                    }
                }

                @Override
                public void onAfter() {
                    LoadingManager.getInstance().dismiss();
                }
            });
        } catch (Exception e) {
            LoadingManager.getInstance().dismiss();
            if (callback != null) {
                callback.onFailure(ErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
            }
        }
    }


    /**
     * Creates a certificate through SMS verification and then PIN input tagged with the action
     * string "sm2DoubleCertAction_createCert". There is no query first, and the loading indicator
     * is not touched.
     */
    public static void createCert(final Context context, final int mode, final GdcaResultListener listener) {

        final int secMode;
        // Recorded in the shared static field before anything else runs, so it holds this mode
        // even if the SMS check is cancelled.
        certMode = mode;
        // Only mode 1 maps to SMS type 1; every other value, for example 3, maps to type 2. The
        // original mode, not secMode, is passed on to PIN input.
        if (mode == 1) {
            secMode = 1;
        } else {
            secMode = 2;
        }
        PinManager.getInstance().startSmsVerify(context, SdkManager.voucherId, secMode, new PinManager.PinSmsCallback() {
            @Override
            public void onSmsResult(int code, String retCode) {
                if (code == 1) {
                    SdkManager.getInstance().setSmsCodeValidUuid(retCode);

                    // userIdentify is an empty string here, and on success the listener receives
                    // PinManager's message rather than a fixed text.
                    PinManager.getInstance().startPinInputWithExtra(context, mode, "", "sm2DoubleCertAction_createCert", new PinManager.PinActionCallback() {
                        @Override
                        public void onActionResult(int actionType, int code, String msg) {
                            if (actionType == 1) {
                                if (listener != null)
                                    listener.onResultSuccess(msg);
                            } else {
                                if (listener != null)
                                    listener.onResultError(code, msg);
                            }
                        }
                    });
                } else {
                    if (listener != null)
                        listener.onResultError(ErrorCode.USER_CANCEL_CODE.getErrorCode(), ErrorCode.USER_CANCEL_CODE.getMsg());
                }
            }
        });
    }

    /**
     * Same as queryGrCertWithFlags with successIgnoreException false, so a non-success response
     * reaches onFailure.
     */
    public static void queryGrCert(Context context, int account_type, int userType, boolean canShowWaring, CertCallback callback) {
        queryGrCertWithFlags(context, account_type, userType, canShowWaring, false, callback);
    }

    /**
     * Unlike the other queries, a server success is accepted without any local uuid check.
     * canShowWaring only controls the loading indicator.
     */
    public static void queryGrCertWithFlags(final Context context, int account_type, int userType, final boolean canShowWaring, final boolean successIgnoreException, final CertCallback callback) {

        try {
            // getGrCertInfo takes account_type and then userType, in the same order as this
            // method's parameters.
            CertApi.getGrCertInfo(context, account_type, userType, new RequestCallBack() {
                @Override
                public void onBefore() {
                    if (canShowWaring) {
                        LoadingManager.getInstance().show(context);
                    }
                }

                @Override
                public void onSuccess(ResponseContent content) throws JSONException {
                    // With successIgnoreException set, a non-success response is reported as
                    // onCertFound(null), so callers using this flag must accept a null model as
                    // "no certificate".
                    if (successIgnoreException) {
                        if (content.isSuccess()) {
                            GdcaCertModel model = new Gson().fromJson(content.getContent(), GdcaCertModel.class);
                            if (callback != null) {
                                callback.onCertFound(model);
                            }
                        } else {
                            if (callback != null) {
                                callback.onCertFound(null);
                            }
                        }
                    } else {
                        if (content.isSuccess()) {
                            GdcaCertModel model = new Gson().fromJson(content.getContent(), GdcaCertModel.class);
                            if (callback != null) {
                                callback.onCertFound(model);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure(content.getCode(), content.getMessage());
                            }
                        }
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    if (callback != null) {
                        callback.onFailure(code, msg);
                    }
                }

                @Override
                public void onTimeout(boolean recover, String msg) {
                    // Timeout dismisses the indicator only when canShowWaring is set, matching
                    // onBefore and onAfter.
                    if (canShowWaring) {
                        LoadingManager.getInstance().dismiss();
                    }
                    if (callback != null) {
                        callback.onFailure(ErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), ErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                    }
                }

                @Override
                public void onError(int code, Call call, Exception e) {
                    if (callback != null) {
                        callback.onFailure(code, e.getMessage());
                    }
                }

                @Override
                public void onAfter() {
                    if (canShowWaring) {
                        LoadingManager.getInstance().dismiss();
                    }
                }
            });
        } catch (JSONException e) {
            // Only JSONException is caught; in that case the trace is printed and the callback
            // receives no call. Other exceptions propagate to the caller.
            e.printStackTrace();
        }
    }

    /**
     * Works like createCert, with SMS verification and then PIN input, but uses the action string
     * "sm2DoubleCertAction_keyRecovry" and passes userIdentify through startPinInputWithExtras.
     */
    public static void recoverKey(final Context context, final int mode, final String userIdentify, final GdcaResultListener listener) {

        final int secMode;
        // Mode maps to the SMS type in the same way as in createCert: 1 gives 1, and anything else
        // gives 2.
        certMode = mode;
        if (mode == 1) {
            secMode = 1;
        } else {
            secMode = 2;
        }
        PinManager.getInstance().startSmsVerify(context, SdkManager.voucherId, secMode, new PinManager.PinSmsCallback() {
            @Override
            public void onSmsResult(int code, String retCode) {
                if (code == 1) {
                    SdkManager.getInstance().setSmsCodeValidUuid(retCode);
                    // On success the listener receives PinManager's message; any action type other
                    // than 1 forwards PinManager's code and message.
                    PinManager.getInstance().startPinInputWithExtras(context, mode, "", "sm2DoubleCertAction_keyRecovry", userIdentify, new PinManager.PinActionCallback() {
                        @Override
                        public void onActionResult(int actionType, int code, String msg) {
                            if (actionType == 1) {
                                if (listener != null)
                                    listener.onResultSuccess(msg);
                            } else {
                                if (listener != null)
                                    listener.onResultError(code, msg);
                            }
                        }
                    });
                } else {
                    if (listener != null)
                        listener.onResultError(ErrorCode.USER_CANCEL_CODE.getErrorCode(), ErrorCode.USER_CANCEL_CODE.getMsg());
                }
            }
        });
    }

}
