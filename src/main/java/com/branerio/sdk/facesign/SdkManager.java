/*
 * Acts as the entry point of a signing SDK. It holds process-wide configuration, runs the startup
 * login check, and sends each public request to helper managers and API wrappers: real-name auth,
 * certificate query and issuance, file, hash and text signing, QR-code CA login, PIN change and
 * reset, identity and liveness checks, and voucher lookups. The operations refuse with
 * SDK_CHECK_ERROR until checkPassed is set, and only a successful checkLogin sets it, so init and
 * then checkLogin must run first. State is shared through the singleton's PIN protocol, the static
 * voucherId that flows overwrite before calling on, and a cached-PIN map keyed by voucher. Results
 * arrive asynchronously: network callbacks and certificate lookups chain into each other, show and
 * dismiss LoadingManager along the way, and end in the caller's listener with a success value or
 * an ErrorCode pair.
 */
package com.branerio.sdk.facesign;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.c.a.b.b;
import com.c.a.j.a;
import com.branerio.sdk.facesign.api.CertApi;
import com.branerio.sdk.facesign.api.SignFileApi;
import com.branerio.sdk.facesign.cert.CertFlow;
import com.branerio.sdk.facesign.certification.CertificationManager;
import com.branerio.sdk.facesign.certification.IdentityMode;
import com.branerio.sdk.facesign.crypto.CryptoHelper;
import com.branerio.sdk.facesign.crypto.SignManager;
import com.branerio.sdk.facesign.vivo.VivoDetectionManager;
import com.branerio.sdk.facesign.dialog.DialogAdapter;
import com.branerio.sdk.facesign.identity.GdcaIdentityCompareListener;
import com.branerio.sdk.facesign.identity.GdcaIdentityOcrListener;
import com.branerio.sdk.facesign.identity.IdentityManager;
import com.branerio.sdk.facesign.liveness.LivenessManager;
import com.branerio.sdk.facesign.model.CaTaskData;
import com.branerio.sdk.facesign.model.CachePinInfo;
import com.branerio.sdk.facesign.model.GdcaCertModel;
import com.branerio.sdk.facesign.model.MutipleSignData;
import com.branerio.sdk.facesign.model.PersonAuthInfo;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.model.SignAsn1Pack;
import com.branerio.sdk.facesign.model.SignP7;
import com.branerio.sdk.facesign.model.SignSerial;
import com.branerio.sdk.facesign.pin.PinManager;
import com.branerio.sdk.facesign.pin.PinMode;
import com.branerio.sdk.facesign.signflow.PinSignController;
import com.branerio.sdk.facesign.signflow.SignController;
import com.branerio.sdk.facesign.utils.ApiConfig;
import com.branerio.sdk.facesign.utils.AppContext;
import com.branerio.sdk.facesign.utils.CryptoUtils;
import com.branerio.sdk.facesign.utils.DeviceInfo;
import com.branerio.sdk.facesign.utils.DialogUtils;
import com.branerio.sdk.facesign.utils.JsonParser;
import com.branerio.sdk.facesign.utils.LoadingManager;
import com.branerio.sdk.facesign.utils.PinVerifier;
import com.branerio.sdk.facesign.utils.StringUtils;
import com.branerio.sdk.qs.QSManager;
import com.branerio.sdk.qs.QrcodeScanListener;
import com.gdcalib.GDCA_CM_Native;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK管理类
 */
public class SdkManager {

    /**
     * Selectors that callers pass as certType; the same numbers travel internally as the algorithm
     * argument. getCertInfo and createCert accept only 0 and 1. Value 2 can still reach hash
     * signing through signHash, where it takes the non-SM2 route.
     */
    public final static int CERT_TYPE_RSA = 0;
    public final static int CERT_TYPE_SM2 = 1;
    public final static int CERT_TYPE_SM2_ORG = 2;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile SdkManager instance = null;

    /**
     * Starts false, and only a successful checkLogin response sets it true. Nothing in this class
     * sets it back, so one successful check keeps the SDK usable for the life of the singleton.
     */
    private boolean checkPassed = false;

    /**
     * Raw login-response value kept as text. createCert, signHashesInternal and signTextInternal
     * parse it with Integer.valueOf and hand the number to CertFlow, so it has to stay a decimal
     * integer string.
     */
    private String checkPinProtocol = "0";

    /**
     * PIN protocol in force. It stays HAND_PIN until checkLogin finds a checkPinProtocol value.
     * Signing flows read it to choose between the PIN-entry path and the automatic path, and
     * changePin and resetPin refuse to run under AUTO_PIN.
     */
    private int protocolStatus = PinMode.HAND_PIN.getType();

    /**
     * Shared by the confirm dialogs of the CA login flows. It is cleared before a dialog opens and
     * set when its confirm or cancel handler runs, so the dismiss handler can tell a plain
     * dismissal, which is reported as user cancel, from a chosen action. Being a single field, it
     * would be shared by dialogs that overlap.
     */
    boolean pinConfirmed = false;

    /**
     * Cached PIN entries keyed by voucher id plus the suffix _0; for voucher V1 the key is V1_0.
     * changePin and the PIN reset path in sendAuthOtp remove that key after success.
     */
    private Map<String, CachePinInfo> cachePinInfos = new HashMap<>();

    /**
     * Returns the field itself rather than a copy, so removals made through it change the shared
     * cache.
     */
    public Map<String, CachePinInfo> getCachePinInfoMap() {

        return cachePinInfos;
    }

    /**
     * Static configuration shared across the SDK. init stores appId and appSecret. Most flows
     * overwrite voucherId before calling on, and later steps read it back. caLoginWithLoginInfo
     * stores notifyUrl and timeLong.
     */
    public static String appId = null;
    public static String appSecret = null;
    public static String voucherId = null;
    public static String smsCodeValidUuid = null;
    public static boolean debugEnabled = false;
    public static String navBarColor = "";
    public static String navBarTitleColor = "";
    public static String notifyUrl = null;
    public static String timeLong = null;

    /**
     * One voucher id for the whole process; each flow replaces it, so two flows running at once
     * would see whichever value was written last.
     */
    public static void setVoucherId(String voucherId) {
        SdkManager.voucherId = voucherId;
    }

    public static void setSmsCodeValidUuid(String smsCodeValidUuid) {
        SdkManager.smsCodeValidUuid = smsCodeValidUuid;
    }

