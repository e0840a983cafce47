/*
 * Runs certificate-based encrypt and decrypt flows by chaining a SignManager PIN check, a native
 * envelope parser, a CertApi server call and a native private-key decryption. exchangeKeys and
 * submitEncrypted share the same tail. First, parseEnvelope turns the stored encrypted private key
 * into a Base64 envelope. Next, sendRequest posts it with the certificate uuid and returns caData.
 * Finally, decryptPrivateKey combines caData, key id, PIN and device id to decrypt a Base64
 * ciphertext. Results reach callers only through GdcaResultListener callbacks, a failed step stops
 * the chain, and the only shared state touched is the LoadingManager and SignManager singletons.
 */
package com.branerio.sdk.facesign.crypto;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.branerio.sdk.facesign.ErrorCode;
import com.branerio.sdk.facesign.GdcaResultListener;
import com.branerio.sdk.facesign.api.CertApi;
import com.branerio.sdk.facesign.model.GdcaCertModel;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.sign.SignManager;
import com.branerio.sdk.facesign.utils.DeviceInfo;
import com.branerio.sdk.facesign.utils.LoadingManager;
import com.gdcalib.GDCA_CM_Native;

import okhttp3.Call;

import org.json.JSONException;

/**
 * Holds no fields; callers pass a GdcaCertModel whose uuid, key id, encrypted private key and
 * encryption certificate drive each flow.
 */
public class CryptoHelper {

    /**
     * 加密前的自验证
     *
     * @param context
     * @param certNo
     * @param userCode
     * @param pin
     * @param isCert
     * @param isKeyPad
     * @param resultListener
     */
    public static void authenticate(Context context, String certNo, String userCode, String pin, boolean isCert, boolean isKeyPad, final GdcaResultListener resultListener) {
        //调用自验证sdk
        SignManager.getInstance().decryptWithPin(context, certNo, userCode, pin, isCert, 1, isKeyPad, new SignManager.SignStringCallback() {
            @Override
            public void onStringResult(int resultCode, int code, String msg, String result) {
                // A resultCode of 1 is the only success value here; the loading indicator is
                // dismissed in both branches before the listener is told, so the caller handles
                // the result with no spinner showing.
                if (resultCode == 1) {
                    LoadingManager.getInstance().dismiss();
                    if (resultListener != null) {
                        resultListener.onResultSuccess(result);
                    }
                } else {
                    LoadingManager.getInstance().dismiss();
                    if (resultListener != null) {
                        resultListener.onResultError(code, msg);
                    }
                }
            }
        });
    }

    /**
     * 密钥交换
     *
     * @param context        上下文
     * @param plain          明文串
     * @param certModel      证书对象
     * @param selectType     自验证类型
     * @param resultListener
     */
    public static void exchangeKeys(final Context context, final String plain, final GdcaCertModel certModel, int selectType, final GdcaResultListener resultListener) {
        // certModel must be non-null; these three values are checked before the PIN prompt, so a
        // model lacking any of them fails at once with OTHER_ERROR and the user is never asked for
        // a PIN.
        final String uuid = certModel.getUuid();
        final String nodeId = certModel.getKeyId();
        //加密的密文
        final String cryptPrivKey = certModel.getCryptPrivKey();

        if (TextUtils.isEmpty(cryptPrivKey) || TextUtils.isEmpty(uuid) || TextUtils.isEmpty(nodeId)) {
            if (resultListener != null) {
                resultListener.onResultError(ErrorCode.OTHER_ERROR.getErrorCode(), ErrorCode.OTHER_ERROR.getMsg());
            }
            return;
        }

        //自验证调用sdk
        SignManager.getInstance().verifyPinOnly(context, selectType, true, false, new SignManager.SignStringCallback() {
            @Override
            public void onStringResult(int resultCode, int code, String msg, String result) {
                // On success, result carries the PIN the user entered; it is held for the later
                // decryptPrivateKey call and is not sent to the server.
                if (resultCode == 1) {
                    final String pin = result;
                    // parseEnvelope returns null when the native parser rejects the stored key;
                    // that is reported as OTHER_ERROR and no request is made.
                    String certEnvelope = parseEnvelope(cryptPrivKey);
                    if (certEnvelope == null) {
                        if (resultListener != null) {
                            resultListener.onResultError(ErrorCode.OTHER_ERROR.getErrorCode(), ErrorCode.OTHER_ERROR.getMsg());
                        }
                        return;
                    }
                    sendRequest(context, uuid, certEnvelope, new GdcaResultListener() {
                        @Override
                        public void onResultSuccess(String caData) {
                            // An empty server payload is reported as OTHER_ERROR here rather than
                            // reaching decryptPrivateKey, which would reject it with
                            // PARAMETER_NULL_ERROR.
                            if (!TextUtils.isEmpty(caData)) {
                                // plain is passed as the ciphertext, so decryptPrivateKey
                                // Base64-decodes it; text that is not valid Base64 ends in
                                // DECRYPT_FAIL.
                                decryptPrivateKey(context, plain, nodeId, pin, caData, cryptPrivKey, new GdcaResultListener() {
                                    @Override
                                    public void onResultSuccess(String str) {
                                        if (resultListener != null) {
                                            resultListener.onResultSuccess(str);
                                        }
                                    }

                                    @Override
                                    public void onResultError(int code, String msg) {
                                        if (resultListener != null) {
                                            resultListener.onResultError(code, msg);
                                        }
                                    }
                                });
                            } else if (resultListener != null) {
                                resultListener.onResultError(ErrorCode.OTHER_ERROR.getErrorCode(), ErrorCode.OTHER_ERROR.getMsg());
                            }
                        }

                        @Override
                        public void onResultError(int code, String msg) {
                            if (resultListener != null) {
                                resultListener.onResultError(code, msg);
                            }
                        }
                    });
                } else if (resultListener != null) {
                    resultListener.onResultError(code, msg);
                }
            }
        });
    }

