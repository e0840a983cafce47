/*
 * Runs a single-digest PIN signature: a PIN dialog is shown, and the typed PIN unlocks a local
 * certificate that signs one digest. The resulting signature is sent to the server, and one result
 * is reported back through PinSignResultCallback. signWithPinInput owns the dialog and the
 * cached-PIN store. verifyPinAndSign turns the PIN into a signature, and postSign submits it. The
 * result type is 1 for success, 10003 for a user cancel and 10004 for every failure. An optional
 * GdcaSignListener is told when the dialog opens (status 1) and when a PIN is confirmed (status
 * 2).
 */
package com.branerio.sdk.facesign.signflow;

import android.app.Dialog;
import android.content.Context;

import com.branerio.sdk.facesign.AuthStep;
import com.branerio.sdk.facesign.ErrorCode;
import com.branerio.sdk.facesign.GdcaResultListener;
import com.branerio.sdk.facesign.GdcaSignListener;
import com.branerio.sdk.facesign.R;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.api.ErrorLogApi;
import com.branerio.sdk.facesign.api.SignFileApi;
import com.branerio.sdk.facesign.model.CachePinInfo;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.model.SavePinTimeInfo;
import com.branerio.sdk.facesign.pin.PinInputDialog;
import com.branerio.sdk.facesign.pin.PinMode;
import com.branerio.sdk.facesign.pin.PinContract;
import com.branerio.sdk.facesign.utils.LoadingManager;
import com.branerio.sdk.facesign.utils.PinVerifier;

import okhttp3.Call;

/**
 * One shared instance serves every caller, so the hashSigner field is shared across calls.
 */
public class PinSignController {

    /**
     * Double-checked locking creates the instance lazily on first use; later calls return it
     * without taking the lock.
     */
    public static PinSignController getInstance() {
        if (instance == null) {
            synchronized (SignController.class) {
                if (instance == null) {
                    instance = new PinSignController();
                }
            }
        }
        return instance;
    }

    /**
     * Volatile lets a thread that skips the lock still see a fully constructed instance.
     */
    private static volatile PinSignController instance;

    /**
     * Replaced by a new verifier on every verifyPinAndSign call, so only the most recent one is
     * held.
     */
    private PinVerifier hashSigner;