    /**
     * The unsynchronized test keeps later calls cheap. The second test inside the lock stops two
     * threads that both saw null from creating two instances.
     */
    public static SdkManager getInstance() {
        if (instance == null) {
            synchronized (SdkManager.class) {
                if (instance == null) {
                    instance = new SdkManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the PinMode type number that checkLogin last derived, or HAND_PIN's type before any
     * login check.
     */
    public int getmProtocolStatus() {
        return protocolStatus;
    }

    public static String getApp_id() {
        return appId;
    }

    public static String getApp_secret() {
        return appSecret;
    }

    private static boolean httpDebug = false;

    /**
     * isDebug true selects AUTH_URL and BASE_URL, and false selects the TEST_ variants. The auth
     * URL is always replaced. The base URL is left alone once setSelfSite has run, so a custom
     * base URL survives whichever order the two setters are called in.
     */
    public static void setPublicSite(boolean isDebug) {
        ApiConfig.authUrl = isDebug ?
                SdkConstants.AUTH_URL
                : SdkConstants.TEST_AUTH_URL;
        if (selfSiteSet) {
            return;
        }
        ApiConfig.baseUrl = isDebug ?
                SdkConstants.BASE_URL
                : SdkConstants.TEST_BASE_URL;
    }

    public static boolean selfSiteSet = false;

    /**
     * Setting selfSiteSet first makes any later setPublicSite call keep this URL; a base URL set
     * earlier by setPublicSite is simply overwritten here.
     */
    public static void setSelfSite(String url) {
        selfSiteSet = true;
        ApiConfig.baseUrl = url;
    }

    /**
     * Read only inside init while the HTTP client is built, so it has an effect only when called
     * before init.
     */
    public static void setHttpDebug(boolean isDebug) {
        httpDebug = isDebug;
    }

    public static void setNavBarColor(String barColor) {
        SdkManager.navBarColor = barColor;
    }

    public static void setNavBarTitleColor(String barColor) {
        SdkManager.navBarTitleColor = barColor;
    }

    /**
     * Formats the current date and returns the text; if formatting throws, the initial empty value
     * is returned instead.
     */
    public static String getGDCASdkVersion(Context context) {
        String version = "";
        try {
            Date dt = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("");
            String date = simpleDateFormat.format(dt);
            version = date + "";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Must run before checkLogin and every other operation. It stores the app credentials,
     * initializes the context holder, the PIN verifier and the native library, then builds one
     * HTTP client with device headers and hands it to the networking setup chain. Exceptions while
     * building the client are printed and not rethrown, so init returns normally either way.
     */
    public static void init(Application application, String appId, String appSecret) {
        SdkManager.appId = appId;
        SdkManager.appSecret = appSecret;
        AppContext.init(application);
        PinVerifier.init(application);
        initNativeLib(application);
        try {
            a headers = new a();
            // These device headers go into the setup chain: medium from DeviceInfo, OS version,
            // brand and model joined by one space, and a fixed app version label.
            headers.put("mediumType", "1");
            headers.put("medium", DeviceInfo.getMedium(application));
            headers.put("sysVersion", DeviceInfo.getSysVersion());
            headers.put("phoneModel", DeviceInfo.getBrand() + " " + DeviceInfo.getModel());
            headers.put("appVersion", "SDK_1300");
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // The write timeout is fixed at 90000 ms, that is 90 seconds. Read and connect
            // timeouts come from SdkConstants.
            builder.readTimeout(SdkConstants.READ_TIMEOUT, TimeUnit.MILLISECONDS);
            builder.writeTimeout(90000L, TimeUnit.MILLISECONDS);
            builder.connectTimeout(SdkConstants.CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
            // An extra interceptor is added to the builder only when setHttpDebug(true) ran before
            // init.
            if (httpDebug) {
                com.c.a.i.a loggingInterceptor = new com.c.a.i.a("");
                loggingInterceptor.a(com.c.a.i.a.a_2.BODY);
                loggingInterceptor.a(Level.INFO);
                builder.addInterceptor(loggingInterceptor);
            }
            com.c.a.b_2.a().a(application).a(builder.build()).a(b.NO_CACHE).a(-1L).a(0).a(headers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initNativeLib(Context context) {
        // The native module receives the app's native library directory with a trailing slash
        // appended, encoded as bytes in the platform default charset.
        GDCA_CM_Native.GDCA_CM_Initialize((context.getApplicationInfo().nativeLibraryDir + "/").getBytes());
    }

    /**
     * 检测SDK是否可用
     */
    public void checkLogin(final Context context, final GdcaLoginListener callBack) {
        // On a successful body, sets checkPassed and, when the body's data field decrypts to JSON
        // containing checkPinProtocol, updates the PIN protocol, then reports success with code 0.
        // Timeouts, transport errors and failures all arrive as onLoginError. A JSONException
        // while building the request is only printed, and no callback fires.
        try {
            ApiConfig.login(context, new RequestCallBack() {
                @Override
                public void onError(int requestId, Call call, Exception e) {
                    if (callBack != null) {
                        callBack.onLoginError(requestId, e.getMessage());
                    }
                }

                @Override
                public void onTimeout(boolean timeout, String message) {
                    // The base timeout handling runs first, then the caller gets
                    // NETWORK_TIMEOUT_ERROR through onLoginError rather than a separate timeout
                    // callback.
                    super.onTimeout(timeout, message);
                    if (callBack != null) {
                        callBack.onLoginError(ErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), ErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                    }
                }

                @Override
                public void onFail(int requestId, String msg) {

                    if (callBack != null) {
                        callBack.onLoginError(requestId, msg);
                    }
                }

                @Override
                public void onSuccess(ResponseContent body) {
                    if (body.isSuccess()) {
                        // Set before the payload is parsed. A malformed data field therefore still
                        // leaves the SDK open, and onLoginSuccess is still called; only the PIN
                        // protocol update is skipped.
                        checkPassed = true;
                        try {
                            JSONObject jsResult = new JSONObject(body.getContent());
                            String data = null;
                            if (jsResult.has("data")) {
                                data = jsResult.optString("data");
                            }
                            // A missing or empty data field leaves both the protocol text and
                            // protocolStatus at their previous values, HAND_PIN on the first
                            // login.
                            if (!StringUtils.isEmpty(data)) {
                                // data arrives encrypted. It is decrypted to bytes, turned into a
                                // String with the platform charset and parsed as JSON.
                                String decrypt = new String(CryptoUtils.decryptData(data, ""));
                                JSONObject jsData = new JSONObject(decrypt);
                                if (jsData.has("checkPinProtocol")) {
                                    checkPinProtocol = jsData.optString("checkPinProtocol");
                                    // 0 selects HAND_PIN and any other integer selects AUTO_PIN,
                                    // so "0" keeps PIN entry while "1" or "2" both switch to the
                                    // automatic protocol.
                                    int pinStatus = Integer.valueOf(checkPinProtocol);
                                    PinMode pinMode = pinStatus == 0 ? PinMode.HAND_PIN : PinMode.AUTO_PIN;
                                    protocolStatus = pinMode.getType();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (callBack != null) {
                            callBack.onLoginSuccess(0);
                        }
                    } else {
                        // A failed body passes the server's own code and message straight through.
                        callBack.onLoginError(body.getCode(), body.getMessage());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 实名认证
     *
     * @param voucherId 唯一凭证号
     */
    public void requestAuth(final Context mContext, String voucherId, final GdcaResultListener resultListener) {
        // 检查认证功能是否开放
        if ("OcrAndFaceplus".equals(IdentityMode.OcrAndFaceplus.toString())
                || "OcrAndFaceplus".equals(IdentityMode.OcrAndWebank.toString())) {
        } else {
            // Reached when the literal mode name matches the string form of neither
            // IdentityMode.OcrAndFaceplus nor IdentityMode.OcrAndWebank; the empty then-branch
            // above is the case that continues.
            if (resultListener != null) {
                resultListener.onResultError(ErrorCode.FUNCTION_NOT_PUBLIC.getErrorCode(), ErrorCode.FUNCTION_NOT_PUBLIC.getMsg());
            }
            return;
        }
        // The guards run in a fixed order: feature switch, login check, then voucher id. Each
        // failure reports once and returns before progress is enabled or the voucher is stored.
        if (!checkPassed) {
            if (resultListener != null) {
                resultListener.onResultError(ErrorCode.SDK_CHECK_ERROR.getErrorCode(), ErrorCode.SDK_CHECK_ERROR.getMsg());
            }
            return;
        }
        if (StringUtils.isEmpty(voucherId)) {
            if (resultListener != null) {
                resultListener.onResultError(ErrorCode.VOUCHERID_NULL_ERROR.getErrorCode(), ErrorCode.VOUCHERID_NULL_ERROR.getMsg());
            }
            return;
        }
        // Progress display is switched on and the voucher stored in the shared static field before
        // the auth info request starts.
        LoadingManager.getInstance().setProgressEnabled(true);
        setVoucherId(voucherId);
        try {
            ApiConfig.getAuthInfo(mContext, voucherId, new RequestCallBack() {
                @Override
                public void onError(int requestId, Call call, Exception e) {
                    if (resultListener != null) {
                        resultListener.onResultError(requestId, e.getMessage());
                    }
                }

                @Override
                public void onFail(int requestId, String msg) {
                    if (resultListener != null) {
                        resultListener.onResultError(requestId, msg);
                    }
                }

                @Override
                public void onTimeout(boolean timeout, String message) {
                    LoadingManager.getInstance().dismiss();
                    if (resultListener != null) {
                        resultListener.onResultError(ErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), ErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                    }
                }

                @Override
                public void onSuccess(ResponseContent body) {
                    if (body.isSuccess()) {
                        // Content is parsed into PersonAuthInfo with a plain Gson instance, so
                        // field names in the response must match the model's.
                        PersonAuthInfo authInfo = new Gson().fromJson(body.getContent(), PersonAuthInfo.class);
                        // realAuth 0 sends the user into certification. authLevel 0 or 1 starts
                        // the picture upload and 2 or higher starts the alternative verification,
                        // for example authLevel 2 leads to startWebankVerify. Any other realAuth
                        // value succeeds at once with the localized success message.
                        if (authInfo.getRealAuth() == 0) {
                            if (authInfo.getAuthLevel() <= 1) {
                                CertificationManager.getInstance().startPictureUpload(mContext, authInfo, resultListener);
                            } else {
                                CertificationManager.getInstance().startWebankVerify(mContext, authInfo, resultListener);
                            }
                        } else {
                            resultListener.onResultSuccess(mContext.getString(R.string.gdca_tip_auth_success));
                        }
                    } else {
                        resultListener.onResultError(body.getCode(), body.getMessage());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询证书
     *
     * @param voucherId 唯一凭证号
     * @param certType  证书类型
     */
    public void getCertInfo(Context context, String voucherId, final int certType, final GdcaCertResultListener listener) {
        // Both guards report and return before progress is enabled or the voucher id is stored.
        if (!checkPassed) {
            if (listener != null) {
                listener.onResultError(ErrorCode.SDK_CHECK_ERROR.getErrorCode(), ErrorCode.SDK_CHECK_ERROR.getMsg());
            }
            return;
        }

        if (StringUtils.isEmpty(voucherId)) {
            if (listener != null) {
                listener.onResultError(ErrorCode.VOUCHERID_NULL_ERROR.getErrorCode(), ErrorCode.VOUCHERID_NULL_ERROR.getMsg());
            }
            return;
        }
        LoadingManager.getInstance().setProgressEnabled(true);
        setVoucherId(voucherId);
        // Each branch asks for the certificate and reports it only if PinVerifier also finds its
        // uuid on the device. A certificate known to the server but absent locally is reported as
        // CERT_NOT_EXIST. SM2 uses queryGrCert with an extra true flag, RSA uses plain queryCert,
        // and any other type, CERT_TYPE_SM2_ORG included, fails at once with CERT_NOT_EXIST.
        if (certType == CERT_TYPE_SM2) {
            CertFlow.queryGrCert(context, certType, 0, true, new CertFlow.CertCallback() {
                @Override
                public void onCertFound(GdcaCertModel certModel) {
                    if (PinVerifier.certExists(context, certModel.getUuid())) {
                        if (listener != null) {
                            listener.onResultSuccess(certModel);
                        }
                    } else {
                        if (listener != null) {
                            listener.onResultError(ErrorCode.CERT_NOT_EXIST.getErrorCode(), ErrorCode.CERT_NOT_EXIST.getMsg());
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    if (listener != null) {
                        listener.onResultError(errorCode, errorMessage);
                    }
                }
            });
        } else if (certType == CERT_TYPE_RSA) {
            CertFlow.queryCert(context, certType, 0, new CertFlow.CertCallback() {
                @Override
                public void onCertFound(GdcaCertModel certModel) {
                    if (PinVerifier.certExists(context, certModel.getUuid())) {
                        if (listener != null) {
                            listener.onResultSuccess(certModel);
                        }
                    } else {
                        if (listener != null) {
                            listener.onResultError(ErrorCode.CERT_NOT_EXIST.getErrorCode(), ErrorCode.CERT_NOT_EXIST.getMsg());
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    if (listener != null) {
                        listener.onResultError(errorCode, errorMessage);
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onResultError(ErrorCode.CERT_NOT_EXIST.getErrorCode(), ErrorCode.CERT_NOT_EXIST.getMsg());
            }
        }
    }

    /**
     * 申请证书
     *
     * @param voucherId 唯一凭证号
     * @param certType  证书类型
     * @param keyType   密钥类型
     */
    public void createCert(final Context mContext, String voucherId, final int certType, final String keyType, final GdcaResultListener listener) {
        // Issuance needs the login check and a voucher id, and stores the voucher before the
        // certificate lookup, in the same way as getCertInfo.
        if (!checkPassed) {
            if (listener != null) {
                listener.onResultError(ErrorCode.SDK_CHECK_ERROR.getErrorCode(), ErrorCode.SDK_CHECK_ERROR.getMsg());
            }
            return;
        }

        if (StringUtils.isEmpty(voucherId)) {
            if (listener != null) {
                listener.onResultError(ErrorCode.VOUCHERID_NULL_ERROR.getErrorCode(), ErrorCode.VOUCHERID_NULL_ERROR.getMsg());
            }
            return;
        }
        LoadingManager.getInstance().setProgressEnabled(true);
        setVoucherId(voucherId);
        // SM2 issuance decides from the lookup result. No model, or a model lacking its encryption
        // private key or uuid, leads to a fresh createCert. A complete model whose uuid is on the
        // device is CERT_EXIST. A complete model missing locally is restored with recoverKey using
        // its encryption certificate serial.
        if (certType == CERT_TYPE_SM2) {
            CertFlow.queryGrCertWithFlags(mContext, certType, 0, true, false, new CertFlow.CertCallback() {
                @Override
                public void onCertFound(GdcaCertModel certModel) {
                    if (certModel == null || TextUtils.isEmpty(certModel.getCryptPrivKey()) || TextUtils.isEmpty(certModel.getUuid())) {
                        CertFlow.createCert(mContext, certType, listener);
                    } else {
                        if (PinVerifier.certExists(mContext, certModel.getUuid())) {
                            if (listener != null) {
                                listener.onResultError(ErrorCode.CERT_EXIST.getErrorCode(), ErrorCode.CERT_EXIST.getMsg());
                            }
                        } else {
                            CertFlow.recoverKey(mContext, certType, certModel.getEncryptCertSerial(), listener);
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    // CERT_NOT_EXIST is not passed on; it starts a fresh issuance. Every other
                    // failure code reaches the listener unchanged.
                    if (errorCode == ErrorCode.CERT_NOT_EXIST.getErrorCode()) {
                        CertFlow.createCert(mContext, certType, listener);
                        return;
                    }
                    if (listener != null) {
                        listener.onResultError(errorCode, errorMessage);
                    }
                }
            });
        } else if (certType == CERT_TYPE_RSA) {
            // RSA hands the whole exists-or-apply decision to CertFlow, passing keyType and the
            // login-provided PIN protocol as an int. Other types, CERT_TYPE_SM2_ORG included, are
            // rejected as FUNCTION_NOT_PUBLIC.
            CertFlow.applyCertIfAbsent(mContext, certType, keyType, Integer.valueOf(checkPinProtocol), listener);
        } else {
            if (listener != null) {
                listener.onResultError(ErrorCode.FUNCTION_NOT_PUBLIC.getErrorCode(), ErrorCode.FUNCTION_NOT_PUBLIC.getMsg());
            }
        }
    }

    /**
     * QS文件签名
     */
    public void qsSignFile(Context context, String voucherId, String clientId, String tranSeq, String appId, String pdfId, String stampImg, String signPosition, boolean isProgressbar, GdcaResultListener listener) {
        if (!checkPassed) {
            if (listener != null) {
                listener.onResultError(ErrorCode.SDK_CHECK_ERROR.getErrorCode(), ErrorCode.SDK_CHECK_ERROR.getMsg());
            }
            return;
        }
        // There is no empty-voucher check on this path; the voucher id is stored as given before
        // the type-0 certificate lookup.
        setVoucherId(voucherId);
        // The lookup uses isProgressbar for its own loading display. On success the found
        // certificate drives the PDF hash signing step with algorithm 0 and autoFinish false.
        CertFlow.queryCertWithLoading(context, 0, 0, isProgressbar, new CertFlow.CertCallback() {
            @Override
            public void onCertFound(GdcaCertModel certModel) {
                startSignHashWithCert(context, clientId, tranSeq, appId, pdfId, stampImg, signPosition, certModel, isProgressbar, 0, false, listener);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                if (listener != null) {
                    listener.onResultError(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * 业务流水号签名
     *
     * @param signSerial 业务流水号
     * @param voucherId  唯一凭证号
     */
    public void signFile(Context context, String signSerial, String voucherId, GdcaResultListener listener) {
        // The shorter overloads default isProgressbar and autoFinish to true.
        signFile(context, signSerial, voucherId, true, listener);
    }

    public void signFile(Context context, String signSerial, String voucherId, boolean isProgressbar, GdcaResultListener listener) {
        signFile(context, signSerial, voucherId, isProgressbar, true, listener);
    }

    public void signFile(Context context, String signSerial, String voucherId, boolean isProgressbar, boolean autoFinish, final GdcaResultListener listener) {
        // Single-serial signing. After the login check it sets progress and voucher, then starts
        // the person check with algorithm 0 and no cached PIN. There is no empty-voucher guard
        // here.
        if (!checkPassed) {
            if (listener != null) {
                listener.onResultError(ErrorCode.SDK_CHECK_ERROR.getErrorCode(), ErrorCode.SDK_CHECK_ERROR.getMsg());
            }
            return;
        }
        LoadingManager.getInstance().setProgressEnabled(isProgressbar);
        setVoucherId(voucherId);
        signFileWithPin(context, signSerial, autoFinish, 0, false, listener);
    }

    /**
     * 业务流水号签名
     * 使用缓存密码
     *
     * @param signSerial 业务流水号
     * @param voucherId  唯一凭证号
     */
    public void signFileCachePin(Context context, String signSerial, String voucherId, GdcaResultListener listener) {
        // The cached-PIN overloads default autoFinish to false, while signFile defaults it to
        // true.
        signFileCachePin(context, signSerial, voucherId, true, false, listener);
    }

    public void signFileCachePin(Context context, String signSerial, String voucherId, boolean isProgressbar, GdcaResultListener listener) {
        signFileCachePin(context, signSerial, voucherId, isProgressbar, false, listener);
    }

    public void signFileCachePin(Context context, String signSerial, String voucherId, boolean isProgressbar, boolean autoFinish, final GdcaResultListener listener) {
        if (!checkPassed) {
            if (listener != null) {
                listener.onResultError(ErrorCode.SDK_CHECK_ERROR.getErrorCode(), ErrorCode.SDK_CHECK_ERROR.getMsg());
            }
            return;
        }
        LoadingManager.getInstance().setProgressEnabled(isProgressbar);
        setVoucherId(voucherId);
        // The only difference from signFile is cachedPinUsed true, which reaches the PIN signing
        // controller unchanged.
        signFileWithPin(context, signSerial, autoFinish, 0, true, listener);
    }

    public void signFiles(Context context, String signSerial, String voucherId, GdcaResultListener listener) {
        // The shorter batch overloads default isProgressbar and autoFinish to true.
        signFiles(context, signSerial, voucherId, true, listener);
    }

    public void signFiles(Context context, String signSerial, String voucherId, boolean isProgressbar, GdcaResultListener listener) {
        signFiles(context, signSerial, voucherId, isProgressbar, true, listener);
    }

    /**
     * 业务流水号批量签名
     *
     * @param signSerial 业务流水号
     * @param voucherId  唯一凭证号
     */
    public void signFiles(final Context context, final String signSerial, final String voucherId, boolean isProgressbar, final boolean autoFinish, final GdcaResultListener listener) {
        if (!checkPassed) {
            if (listener != null) {
                listener.onResultError(ErrorCode.SDK_CHECK_ERROR.getErrorCode(), ErrorCode.SDK_CHECK_ERROR.getMsg());
            }
            return;
        }
        LoadingManager.getInstance().setProgressEnabled(isProgressbar);
        // Assigns the static field directly, with the same effect as setVoucherId.
        SdkManager.voucherId = voucherId;
        // The type-0 certificate lookup is a precondition: the batch claim starts only once a
        // certificate is found, and a lookup failure goes straight to the listener.
        CertFlow.queryCert(context, 0, 0, new CertFlow.CertCallback() {
            @Override
            public void onCertFound(GdcaCertModel certModel) {
                signFileWithCert(context, signSerial, autoFinish, 0, false, listener);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                if (listener != null) {
                    listener.onResultError(errorCode, errorMessage);
                }
            }
        });

    }

    /**
     * CASDK登录
     *
     * @param voucherId 唯一凭证号
     */
    public void caLogin(Context context, String voucherId, final GdcaCALoginListener listener) {
        // Overloads without qrcodeResult open the QR scanner first. Along this chain
        // popComfirmDialog defaults to true and autoFinish to false.
        caLogin(context, voucherId, true, listener);
    }

    /**
     * CASDK登录(通过登录链接)
     *
     * @param voucherId 唯一凭证号
     */
    public void caLoginWithLoginInfo(Context context, String voucherId, int certType, String notifyUrl, String timeLong, final GdcaCALoginListener listener) {
        // Info-based login overloads keep certType, notifyUrl and timeLong unchanged through the
        // chain and apply the same dialog and autoFinish defaults.
        caLoginWithLoginInfo(context, voucherId, true, certType, notifyUrl, timeLong, listener);
    }

    /**
     * CASDK登录
     *
     * @param context          应用上下文对象（activity） 该参数非空
     * @param voucherId        唯一凭证号 该参数非空
     * @param popComfirmDialog 是否弹出确认对话框 默认是true
     */
    public void caLogin(Context context, String voucherId, final boolean popComfirmDialog, final GdcaCALoginListener listener) {
        caLogin(context, voucherId, popComfirmDialog, false, listener);
    }

    /**
     * CASDK登录(通过登录链接)
     *
     * @param context          应用上下文对象（activity） 该参数非空
     * @param voucherId        唯一凭证号 该参数非空
     * @param popComfirmDialog 是否弹出确认对话框 默认是true
     */
    public void caLoginWithLoginInfo(Context context, String voucherId, final boolean popComfirmDialog, int certType, String notifyUrl, String timeLong, final GdcaCALoginListener listener) {
        caLoginWithLoginInfo(context, voucherId, popComfirmDialog, false, certType, notifyUrl, timeLong, listener);
    }

    /**
     * CASDK登录
     *
     * @param context          应用上下文对象（activity） 该参数非空
     * @param voucherId        唯一凭证号 该参数非空
     * @param popComfirmDialog 是否弹出确认对话框 默认是true
     */
    public void caLogin(Context context, String voucherId, final boolean popComfirmDialog, final boolean autoFinish, final GdcaCALoginListener listener) {
        // The login check runs before the scanner opens, so an unchecked SDK never shows the scan
        // screen.
        if (!checkPassed) {
            if (listener != null) {
                listener.onResultError(ErrorCode.SDK_CHECK_ERROR.getErrorCode(), ErrorCode.SDK_CHECK_ERROR.getMsg());
            }
            return;
        }
        SdkManager.voucherId = voucherId;
        // The scanner request passes -1. The first value delivered to onFinish is cast to String
        // and re-enters the qrcodeResult overload with the same options.
        QSManager.getInstance().requestQrcode(context, -1, new QrcodeScanListener() {
            @Override
            public void onFinish(Object... strings) {
                String content = (String) strings[0];
                caLogin(context, voucherId, content, popComfirmDialog, autoFinish, listener);
            }
        });
    }

    /**
     * CASDK登录(通过登录链接)
     *
     * @param context          应用上下文对象（activity） 该参数非空
     * @param voucherId        唯一凭证号 该参数非空
     * @param popComfirmDialog 是否弹出确认对话框 默认是true
     */
    public void caLoginWithLoginInfo(Context context, String voucherId, final boolean popComfirmDialog, final boolean autoFinish, int certType, String notifyUrl, String timeLong, final GdcaCALoginListener listener) {
        if (!checkPassed) {
            if (listener != null) {
                listener.onResultError(ErrorCode.SDK_CHECK_ERROR.getErrorCode(), ErrorCode.SDK_CHECK_ERROR.getMsg());
            }
            return;
        }
        // notifyUrl and timeLong are stored before scanning and stored again by the overload that
        // receives the scan result.
        SdkManager.voucherId = voucherId;
        SdkManager.notifyUrl = notifyUrl;
        SdkManager.timeLong = timeLong;
        QSManager.getInstance().requestQrcode(context, -1, new QrcodeScanListener() {
            @Override
            public void onFinish(Object... strings) {
                String content = (String) strings[0];
                caLoginWithLoginInfo(context, voucherId, content, popComfirmDialog, autoFinish, certType, notifyUrl, timeLong, listener);
            }
        });
    }

    /**
     * CASDK登录
     *
     * @param context       应用上下文对象（activity） 该参数非空
     * @param voucherId     唯一凭证号 该参数非空
     * @param qrcodeResult  二维码内容 该参数非空
     */
    public void caLogin(Context context, String voucherId, String qrcodeResult, final GdcaCALoginListener listener) {
        // Direct-result overloads skip scanning; they default popComfirmDialog to true and then
        // autoFinish to false.
        caLogin(context, voucherId, qrcodeResult, true, listener);
    }

    /**
     * CASDK登录(通过登录链接)
     *
     * @param context       应用上下文对象（activity） 该参数非空
     * @param voucherId     唯一凭证号 该参数非空
     * @param qrcodeResult  二维码内容 该参数非空
     */
    public void caLoginWithLoginInfo(Context context, String voucherId, String qrcodeResult, int certType, String notifyUrl, String timeLong, final GdcaCALoginListener listener) {
        caLoginWithLoginInfo(context, voucherId, qrcodeResult, true, certType, notifyUrl, timeLong, listener);
    }

    /**
     * CASDK登录
     *
     * @param context          应用上下文对象（activity） 该参数非空
     * @param voucherId        唯一凭证号 该参数非空
     * @param qrcodeResult     二维码内容 该参数非空
     * @param popComfirmDialog 是否弹出确认对话框 默认是true
     */
    public void caLogin(final Context context, String voucherId, String qrcodeResult, final boolean popComfirmDialog, final GdcaCALoginListener listener) {
        caLogin(context, voucherId, qrcodeResult, popComfirmDialog, false, listener);
    }

    /**
     * CASDK登录(通过登录链接)
     *
     * @param context          应用上下文对象（activity） 该参数非空
     * @param voucherId        唯一凭证号 该参数非空
     * @param qrcodeResult     二维码内容 该参数非空
     * @param popComfirmDialog 是否弹出确认对话框 默认是true
     */
    public void caLoginWithLoginInfo(final Context context, String voucherId, String qrcodeResult, final boolean popComfirmDialog, int certType, String notifyUrl, String timeLong, final GdcaCALoginListener listener) {
        caLoginWithLoginInfo(context, voucherId, qrcodeResult, popComfirmDialog, false, certType, notifyUrl, timeLong, listener);
    }

    /**
     * CASDK登录
     *
     * @param context          应用上下文对象（activity） 该参数非空
     * @param voucherId        唯一凭证号 该参数非空
     * @param qrcodeResult     二维码内容 该参数非空
     * @param popComfirmDialog 是否弹出确认对话框 默认是true
     */
    public void caLogin(final Context context, String voucherId, String qrcodeResult, final boolean popComfirmDialog, final boolean autoFinish, final GdcaCALoginListener listener) {
        if (!checkPassed) {
            if (listener != null) {
                listener.onResultError(ErrorCode.SDK_CHECK_ERROR.getErrorCode(), ErrorCode.SDK_CHECK_ERROR.getMsg());
            }
            return;
        }
        // Progress is enabled and the voucher stored before the QR text is checked, so a rejected
        // code still leaves both set.
        LoadingManager.getInstance().setProgressEnabled(true);
        SdkManager.voucherId = voucherId;
        // Empty text is QRCODE_FAIL. Text that cannot be parsed or lacks the login markers is
        // QRCODE_NOT_CA.
        if (StringUtils.isEmpty(qrcodeResult)) {
            listener.onResultError(ErrorCode.QRCODE_FAIL.getErrorCode(), ErrorCode.QRCODE_FAIL.getMsg());
            return;
        }
        try {
            Uri parse = Uri.parse(qrcodeResult);
            String type = parse.getQueryParameter("type");
            String claimTaskId = parse.getQueryParameter("claimTaskId");
            // The code is rejected here only when both type and claimTaskId are absent. If type is
            // absent but claimTaskId present, toLowerCase on type throws and the catch below
            // reports QRCODE_NOT_CA, so type must in effect be present.
            if (StringUtils.isEmpty(type) && StringUtils.isEmpty(claimTaskId)) {
                listener.onResultError(ErrorCode.QRCODE_NOT_CA.getErrorCode(), ErrorCode.QRCODE_NOT_CA.getMsg());
                return;
            }
            // Both tests ignore case. type must equal caSdkLogin, and the whole scanned text must
            // contain claimRmTask anywhere; a code with type=CASDKLOGIN whose path contains
            // claimrmtask passes.
            if (type.toLowerCase().equals("caSdkLogin".toLowerCase()) && qrcodeResult.toLowerCase().contains("claimRmTask".toLowerCase())) {
                CertFlow.queryCert(context, 0, 0, new CertFlow.CertCallback() {
                    @Override
                    public void onCertFound(GdcaCertModel certModel) {
                        // The claim task id from the QR code goes to the login flow together with
                        // the uuid and key id of the certificate found on this device.
                        startCaLoginFlow(context, claimTaskId, popComfirmDialog, autoFinish, certModel.getUuid(), certModel.getKeyId(), listener);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        if (listener != null) {
                            listener.onResultError(errorCode, errorMessage);
                        }
                    }
                });

            } else {
                listener.onResultError(ErrorCode.QRCODE_NOT_CA.getErrorCode(), ErrorCode.QRCODE_NOT_CA.getMsg());
                return;
            }
        } catch (Exception e) {
            listener.onResultError(ErrorCode.QRCODE_NOT_CA.getErrorCode(), ErrorCode.QRCODE_NOT_CA.getMsg());
        }
    }

    /**
     * CASDK登录(通过登录链接)
     *
     * @param context          应用上下文对象（activity） 该参数非空
     * @param voucherId        唯一凭证号 该参数非空
     * @param qrcodeResult     二维码内容 该参数非空
     * @param popComfirmDialog 是否弹出确认对话框 默认是true
     * @param certType         证书类型
     */
    public void caLoginWithLoginInfo(final Context context, String voucherId, String qrcodeResult, final boolean popComfirmDialog, final boolean autoFinish, int certType, String notifyUrl, String timeLong, final GdcaCALoginListener listener) {
        if (!checkPassed) {
            if (listener != null) {
                listener.onResultError(ErrorCode.SDK_CHECK_ERROR.getErrorCode(), ErrorCode.SDK_CHECK_ERROR.getMsg());
            }
            return;
        }
        LoadingManager.getInstance().setProgressEnabled(true);
        // As in caLogin, the shared fields are written before validation, so a rejected code still
        // leaves the new voucher, notify URL and time value stored.
        SdkManager.voucherId = voucherId;
        SdkManager.notifyUrl = notifyUrl;
        SdkManager.timeLong = timeLong;
        if (StringUtils.isEmpty(qrcodeResult)) {
            listener.onResultError(ErrorCode.QRCODE_FAIL.getErrorCode(), ErrorCode.QRCODE_FAIL.getMsg());
            return;
        }
        try {
            // certType selects the QR format. 0 expects the claimRmTask form that caLogin uses,
            // and 1 expects channel and uuid parameters plus extraParams. No other certType has a
            // branch here.
            if (certType == CERT_TYPE_RSA) {
                Uri parse = Uri.parse(qrcodeResult);
                String type = parse.getQueryParameter("type");
                String claimTaskId = parse.getQueryParameter("claimTaskId");
                if (StringUtils.isEmpty(type) && StringUtils.isEmpty(claimTaskId)) {
                    listener.onResultError(ErrorCode.QRCODE_NOT_CA.getErrorCode(), ErrorCode.QRCODE_NOT_CA.getMsg());
                    return;
                }
                if (type.toLowerCase().equals("caSdkLogin".toLowerCase()) && qrcodeResult.toLowerCase().contains("claimRmTask".toLowerCase())) {
                    CertFlow.queryCert(context, 0, 0, new CertFlow.CertCallback() {
                        @Override
                        public void onCertFound(GdcaCertModel certModel) {
                            startCaLoginFlow(context, claimTaskId, popComfirmDialog, autoFinish, certModel.getUuid(), certModel.getKeyId(), listener);
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMessage) {
                            if (listener != null) {
                                listener.onResultError(errorCode, errorMessage);
                            }
                        }
                    });

                } else {
                    listener.onResultError(ErrorCode.QRCODE_NOT_CA.getErrorCode(), ErrorCode.QRCODE_NOT_CA.getMsg());
                    return;
                }
            } else if (certType == CERT_TYPE_SM2) {
                Uri parse = Uri.parse(qrcodeResult);
                String channel = parse.getQueryParameter("channel");
                String uuidParams = parse.getQueryParameter("uuid");
                String extraParams = parse.getQueryParameter("");
                // uuid and extraParams are both required; if either is missing the code is
                // QRCODE_NOT_TRUE_CHANNEL.
                if (StringUtils.isEmpty(uuidParams) || StringUtils.isEmpty(extraParams)) {
                    listener.onResultError(ErrorCode.QRCODE_NOT_TRUE_CHANNEL.getErrorCode(), ErrorCode.QRCODE_NOT_TRUE_CHANNEL.getMsg());
                    return;
                }
                // The channel must equal the configured appId, ignoring case, so a code issued for
                // another app is refused. A missing channel, or an appId never set by init, makes
                // toLowerCase throw, and the catch turns that into QRCODE_NOT_CA.
                if (channel.toLowerCase().equals(SdkManager.getApp_id().toLowerCase())) {
                    // SM2 login looks up the type-1 certificate. The QR uuid becomes the claim
                    // task id for startCaLoginWithInfo, extraParams the third-party data and
                    // timeLong the expiry.
                    CertFlow.queryCert(context, 1, 0, new CertFlow.CertCallback() {
                        @Override
                        public void onCertFound(GdcaCertModel certModel) {
                            startCaLoginWithInfo(context, uuidParams, notifyUrl, extraParams, timeLong, popComfirmDialog, autoFinish, certModel.getUuid(), certModel.getKeyId(), listener);
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMessage) {
                            if (listener != null) {
                                listener.onResultError(errorCode, errorMessage);
                            }
                        }
                    });
                } else {
                    listener.onResultError(ErrorCode.QRCODE_NOT_TRUE_CHANNEL.getErrorCode(), ErrorCode.QRCODE_NOT_TRUE_CHANNEL.getMsg());
                }
            }
        } catch (Exception e) {
            listener.onResultError(ErrorCode.QRCODE_NOT_CA.getErrorCode(), ErrorCode.QRCODE_NOT_CA.getMsg());
        }
    }

    /**
     * 文件批量签名
     *
     * @param signSerial 业务流水号
     */
    private void signFileWithCert(final Context context, final String signSerial, final boolean autoFinish, final int algorithm, final boolean cachedPinUsed, final GdcaResultListener listener) {
        // Batch signing by serial: claims the gateway task for signSerial, rebuilds the many-file
        // info as a SignSerial, and sends all file hashes to one signing step.
        try {
            SignFileApi.claimGwTask(context, 0, signSerial, new RequestCallBack() {
                @Override
                public void onSuccess(ResponseContent body) throws JSONException {
                    // 41031 也按成功处理
                    if ((body.isSuccess()) || (!body.isSuccess() && body.getCode() == 41031)) {
                        MutipleSignData signData = new GsonBuilder().disableHtmlEscaping().create()
                                .fromJson(body.getContent(), MutipleSignData.class);
                        // The signing certificate named by the server must also exist on the
                        // device; otherwise the flow closes the loading display and stops with
                        // CERT_NOT_EXIST.
                        if (PinVerifier.certExists(context, signData.getManyFileSignInfo().getSignCertUuid())) {
                            // The SignSerial is assembled locally rather than parsed: result 1,
                            // certType RSA, docVersion 0, the server's certificate uuid and id,
                            // and its protocol status.
                            SignSerial serial = new SignSerial();
                            serial.setResult(1);
                            serial.setCertType("RSA");
                            serial.setDocVersion(0);
                            serial.setSignCertUuid(signData.getManyFileSignInfo().getSignCertUuid());
                            serial.setSignCertId(signData.getManyFileSignInfo().getSignCertId());
                            serial.setProtocolStatus(signData.getProtocolStatus());
                            List<SignSerial.FileSignHashTransferListBean> list = new ArrayList<>();
                            // Each file detail becomes one transfer entry carrying its signHash
                            // and id in server order, so a response with three files yields three
                            // entries.
                            for (MutipleSignData.ManyFileSignInfoBean.FileDetailTransfersBean bean : signData.getManyFileSignInfo().getFileDetailTransfers()) {
                                SignSerial.FileSignHashTransferListBean transferListBean = new SignSerial.FileSignHashTransferListBean();
                                transferListBean.setHash(bean.getSignHash());
                                transferListBean.setId(bean.getId());
                                list.add(transferListBean);
                            }
                            serial.setFileSignHashTransferList(list);
                            // The protocol status here comes from the task response, not from the
                            // login-time field. A task can therefore take the automatic path even
                            // while the SDK is in hand-PIN mode.
                            if (signData.getProtocolStatus() == PinMode.AUTO_PIN.getType()) {
                                submitSignSerialAuto(context, true, serial, signSerial, listener);
                            } else {
                                submitSignSerial(context, true, serial, signSerial, autoFinish, algorithm, cachedPinUsed, listener);
                            }
                        } else {
                            LoadingManager.getInstance().dismiss();
                            if (listener != null) {
                                listener.onResultError(ErrorCode.CERT_NOT_EXIST.getErrorCode(), ErrorCode.CERT_NOT_EXIST.getMsg());
                            }
                            return;
                        }
                    } else {
                        LoadingManager.getInstance().dismiss();
                        if (listener != null) {
                            listener.onResultError(body.getCode(), body.getMessage());
                        }
                    }
                }

                @Override
                public void onTimeout(boolean timeout, String message) {
                    LoadingManager.getInstance().dismiss();
                    if (listener != null) {
                        listener.onResultError(ErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), ErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                    }
                }

                @Override
                public void onBefore() {
                    // The loading display shown here stays up on success because the next signing
                    // step dismisses it; each failure path dismisses it itself.
                    LoadingManager.getInstance().show(context);
                }

                @Override
                public void onError(int requestId, Call call, Exception e) {
                    LoadingManager.getInstance().dismiss();
                    if (listener != null) {
                        listener.onResultError(requestId, e.getMessage());
                    }
                }

                @Override
                public void onFail(int requestId, String msg) {
                    LoadingManager.getInstance().dismiss();
                    if (listener != null) {
                        listener.onResultError(requestId, msg);
                    }
                }
            });
        } catch (JSONException e) {
            // A JSONException while building the claim request closes the loading display and is
            // reported as OTHER_ERROR.
            e.printStackTrace();
            LoadingManager.getInstance().dismiss();
            if (listener != null) {
                listener.onResultError(ErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
            }
        }
    }

    /**
     * Claims the RM login task, checks that its signing certificate is on the device, and
     * optionally asks for confirmation before signing. Confirm signs with type 1 through the path
     * chosen by protocolStatus. The dialog's cancel button sends a type-2 request through
     * caSignWithData instead. Closing the dialog without either counts as user cancel.
     */
    private void startCaLoginFlow(Context context, String claimTaskId, final boolean popConfirmDialog, final boolean autoFinish, final String certUuid, final String keyID, final GdcaCALoginListener listener) {
        try {
            SignFileApi.claimRmTask(context, claimTaskId, new RequestCallBack() {
                @Override
                public void onSuccess(ResponseContent body) {
                    if (body.isSuccess()) {
                        try {
                            CaTaskData tasks = new GsonBuilder().disableHtmlEscaping().create()
                                    .fromJson(body.getContent(), CaTaskData.class);
                            // The presence check uses the certificate uuid named in the task. The
                            // certUuid and keyID passed on come from the local lookup made before
                            // the claim.
                            if (PinVerifier.certExists(context, tasks.getSignInfo().getSignCertUuid())) {
                                if (popConfirmDialog) {
                                    pinConfirmed = false;
                                    // The dialog text arguments are empty here, while
                                    // startCaLoginWithInfo passes the task's confirmMsg.
                                    DialogUtils.getInstance().showConfirm(context, "", "", "", "", new DialogAdapter() {
                                        @Override
                                        public void onConfirm() {
                                            pinConfirmed = true;
                                            if (protocolStatus == PinMode.HAND_PIN.getType()) {
                                                // Algorithm 0 and a null claim task id are what this
                                                // RM-task login passes. The info-based login passes
                                                // 1 and its task id.
                                                caSignWithSerial(context, 1, tasks, autoFinish, 0, null, certUuid, keyID, listener);
                                            } else {
                                                caSignWithAutoPin(context, 1, tasks, 0, null, certUuid, keyID, listener);
                                            }

                                        }

                                        @Override
                                        public void onCancel() {
                                            pinConfirmed = true;
                                            if (protocolStatus == PinMode.HAND_PIN.getType()) {
                                                // Either protocol status leads to the same type-2
                                                // request.
                                                caSignWithData(context, 2, tasks, listener);
                                            } else {
                                                caSignWithData(context, 2, tasks, listener);
                                            }
                                        }

                                        @Override
                                        public void onDismiss() {
                                            // Only a dismissal with neither handler having run is
                                            // reported; after confirm or cancel the flag is true
                                            // and the dismiss is ignored.
                                            if (!pinConfirmed) {
                                                if (listener != null) {
                                                    pinConfirmed = false;
                                                    listener.onResultError(ErrorCode.USER_CANCEL_CODE.getErrorCode(), ErrorCode.USER_CANCEL_CODE.getMsg());
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    // Without a dialog the flow goes straight to type-1 signing,
                                    // with the same protocol choice as confirm.
                                    if (protocolStatus == PinMode.HAND_PIN.getType()) {
                                        caSignWithSerial(context, 1, tasks, autoFinish, 0, null, certUuid, keyID, listener);
                                    } else {
                                        caSignWithAutoPin(context, 1, tasks, 0, null, certUuid, keyID, listener);
                                    }
                                }
                            } else {
                                if (listener != null) {
                                    // A task whose certificate is missing on the device is
                                    // reported as CERT_LOST_ERROT rather than CERT_NOT_EXIST.
                                    listener.onResultError(ErrorCode.CERT_LOST_ERROT.getErrorCode(), ErrorCode.CERT_LOST_ERROT.getMsg());
                                }
                            }
                        } catch (Exception e) {
                            // Parse failures of the task body and exceptions thrown while starting
                            // signing are both reported as JSON_ERROR with the exception message.
                            if (listener != null) {
                                listener.onResultError(ErrorCode.JSON_ERROR.getErrorCode(), e.getMessage());
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onResultError(body.getCode(), body.getMessage());
                        }
                    }
                }

                @Override
                public void onBefore() {
                    // onBefore and onAfter bracket the claim request with the loading display; the
                    // signing helpers manage it after that.
                    LoadingManager.getInstance().show(context);
                }

                @Override
                public void onAfter() {
                    LoadingManager.getInstance().dismiss();
                }

                @Override
                public void onError(int requestId, Call call, Exception e) {
                    if (listener != null) {
                        listener.onResultError(requestId, e.getMessage());
                    }
                }

                @Override
                public void onTimeout(boolean timeout, String message) {
                    super.onTimeout(timeout, message);
                    if (listener != null) {
                        listener.onResultError(ErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), ErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                    }
                }

                @Override
                public void onFail(int requestId, String msg) {
                    if (listener != null) {
                        listener.onResultError(requestId, msg);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onResultError(ErrorCode.JSON_ERROR.getErrorCode(), e.getMessage());
            }
        }
    }

    /**
     * Same confirm-then-sign shape as startCaLoginFlow, but for the channel-based login. The claim
     * sends notifyUrl, the third-party data and the expiry. Signing passes algorithm 1 with the
     * claim task id, and cancel fetches the sign info for that id instead of signing. The task's
     * certificate is not checked against the device here.
     */
    private void startCaLoginWithInfo(Context context, String claimTaskId, final String notifyUrl, final String thirdPartyData, final String expiresTime, final boolean popConfirmDialog, final boolean autoFinish, final String certUuid, final String keyID, final GdcaCALoginListener listener) {
        try {
            SignFileApi.claimCaSdkTask(context, claimTaskId, notifyUrl, thirdPartyData, expiresTime, new RequestCallBack() {
                @Override
                public void onSuccess(ResponseContent body) {
                    if (body.isSuccess()) {
                        try {
                            CaTaskData tasks = new GsonBuilder().disableHtmlEscaping().create()
                                    .fromJson(body.getContent(), CaTaskData.class);
                            if (tasks != null) {
                                if (popConfirmDialog) {
                                    pinConfirmed = false;
                                    // Unlike the RM-task flow, the dialog shows the confirmation
                                    // message returned with the task.
                                    DialogUtils.getInstance().showConfirm(context, tasks.getConfirmMsg(), "", "", "", new DialogAdapter() {
                                        @Override
                                        public void onConfirm() {
                                            pinConfirmed = true;
                                            if (protocolStatus == PinMode.HAND_PIN.getType()) {
                                                caSignWithSerial(context, 1, tasks, autoFinish, 1, claimTaskId, certUuid, keyID, listener);
                                            } else {
                                                caSignWithAutoPin(context, 1, tasks, 1, claimTaskId, certUuid, keyID, listener);
                                            }

                                        }

                                        @Override
                                        public void onCancel() {
                                            pinConfirmed = true;
                                            // Cancel retrieves the sign info for the task, so the
                                            // listener still gets onResultSuccess if that lookup
                                            // returns code 1.
                                            fetchCaSignInfo(context, claimTaskId, listener);
                                        }

                                        @Override
                                        public void onDismiss() {
                                            if (!pinConfirmed) {
                                                if (listener != null) {
                                                    pinConfirmed = false;
                                                    listener.onResultError(ErrorCode.USER_CANCEL_CODE.getErrorCode(), ErrorCode.USER_CANCEL_CODE.getMsg());
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    if (protocolStatus == PinMode.HAND_PIN.getType()) {
                                        caSignWithSerial(context, 1, tasks, autoFinish, 1, claimTaskId, certUuid, keyID, listener);
                                    } else {
                                        caSignWithAutoPin(context, 1, tasks, 1, claimTaskId, certUuid, keyID, listener);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            if (listener != null) {
                                listener.onResultError(ErrorCode.JSON_ERROR.getErrorCode(), e.getMessage());
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onResultError(body.getCode(), body.getMessage());
                        }
                    }
                }

                @Override
                public void onBefore() {
                    LoadingManager.getInstance().show(context);
                }

                @Override
                public void onAfter() {
                    LoadingManager.getInstance().dismiss();
                }

                @Override
                public void onError(int requestId, Call call, Exception e) {
                    if (listener != null) {
                        listener.onResultError(requestId, e.getMessage());
                    }
                }

                @Override
                public void onTimeout(boolean timeout, String message) {
                    super.onTimeout(timeout, message);
                    if (listener != null) {
                        listener.onResultError(ErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), ErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                    }
                }

                @Override
                public void onFail(int requestId, String msg) {
                    if (listener != null) {
                        listener.onResultError(requestId, msg);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onResultError(ErrorCode.JSON_ERROR.getErrorCode(), e.getMessage());
            }
        }
    }

    /**
     * Variant that claims the task from a caller-built parameter map. The map's loginIdentifyUuid
     * entry replaces the claim task id, both for signing and for the cancel-path fetch.
     */
    private void startLoginWithParams(Context context, HashMap params, final boolean popConfirmDialog, final boolean autoFinish, final String certUuid, final String keyID, final GdcaCALoginListener listener) {
        try {
            SignFileApi.claimCaSdkTaskByMap(context, params, new RequestCallBack() {
                @Override
                public void onSuccess(ResponseContent body) {
                    if (body.isSuccess()) {
                        try {
                            CaTaskData tasks = new GsonBuilder().disableHtmlEscaping().create()
                                    .fromJson(body.getContent(), CaTaskData.class);
                            String loginIdentifyUuid = null;
                            // Raw map scan with keys cast to String. A non-String key throws, and
                            // the catch below reports it as JSON_ERROR. If the key is absent, null
                            // is passed on.
                            Iterator iter = params.entrySet().iterator();
                            while (iter.hasNext()) {
                                Map.Entry entry = (Map.Entry) iter.next();
                                String key = (String) entry.getKey();
                                if ("loginIdentifyUuid".equals(key)) {
                                    Object val = entry.getValue();
                                    loginIdentifyUuid = (String) val;
                                }
                            }
                            if (tasks != null) {
                                if (popConfirmDialog) {
                                    // Copied into a final local so that the dialog's anonymous
                                    // handlers can capture it.
                                    final String finalLoginIdentifyUuid = loginIdentifyUuid;
                                    pinConfirmed = false;
                                    DialogUtils.getInstance().showConfirm(context, tasks.getConfirmMsg(), "", "", "", new DialogAdapter() {
                                        @Override
                                        public void onConfirm() {
                                            pinConfirmed = true;
                                            if (protocolStatus == PinMode.HAND_PIN.getType()) {
                                                caSignWithSerial(context, 1, tasks, autoFinish, 1, finalLoginIdentifyUuid, certUuid, keyID, listener);
                                            } else {
                                                caSignWithAutoPin(context, 1, tasks, 1, finalLoginIdentifyUuid, certUuid, keyID, listener);
                                            }

                                        }

                                        @Override
                                        public void onCancel() {
                                            pinConfirmed = true;
                                            fetchCaSignInfo(context, finalLoginIdentifyUuid, listener);
                                        }

                                        @Override
                                        public void onDismiss() {
                                            if (!pinConfirmed) {
                                                if (listener != null) {
                                                    pinConfirmed = false;
                                                    listener.onResultError(ErrorCode.USER_CANCEL_CODE.getErrorCode(), ErrorCode.USER_CANCEL_CODE.getMsg());
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    if (protocolStatus == PinMode.HAND_PIN.getType()) {
                                        caSignWithSerial(context, 1, tasks, autoFinish, 1, loginIdentifyUuid, certUuid, keyID, listener);
                                    } else {
                                        caSignWithAutoPin(context, 1, tasks, 1, loginIdentifyUuid, certUuid, keyID, listener);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            if (listener != null) {
                                listener.onResultError(ErrorCode.JSON_ERROR.getErrorCode(), e.getMessage());
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onResultError(body.getCode(), body.getMessage());
                        }
                    }
                }

                @Override
                public void onBefore() {
                    LoadingManager.getInstance().show(context);
                }

                @Override
                public void onAfter() {
                    LoadingManager.getInstance().dismiss();
                }

                @Override
                public void onError(int requestId, Call call, Exception e) {
                    if (listener != null) {
                        listener.onResultError(requestId, e.getMessage());
                    }
                }

                @Override
                public void onTimeout(boolean timeout, String message) {
                    super.onTimeout(timeout, message);
                    if (listener != null) {
                        listener.onResultError(ErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), ErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                    }
                }

                @Override
                public void onFail(int requestId, String msg) {
                    if (listener != null) {
                        listener.onResultError(requestId, msg);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onResultError(ErrorCode.JSON_ERROR.getErrorCode(), e.getMessage());
            }
        }
    }

    /**
     * First step of single-serial signing: a person check on the serial. Only success moves on to
     * fetching the serial details, and any failure closes the loading display before reporting.
     */
    private void signFileWithPin(final Context context, final String signSerial, final boolean autoFinish, final int algorithm, final boolean cachedPinUsed, final GdcaResultListener listener) {
        if (!checkPassed) {
            if (listener != null) {
                listener.onResultError(ErrorCode.SDK_CHECK_ERROR.getErrorCode(), ErrorCode.SDK_CHECK_ERROR.getMsg());
            }
            return;
        }
        try {
            SignFileApi.checkPerson(context, signSerial, new RequestCallBack() {
                @Override
                public void onSuccess(ResponseContent body) throws JSONException {
                    if (body.isSuccess()) {
                        // The login check is repeated inside the next step, so this chain stays
                        // guarded even if it is entered some other way.
                        signFileWithServerPin(context, signSerial, autoFinish, algorithm, cachedPinUsed, listener);
                    } else {
                        LoadingManager.getInstance().dismiss();
                        if (listener != null) {
                            listener.onResultError(body.getCode(), body.getMessage());
                        }
                    }
                }

                @Override
                public void onTimeout(boolean timeout, String message) {
                    LoadingManager.getInstance().dismiss();
                    if (listener != null) {
                        listener.onResultError(ErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), ErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                    }
                }

                @Override
                public void onBefore() {
                    LoadingManager.getInstance().show(context);
                }

                @Override
                public void onError(int requestId, Call call, Exception e) {
                    LoadingManager.getInstance().dismiss();
                    if (listener != null) {
                        listener.onResultError(requestId, e.getMessage());
                    }
                }

                @Override
                public void onFail(int requestId, String msg) {
                    LoadingManager.getInstance().dismiss();
                    if (listener != null) {
                        listener.onResultError(requestId, msg);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while starting the request, not only JSONException, closes loading and
            // is reported as OTHER_ERROR.
            LoadingManager.getInstance().dismiss();
            if (listener != null) {
                listener.onResultError(ErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
            }
        }
    }

    /**
     * Fetches the serial's signing data and requires its certificate on the device. AUTO_PIN under
     * the login-time protocolStatus goes to submitSignSerialAuto; any other status goes to
     * submitSignSerial with the caller's options.
     */
    private void signFileWithServerPin(final Context context, final String signSerial, final boolean autoFinish, final int algorithm, final boolean cachedPinUsed, final GdcaResultListener listener) {
        if (!checkPassed) {
            if (listener != null) {
                listener.onResultError(ErrorCode.SDK_CHECK_ERROR.getErrorCode(), ErrorCode.SDK_CHECK_ERROR.getMsg());
            }
            return;
        }
        try {
            SignFileApi.checkSignSerial(context, signSerial, new RequestCallBack() {
                @Override
                public void onSuccess(ResponseContent body) {
                    if (body.isSuccess()) {
                        SignSerial serial = new GsonBuilder().disableHtmlEscaping().create()
                                .fromJson(body.getContent(), SignSerial.class);
                        if (PinVerifier.certExists(context, serial.getSignCertUuid())) {
                            if (protocolStatus == PinMode.AUTO_PIN.getType()) {
                                submitSignSerialAuto(context, false, serial, signSerial, listener);
                            } else {
                                submitSignSerial(context, false, serial, signSerial, autoFinish, algorithm, cachedPinUsed, listener);
                            }
                        } else {
                            LoadingManager.getInstance().dismiss();
                            if (listener != null) {
                                listener.onResultError(ErrorCode.CERT_NOT_EXIST.getErrorCode(), ErrorCode.CERT_NOT_EXIST.getMsg());
                            }
                            return;
                        }
                    } else {
                        LoadingManager.getInstance().dismiss();
                        if (listener != null) {
                            listener.onResultError(body.getCode(), body.getMessage());
                        }
                    }
                }

                // Left empty so that the loading display shown in onBefore stays visible into the
                // signing step, which dismisses it.
                @Override
                public void onAfter() {

                }

                @Override
                public void onTimeout(boolean timeout, String message) {
                    LoadingManager.getInstance().dismiss();
                    if (listener != null) {
                        listener.onResultError(ErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), ErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                    }
                }

                @Override
                public void onBefore() {
                    LoadingManager.getInstance().show(context);
                }

                @Override
                public void onError(int requestId, Call call, Exception e) {
                    LoadingManager.getInstance().dismiss();
                    if (listener != null) {
                        listener.onResultError(requestId, e.getMessage());
                    }
                }

                @Override
                public void onFail(int requestId, String msg) {
                    LoadingManager.getInstance().dismiss();
                    if (listener != null) {
                        listener.onResultError(requestId, msg);
                    }
                }
            });
        } catch (Exception e) {
            LoadingManager.getInstance().dismiss();
            if (listener != null) {
                listener.onResultError(ErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
            }
        }
    }


    /**
     * Hash签名
     *
     * @param originHash 签名原文
     * @param voucherId  唯一凭证号
     * @param certType   证书类型
     */
    public void signHash(final Context context, final String originHash, String voucherId, final int certType, final GdcaSignResultListener listener) {
        // The shorter overloads default isProgressbar and autoFinish to true.
        signHash(context, originHash, voucherId, certType, true, listener);
    }

    public void signHash(final Context context, final String originHash, String voucherId, final int certType, final boolean isProgressbar, final GdcaSignResultListener listener) {
        signHash(context, originHash, voucherId, certType, isProgressbar, true, listener);
    }

    public void signHash(final Context context, final String originHash, String voucherId, final int certType, final boolean isProgressbar, boolean autoFinish, final GdcaSignResultListener listener) {

        // Only the voucher id is checked here; the login check happens in signHashesInternal. The
        // single hash is wrapped in a one-element list, and certType doubles as the algorithm, so
        // CERT_TYPE_SM2 selects the SM2 route.
        if (StringUtils.isEmpty(voucherId)) {
            if (listener != null) {
                listener.onResultError(ErrorCode.VOUCHERID_NULL_ERROR.getErrorCode(), ErrorCode.VOUCHERID_NULL_ERROR.getMsg());
            }
            return;
        }
        LoadingManager.getInstance().setProgressEnabled(isProgressbar);
        setVoucherId(voucherId);

        ArrayList<String> list = new ArrayList<>();
        list.add(originHash);
        signHashesInternal(context, false, list, certType, autoFinish, false, listener);
    }

    public void signText(final Context context, final String signText, String voucherId, final boolean isProgressbar, boolean autoFinish, final GdcaSignPK7ResultListener listener) {

        // Text signing has no certType: the voucher is checked and stored, and the internal step
        // always uses the type-0 certificate.
        if (StringUtils.isEmpty(voucherId)) {
            if (listener != null) {
                listener.onResultError(ErrorCode.VOUCHERID_NULL_ERROR.getErrorCode(), ErrorCode.VOUCHERID_NULL_ERROR.getMsg());
            }
            return;
        }
        LoadingManager.getInstance().setProgressEnabled(isProgressbar);
        setVoucherId(voucherId);
        signTextInternal(context, signText, autoFinish, false, listener);
    }

    /**
     * Hash批量签名
     *
     * @param context      应用上下文对象（activity） 该参数非空
     * @param originHashs  签名原文
     * @param voucherId    唯一凭证号
     * @param listener     结果回调
     */
    public void signHashs(Context context, List<String> originHashs, String voucherId, final GdcaSignResultListener listener) {
        // The shorter batch overloads default isProgressbar and autoFinish to true.
        signHashs(context, originHashs, voucherId, true, listener);
    }

    public void signHashs(Context context, List<String> originHashs, String voucherId, final boolean isProgressbar, final GdcaSignResultListener listener) {
        signHashs(context, originHashs, voucherId, isProgressbar, true, listener);
    }

    public void signHashs(Context context, List<String> originHashs, String voucherId, final boolean isProgressbar, boolean autoFinish, final GdcaSignResultListener listener) {
        // Batch variant with no voucher check and a fixed algorithm 0. The hashes are copied into
        // a new ArrayList, so later changes to the caller's list do not reach the signing chain.
        LoadingManager.getInstance().setProgressEnabled(isProgressbar);
        setVoucherId(voucherId);
        signHashesInternal(context, true, new ArrayList<String>(originHashs), 0, autoFinish, false, listener);
    }

    /**
     * Hash签名内部逻辑
     *
     * @param isBatch      是否批量签名
     * @param originHashes 数据
     */
    private void signHashesInternal(final Context context, final boolean isBatch, final ArrayList<String> originHashes, final int algorithm, final boolean autoFinish, final boolean cachedPinUsed, final GdcaSignResultListener listener) {
        if (!checkPassed) {
            if (listener != null) {
                listener.onResultError(ErrorCode.SDK_CHECK_ERROR.getErrorCode(), ErrorCode.SDK_CHECK_ERROR.getMsg());
            }
            return;
        }
        // SM2 uses queryGrCert and then signHashesWithCert, which Base64-encodes each entry first.
        // Every other algorithm, CERT_TYPE_SM2_ORG included, uses queryCert and passes the hashes
        // unchanged to P7 signing. Both lookups receive the login-time PIN protocol as an int.
        if (algorithm == CERT_TYPE_SM2) {
            CertFlow.queryGrCert(context, algorithm, Integer.valueOf(checkPinProtocol), true, new CertFlow.CertCallback() {
                @Override
                public void onCertFound(GdcaCertModel certModel) {
                    if (PinVerifier.certExists(context, certModel.getUuid())) {
                        signHashesWithCert(context, isBatch, "", originHashes, autoFinish, certModel.getUuid(), certModel.getKeyId(), algorithm, cachedPinUsed, listener);
                    } else {
                        if (listener != null) {
                            listener.onResultError(ErrorCode.CERT_NOT_EXIST.getErrorCode(), ErrorCode.CERT_NOT_EXIST.getMsg());
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    if (listener != null) {
                        listener.onResultError(errorCode, errorMessage);
                    }
                }
            });
        } else {

            CertFlow.queryCert(context, algorithm, Integer.valueOf(checkPinProtocol), new CertFlow.CertCallback() {
                @Override
                public void onCertFound(GdcaCertModel certModel) {
                    if (PinVerifier.certExists(context, certModel.getUuid())) {
                        // AUTO_PIN signs directly. Otherwise the PIN-entry signer is used and
                        // receives autoFinish and cachedPinUsed.
                        if (protocolStatus == PinMode.AUTO_PIN.getType()) {
                            signP7Hashes(context, certModel.getUuid(), certModel.getKeyId(), isBatch, "", originHashes, algorithm, listener);
                        } else {
                            signP7HashesWithCert(context, certModel.getUuid(), certModel.getKeyId(), isBatch, "", originHashes, autoFinish, algorithm, cachedPinUsed, listener);
                        }
                    } else {
                        if (listener != null) {
                            listener.onResultError(ErrorCode.CERT_NOT_EXIST.getErrorCode(), ErrorCode.CERT_NOT_EXIST.getMsg());
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    listener.onResultError(errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Text signing always looks up the type-0 certificate.
     */
    private void signTextInternal(final Context context, final String signText, final boolean autoFinish, final boolean cachedPinUsed, final GdcaSignPK7ResultListener listener) {
        if (!checkPassed) {
            if (listener != null) {
                listener.onResultError(ErrorCode.SDK_CHECK_ERROR.getErrorCode(), ErrorCode.SDK_CHECK_ERROR.getMsg());
            }
            return;
        }

        CertFlow.queryCert(context, 0, Integer.valueOf(checkPinProtocol), new CertFlow.CertCallback() {
            @Override
            public void onCertFound(GdcaCertModel certModel) {
                if (PinVerifier.certExists(context, certModel.getUuid())) {
                    if (protocolStatus == PinMode.AUTO_PIN.getType()) {
                        // AUTO_PIN signs at once. Otherwise the PIN-entry signer receives
                        // autoFinish and cachedPinUsed; in both cases the certificate's signing
                        // cert and the raw text go to the signer, whose byte result reaches the
                        // listener.
                        signPkcs7Direct(context, certModel.getUuid(), certModel.getSignCert(), signText, listener);
                    } else {
                        signPk7WithCert(context, certModel.getUuid(), certModel.getSignCert(), signText, autoFinish, cachedPinUsed, listener);
                    }
                } else {
                    if (listener != null) {
                        listener.onResultError(ErrorCode.CERT_NOT_EXIST.getErrorCode(), ErrorCode.CERT_NOT_EXIST.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                listener.onResultError(errorCode, errorMessage);
            }
        });
    }

    private void signHashesWithCert(final Context context, final boolean isBatch, final String signSerial, final ArrayList<String> originHashes, final boolean autoFinish, String uuid, String keyID, final int algorithm, final boolean cachedPinUsed, final GdcaSignResultListener signResultListener) {
        // Each string's bytes in the platform default charset are Base64-encoded without line
        // breaks, so "abc" becomes YWJj. The protocol status then picks direct or PIN-entry P7
        // signing, as in the RSA route.
        if (algorithm == CERT_TYPE_SM2 || algorithm == CERT_TYPE_SM2_ORG) {
            try {
                List<String> list = new ArrayList<>();
                for (String s : originHashes) {
                    list.add(Base64.encodeToString(s.getBytes(), Base64.NO_WRAP));
                }
                if (protocolStatus == PinMode.AUTO_PIN.getType()) {
                    signP7Hashes(context, uuid, keyID, isBatch, signSerial, list, algorithm, signResultListener);
                } else {
                    signP7HashesWithCert(context, uuid, keyID, isBatch, signSerial, list, autoFinish, algorithm, cachedPinUsed, signResultListener);
                }
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Encodes each input in Base64 as signHashesWithCert does, asks the server for signing data,
     * and returns the ASN.1 pack of each result in response order. It does not check checkPassed
     * or touch the voucher id.
     */
    public void getSignHashWithFiles(Context context, List<String> originHash, final GdcaSignHashResultListener listener) {
        try {
            List<String> list = new ArrayList<>();
            for (String s : originHash) {
                list.add(Base64.encodeToString(s.getBytes(), Base64.NO_WRAP));
            }
            SignFileApi.getSignHashDatas(context, list, new RequestCallBack() {
                @Override
                public void onSuccess(ResponseContent body) throws JSONException {
                    if (body.isSuccess()) {
                        try {
                            List<SignAsn1Pack> list = JsonParser.getInstance().parseList(body.getContent(),
                                    SignAsn1Pack.class);
                            ArrayList<String> asn1List = new ArrayList<>();
                            int len = list.size();
                            SignAsn1Pack item;
                            // Packs are collected in the server's order; an empty response list
                            // gives the listener an empty list.
                            for (int i = 0; i < len; i++) {
                                item = list.get(i);
                                asn1List.add(item.getAsn1Pack());
                            }
                            if (listener != null) {
                                listener.onResultSuccess(asn1List);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (listener != null) {
                            listener.onResultError(body.getCode(), body.getMessage());
                        }
                    }
                }

                @Override
                public void onTimeout(boolean timeout, String message) {
                    LoadingManager.getInstance().dismiss();
                    if (listener != null) {
                        listener.onResultError(ErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), ErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                    }
                }

                @Override
                public void onError(int requestId, Call call, Exception e) {
                    if (listener != null) {
                        listener.onResultError(requestId, e.getMessage());
                    }
                }

                @Override
                public void onFail(int requestId, String msg) {
                    if (listener != null) {
                        listener.onResultError(requestId, msg);
                    }
                }

            });
        } catch (Exception e) {
        }
    }

    /**
     * 业务流水号签名逻辑
     *
     * @param isBatch    是否批量签名
     * @param signSerial 业务流水号
     */
    private void submitSignSerial(final Context context, final boolean isBatch, final SignSerial serial, final String signSerial, final boolean autoFinish, final int algorithm, final boolean cachedPinUsed, final GdcaResultListener listener) {
        // Loading is closed before the controller starts its PIN input. Result type 1 is success
        // and reaches the listener as an empty string; any other type carries the error code and
        // message.
        LoadingManager.getInstance().dismiss();
        SignController.getInstance().signWithPin(context, isBatch, serial, signSerial,
                autoFinish, algorithm, cachedPinUsed, new SignController.SignResultCallback() {
                    @Override
                    public void onResult(int type, int errorCode, String msg) {
                        if (type == 1) {
                            LoadingManager.getInstance().dismiss();
                            if (listener != null) {
                                listener.onResultSuccess("");
                            }
                        } else {
                            LoadingManager.getInstance().dismiss();
                            if (listener != null) {
                                listener.onResultError(errorCode, msg);
                            }
                        }
                    }
                });
    }

    private void submitSignSerialAuto(final Context context, final boolean isBatch, SignSerial serial, final String signSerial, final GdcaResultListener listener) {
        // Passes the device medium and a null extra argument. The result is mapped in the same way
        // as in submitSignSerial.
        SignController.getInstance().signHashes(context, isBatch, signSerial, serial, DeviceInfo.getMedium(context), null, new SignController.SignResultCallback() {
            @Override
            public void onResult(int type, int errorCode, String msg) {
                if (type == 1) {
                    LoadingManager.getInstance().dismiss();
                    if (listener != null) {
                        listener.onResultSuccess("");
                    }
                } else {
                    LoadingManager.getInstance().dismiss();
                    if (listener != null) {
                        listener.onResultError(errorCode, msg);
                    }
                }
            }
        });
    }

    /**
     * CA登录签名逻辑
     */
    private void caSignWithSerial(final Context context, final int type, final CaTaskData tasks, final boolean autoFinish, final int algorithm, final String claimTaskId, String certUuid, String keyID, final GdcaCALoginListener listener) {
        // The task id is turned into a string and sent with the task's hash and certificate uuid
        // to the PIN-prompting signer. On code 1 the result text is parsed as CaTaskData and only
        // its sign info is returned. Code 10003 becomes PIN_INPUT_CANCEL. Any other code reports
        // errorCode with the raw result text as message, and a PIN mismatch also shows a short
        // toast.
        LoadingManager.getInstance().dismiss();
        SignManager.getInstance().showPinAndSign(context, type, String.valueOf(tasks.getSignInfo().getId()),
                tasks.getSignInfo().getSignHash(), tasks.getSignInfo().getSignCertUuid(),
                autoFinish, algorithm, claimTaskId, certUuid, keyID, new SignManager.ResultCallback() {
                    @Override
                    public void onResult(int code, int errorCode, String result) {
                        LoadingManager.getInstance().dismiss();
                        if (code == 1) {
                            CaTaskData taskData = new GsonBuilder().disableHtmlEscaping().create().fromJson(result, CaTaskData.class);
                            if (listener != null) {
                                listener.onResultSuccess(taskData.getSignInfo());
                            }
                        } else if (code == 10003) {
                            // 10003 表示取消输入PIN
                            if (listener != null) {
                                listener.onResultError(ErrorCode.PIN_INPUT_CANCEL.getErrorCode(), ErrorCode.PIN_INPUT_CANCEL.getMsg());
                            }
                        } else {
                            if (errorCode == ErrorCode.PIN_MATCH_ERROR.getErrorCode()) {
                                Toast.makeText(context, ErrorCode.PIN_MATCH_ERROR.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                            if (listener != null) {
                                listener.onResultError(errorCode, result);
                            }
                        }
                    }
                });
    }

    private void caSignWithAutoPin(Context context, int type, CaTaskData tasks, int algorithm, String claimTaskId, String certUuid, String keyID, final GdcaCALoginListener listener) {
        // Automatic-PIN counterpart of caSignWithSerial: instead of prompting it passes the device
        // medium and a null argument, with the same result mapping.
        SignManager.getInstance().dispatchSign(
                context,
                type,
                String.valueOf(tasks.getSignInfo().getId()),
                tasks.getSignInfo().getSignHash(),
                tasks.getSignInfo().getSignCertUuid(),
                DeviceInfo.getMedium(context),
                null,
                algorithm,
                claimTaskId,
                certUuid,
                keyID,
                new SignManager.ResultCallback() {
                    @Override
                    public void onResult(int code, int errorCode, String result) {
                        if (code == 1) {
                            LoadingManager.getInstance().dismiss();
                            CaTaskData taskData = new GsonBuilder().disableHtmlEscaping().create().fromJson(result, CaTaskData.class);
                            if (listener != null) {
                                listener.onResultSuccess(taskData.getSignInfo());
                            }
                        } else if (code == 10003) {
                            if (listener != null) {
                                listener.onResultError(ErrorCode.PIN_INPUT_CANCEL.getErrorCode(), ErrorCode.PIN_INPUT_CANCEL.getMsg());
                            }
                        } else {
                            LoadingManager.getInstance().dismiss();
                            if (errorCode == ErrorCode.PIN_MATCH_ERROR.getErrorCode()) {
                                Toast.makeText(context, ErrorCode.PIN_MATCH_ERROR.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                            if (listener != null) {
                                listener.onResultError(errorCode, result);
                            }
                        }
                    }
                });
    }

    private void caSignWithData(Context context, int type, CaTaskData tasks, final GdcaCALoginListener listener) {
        // Requests by type and task id only, with no hash or certificate. The result mapping
        // matches the signing helpers but has no PIN-mismatch toast.
        SignManager.getInstance().requestByType(context, type, String.valueOf(tasks.getSignInfo().getId()), new SignManager.ResultCallback() {
            @Override
            public void onResult(int code, int errorCode, String result) {
                if (code == 1) {
                    LoadingManager.getInstance().dismiss();
                    CaTaskData taskData = new GsonBuilder().disableHtmlEscaping().create().fromJson(result, CaTaskData.class);
                    if (listener != null) {
                        listener.onResultSuccess(taskData.getSignInfo());
                    }
                } else if (code == 10003) {
                    if (listener != null) {
                        listener.onResultError(ErrorCode.PIN_INPUT_CANCEL.getErrorCode(), ErrorCode.PIN_INPUT_CANCEL.getMsg());
                    }
                } else {
                    LoadingManager.getInstance().dismiss();
                    if (listener != null) {
                        listener.onResultError(errorCode, result);
                    }
                }
            }
        });
    }

    private void fetchCaSignInfo(Context context, String claimTaskId, final GdcaCALoginListener listener) {
        // Looks up the sign info by claim task id. Only code 1 is success; every other code, 10003
        // included, is reported as errorCode with the result text.
        SignManager.getInstance().requestBySignNo(context, claimTaskId, new SignManager.ResultCallback() {
            @Override
            public void onResult(int code, int errorCode, String result) {
                if (code == 1) {
                    LoadingManager.getInstance().dismiss();
                    CaTaskData taskData = new GsonBuilder().disableHtmlEscaping().create().fromJson(result, CaTaskData.class);
                    if (listener != null) {
                        listener.onResultSuccess(taskData.getSignInfo());
                    }
                } else {
                    LoadingManager.getInstance().dismiss();
                    if (listener != null) {
                        listener.onResultError(errorCode, result);
                    }
                }
            }
        });
    }


    /**
     * P7签名逻辑
     */
    private void signP7Hashes(Context context, String uuid, String keyID, boolean isBatch, String signSerial, List<String> originHashes, int algorithm, final GdcaSignResultListener listener) {
        // Written out in full because the imported SignManager is the crypto package's class, a
        // different one from this sign-package SignManager. It receives the device medium and a
        // null argument.
        com.branerio.sdk.facesign.sign.SignManager.getInstance().startSigning(context, uuid, keyID, isBatch, signSerial,
                originHashes, DeviceInfo.getMedium(context), algorithm, null, new com.branerio.sdk.facesign.sign.SignManager.SignP7Callback() {
                    @Override
                    public void onP7Result(int responseType, int errorCode, String requestId, List<SignP7> signP7s) {
                        // responseType 1 delivers the P7 list. On failure the requestId string
                        // becomes the error message.
                        if (responseType == 1) {
                            LoadingManager.getInstance().dismiss();
                            if (listener != null) {
                                listener.onResultSuccess(signP7s);
                            }
                        } else {
                            LoadingManager.getInstance().dismiss();
                            if (listener != null) {
                                listener.onResultError(errorCode, requestId);
                            }
                        }
                    }
                });
    }

    private void signPkcs7Direct(Context context, String uuid, String signCert, String originHashes, final GdcaSignPK7ResultListener listener) {

        // Single-text signing on the automatic path. Success passes the raw signature bytes; on
        // failure the requestId string becomes the message.
        com.branerio.sdk.facesign.sign.SignManager.getInstance().startSingleSign(context, uuid, signCert, originHashes, DeviceInfo.getMedium(context), null, new com.branerio.sdk.facesign.sign.SignManager.SignBytesCallback() {
            @Override
            public void onBytesResult(int responseType, int errorCode, String requestId, byte[] signP7s) {
                if (responseType == 1) {
                    LoadingManager.getInstance().dismiss();
                    if (listener != null) {
                        listener.onResultSuccess(signP7s);
                    }
                } else {
                    LoadingManager.getInstance().dismiss();
                    if (listener != null) {
                        listener.onResultError(errorCode, requestId);
                    }
                }
            }
        });
    }

    private void signP7HashesWithCert(Context context, String uuid, String keyID, boolean isBatch, String signSerial, List<String> originHashes, boolean autoFinish, int algorithm, boolean cachedPinUsed, final GdcaSignResultListener signResultListener) {
        // Loading is closed before the PIN-entry signer opens, so its input is not hidden behind
        // the progress display.
        LoadingManager.getInstance().dismiss();
        com.branerio.sdk.facesign.sign.SignManager.getInstance().signHashesWithPin(context, uuid, keyID, isBatch, signSerial, originHashes, autoFinish, algorithm, cachedPinUsed, new com.branerio.sdk.facesign.sign.SignManager.SignP7Callback() {
            @Override
            public void onP7Result(int responseType, int errorCode, String requestId, List<SignP7> p7List) {
                if (responseType == 1) {
                    LoadingManager.getInstance().dismiss();
                    if (signResultListener != null) {
                        signResultListener.onResultSuccess(p7List);
                    }
                } else {
                    LoadingManager.getInstance().dismiss();
                    if (signResultListener != null) {
                        signResultListener.onResultError(errorCode, requestId);
                    }
                }
            }
        });
    }

    private void signPk7WithCert(Context context, String uuid, String signCert, String originData, boolean autoFinish, boolean cachedPinUsed, final GdcaSignPK7ResultListener signResultListener) {
        // Same ordering as signP7HashesWithCert: loading is closed first, then the PIN-entry
        // signer returns bytes or an error.
        LoadingManager.getInstance().dismiss();
        com.branerio.sdk.facesign.sign.SignManager.getInstance().signBytesWithPin(context, uuid, signCert, originData, autoFinish, cachedPinUsed, new com.branerio.sdk.facesign.sign.SignManager.SignBytesCallback() {
            @Override
            public void onBytesResult(int responseType, int errorCode, String requestId, byte[] bytes) {
                if (responseType == 1) {
                    LoadingManager.getInstance().dismiss();
                    if (signResultListener != null) {
                        signResultListener.onResultSuccess(bytes);
                    }
                } else {
                    LoadingManager.getInstance().dismiss();
                    if (signResultListener != null) {
                        signResultListener.onResultError(errorCode, requestId);
                    }
                }
            }
        });
    }

    /*****************************************************实人认证*************************************************************************/
    public void startIdentityOcr(final Context context, String bizNo, final GdcaIdentityOcrListener ocrListener) {
        if (!checkPassed) {
            if (ocrListener != null) {
                ocrListener.onIdentityOcrError(ErrorCode.SDK_CHECK_ERROR.getErrorCode(), ErrorCode.SDK_CHECK_ERROR.getMsg());
            }
            return;
        }
        // bizNo must be non-empty. The error text names the missing business serial before the
        // standard message.
        if (StringUtils.isEmpty(bizNo)) {
            if (ocrListener != null) {
                ocrListener.onIdentityOcrError(ErrorCode.PARAMETER_NULL_ERROR.getErrorCode(), "唯一业务流水号" + ErrorCode.PARAMETER_NULL_ERROR.getMsg());
            }
            return;
        }
        LoadingManager.getInstance().setProgressEnabled(true);
        // OCR needs a voucher: one is requested for bizNo without a phone number, stored in the
        // shared field, and then used for the ID photo capture.
        getVoucherId(context, bizNo, null, new GdcaResultListener() {
            @Override
            public void onResultSuccess(String voucherId) {
                setVoucherId(voucherId);
                IdentityManager.getInstance().tackPicture(context, SdkManager.voucherId, ocrListener);
            }

            @Override
            public void onResultError(int errorCode, String msg) {
                if (ocrListener != null) {
                    ocrListener.onIdentityOcrError(errorCode, msg);
                }
            }
        });
    }

    public void startOcrWithType(Context context, final int type, String signSerial, final GdcaIdentityOcrListener listener) {
        if (!checkPassed) {
            // The listener is called without a null check. Type and signSerial go straight to
            // IdentityManager without any voucher handling.
            listener.onIdentityOcrError(ErrorCode.SDK_CHECK_ERROR.getErrorCode(), ErrorCode.SDK_CHECK_ERROR.getMsg());
            return;
        }
        LoadingManager.getInstance().setProgressEnabled(true);
        IdentityManager.startOcr(context, type, signSerial, listener);
    }

    public void identityCompare(Context context, String name, String certNo, String faceVideo, final GdcaIdentityCompareListener listener) {
        // 检查比对功能是否开放
        if ("OcrAndFaceplus".equals(IdentityMode.Ocr.toString()) || "OcrAndFaceplus".equals(IdentityMode.OcrOrFaceplus.toString())) {
        } else {
            // Reached when the literal mode name matches the string form of neither
            // IdentityMode.Ocr nor IdentityMode.OcrOrFaceplus; the empty then-branch is the case
            // that continues.
            if (listener != null) {
                listener.onIdentityCompareError(ErrorCode.FUNCTION_NOT_PUBLIC.getErrorCode(), ErrorCode.FUNCTION_NOT_PUBLIC.getMsg());
            }
            return;
        }
        if (!checkPassed) {
            listener.onIdentityCompareError(ErrorCode.SDK_CHECK_ERROR.getErrorCode(), ErrorCode.SDK_CHECK_ERROR.getMsg());
            return;
        }
        LoadingManager.getInstance().setProgressEnabled(true);
        IdentityManager.startCompare(context, name, certNo, faceVideo, listener);
    }

    /*****************************************************修改密码*************************************************************************/
    public void changePin(final Context context, final String voucherId, final GdcaResultListener listener) {
        if (!checkPassed) {
            if (listener != null) {
                listener.onResultError(ErrorCode.SDK_CHECK_ERROR.getErrorCode(), ErrorCode.SDK_CHECK_ERROR.getMsg());
            }
            return;
        }
        // Changing the PIN is refused with PIN_EDIT_ERROR under AUTO_PIN, and this check comes
        // before the voucher check.
        if (protocolStatus == PinMode.AUTO_PIN.getType()) {
            if (listener != null) {
                listener.onResultError(ErrorCode.PIN_EDIT_ERROR.getErrorCode(), ErrorCode.PIN_EDIT_ERROR.getMsg());
            }
            return;
        }
        if (StringUtils.isEmpty(voucherId)) {
            if (listener != null) {
                listener.onResultError(ErrorCode.VOUCHERID_NULL_ERROR.getErrorCode(), ErrorCode.VOUCHERID_NULL_ERROR.getMsg());
            }
            return;
        }
        LoadingManager.getInstance().setProgressEnabled(true);
        setVoucherId(voucherId);
        CertFlow.queryCert(context, 0, 0, new CertFlow.CertCallback() {
            @Override
            public void onCertFound(GdcaCertModel certModel) {
                // A check code of 1 means the PIN flow finished. The cached PIN under voucherId_0
                // is then dropped, so cached-PIN signing cannot reuse the old value. Any other
                // code is reported as user cancel.
                PinManager.getInstance().startPinCheck(context, certModel.getUuid(), new PinManager.PinCheckCallback() {
                    @Override
                    public void onCheckResult(int code) {
                        if (code == 1) {
                            if (listener != null) {
                                String key = voucherId + "_" + 0;
                                SdkManager.getInstance().getCachePinInfoMap().remove(key);
                                listener.onResultSuccess("");
                            }
                        } else {
                            if (listener != null) {
                                listener.onResultError(ErrorCode.USER_CANCEL_CODE.getErrorCode(), ErrorCode.USER_CANCEL_CODE.getMsg());
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                listener.onResultError(errorCode, errorMessage);
            }
        });

    }

    public void resetPin(final Context mContext, String voucherId, final GdcaResultListener listener) {
        if (!checkPassed) {
            if (listener != null) {
                listener.onResultError(ErrorCode.SDK_CHECK_ERROR.getErrorCode(), ErrorCode.SDK_CHECK_ERROR.getMsg());
            }
            return;
        }
        // Reset is refused with PIN_RESET_ERROR under AUTO_PIN, the same rule changePin applies.
        if (protocolStatus == PinMode.AUTO_PIN.getType()) {
            if (listener != null) {
                listener.onResultError(ErrorCode.PIN_RESET_ERROR.getErrorCode(), ErrorCode.PIN_RESET_ERROR.getMsg());
            }
            return;
        }
        if (StringUtils.isEmpty(voucherId)) {
            if (listener != null) {
                listener.onResultError(ErrorCode.VOUCHERID_NULL_ERROR.getErrorCode(), ErrorCode.VOUCHERID_NULL_ERROR.getMsg());
            }
            return;
        }
        LoadingManager.getInstance().setProgressEnabled(true);
        setVoucherId(voucherId);
        CertFlow.queryCert(mContext, 0, 0, new CertFlow.CertCallback() {
            @Override
            public void onCertFound(GdcaCertModel certModel) {
                if (certModel != null) {
                    if (PinVerifier.certExists(mContext, certModel.getUuid())) {
                        // Reset goes through sendAuthOtp with no auth info, and the certificate's
                        // key type is passed as its third argument.
                        sendAuthOtp(mContext, null, certModel.getKeytype(), listener);
                    } else {
                        if (listener != null) {
                            listener.onResultError(ErrorCode.CERT_NOT_EXIST.getErrorCode(), ErrorCode.CERT_NOT_EXIST.getMsg());
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onResultError(ErrorCode.CERT_NOT_EXIST.getErrorCode(), ErrorCode.CERT_NOT_EXIST.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                listener.onResultError(errorCode, errorMessage);
            }
        });
    }

    /**
     * Reads auth info for the shared static voucher, not for a parameter. Only realAuth 1
     * continues to sendAuthOtp with the parsed info and signSerial; other values give AUTH_ERROR.
     */
    private void fetchAuthInfo(final Context context, String signSerial, final GdcaResultListener listener) {
        try {
            ApiConfig.getAuthInfo(context, voucherId, new RequestCallBack() {

                @Override
                public void onSuccess(ResponseContent body) {
                    if (body.isSuccess()) {
                        PersonAuthInfo authInfo = new Gson().fromJson(body.getContent(), PersonAuthInfo.class);
                        if (authInfo.getRealAuth() == 1) {
                            sendAuthOtp(context, authInfo, signSerial, listener);
                        } else {
                            listener.onResultError(ErrorCode.AUTH_ERROR.getErrorCode(), ErrorCode.AUTH_ERROR.getMsg());
                        }
                    } else {
                        listener.onResultError(body.getCode(), body.getMessage());
                    }
                }

                @Override
                public void onTimeout(boolean timeout, String message) {
                    LoadingManager.getInstance().dismiss();
                    if (listener != null) {
                        listener.onResultError(ErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), ErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                    }
                }

                @Override
                public void onError(int requestId, Call call, Exception e) {
                    if (listener != null) {
                        listener.onResultError(requestId, e.getMessage());
                    }
                }

                @Override
                public void onFail(int requestId, String msg) {
                    if (listener != null) {
                        listener.onResultError(requestId, msg);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches auth info again for the static voucher and picks the verification. authLevel 2 hands
     * off to face verification. Any other level runs SMS verification, stores the returned SMS
     * validation uuid, and then starts the saved-PIN input. Success drops the cached PIN for the
     * voucher.
     */
    private void sendAuthOtp(final Context context, final PersonAuthInfo authInfo, final String signSerial, final GdcaResultListener listener) {

        try {
            ApiConfig.getAuthInfo(context, voucherId, new RequestCallBack() {

                @Override
                public void onSuccess(ResponseContent body) {
                    if (body.isSuccess()) {
                        PersonAuthInfo authInfo2 = new Gson().fromJson(body.getContent(), PersonAuthInfo.class);
                        if (authInfo2.getAuthLevel() == 2) {
                            FaceSignManager.getInstance().startFaceVerify(context, authInfo2, signSerial, listener);
                        } else {
                            // The SMS step is started for the static voucher with the value 1. A
                            // result code other than 1 is reported as user cancel.
                            PinManager.getInstance().startSmsVerify(context, voucherId, 1, new PinManager.PinSmsCallback() {
                                @Override
                                public void onSmsResult(int code, String smsCodeValidUuid) {
                                    if (code == 1) {
                                        // The SMS validation uuid is saved in the static field
                                        // before the PIN step starts; otherwise it is only
                                        // available inside this callback.
                                        SdkManager.setSmsCodeValidUuid(smsCodeValidUuid);
                                        PinManager.getInstance().startSavedPinInput(context, signSerial, new PinManager.PinActionCallback() {
                                            @Override
                                            public void onActionResult(int code, int errorCode, String msg) {
                                                if (code == 1) {
                                                    LoadingManager.getInstance().dismiss();
                                                    if (listener != null) {
                                                        // The key uses SdkManager.voucherId, the same static
                                                        // voucher the auth lookup used, in the voucherId_0
                                                        // form that changePin also removes.
                                                        String key = SdkManager.voucherId + "_" + 0;
                                                        SdkManager.getInstance().getCachePinInfoMap().remove(key);
                                                        listener.onResultSuccess("");
                                                    }
                                                } else {
                                                    LoadingManager.getInstance().dismiss();
                                                    if (listener != null) {
                                                        listener.onResultError(errorCode, msg);
                                                    }
                                                }
                                            }
                                        });
                                    } else {
                                        LoadingManager.getInstance().dismiss();
                                        if (listener != null) {
                                            listener.onResultError(ErrorCode.USER_CANCEL_CODE.getErrorCode(), ErrorCode.USER_CANCEL_CODE.getMsg());
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        listener.onResultError(body.getCode(), body.getMessage());
                    }
                }

                @Override
                public void onTimeout(boolean timeout, String message) {
                    LoadingManager.getInstance().dismiss();
                    if (listener != null) {
                        listener.onResultError(ErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), ErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                    }
                }

                @Override
                public void onError(int requestId, Call call, Exception e) {
                    if (listener != null) {
                        listener.onResultError(requestId, e.getMessage());
                    }
                }

                @Override
                public void onFail(int requestId, String msg) {
                    if (listener != null) {
                        listener.onResultError(requestId, msg);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void bindSignStub(Context context, String uuid) {
        // The one-argument form passes a null expiry.
        bindSignStub(context, uuid, null);
    }

    public void bindSignStub(Context context, String uuid, String expiresTime) {
    }

    /*****************************************************活体认证*************************************************************************/
    public void faceVerify(final Context context, String name, String certNo, String signSerial, final GdcaResultListener listener) {
        if (!checkPassed) {
            if (listener != null) {
                listener.onResultError(ErrorCode.SDK_CHECK_ERROR.getErrorCode(), ErrorCode.SDK_CHECK_ERROR.getMsg());
            }
            return;
        }
        // name and certNo are required. signSerial is not checked and is passed on as given.
        if (StringUtils.isEmpty(name)) {
            if (listener != null) {
                listener.onResultError(ErrorCode.PARAMETER_NULL_ERROR.getErrorCode(), "" + ErrorCode.PARAMETER_NULL_ERROR.getMsg());
            }
            return;
        }
        if (StringUtils.isEmpty(certNo)) {
            if (listener != null) {
                listener.onResultError(ErrorCode.PARAMETER_NULL_ERROR.getErrorCode(), "" + ErrorCode.PARAMETER_NULL_ERROR.getMsg());
            }
            return;
        }

        LoadingManager.getInstance().setProgressEnabled(true);
        VivoDetectionManager.getInstance().verifyWithVoucher(context, name, certNo, signSerial, listener);
    }

    /**
     * signSerial is the business number used to obtain a voucher. signSerial1 is the serial handed
     * to the liveness check together with name and certNo. All four must be non-empty, and they
     * are checked in that order.
     */
    public void createDocument(final Context context, String signSerial, final String name, final String certNo, final String signSerial1, final GdcaResultListener listener) {
        if (!checkPassed) {
            if (listener != null) {
                listener.onResultError(ErrorCode.SDK_CHECK_ERROR.getErrorCode(), ErrorCode.SDK_CHECK_ERROR.getMsg());
            }
            return;
        }
        if (StringUtils.isEmpty(signSerial)) {
            if (listener != null) {
                listener.onResultError(ErrorCode.PARAMETER_NULL_ERROR.getErrorCode(), "唯一业务流水号" + ErrorCode.PARAMETER_NULL_ERROR.getMsg());
            }
            return;
        }
        if (StringUtils.isEmpty(name)) {
            if (listener != null) {
                listener.onResultError(ErrorCode.PARAMETER_NULL_ERROR.getErrorCode(), "" + ErrorCode.PARAMETER_NULL_ERROR.getMsg());
            }
            return;
        }
        if (StringUtils.isEmpty(certNo)) {
            if (listener != null) {
                listener.onResultError(ErrorCode.PARAMETER_NULL_ERROR.getErrorCode(), "" + ErrorCode.PARAMETER_NULL_ERROR.getMsg());
            }
            return;
        }
        if (StringUtils.isEmpty(signSerial1)) {
            if (listener != null) {
                listener.onResultError(ErrorCode.PARAMETER_NULL_ERROR.getErrorCode(), "" + ErrorCode.PARAMETER_NULL_ERROR.getMsg());
            }
            return;
        }

        LoadingManager.getInstance().setProgressEnabled(true);
        getVoucherId(context, signSerial, null, new GdcaResultListener() {
            @Override
            public void onResultSuccess(String voucherId) {
                setVoucherId(voucherId);
                // The voucher obtained for signSerial is stored first and then read back from the
                // static field for the liveness call.
                LivenessManager.getInstance().startLiveness(context, SdkManager.voucherId, signSerial1, name, certNo, listener);
            }

            @Override
            public void onResultError(int errorCode, String msg) {
                if (listener != null) {
                    listener.onResultError(errorCode, msg);
                }
            }
        });
    }

    /*****************************************************获取唯一凭证号*************************************************************************/
    public void getVoucherId(final Context mContext, final String bizNo, final String phoneNo, final GdcaResultListener resultListener) {
        if (!checkPassed) {
            if (resultListener != null) {
                resultListener.onResultError(ErrorCode.SDK_CHECK_ERROR.getErrorCode(), ErrorCode.SDK_CHECK_ERROR.getMsg());
            }
            return;
        }
        if (StringUtils.isEmpty(bizNo)) {
            if (resultListener != null) {
                resultListener.onResultError(ErrorCode.PARAMETER_NULL_ERROR.getErrorCode(), "唯一业务流水号" + ErrorCode.PARAMETER_NULL_ERROR
                        .getMsg());
            }
            return;
        }
        // With a phone number, an existing voucher for that phone blocks creation with
        // VOUCHERID_ALREADY_EXISTS. Any lookup error, network failure included, is taken to mean
        // there is no voucher and leads to a new request. Without a phone number the request is
        // made directly.
        if (!TextUtils.isEmpty(phoneNo)) {
            getVoucherIdWithPhoneNo(mContext, phoneNo, new GdcaResultListener() {
                @Override
                public void onResultSuccess(String voucherId) {
                    if (resultListener != null) {
                        resultListener.onResultError(ErrorCode.VOUCHERID_ALREADY_EXISTS_ERROR.getErrorCode(), "当前手机号已存在凭证号，请勿重复生成！");
                    }
                }

                @Override
                public void onResultError(int errorCode, String msg) {
                    requestVoucherId(mContext, bizNo, phoneNo, new GdcaResultListener() {
                        @Override
                        public void onResultSuccess(String voucherId) {
                            if (resultListener != null) {
                                resultListener.onResultSuccess(voucherId);
                            }
                        }

                        @Override
                        public void onResultError(int errorCode, String msg) {
                            if (resultListener != null) {
                                resultListener.onResultError(errorCode, msg);
                            }
                        }
                    });
                }
            });
        } else {
            requestVoucherId(mContext, bizNo, phoneNo, resultListener);
        }
    }

    /**
     * Success needs a non-empty voucherId field in the response content. A successful body without
     * it gives OTHER_ERROR, and content that cannot be parsed gives JSON_ERROR.
     */
    private void requestVoucherId(final Context context, String bizNo, String phoneNo, final GdcaResultListener listener) {
        LoadingManager.getInstance().setProgressEnabled(true);
        try {
            CertApi.prepareWithBizNo(context, bizNo, phoneNo, new RequestCallBack() {
                @Override
                public void onSuccess(ResponseContent body) {
                    if (body.isSuccess()) {
                        try {
                            JSONObject jsResult = new JSONObject(body.getContent());
                            String voucherId = null;
                            if (jsResult.has("voucherId")) {
                                voucherId = jsResult.optString("voucherId");
                            }
                            if (!StringUtils.isEmpty(voucherId)) {
                                if (listener != null) {
                                    listener.onResultSuccess(voucherId);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onResultError(ErrorCode.OTHER_ERROR.getErrorCode(), ErrorCode.OTHER_ERROR.getMsg());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onResultError(ErrorCode.JSON_ERROR.getErrorCode(), ErrorCode.JSON_ERROR.getMsg());
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onResultError(body.getCode(), body.getMessage());
                        }
                    }
                }

                @Override
                public void onError(int requestId, Call call, Exception e) {
                    if (listener != null) {
                        listener.onResultError(requestId, e.getMessage());
                    }
                }

                @Override
                public void onTimeout(boolean timeout, String message) {
                    super.onTimeout(timeout, message);
                    if (listener != null) {
                        listener.onResultError(ErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), ErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                    }
                }

                @Override
                public void onFail(int requestId, String msg) {
                    if (listener != null) {
                        listener.onResultError(requestId, msg);
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions while starting the request are only printed, and no callback fires.
            e.printStackTrace();
        }
    }

    public void getVoucherIdWithPhoneNo(final Context mContext, final String phoneNo, final GdcaResultListener resultListener) {
        if (!checkPassed) {
            if (resultListener != null) {
                resultListener.onResultError(ErrorCode.SDK_CHECK_ERROR.getErrorCode(), ErrorCode.SDK_CHECK_ERROR.getMsg());
            }
            return;
        }
        // Looks up the voucher already bound to phoneNo; a successful body needs a non-empty
        // voucherId field, with the same error mapping as requestVoucherId.
        if (StringUtils.isEmpty(phoneNo)) {
            if (resultListener != null) {
                resultListener.onResultError(ErrorCode.PARAMETER_NULL_ERROR.getErrorCode(), "" + ErrorCode.PARAMETER_NULL_ERROR
                        .getMsg());
            }
            return;
        }
        LoadingManager.getInstance().setProgressEnabled(true);
        try {
            CertApi.getVoucherIdByPhone(mContext, phoneNo, new RequestCallBack() {
                @Override
                public void onSuccess(ResponseContent body) {
                    if (body.isSuccess()) {
                        try {
                            JSONObject jsResult = new JSONObject(body.getContent());
                            String voucherId = null;
                            if (jsResult.has("voucherId")) {
                                voucherId = jsResult.optString("voucherId");
                            }
                            if (!StringUtils.isEmpty(voucherId)) {
                                if (resultListener != null) {
                                    resultListener.onResultSuccess(voucherId);
                                }
                            } else {
                                if (resultListener != null) {
                                    resultListener.onResultError(ErrorCode.OTHER_ERROR.getErrorCode(), ErrorCode.OTHER_ERROR.getMsg());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (resultListener != null) {
                                resultListener.onResultError(ErrorCode.JSON_ERROR.getErrorCode(), ErrorCode.JSON_ERROR.getMsg());
                            }
                        }
                    } else {
                        if (resultListener != null) {
                            resultListener.onResultError(body.getCode(), body.getMessage());
                        }
                    }
                }

                @Override
                public void onError(int requestId, Call call, Exception e) {
                    if (resultListener != null) {
                        resultListener.onResultError(requestId, e.getMessage());
                    }
                }

                @Override
                public void onTimeout(boolean timeout, String message) {
                    super.onTimeout(timeout, message);
                    if (resultListener != null) {
                        resultListener.onResultError(ErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), ErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                    }
                }

                @Override
                public void onFail(int requestId, String msg) {
                    if (resultListener != null) {
                        resultListener.onResultError(requestId, msg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void appendPhoneNo(final Context mContext, final String voucherId, final String mobile, final GdcaResultListener resultListener) {
        if (!checkPassed) {
            if (resultListener != null) {
                resultListener.onResultError(ErrorCode.SDK_CHECK_ERROR.getErrorCode(), ErrorCode.SDK_CHECK_ERROR.getMsg());
            }
            return;
        }
        // Both the voucher and the mobile number must be non-empty before the request; on success
        // the listener gets a fixed confirmation text.
        if (StringUtils.isEmpty(voucherId)) {
            if (resultListener != null) {
                resultListener.onResultError(ErrorCode.VOUCHERID_NULL_ERROR.getErrorCode(), ErrorCode.VOUCHERID_NULL_ERROR.getMsg());
            }
            return;
        }
        if (StringUtils.isEmpty(mobile)) {
            if (resultListener != null) {
                resultListener.onResultError(ErrorCode.PARAMETER_NULL_ERROR.getErrorCode(), "" + ErrorCode.PARAMETER_NULL_ERROR
                        .getMsg());
            }
            return;
        }
        LoadingManager.getInstance().setProgressEnabled(true);

        try {
            CertApi.appendPhoneNo(mContext, voucherId, mobile, new RequestCallBack() {
                @Override
                public void onSuccess(ResponseContent body) {
                    if (body.isSuccess()) {
                        if (resultListener != null) {
                            resultListener.onResultSuccess("凭证号补充手机号成功");
                        }
                    } else {
                        resultListener.onResultError(body.getCode(), body.getMessage());
                    }
                }

                @Override
                public void onError(int requestId, Call call, Exception e) {
                    if (resultListener != null) {
                        resultListener.onResultError(requestId, e.getMessage());
                    }
                }

                @Override
                public void onTimeout(boolean timeout, String message) {
                    super.onTimeout(timeout, message);
                    if (resultListener != null) {
                        resultListener.onResultError(ErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), ErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                    }
                }

                @Override
                public void onFail(int requestId, String msg) {
                    if (resultListener != null) {
                        resultListener.onResultError(requestId, msg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the PDF signing request with the certificate's signing cert. The server must return
     * both sessionId and signHash; a missing one defaults to empty and fails as OTHER_ERROR before
     * the PIN signing step starts.
     */
    private void startSignHashWithCert(final Context context, String clientId, final String tranSeq, String appId, String pdfId, String stampImg, String signPosition, final GdcaCertModel certModel, final boolean progressbar, final int algorithm, final boolean autoFinish, final GdcaResultListener listener) {
        try {
            SignFileApi.signPdfByHash(context, clientId, tranSeq, appId, pdfId, stampImg, signPosition, certModel.getSignCert(), new RequestCallBack() {
                @Override
                public void onSuccess(ResponseContent body) throws JSONException {
                    if (body.isSuccess()) {
                        JSONObject jsonObject = new JSONObject(body.getContent());
                        String sessionId = jsonObject.optString("sessionId", "");
                        String signHash = jsonObject.optString("signHash", "");
                        if (!StringUtils.isEmpty(sessionId) && !StringUtils.isEmpty(signHash)) {
                            // Argument order matters here: the literal true fills
                            // startSignWithServer's progressbar parameter, and this method's
                            // progressbar flag fills visible.
                            startSignWithServer(context, clientId, tranSeq, appId, certModel.getUuid(), sessionId, signHash, true, progressbar, algorithm, autoFinish, listener);
                        } else {
                            listener.onResultError(ErrorCode.OTHER_ERROR.getErrorCode(), ErrorCode.OTHER_ERROR.getMsg());
                        }
                    } else {
                        listener.onResultError(body.getCode(), body.getMessage());
                    }
                }

                @Override
                public void onTimeout(boolean timeout, String message) {
                    super.onTimeout(timeout, message);
                    if (listener != null) {
                        listener.onResultError(ErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), ErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                    }
                }

                @Override
                public void onFail(int requestId, String msg) {
                    if (listener != null) {
                        listener.onResultError(requestId, msg);
                    }
                }


                @Override
                public void onBefore() {
                    super.onBefore();
                    // Loading is shown and dismissed around the request only when the caller asked
                    // for a progress bar.
                    if (progressbar) {
                        LoadingManager.getInstance().show(context);
                    }
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    if (progressbar) {
                        LoadingManager.getInstance().dismiss();
                    }
                }

                @Override
                public void onError(int requestId, Call call, Exception e) {
                    if (listener != null) {
                        listener.onResultError(requestId, e.getMessage());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void startSignWithServer(Context context, String clientId, String tranSeq, String appId, String uuid, String
            sessionId, String signHash, boolean progressbar, final boolean visible, final int algorithm, boolean autoFinish, final GdcaResultListener listener) {
        // The controller receives the caller's listener as well as its own callback. Type 1 is
        // reported as success with an empty string; otherwise the requestId string is the error
        // message.
        PinSignController.getInstance().signWithPinInput(context, clientId, tranSeq, appId, uuid, sessionId, signHash,
                progressbar, visible, algorithm, autoFinish, listener, new PinSignController.PinSignResultCallback() {
                    @Override
                    public void onResult(int type, int errorCode, String requestId) {
                        if (type == 1) {
                            if (listener != null) {
                                listener.onResultSuccess("");
                            }
                        } else {
                            if (listener != null) {
                                listener.onResultError(errorCode, requestId);
                            }
                        }
                    }
                });
    }

    public void sendCertRequest(String signSerial, GdcaCertModel certModel, final GdcaResultListener listener) {
        if (!checkPassed) {
            if (listener != null) {
                listener.onResultError(ErrorCode.SDK_CHECK_ERROR.getErrorCode(), ErrorCode.SDK_CHECK_ERROR.getMsg());
            }
            return;
        }
        // After the login check, encryption with the given certificate is handed to CryptoHelper,
        // which reports to the listener.
        CryptoHelper.encryptWithCert(signSerial, certModel, listener);
    }

    public void sendCertRequestWithContext(Context context, String signSerial, GdcaCertModel certModel, boolean progressbar, final GdcaResultListener listener) {
        if (!checkPassed) {
            if (listener != null) {
                listener.onResultError(ErrorCode.SDK_CHECK_ERROR.getErrorCode(), ErrorCode.SDK_CHECK_ERROR.getMsg());
            }
            return;
        }
        // Authentication uses the certificate's uuid and key id with the caller's progress flag
        // and false.
        CryptoHelper.authenticate(context, certModel.getUuid(), certModel.getKeyId(), signSerial, progressbar, false, listener);
    }

    public void getOrgVoucherId(final Context mContext, final String phoneNo, String bizNo, final GdcaResultListener resultListener) {
        if (!checkPassed) {
            if (resultListener != null) {
                resultListener.onResultError(ErrorCode.SDK_CHECK_ERROR.getErrorCode(), ErrorCode.SDK_CHECK_ERROR.getMsg());
            }
            return;
        }
        // Either bizNo or phoneNo suffices, and both go to the request as given. The error text
        // names both fields.
        if (StringUtils.isEmpty(bizNo) && StringUtils.isEmpty(phoneNo)) {
            if (resultListener != null) {
                resultListener.onResultError(ErrorCode.PARAMETER_NULL_ERROR.getErrorCode(), "唯一业务流水号或手机号" + ErrorCode.PARAMETER_NULL_ERROR.getMsg());
            }
            return;
        }
        LoadingManager.getInstance().setProgressEnabled(true);
        try {
            CertApi.getOrgVoucherId(mContext, bizNo, phoneNo, new RequestCallBack() {
                @Override
                public void onSuccess(ResponseContent body) {
                    if (body.isSuccess()) {
                        try {
                            JSONObject jsResult = new JSONObject(body.getContent());
                            String voucherId = null;
                            if (jsResult.has("voucherId")) {
                                voucherId = jsResult.optString("voucherId");
                            }
                            // An empty voucherId in a successful body leads to no callback on this
                            // path.
                            if (!StringUtils.isEmpty(voucherId)) {
                                if (resultListener != null) {
                                    resultListener.onResultSuccess(voucherId);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (resultListener != null) {
                                resultListener.onResultError(ErrorCode.JSON_ERROR.getErrorCode(), ErrorCode.JSON_ERROR.getMsg());
                            }
                        }
                    } else {
                        if (resultListener != null) {
                            resultListener.onResultError(body.getCode(), body.getMessage());
                        }
                    }
                }

                @Override
                public void onError(int requestId, Call call, Exception e) {
                    if (resultListener != null) {
                        resultListener.onResultError(requestId, e.getMessage());
                    }
                }

                @Override
                public void onTimeout(boolean timeout, String message) {
                    super.onTimeout(timeout, message);
                    if (resultListener != null) {
                        resultListener.onResultError(ErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), ErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                    }
                }

                @Override
                public void onFail(int requestId, String msg) {
                    if (resultListener != null) {
                        resultListener.onResultError(requestId, msg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
