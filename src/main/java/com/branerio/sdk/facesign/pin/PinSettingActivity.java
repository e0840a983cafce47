/*
 * Collects a PIN twice on an on-screen keypad, then uses it to get a certificate from the server
 * and store it, reporting the outcome to PinManager. The first instance, started without a pinCode
 * extra, passes the typed PIN to a second instance. The second instance compares the retyped PIN,
 * asks for storage permission and hands the PIN to PinVerifier, whose onPinCreated callback
 * supplies a key. onSubmitPin then picks one CertApi request from the isReset, certType and
 * actionType extras, and that request's callback stores the returned uuid and calls notifyResult.
 * All routing state lives in the Intent extras, which are read again whenever a step needs them.
 */
package com.branerio.sdk.facesign.pin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.branerio.sdk.facesign.ErrorCode;
import com.branerio.sdk.facesign.GdcaResultListener;
import com.branerio.sdk.facesign.ModuleType;
import com.branerio.sdk.facesign.R;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.api.CertApi;
import com.branerio.sdk.facesign.api.ErrorLogApi;
import com.branerio.sdk.facesign.base.BaseActivity;
import com.branerio.sdk.facesign.crypto.CryptoHelper;
import com.branerio.sdk.facesign.dialog.DialogAdapter;
import com.branerio.sdk.facesign.model.GdcaCertModel;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.utils.AppContext;
import com.branerio.sdk.facesign.utils.AppPermissionUtil;
import com.branerio.sdk.facesign.utils.KeyboardBinder;
import com.branerio.sdk.facesign.utils.PinVerifier;
import com.branerio.sdk.facesign.utils.StringUtils;
import com.branerio.sdk.facesign.view.MyKeyboardView;
import com.branerio.sdk.facesign.view.PinInputView;
import com.google.gson.Gson;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance plays one of two roles, decided only by whether the pinCode extra is present:
 * first entry when it is absent, confirmation when it is present. Both roles share this class, so
 * every role-specific step checks that extra.
 */
public class PinSettingActivity extends BaseActivity {

    /**
     * Expected values of the actionType extra. onSubmitPin compares against them only when
     * certType is 1; any other value, or none, only hides the loading indicator.
     */
    public static final String ACTION_CREATE_CERT = "sm2DoubleCertAction_createCert";
    public static final String ACTION_KEY_RECOVERY = "sm2DoubleCertAction_keyRecovry";

    /**
     * Holds the digits typed so far. Its builder is read in doNext(View) to check the length, and
     * in the certType 1 success paths as the PIN handed to CryptoHelper.
     */
    private PinInputView pinInputView;
    private MyKeyboardView keyboardView;
    /**
     * Created once in onCreate. Its callback receives the key produced by createCertificate and
     * routes it to onSubmitPin.
     */
    private PinVerifier pinProcessor;


    /**
     * Leaves actionType and encryptCertSerial out of the Intent, so later reads of them return
     * null. Callers pass a null pinCode to open the first-entry screen.
     */
    public static void start(Context context, String pinCode, int certType, String keyType, boolean isReset) {
        start(context, pinCode, certType, keyType, isReset, null);
    }

    /**
     * Full form, used by doNext to launch the confirmation screen. A null actionType or
     * encryptCertSerial is not put, so getStringExtra returns null for it; onSubmitPin's null
     * checks and requestRecoverCert accept that.
     */
    public static void start(Context context, String pinCode, int certType, String keyType, boolean isReset, String actionType, String encryptCertSerial) {
        Intent intent = new Intent(context, PinSettingActivity.class);
        intent.putExtra("pinCode", pinCode);
        intent.putExtra("certType", certType);
        intent.putExtra("keyType", keyType);
        intent.putExtra("isReset", isReset);
        if (actionType != null) {
            intent.putExtra("actionType", actionType);
        }
        if (encryptCertSerial != null) {
            intent.putExtra("encryptCertSerial", encryptCertSerial);
        }
        context.startActivity(intent);
    }