    /**
     * Shows the dialog and returns at once; the outcome arrives later through callback. The cache
     * key is voucherId + "_" + certIndex, so voucher "v1" with index 0 uses "v1_0". The same key
     * is read here and written or removed after a successful sign.
     */
    public void signWithPinInput(final Context context,
                                 final String taskId,
                                 final String fileId,
                                 final String opensslResult,
                                 final String signCertUuid,
                                 final String signatureAlgorithm,
                                 final String summary,
                                 final boolean autoSubmit,
                                 final boolean loading,
                                 final int certIndex,
                                 final boolean cachePin, final GdcaResultListener resultListener, final PinSignResultCallback callback) {
        final PinInputDialog dialog = new PinInputDialog(context,
                autoSubmit, cachePin);
        if (cachePin) {
            CachePinInfo cachePinInfo = SdkManager.getInstance().getCachePinInfoMap()
                    .get(SdkManager.voucherId + "_" + certIndex);
            // The lookup result is passed through getInfoWithIfWork, and the PIN is prefilled only
            // when a non-null entry comes back. Otherwise the dialog starts without a PIN.
            cachePinInfo = CachePinInfo.getInfoWithIfWork(cachePinInfo);
            if (cachePinInfo != null) {
                dialog.setMessageText(cachePinInfo.getPinCode());
            }
        }

        dialog.setConfirmListener(new PinContract.PinSignDialogCallback() {
            @Override
            public void onDialogConfirm(final Dialog dialog, final String pinCode,
                                        final SavePinTimeInfo savePinTimeInfo) {
                // Only a GdcaSignListener receives PIN status updates. Status 2 is sent when a PIN
                // is confirmed, before any verification starts.
                if (resultListener != null && resultListener instanceof GdcaSignListener) {
                    ((GdcaSignListener) resultListener).onPinInputStatus(context, 2);
                }
                verifyPinAndSign(context, taskId, fileId, opensslResult, pinCode,
                        dialog, signCertUuid, signatureAlgorithm, summary, loading, new PinSignResultCallback() {
                            @Override
                            public void onResult(int type, int code, String msg) {
                                // The cache changes only on success (type 1). With a save-time
                                // choice the PIN is stored under the key; without one, any stored
                                // PIN for that key is dropped. Failures leave the cache as it was.
                                if (type == 1) {
                                    if (savePinTimeInfo != null) {
                                        SdkManager.getInstance().getCachePinInfoMap().put(SdkManager.voucherId + "_" + certIndex,
                                                CachePinInfo.newInstance(SdkManager.voucherId, pinCode, savePinTimeInfo));
                                    } else {
                                        SdkManager.getInstance().getCachePinInfoMap().remove(SdkManager.voucherId + "_" + certIndex);
                                    }
                                }
                                // Every outcome, success or failure, reaches the caller unchanged.
                                callback.onResult(type, code, msg);
                            }
                        });

            }

            // This dialog event is reported as a user cancel (type 10003 with USER_CANCEL_CODE),
            // and the dialog is then closed.
            @Override
            public void onDialogShown(Dialog dialog) {
                callback.onResult(10003,
                        ErrorCode.USER_CANCEL_CODE.getErrorCode(),
                        ErrorCode.USER_CANCEL_CODE.getMsg());
                dialog.dismiss();
            }
        });
        dialog.show();
        // Status 1 is sent only after show(), so the listener hears about the dialog once it is on
        // screen.
        if (resultListener != null && resultListener instanceof GdcaSignListener) {
            ((GdcaSignListener) resultListener).onPinInputStatus(context, 1);
        }
    }

    /**
     * The PIN is checked by asking PinVerifier to sign digest with the certificate named by
     * signCertUuid. A null result means the signing failed; a non-null result is the signature and
     * is forwarded to postSign. dialog may be null, and when it is not null it must be a
     * PinInputDialog because of the casts below.
     */
    public void verifyPinAndSign(final Context context,
                                 final String taskId,
                                 final String fileId,
                                 final String opensslResult,
                                 final String pinCode, final Dialog dialog,
                                 final String signCertUuid,
                                 final String signatureAlgorithm,
                                 final String digest,
                                 final boolean loading,
                                 final PinSignResultCallback resultCallback) {

        hashSigner = new PinVerifier(new PinVerifier.PinCallback() {
            @Override
            public void onPinCreated(String tip, String message) {

            }

            @Override
            public void onPinVerified(String result) {
                // A null result stops the flow here, and nothing is sent to the server.
                if (result == null) {
                    if (dialog != null) {
                        // Once isAttemptsExhausted() is true the failure is reported as final. Otherwise
                        // the dialog shows the remaining count: getWrongPinCount() 0 shows 6 - 0 - 1
                        // = 5.
                        if (((PinInputDialog) dialog).isAttemptsExhausted()) {
                            resultCallback.onResult(10004,
                                    ErrorCode.PIN_MATCH_ERROR.getErrorCode(),
                                    ErrorCode.PIN_MATCH_ERROR.getMsg());
                        } else {
                            // remaining attempts out of 6
                            ((PinInputDialog) dialog).onWrongPin(
                                    String.format(context.getString(R.string.gdca__input_ouver_count),
                                            PinInputDialog.MAX_PIN_ATTEMPTS - ((PinInputDialog) dialog).getWrongPinCount() - 1));
                        }
                    } else {
                        // Without a dialog there is no retry. The error code depends on the
                        // protocol status: AUTO_PIN mode reports CERT_NOT_EXIST, and any other
                        // mode reports OTHER_ERROR. Either way a PIN_MATCH_ERROR entry is pushed
                        // to the error log.
                        if (SdkManager.getInstance().getmProtocolStatus() == PinMode.AUTO_PIN.getType()) {
                            resultCallback.onResult(10004,
                                    ErrorCode.CERT_NOT_EXIST.getErrorCode(),
                                    ErrorCode.CERT_NOT_EXIST.getMsg());
                        } else {
                            resultCallback.onResult(10004,
                                    ErrorCode.OTHER_ERROR.getErrorCode(),
                                    ErrorCode.OTHER_ERROR.getMsg());
                        }
                        ErrorLogApi.pushErrorLog(context, AuthStep.PIN.toString(),
                                ErrorCode.PIN_MATCH_ERROR.getMsg());
                    }

                } else {
                    // The signature becomes the summary argument of postSign.
                    postSign(context, taskId, fileId, opensslResult,
                            signatureAlgorithm,
                            result, dialog, loading, resultCallback);
                }
            }
        });

        // The certificate must be present before signing. If it is missing, PIN_LOST_ERROR is
        // reported at once and the dialog is left open.
        if (PinVerifier.hasCert(context, signCertUuid)) {
            hashSigner.signHash(context, signCertUuid,
                    pinCode,
                    "",
                    digest,
                    null);
        } else {
            resultCallback.onResult(10004,
                    ErrorCode.PIN_LOST_ERROR.getErrorCode(),
                    ErrorCode.PIN_LOST_ERROR.getMsg());
        }
    }