    /**
     * 发送请求获取服务端数据
     *
     * @param context
     * @param uuid
     * @param envelope
     * @param resultListener
     */
    public static void sendRequest(final Context context, String uuid, String envelope, final GdcaResultListener resultListener) {
        try {
            // The loading indicator is shown by onBefore and dismissed by onAfter and onTimeout;
            // onError and onFail only forward a code and message.
            CertApi.decryptSm2Cert(context, uuid, envelope, new RequestCallBack() {
                @Override
                public void onTimeout(boolean errConnect, String errMsg) {
                    LoadingManager.getInstance().dismiss();
                    if (resultListener != null) {
                        resultListener.onResultError(ErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), ErrorCode.NETWORK_TIMEOUT_ERROR
                                .getMsg());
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
                public void onError(int stateCode, Call call, Exception e) {
                    if (resultListener != null) {
                        // The HTTP state code becomes the error code, so callers may receive
                        // transport codes alongside ErrorCode values.
                        resultListener.onResultError(stateCode, e.getMessage());
                    }
                }

                @Override
                public void onFail(int status, String err) {
                    if (resultListener != null) {
                        resultListener.onResultError(status, err);
                    }
                }

                @Override
                public void onSuccess(ResponseContent responseContent) throws JSONException {
                    // A reply can arrive and still be a failure; isSuccess separates the two, and
                    // only on success does the content string become caData for the caller.
                    if (responseContent.isSuccess()) {
                        String result = responseContent.getContent();
                        if (resultListener != null) {
                            resultListener.onResultSuccess(result);
                        }
                    } else {
                        if (resultListener != null) {
                            resultListener.onResultError(responseContent.getCode(), responseContent.getMessage());
                        }
                    }
                }
            });
        } catch (JSONException e) {
            // A JSONException from building the request is only printed; for that call no listener
            // callback fires at all.
            e.printStackTrace();
        }
    }

    /**
     * 解析数字信封
     *
     * @param envelope
     * @return
     */
    public static String parseEnvelope(String envelope) {
        // Each output buffer comes with a one-element length array holding its capacity on input;
        // after the call the code reads pLenRc[0] as the number of bytes written to pRc.
        byte[] pRc = new byte[512];
        long[] pLenRc = {512L};
        byte[] pData = new byte[4096];
        long[] pLenData = {4096L};
        int rc = GDCA_CM_Native.GDCA_CM_ParseEnvelopData(envelope.getBytes(), envelope.getBytes().length, pRc, pLenRc, pData, pLenData);

        // Any nonzero return code from the native parser means failure and yields null, which both
        // callers turn into OTHER_ERROR.
        if (rc != 0) {
            return null;
        }

        int len = (int) pLenRc[0];
        // 0x04 + 前64字节 + 末尾32字节 + 第64起的16字节
        byte[] data = new byte[113];
        data[0] = 4;
        System.arraycopy(pRc, 0, data, 1, 64);
        System.arraycopy(pRc, len - 32, data, 65, 32);
        System.arraycopy(pRc, 64, data, 97, 16);
        // NO_WRAP keeps the Base64 on one line with no trailing newline, which is the form sent to
        // the server as the envelope.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * 解密私钥
     *
     * @param context
     * @param content
     * @param keyId
     * @param pin
     * @param caData
     * @param cryptKey
     * @param listener
     */
    public static void decryptPrivateKey(final Context context, final String content, final String keyId, final String pin, final String caData, final String cryptKey, final GdcaResultListener listener) {
        // Any empty argument, including the PIN, ends in PARAMETER_NULL_ERROR before the device id
        // is read or a task is started.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(keyId) || TextUtils.isEmpty(pin) || TextUtils.isEmpty(caData) || TextUtils.isEmpty(cryptKey)) {
            if (listener != null) {
                listener.onResultError(ErrorCode.PARAMETER_NULL_ERROR.getErrorCode(), ErrorCode.PARAMETER_NULL_ERROR.getMsg());
            }
            return;
        }

        final String deviceId = DeviceInfo.getDeviceId(context);
        final String pinCode;

        // 6位pin码前补"00"
        if (pin.length() == 6) {
            pinCode = "00" + pin;
        } else {
            pinCode = pin;
        }
        // The native decryption runs in doInBackground off the main thread; onPostExecute then
        // calls the listener on the main thread.
        AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                int rc = 0;
                // pLocalData gives the native call 2048 bytes of output room; pLocalDataLen[0]
                // carries that capacity in and the written length out.
                byte[] pLocalData = new byte[2048];
                long[] pLocalDataLen = new long[1];
                pLocalDataLen[0] = 2048;
                try {
                    byte[] contentData = Base64.decode(content, Base64.NO_WRAP);
                    byte[] caDataBytes = Base64.decode(caData, Base64.NO_WRAP);
                    // Passes -1 as the first argument, then each value as bytes followed by its
                    // length. In order these are key id, padded PIN, the fixed label, device id,
                    // decoded caData, the encrypted key string and the decoded ciphertext.
                    // cryptKey goes in as its raw string bytes, not Base64-decoded.
                    rc = GDCA_CM_Native.GDCA_CM_SM2Decrypt_PrivateKeyFromCAData(-1L, keyId.getBytes(), keyId.getBytes().length, pinCode.getBytes(), pinCode.getBytes().length,
                            "GDCA_Could_Sign".getBytes(), "GDCA_Could_Sign".getBytes().length,
                            deviceId.getBytes(), deviceId.getBytes().length, caDataBytes, caDataBytes.length,
                            cryptKey.getBytes(), cryptKey.getBytes().length, contentData, contentData.length,
                            pLocalData, pLocalDataLen);
                } catch (Exception e) {
                    e.printStackTrace();
                    rc = -1;
                }
                if (rc == 0) {
                    int len = (int) pLocalDataLen[0];
                    byte[] pLocalData1 = new byte[len];
                    System.arraycopy(pLocalData, 0, pLocalData1, 0, len);
                    // The decrypted bytes, trimmed to the reported length, are returned as text
                    // decoded with the platform default charset.
                    String str = new String(pLocalData1);
                    return str;
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // A null from doInBackground and a successful but empty plaintext are both
                // reported as DECRYPT_FAIL.
                if (!TextUtils.isEmpty(result)) {
                    if (listener != null) {
                        listener.onResultSuccess(result);
                    }
                } else {
                    if (listener != null) {
                        listener.onResultError(ErrorCode.DECRYPT_FAIL.getErrorCode(), ErrorCode.DECRYPT_FAIL.getMsg());
                    }
                }
            }
        };
        task.execute("");
    }