    /**
     * Leaves encryptCertSerial absent, so requestRecoverCert would send a null serial.
     */
    public static void start(Context context, String pinCode, int certType, String keyType, boolean isReset, String actionType) {
        start(context, pinCode, certType, keyType, isReset, actionType, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gdca_pin_activity_setting);
        // EventBus throws if the same subscriber registers twice, so the check prevents a second
        // registration of this instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The view setup lives in onDialogDismissed. It binds the toolbar, tips, input listener
        // and keyboard, so it must run after setContentView.
        onDialogDismissed();
        pinProcessor = new PinVerifier(new PinVerifier.PinCallback() {
            @Override
            public void onPinCreated(String key, String pin) {
                // An empty key means key creation gave nothing to send. The loading indicator is
                // hidden and an error dialog is shown, but no result is reported, so the screen
                // stays open.
                if (StringUtils.isEmpty(key)) {
                    hideLoading();
                    showDialog(activityContext, getString(R.string.gdca_tip_certificate_create_error), getString(R.string.gdca_main_button_ok));
                } else {
                    onSubmitPin(key, pin);
                }
            }

            @Override
            public void onPinVerified(String error) {

            }


        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps a finished instance from receiving PinSettingFinishEvent.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread whichever thread posted the event, so finish() runs on the UI thread
     * even when the post comes from a network callback. Every registered instance receives it,
     * including the first-entry screen underneath.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(PinSettingFinishEvent event) {
        finish();
    }

    /**
     * Picks the server request from the extras, and isReset takes priority: a reset always goes to
     * resetKeyCert. Otherwise certType 0 recovers a key cert, 2 issues a sign cert, and 1 depends
     * on actionType. For example, certType 1 with ACTION_KEY_RECOVERY runs requestRecoverCert,
     * while certType 1 with no actionType only hides loading. Any other certType value matches no
     * branch, so nothing is sent and no result is reported. Retries in several request methods
     * come back here and read the same extras again.
     */
    private void onSubmitPin(final String key, final String pin) {
        // A missing certType extra reads as 0, which selects recoverKeyCert when isReset is false.
        int certType = getIntent().getIntExtra("certType", 0);
        if (getIntent().getBooleanExtra("isReset", false)) {
            resetKeyCert(key, pin);
        } else {
            if (certType == 0) {
                recoverKeyCert(key, pin);
            } else if (certType == 1) {
                String actionType = getIntent().getStringExtra("actionType");
                if (actionType != null && actionType.equals(PinSettingActivity.ACTION_CREATE_CERT)) {
                    requestCreateCert(certType, key, pin);
                } else if (actionType != null && actionType.equals(PinSettingActivity.ACTION_KEY_RECOVERY)) {
                    requestRecoverCert(certType, key, pin);
                } else {
                    hideLoading();
                }
            } else if (certType == 2) {
                createSignCert(key, pin);
            }
        }
    }


    /**
     * Issues a new personal certificate for certType 1 with ACTION_CREATE_CERT. The response holds
     * a cert model as JSON. Its uuid is stored through PinVerifier.saveCert, and then the model
     * goes with the typed PIN to CryptoHelper.submitEncrypted. Success is reported only from that
     * second step's callback, so a stored uuid alone does not end the flow.
     */
    private void requestCreateCert(final int certType, final String key, final String pin) {

        try {
            // The retry here calls this method again with the same arguments, while the other
            // request methods retry through onSubmitPin and re-read the routing extras. When
            // needRetry is false, confirming, like cancelling, reports a timeout error.
            CertApi.issueSm2PersonalCertByType(activityContext, certType, key, pin, new RequestCallBack() {
                @Override
                public void onBefore() {
                    showLoading(activityContext);
                }

                @Override
                public void onAfter() {

                }

                @Override
                public void onTimeout(final boolean needRetry, String message) {
                    // Every timeout is logged through ErrorLogApi with CREATE_CERT_TIMEOUT_ERROR
                    // before the user is asked what to do.
                    ErrorLogApi.pushErrorLog(activityContext, ModuleType.CERT.toString(), ErrorCode.CREATE_CERT_TIMEOUT_ERROR.getMsg());
                    try {
                        showConfirmDialog(null, activityContext.getResources().getString(R.string.gdca_timeout_msg), "",
                                activityContext.getResources().getString(R.string.gdca_button_cancel),
                                activityContext.getResources().getString(R.string.gdca_retry),
                                new DialogAdapter() {
                                    @Override
                                    public void onCancel() {
                                        notifyTimeout();
                                    }

                                    @Override
                                    public void onConfirm() {
                                        if (needRetry) {
                                            requestCreateCert(certType, key, pin);
                                        } else {
                                            notifyTimeout();
                                        }
                                    }
                                });

                    } catch (Exception e) {
                        // If showing the dialog throws, the exception is only printed and this
                        // timeout reports nothing to PinManager.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int status, Call call, Exception message) {
                    // Failure paths in this class report 10004 as the code. Here the callback's
                    // status becomes errorCode and the exception's message becomes msg.
                    notifyResult(10004, status, message.getMessage());
                }


                @Override
                public void onSuccess(final ResponseContent content) throws JSONException {
                    // When isSuccess is false, the response's own code and message are forwarded
                    // unchanged.
                    if (content.isSuccess()) {
                        Gson gson = new Gson();
                        // Gson maps the content string onto GdcaCertModel, and its uuid is what
                        // saveCert stores.
                        GdcaCertModel certModel = gson.fromJson(content.getContent(), GdcaCertModel.class);
                        if (PinVerifier.saveCert(activityContext, certModel.getUuid())) {
                            // The PIN passed on is the text currently in the input view, not the
                            // pin parameter. On the confirmation screen that text is the retyped
                            // PIN that doNext found equal to the first entry.
                            CryptoHelper.submitEncrypted(activityContext, pinInputView.getBuilder().toString(), certModel, new GdcaResultListener() {
                                @Override
                                public void onResultSuccess(String data) {
                                    // Success reports 1 with the issuing response's code and
                                    // message. Nothing from the CryptoHelper callback's data is
                                    // used.
                                    notifyResult(1, content.getCode(), content.getMessage());
                                }

                                @Override
                                public void onResultError(int errCode, String errMsg) {
                                    // The CryptoHelper error code and message are dropped in
                                    // favour of OTHER_ERROR and a fixed text.
                                    notifyResult(10004, ErrorCode.OTHER_ERROR.getErrorCode(), "生成证书失败");
                                }

                            });
                        } else {
                            // A false return from saveCert is reported as CERT_NOT_EXIST.
                            notifyResult(10004, ErrorCode.CERT_NOT_EXIST.getErrorCode(), ErrorCode.CERT_NOT_EXIST.getMsg());
                        }
                    } else {
                        notifyResult(10004, content.getCode(), content.getMessage());
                    }
                }

                @Override
                public void onFail(int status, String message) {
                    notifyResult(10004, status, message);
                }


            });
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException thrown while building the request is reported as OTHER_ERROR. Like
            // every result, it closes both screens through notifyResult.
            notifyResult(10004, ErrorCode.OTHER_ERROR.getErrorCode(), ErrorCode.OTHER_ERROR.getMsg());
        }
    }

    /**
     * Renews a personal certificate for certType 1 with ACTION_KEY_RECOVERY. It follows the same
     * steps as requestCreateCert, but it adds the encryptCertSerial extra to the request and
     * reports a different fixed text when CryptoHelper fails. Its retry on timeout calls this
     * method directly with the same arguments.
     */
    public void requestRecoverCert(final int certType, final String key, final String pin) {
        try {
            // Null when the launcher used an overload without encryptCertSerial; the value is sent
            // as it is.
            String excryptCertSerial = getIntent().getStringExtra("encryptCertSerial");
            CertApi.renewSm2PersonalCert(activityContext, certType, key, pin, excryptCertSerial, new RequestCallBack() {
                @Override
                public void onBefore() {
                    showLoading(activityContext);
                }

                @Override
                public void onAfter() {

                }

                @Override
                public void onTimeout(final boolean needRetry, String message) {
                    // Logged with the same CREATE_CERT_TIMEOUT_ERROR message as issuing, so the
                    // log does not tell renewal timeouts apart from issue timeouts.
                    ErrorLogApi.pushErrorLog(activityContext, ModuleType.CERT.toString(), ErrorCode.CREATE_CERT_TIMEOUT_ERROR.getMsg());
                    try {
                        showConfirmDialog(null, activityContext.getResources().getString(R.string.gdca_timeout_msg), "",
                                activityContext.getResources().getString(R.string.gdca_button_cancel),
                                activityContext.getResources().getString(R.string.gdca_retry),
                                new DialogAdapter() {
                                    @Override
                                    public void onCancel() {
                                        notifyTimeout();
                                    }

                                    @Override
                                    public void onConfirm() {
                                        if (needRetry) {
                                            requestRecoverCert(certType, key, pin);
                                        } else {
                                            notifyTimeout();
                                        }
                                    }
                                });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int status, Call call, Exception message) {
                    notifyResult(10004, status, message.getMessage());
                }


                @Override
                public void onSuccess(final ResponseContent content) throws JSONException {
                    if (content.isSuccess()) {
                        Gson gson = new Gson();
                        GdcaCertModel certModel = gson.fromJson(content.getContent(), GdcaCertModel.class);
                        // The order matches creation: store the uuid first, then submit the
                        // encrypted data, and report only after that.
                        if (PinVerifier.saveCert(activityContext, certModel.getUuid())) {
                            CryptoHelper.submitEncrypted(activityContext, pinInputView.getBuilder().toString(), certModel, new GdcaResultListener() {
                                @Override
                                public void onResultSuccess(String data) {
                                    notifyResult(1, content.getCode(), content.getMessage());
                                }

                                @Override
                                public void onResultError(int errCode, String errMsg) {
                                    // As in requestCreateCert, the CryptoHelper error details are
                                    // replaced by OTHER_ERROR and a fixed text.
                                    notifyResult(10004, ErrorCode.OTHER_ERROR.getErrorCode(), "恢复证书失败");
                                }

                            });
                        } else {
                            notifyResult(10004, ErrorCode.CERT_NOT_EXIST.getErrorCode(), ErrorCode.CERT_NOT_EXIST.getMsg());
                        }
                    } else {
                        notifyResult(10004, content.getCode(), content.getMessage());
                    }
                }

                @Override
                public void onFail(int status, String message) {
                    notifyResult(10004, status, message);
                }


            });
        } catch (JSONException e) {
            e.printStackTrace();
            notifyResult(10004, ErrorCode.OTHER_ERROR.getErrorCode(), ErrorCode.OTHER_ERROR.getMsg());
        }
    }


    /**
     * Unlike the certType 1 requests, the response is read as a plain JSONObject and only its uuid
     * is used. Nothing is passed to CryptoHelper, and the uuid goes to saveCert.
     */
    private void createSignCert(final String key, final String pin) {

        try {

            // Issues a sign cert for certType 2. Only the key goes to the server.
            CertApi.issueCert(activityContext, key, "GDCA_Could_Sign", new RequestCallBack() {
                @Override
                public void onBefore() {
                    showLoading(activityContext);
                }

                @Override
                public void onAfter() {
                    // Loading is hidden in onAfter here, a step the two certType 1 requests leave
                    // empty.
                    hideLoading();
                }

                @Override
                public void onTimeout(boolean needRetry, String message) {
                    ErrorLogApi.pushErrorLog(activityContext, ModuleType.CERT.toString(), ErrorCode.CREATE_CERT_TIMEOUT_ERROR.getMsg());
                    try {
                        showConfirmDialog(null, activityContext.getResources().getString(R.string.gdca_timeout_msg), "",
                                activityContext.getResources().getString(R.string.gdca_button_cancel),
                                activityContext.getResources().getString(R.string.gdca_retry),
                                new DialogAdapter() {
                                    @Override
                                    public void onCancel() {
                                        notifyTimeout();
                                    }

                                    @Override
                                    public void onConfirm() {
                                        if (needRetry) {
                                            // The retry goes back through onSubmitPin, so the
                                            // extras choose the request again. With an unchanged
                                            // Intent that is this same method.
                                            onSubmitPin(key, pin);
                                        } else {
                                            notifyTimeout();
                                        }
                                    }
                                });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int status, Call call, Exception message) {
                    notifyResult(10004, status, message.getMessage());
                }


                @Override
                public void onSuccess(final ResponseContent content) {
                    if (content.isSuccess()) {
                        try {
                            JSONObject dataJson = new JSONObject(content.getContent());
                            // opt returns null when the response has no uuid key. In that case
                            // OTHER_ERROR is reported.
                            if (dataJson.opt("uuid") != null) {
                                // opt returns the raw JSON value, so a numeric uuid such as 42
                                // becomes the text "42". A JSON null gives JSONObject.NULL, which
                                // passes the null check and becomes the text "null".
                                String uuid = dataJson.opt("uuid").toString();
                                if (PinVerifier.saveCert(activityContext, uuid)) {
                                    notifyResult(1, content.getCode(), content.getMessage());
                                } else {
                                    //写证书错误
                                    notifyResult(10004, ErrorCode.CERT_WRITE_ERROT.getErrorCode(), ErrorCode.CERT_WRITE_ERROT.getMsg());
                                }
                            } else {
                                //未找到证书
                                notifyResult(10004, ErrorCode.OTHER_ERROR.getErrorCode(), ErrorCode.OTHER_ERROR.getMsg());
                            }
                        } catch (Exception e) {
                            // Any exception here, including a JSONException from malformed
                            // content, is reported as OTHER_ERROR carrying the exception's
                            // message.
                            notifyResult(10004, ErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
                        }
                    } else {
                        notifyResult(10004, content.getCode(), content.getMessage());
                    }
                }

                @Override
                public void onFail(int status, String message) {
                    notifyResult(10004, status, message);
                }


            });
        } catch (JSONException e) {
            e.printStackTrace();
            notifyResult(10004, ErrorCode.OTHER_ERROR.getErrorCode(), ErrorCode.OTHER_ERROR.getMsg());
        }
    }

    /**
     * Same handling as createSignCert, but sent through issueCertPartner with the same fixed
     * key-type string. The returned uuid is stored with saveCert.
     */
    private void recoverSignCert(final String key, final String pin) {

        try {

            CertApi.issueCertPartner(activityContext, key, "GDCA_Could_Sign", new RequestCallBack() {
                @Override
                public void onBefore() {
                    showLoading(activityContext);
                }

                @Override
                public void onAfter() {
                    hideLoading();
                }

                @Override
                public void onTimeout(boolean needRetry, String message) {
                    ErrorLogApi.pushErrorLog(activityContext, ModuleType.CERT.toString(), ErrorCode.CREATE_CERT_TIMEOUT_ERROR.getMsg());
                    try {
                        showConfirmDialog(null, activityContext.getResources().getString(R.string.gdca_timeout_msg), "",
                                activityContext.getResources().getString(R.string.gdca_button_cancel),
                                activityContext.getResources().getString(R.string.gdca_retry),
                                new DialogAdapter() {
                                    @Override
                                    public void onCancel() {
                                        notifyTimeout();
                                    }

                                    @Override
                                    public void onConfirm() {
                                        if (needRetry) {
                                            // Retry re-enters onSubmitPin, so the request that
                                            // runs is whichever one the current extras select.
                                            onSubmitPin(key, pin);
                                        } else {
                                            notifyTimeout();
                                        }
                                    }
                                });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int status, Call call, Exception message) {
                    notifyResult(10004, status, message.getMessage());
                }


                @Override
                public void onSuccess(final ResponseContent content) {
                    if (content.isSuccess()) {
                        try {
                            JSONObject dataJson = new JSONObject(content.getContent());
                            if (dataJson.opt("uuid") != null) {
                                String uuid = dataJson.opt("uuid").toString();
                                if (PinVerifier.saveCert(activityContext, uuid)) {
                                    notifyResult(1, content.getCode(), content.getMessage());
                                } else {
                                    //写证书错误
                                    notifyResult(10004, ErrorCode.CERT_WRITE_ERROT.getErrorCode(), ErrorCode.CERT_WRITE_ERROT.getMsg());
                                }
                            } else {
                                //未找到证书
                                notifyResult(10004, ErrorCode.OTHER_ERROR.getErrorCode(), ErrorCode.OTHER_ERROR.getMsg());
                            }
                        } catch (Exception e) {
                            notifyResult(10004, ErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
                        }
                    } else {
                        notifyResult(10004, content.getCode(), content.getMessage());
                    }
                }

                @Override
                public void onFail(int status, String message) {
                    notifyResult(10004, status, message);
                }


            });
        } catch (JSONException e) {
            e.printStackTrace();
            notifyResult(10004, ErrorCode.OTHER_ERROR.getErrorCode(), ErrorCode.OTHER_ERROR.getMsg());
        }
    }

    /**
     * Runs whenever isReset is true, whatever the certType. It sends the key through
     * issueCertPartner with the keyType extra and stores the returned uuid with saveKeyCert rather
     * than saveCert.
     */
    private void resetKeyCert(final String key, final String pin) {

        try {

            // keyType is read from the Intent when the request is built; a missing extra sends
            // null.
            CertApi.issueCertPartner(activityContext, key, getIntent().getStringExtra("keyType"), new RequestCallBack() {
                @Override
                public void onBefore() {
                    showLoading(activityContext);
                }

                @Override
                public void onAfter() {
                    hideLoading();
                }

                @Override
                public void onTimeout(boolean needRetry, String message) {
                    ErrorLogApi.pushErrorLog(activityContext, ModuleType.CERT.toString(), ErrorCode.CREATE_CERT_TIMEOUT_ERROR.getMsg());
                    try {
                        showConfirmDialog(null, activityContext.getResources().getString(R.string.gdca_timeout_msg), "",
                                activityContext.getResources().getString(R.string.gdca_button_cancel),
                                activityContext.getResources().getString(R.string.gdca_retry),
                                new DialogAdapter() {
                                    @Override
                                    public void onCancel() {
                                        notifyTimeout();
                                    }

                                    @Override
                                    public void onConfirm() {
                                        if (needRetry) {
                                            // isReset is still set on retry, so onSubmitPin sends
                                            // this reset request again.
                                            onSubmitPin(key, pin);
                                        } else {
                                            notifyTimeout();
                                        }
                                    }
                                });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int status, Call call, Exception message) {
                    notifyResult(10004, status, message.getMessage());
                }


                @Override
                public void onSuccess(final ResponseContent content) {

                    if (content.isSuccess()) {
                        try {
                            JSONObject dataJson = new JSONObject(content.getContent());
                            // Same uuid rules as createSignCert: a missing key reports
                            // OTHER_ERROR, and a JSON null passes as the text "null".
                            if (dataJson.opt("uuid") != null) {
                                String uuid = dataJson.opt("uuid").toString();
                                if (PinVerifier.saveKeyCert(activityContext, uuid)) {
                                    notifyResult(1, content.getCode(), content.getMessage());
                                } else {
                                    //写证书错误
                                    notifyResult(10004, ErrorCode.CERT_WRITE_ERROT.getErrorCode(), ErrorCode.CERT_WRITE_ERROT.getMsg());
                                }
                            } else {
                                //未找到证书
                                notifyResult(10004, ErrorCode.OTHER_ERROR.getErrorCode(), ErrorCode.OTHER_ERROR.getMsg());
                            }
                        } catch (Exception e) {
                            notifyResult(10004, ErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
                        }
                    } else {
                        notifyResult(10004, content.getCode(), content.getMessage());
                    }
                }

                @Override
                public void onFail(int status, String message) {
                    notifyResult(10004, status, message);
                }


            });
        } catch (JSONException e) {
            e.printStackTrace();
            notifyResult(10004, ErrorCode.OTHER_ERROR.getErrorCode(), ErrorCode.OTHER_ERROR.getMsg());
        }
    }


    /**
     * Runs for certType 0 when isReset is false, which also covers a missing certType extra. The
     * request and response handling match resetKeyCert; only the route into this method differs.
     */
    private void recoverKeyCert(final String key, final String pin) {

        try {
            String keyType = getIntent().getStringExtra("keyType");
            // The keyType extra is passed as it is and may be null if the launcher omitted it.
            CertApi.issueCertPartner(activityContext, key, keyType, new RequestCallBack() {
                @Override
                public void onBefore() {
                    showLoading(activityContext);
                }

                @Override
                public void onAfter() {
                    hideLoading();
                }

                @Override
                public void onTimeout(boolean needRetry, String message) {
                    ErrorLogApi.pushErrorLog(activityContext, ModuleType.CERT.toString(), ErrorCode.CREATE_CERT_TIMEOUT_ERROR.getMsg());
                    try {
                        showConfirmDialog(null, activityContext.getResources().getString(R.string.gdca_timeout_msg), "",
                                activityContext.getResources().getString(R.string.gdca_button_cancel),
                                activityContext.getResources().getString(R.string.gdca_retry),
                                new DialogAdapter() {
                                    @Override
                                    public void onCancel() {
                                        notifyTimeout();
                                    }

                                    @Override
                                    public void onConfirm() {
                                        if (needRetry) {
                                            // Retry re-reads the extras through onSubmitPin, which
                                            // leads back here while they are unchanged.
                                            onSubmitPin(key, pin);
                                        } else {
                                            notifyTimeout();
                                        }
                                    }
                                });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int status, Call call, Exception message) {
                    notifyResult(10004, status, message.getMessage());
                }


                @Override
                public void onSuccess(final ResponseContent content) {
                    if (content.isSuccess()) {
                        try {
                            JSONObject dataJson = new JSONObject(content.getContent());
                            if (dataJson.opt("uuid") != null) {
                                String uuid = dataJson.opt("uuid").toString();
                                // The uuid is stored as a key cert through saveKeyCert; a false
                                // return reports CERT_WRITE_ERROT.
                                if (PinVerifier.saveKeyCert(activityContext, uuid)) {
                                    notifyResult(1, content.getCode(), content.getMessage());
                                } else {
                                    //写证书错误
                                    notifyResult(10004, ErrorCode.CERT_WRITE_ERROT.getErrorCode(), ErrorCode.CERT_WRITE_ERROT.getMsg());
                                }
                            } else {
                                //未找到证书
                                notifyResult(10004, ErrorCode.OTHER_ERROR.getErrorCode(), ErrorCode.OTHER_ERROR.getMsg());
                            }
                        } catch (Exception e) {
                            notifyResult(10004, ErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
                        }
                    } else {
                        notifyResult(10004, content.getCode(), content.getMessage());
                    }
                }

                @Override
                public void onFail(int status, String message) {
                    notifyResult(10004, status, message);
                }


            });
        } catch (JSONException e) {
            e.printStackTrace();
            notifyResult(10004, ErrorCode.OTHER_ERROR.getErrorCode(), ErrorCode.OTHER_ERROR.getMsg());
        }
    }

    /**
     * A timed-out request that is not retried: the loading indicator goes and the caller gets
     * CREATE_CERT_TIMEOUT_ERROR.
     */
    private void notifyTimeout() {
        hideLoading();
        notifyResult(10004, ErrorCode.CREATE_CERT_TIMEOUT_ERROR.getErrorCode(), ErrorCode.CREATE_CERT_TIMEOUT_ERROR.getMsg());
    }

    /**
     * Every completed request reports here. The result goes to PinManager first, then PinSettingFinishEvent
     * is posted so every registered instance finishes. That closes the entry screen and the
     * confirm screen together.
     */
    private void notifyResult(int code, int errorCode, String msg) {
        PinManager.getInstance().notifyPinSetting(code, errorCode, msg);
        EventBus.getDefault().post(new PinSettingFinishEvent());
    }

    /**
     * Takes a View and checks the length first. Input shorter than PinInputView.LENGTH gets a
     * dialog; otherwise it takes the same route as a PIN completed on the keypad.
     */
    public void doNext(View view) {
        if (pinInputView.getBuilder().length() < PinInputView.LENGTH) {
            showDialog(activityContext, getString(R.string.gdca_tip_pin_length), getString(R.string.gdca_main_button_ok));
        } else {
            doNext(pinInputView.getBuilder().toString());
        }
    }

    /**
     * Two-step entry. With no pinCode extra this is the first screen: it starts a second instance
     * carrying the typed PIN and forwards every other extra unchanged. The first screen stays open
     * underneath until PinSettingFinishEvent closes it.
     */
    private void doNext(final String pin) {
        // pinCode is null only on the first screen, so its presence alone marks the confirmation
        // role.
        String prevPin = getIntent().getStringExtra("pinCode");
        if (prevPin == null) {
            // Only the typed PIN is added; certType, keyType, isReset, actionType and
            // encryptCertSerial are copied from this Intent, with the same defaults for missing
            // values.
            start(activityContext, pin, getIntent().getIntExtra("certType", 0), getIntent().getStringExtra("keyType"), getIntent().getBooleanExtra("isReset", false),
                    getIntent().getStringExtra("actionType"), getIntent().getStringExtra("encryptCertSerial"));
        } else {
            // A mismatch shows a dialog and leaves the screen open, with nothing reported. For
            // example, a first entry of 123456 and a retyped 123457 stop here.
            if (!prevPin.equals(pin)) {
                showDialog(activityContext, getString(R.string.gdca_tip_pin_check), getString(R.string.gdca_main_button_ok));
            } else {
                // Storage permission must be granted before any key is created; the outcome
                // arrives through the callback.
                AppPermissionUtil.requestPermissions(activityContext,
                        AppPermissionUtil.STORAGE, new AppPermissionUtil.PermissionCallback() {
                            @Override
                            public void onDenied() {
                                // On denial a dialog offers the app settings screen. Cancelling it
                                // does nothing, so the user stays on the confirmation screen and
                                // no result is reported.
                                showConfirmDialog(activityContext,
                                        getString(R.string.gdca_dialog_title),
                                        getString(R.string.gdca_tip_file_permisson),
                                        getString(R.string.gdca_button_cancel), getString(R.string.gdca_main_button_ok), new DialogAdapter() {
                                            @Override
                                            public void onCancel() {

                                            }

                                            @Override
                                            public void onConfirm() {
                                                AppContext.openAppSettings(activityContext);
                                            }
                                        });
                            }

                            @Override
                            public void onGranted() {
                                // Loading is shown before key creation. onPinCreated hides it
                                // again when the key comes back empty.
                                showLoading(PinSettingActivity.this);
                                // certType goes with the PIN, and reads as 0 when the extra is
                                // absent. The outcome arrives in onPinCreated.
                                pinProcessor.createCertificate(activityContext, pin, getIntent().getIntExtra("certType", 0));
                            }
                        });
            }
        }
    }


    @Override
    public void onDialogDismissed() {
        setupToolbar();
        setupTips();
        keyboardView = (MyKeyboardView) findViewById(R.id.keyboard_view);
        pinInputView = (PinInputView) findViewById(R.id.pinInput);
        pinInputView.setListener(new PinInputView.OnPinChangeListener() {
            @Override
            public void onPinChanged(StringBuilder pinInput) {
            }

            @Override
            public void onPinComplete(StringBuilder pinInput) {
                // A full PIN goes straight to doNext, so entry completes without pressing any
                // button.
                doNext(pinInput.toString());
            }
        });
        new KeyboardBinder(this, pinInputView, keyboardView);
    }

    private void setupTips() {
        TextView tipsText = (TextView) findViewById(R.id.tv_tips);
        Button btNext = (Button) findViewById(R.id.bt_next);
        // The Next button is hidden on both screens. Its label and the tip text still depend on
        // whether pinCode is present.
        btNext.setVisibility(View.GONE);
        if (getIntent().getStringExtra("pinCode") == null) {
            tipsText.setText(getString(R.string.gdca_tips_setting_pin));
            btNext.setText(getString(R.string.gdca_text_next));
        } else {
            tipsText.setText(getString(R.string.gdca_tips_setting_pin_check));
            btNext.setText(getString(R.string.gdca_text_finish));
        }
    }

    private void setupToolbar() {
        try {
            // Color.parseColor throws IllegalArgumentException for a string it cannot read, and
            // the catch then keeps the layout's colors. If the background color parses but the
            // title color does not, only the background changes.
            findViewById(R.id.toolbar).setBackgroundColor(Color.parseColor(SdkManager.navBarColor));
            ((TextView) findViewById(R.id.tv_title)).setTextColor(Color.parseColor(SdkManager.navBarTitleColor));
        } catch (Exception ignored) {
        }
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first screen reports USER_CANCEL_CODE with code 10003. Leaving the
                // confirmation screen returns to the first screen, which is still open, so no
                // result is sent then.
                if (getIntent().getStringExtra("pinCode") == null) {
                    PinManager.getInstance().notifyPinSetting(10003, ErrorCode.USER_CANCEL_CODE.getErrorCode(), ErrorCode.USER_CANCEL_CODE.getMsg());
                }
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Same rule as the toolbar back arrow: the cancel is reported once, from the first screen,
        // and then the default back handling finishes it.
        if (getIntent().getStringExtra("pinCode") == null) {
            PinManager.getInstance().notifyPinSetting(10003, ErrorCode.USER_CANCEL_CODE.getErrorCode(), ErrorCode.USER_CANCEL_CODE.getMsg());
        }
        super.onBackPressed();
    }

}