    /**
     * Submits the signature to the server together with the task, file and openssl data. Each
     * outcome reports once and then closes the dialog when there is one.
     */
    private void postSign(final Context context,
                          String taskId, String fileId,
                          String opensslResult,
                          String signatureAlgorithm,
                          String summary,
                          final Dialog dialog,
                          final boolean loading,
                          final PinSignResultCallback resultCallback) {
        try {
            SignFileApi.signFromHashSession(context,
                    taskId,
                    fileId,
                    opensslResult,
                    signatureAlgorithm,
                    summary,
                    new RequestCallBack() {

                        @Override
                        public void onBefore() {
                            super.onBefore();
                            // The loading indicator is shown in onBefore and hidden in onAfter,
                            // and only when the caller asked for it.
                            if (loading) {
                                LoadingManager.getInstance().show(context);
                            }
                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();
                            if (loading) {
                                LoadingManager.getInstance().dismiss();
                            }
                        }

                        @Override
                        public void onTimeout(boolean isRetry, String msg) {
                            super.onTimeout(isRetry, msg);
                            // A timeout is reported as NETWORK_TIMEOUT_ERROR rather than with a
                            // server code.
                            resultCallback.onResult(10004,
                                    ErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(),
                                    ErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onError(int code, Call call, Exception e) {
                            // A transport error passes through its own code and the exception
                            // message.
                            resultCallback.onResult(10004,
                                    code,
                                    e.getMessage());
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            resultCallback.onResult(10004, code, msg);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onSuccess(ResponseContent response) {
                            // A delivered response can still be a failure; isSuccess picks type 1
                            // or 10004, and the server's code and message pass through either way.
                            if (response.isSuccess()) {
                                resultCallback.onResult(1,
                                        response.getCode(),
                                        response.getMessage());
                            } else {
                                resultCallback.onResult(10004,
                                        response.getCode(),
                                        response.getMessage());
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
        } catch (Exception exception) {
            // Anything thrown while the request is being started is reported as OTHER_ERROR with
            // the exception's message.
            exception.printStackTrace();
            resultCallback.onResult(10004,
                    ErrorCode.OTHER_ERROR.getErrorCode(),
                    exception.getMessage());
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * type is 1 for success, 10003 for a cancel and 10004 for a failure. code and msg come from
     * ErrorCode or from the server response.
     */
    public interface PinSignResultCallback {
        void onResult(int type, int code, String msg);
    }
}