    /**
     * 在pin自验证通过后，调用
     *
     * @param context    上下文
     * @param pin        pin码
     * @param certModel  证书类对象
     * @param resultCall 证书密文回调
     */
    public static void submitEncrypted(final Context context, final String pin, final GdcaCertModel certModel, final GdcaResultListener resultCall) {
        // The current millisecond time, as decimal text, is encrypted with the certificate. It
        // then goes through the same decrypt chain as exchangeKeys, using the PIN given by the
        // caller instead of prompting for one. encryptWithCert calls back synchronously, so this
        // chain starts before submitEncrypted returns.
        long plainTime = System.currentTimeMillis();
        encryptWithCert(plainTime + "", certModel, new GdcaResultListener() {
            @Override
            public void onResultSuccess(final String encryptStr) {
                final String cryptPrivKey = certModel.getCryptPrivKey();
                final String uuid = certModel.getUuid();
                final String nodeId = certModel.getKeyId();
                String certEnvelope = parseEnvelope(cryptPrivKey);
                if (certEnvelope == null) {
                    if (resultCall != null) {
                        resultCall.onResultError(ErrorCode.OTHER_ERROR.getErrorCode(), ErrorCode.OTHER_ERROR.getMsg());
                    }
                    return;
                }
                sendRequest(context, uuid, certEnvelope, new GdcaResultListener() {
                    @Override
                    public void onResultSuccess(String caData) {
                        if (!TextUtils.isEmpty(caData)) {
                            // encryptStr is the Base64 ciphertext from encryptWithCert, which
                            // decryptPrivateKey decodes back to bytes before the native call.
                            decryptPrivateKey(context, encryptStr, nodeId, pin, caData, cryptPrivKey, new GdcaResultListener() {
                                @Override
                                public void onResultSuccess(String result) {
                                    if (resultCall != null) {
                                        resultCall.onResultSuccess(result);
                                    }
                                }

                                @Override
                                public void onResultError(int code, String msg) {
                                    if (resultCall != null) {
                                        resultCall.onResultError(code, msg);
                                    }
                                }
                            });
                        } else if (resultCall != null) {
                            resultCall.onResultError(ErrorCode.OTHER_ERROR.getErrorCode(), ErrorCode.OTHER_ERROR.getMsg());
                        }
                    }

                    @Override
                    public void onResultError(int code, String msg) {
                        if (resultCall != null) {
                            resultCall.onResultError(code, msg);
                        }
                    }
                });
            }

            @Override
            public void onResultError(int code, String msg) {
                if (resultCall != null) {
                    resultCall.onResultError(code, msg);
                }
            }
        });
    }

    /**
     * 使用加密证书加密
     *
     * @param plain          明文字符串
     * @param certModel      证书对象
     * @param resultListener
     */
    public static void encryptWithCert(String plain, GdcaCertModel certModel, GdcaResultListener resultListener) {
        String encryptCert = certModel.getEncryptCert();
        // The encryption certificate is held as Base64 and decoded to raw bytes for the native
        // call; certModel must be non-null.
        byte[] cert = Base64.decode(encryptCert, Base64.NO_WRAP);
        // The output buffer holds 256 bytes; only cryptDataCount[0] is read or written, carrying
        // that capacity in and the ciphertext length out.
        byte[] cryptData = new byte[256];
        long[] cryptDataCount = new long[256];
        cryptDataCount[0] = 256;

        int res = GDCA_CM_Native.GDCA_CM_SM2EncryptWithCert(cert, cert.length, plain.getBytes(), plain
                .getBytes().length, cryptData, cryptDataCount);

        // Only a return of 0 counts as success; the ciphertext is trimmed to the reported length
        // and returned as single-line Base64, and any other code maps to ENCRYPT_FAIL. Unlike
        // decryptPrivateKey, the listener is called on the caller's own thread.
        if (res == 0) {
            int count = (int) cryptDataCount[0];
            byte[] cryPtData = new byte[count];
            System.arraycopy(cryptData, 0, cryPtData, 0, count);
            //加密成功
            if (resultListener != null) {
                resultListener.onResultSuccess(Base64.encodeToString(cryPtData, Base64.NO_WRAP));
            }
        } else {
            //加密失败
            if (resultListener != null) {
                resultListener.onResultError(ErrorCode.ENCRYPT_FAIL.getErrorCode(), ErrorCode.ENCRYPT_FAIL.getMsg());
            }
        }
    }
}
