/*
 * Signs every hash of a SignSerial with one PIN and sends the collected signatures to the server
 * in a single request. signWithPin shows the PIN dialog and keeps the cached-PIN store. signHashes
 * signs the hashes one by one: each verifier callback records a signature and starts the next
 * hash. Once every hash is signed, the list goes to approveGwTask when autoProtocal is set, or to
 * signFiles otherwise. The result type is 1 for success, 10003 for a user cancel and 10004 for a
 * failure.
 */
package com.branerio.sdk.facesign.signflow;

import android.app.Dialog;
import android.content.Context;

import com.branerio.sdk.facesign.AuthStep;
import com.branerio.sdk.facesign.ErrorCode;
import com.branerio.sdk.facesign.R;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.api.ErrorLogApi;
import com.branerio.sdk.facesign.api.SignFileApi;
import com.branerio.sdk.facesign.model.CachePinInfo;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.model.SavePinTimeInfo;
import com.branerio.sdk.facesign.model.SignHashData;
import com.branerio.sdk.facesign.model.SignSerial;
import com.branerio.sdk.facesign.pin.PinInputDialog;
import com.branerio.sdk.facesign.pin.PinMode;
import com.branerio.sdk.facesign.pin.PinContract;
import com.branerio.sdk.facesign.utils.LoadingManager;
import com.branerio.sdk.facesign.utils.PinVerifier;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;

/**
 * One shared instance serves every caller, and the hashSigner field is shared across calls.
 */
public class SignController {

    /**
     * Double-checked locking on the volatile field creates the instance on first use only.
     */
    public static SignController getInstance() {
        if (instance == null) {
            synchronized (SignController.class) {
                if (instance == null) {
                    instance = new SignController();
                }
            }
        }
        return instance;
    }

    private static volatile SignController instance;

    /**
     * Reassigned by each signHashes call. Its callback reads this field again to sign each
     * following hash.
     */
    private PinVerifier hashSigner;

    /**
     * Shows the PIN dialog and returns at once. After a confirm, the loading indicator is shown
     * and signHashes runs with the typed PIN.
     */
    public void signWithPin(final Context context, final boolean autoProtocal, final
    SignSerial signSerial,
                            final String docId,
                            final boolean autoSubmit,
                            final int certIndex,
                            final boolean cachePin, final SignResultCallback callback) {
        // The cached-PIN lookup uses one map entry per voucherId and certIndex pair. The same key
        // is written or removed after a successful sign.
        final PinInputDialog dialog = new PinInputDialog(context,
                autoSubmit, cachePin);
        if (cachePin) {
            CachePinInfo cachePinInfo = SdkManager.getInstance().getCachePinInfoMap()
                    .get(SdkManager.voucherId + "_" + certIndex);
            // The PIN is prefilled only if getInfoWithIfWork returns a non-null entry for the key.
            cachePinInfo = CachePinInfo.getInfoWithIfWork(cachePinInfo);
            if (cachePinInfo != null) {
                dialog.setMessageText(cachePinInfo.getPinCode());
            }
        }

        dialog.setConfirmListener(new PinContract.PinSignDialogCallback() {
            @Override
            public void onDialogConfirm(final Dialog dialog, final String pinCode,
                                        final SavePinTimeInfo savePinTimeInfo) {
                // The loading indicator is shown before the first hash is signed. A wrong PIN
                // hides it again in signHashes.
                LoadingManager.getInstance().show(context);
                signHashes(context, autoProtocal, docId, signSerial, pinCode,
                        dialog, new SignResultCallback() {
                            @Override
                            public void onResult(int type, int code, String msg) {
                                // The cache changes only on success (type 1). With a save-time
                                // choice the PIN is stored; without one, the entry for this key is
                                // removed.
                                if (type == 1) {
                                    if (savePinTimeInfo != null) {
                                        SdkManager.getInstance().getCachePinInfoMap().put(SdkManager.voucherId + "_" + certIndex,
                                                CachePinInfo.newInstance(SdkManager.voucherId, pinCode, savePinTimeInfo));
                                    } else {
                                        SdkManager.getInstance().getCachePinInfoMap().remove(SdkManager.voucherId + "_" + certIndex);
                                    }
                                }
                                callback.onResult(type, code, msg);
                            }
                        });

            }

            @Override
            public void onDialogShown(Dialog dialog) {
                // This dialog event is reported as a user cancel (type 10003), and the dialog is
                // then closed.
                callback.onResult(10003,
                        ErrorCode.USER_CANCEL_CODE.getErrorCode(),
                        ErrorCode.USER_CANCEL_CODE.getMsg());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Signs the hashes in list order, one verifier call at a time. The size of signHashDatas is
     * the index of the next hash. With three hashes, index 0 is signed first; each callback adds
     * one entry, and when the size reaches 3 the list is posted. Any failure ends the chain, and
     * the signatures already collected are discarded.
     */
    public void signHashes(Context context, final boolean autoProtocal,
                           final String docId,
                           final SignSerial signSerial, final String pinCode, final Dialog dialog,
                           final SignResultCallback resultCallback) {

        final ArrayList<SignHashData> signHashDatas = new ArrayList<>();


        hashSigner = new PinVerifier(new PinVerifier.PinCallback() {
            @Override
            public void onPinCreated(String tip, String message) {

            }

            @Override
            public void onPinVerified(String result) {
                // A null result from any hash in the list fails the whole batch.
                if (result == null) {
                    LoadingManager.getInstance().dismiss();
                    // With a dialog the user can retry, and a retry runs signHashes again from the
                    // first hash.
                    if (dialog != null) {
                        // With a dialog, once isAttemptsExhausted() is true the failure is final.
                        // Otherwise the dialog stays open with a countdown: getWrongPinCount() 2
                        // shows 6 - 2 - 1 = 3.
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
                        // Without a dialog the AUTO_PIN protocol status gives CERT_NOT_EXIST and
                        // any other mode gives OTHER_ERROR. Both cases log PIN_MATCH_ERROR.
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
                    // size() before the add is the index of the hash just signed. For example, the
                    // second callback reads entry 1, so each signature is paired with the id of
                    // its own hash.
                    SignHashData signHashData = new SignHashData(signSerial.getFileSignHashTransferList()
                            .get(signHashDatas.size()).getId(), result);
                    signHashDatas.add(signHashData);
                    // Posting happens only once the count of collected signatures equals the
                    // number of hashes.
                    if (signSerial.getFileSignHashTransferList().size() == signHashDatas.size()) {
                        // autoProtocal chooses the endpoint: approveGwTask takes the serial's
                        // result, certificate, version and type, while signFiles takes only docId
                        // and the signatures.
                        if (autoProtocal) {
                            postSignSerial(context, signSerial,
                                    docId, signHashDatas, dialog, resultCallback);
                        } else {
                            postHashes(context, docId, signHashDatas, dialog, resultCallback);
                        }

                    } else {
                        // Signs the next hash with the same certificate and PIN. The reply comes
                        // back through this same callback.
                        hashSigner.signHash(context, signSerial.getSignCertUuid(),
                                pinCode, "",
                                signSerial.getFileSignHashTransferList().get(signHashDatas.size()).getHash(),
                                null);
                    }
                }
            }
        });

        // The certificate is checked before any signing; if it is missing, PIN_LOST_ERROR is
        // reported. Clearing the list makes signing start at index 0. The transfer list needs at
        // least one entry, because get(0) on an empty list throws IndexOutOfBoundsException.
        if (PinVerifier.hasCert(context, signSerial.getSignCertUuid())) {
            signHashDatas.clear();
            hashSigner.signHash(context, signSerial.getSignCertUuid(),
                    pinCode,
                    "", signSerial.getFileSignHashTransferList()
                            .get(signHashDatas.size())
                            .getHash(), null);
        } else {
            resultCallback.onResult(10004,
                    ErrorCode.PIN_LOST_ERROR.getErrorCode(),
                    ErrorCode.PIN_LOST_ERROR.getMsg());
        }
    }


    private void postHashes(Context context,
                            String fileId,
                            List<SignHashData> signHashDatas,
                            final Dialog dialog,
                            final SignResultCallback resultCallback) {
        try {
            SignFileApi.signFiles(context, fileId,
                    new GsonBuilder().disableHtmlEscaping().create().toJson(signHashDatas),
                    new RequestCallBack() {
                        @Override
                        public void onTimeout(boolean isRetry, String msg) {
                            super.onTimeout(isRetry, msg);
                            resultCallback.onResult(10004,
                                    ErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(),
                                    ErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onError(int code, Call call, Exception e) {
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
                            // A delivered response still counts as a failure (type 10004) unless
                            // isSuccess is true. The server's code and message pass through
                            // unchanged.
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
            // Any exception thrown while the request starts becomes OTHER_ERROR with its message,
            // and the dialog is closed.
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
     * Sends the signatures together with the serial's result, certificate id, document version and
     * certificate type. Each outcome reports once and then closes the dialog when there is one.
     */
    private void postSignSerial(Context context, SignSerial signSerial,
                                String docId,
                                ArrayList<SignHashData> signHashDatas,
                                final Dialog dialog,
                                final SignResultCallback resultCallback) {
        // The JSON is built before the try block, so only a JSONException from approveGwTask
        // reaches the catch below.
        String hashesJson = new GsonBuilder().disableHtmlEscaping().create().toJson(signHashDatas);
        try {
            SignFileApi.approveGwTask(context, docId,
                    signSerial.getResult(),
                    signSerial.getSignCertUuid(),
                    signSerial.getDocVersion(),
                    signSerial.getCertType(),
                    hashesJson,
                    new RequestCallBack() {
                        @Override
                        public void onTimeout(boolean isRetry, String msg) {
                            super.onTimeout(isRetry, msg);
                            resultCallback.onResult(10004,
                                    ErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(),
                                    ErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onError(int code, Call call, Exception e) {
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
                            // isSuccess on the response picks type 1 or 10004, and the server's
                            // code and message are passed through.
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
        } catch (JSONException e) {

            // A JSONException is reported as OTHER_ERROR with its message, and the dialog is
            // closed.
            e.printStackTrace();
            resultCallback.onResult(10004,
                    ErrorCode.OTHER_ERROR.getErrorCode(),
                    e.getMessage());
            if (dialog != null) {
                dialog.dismiss();
            }
        }

    }


    /**
     * type is 1 for success, 10003 for a cancel and 10004 for a failure. code and msg come from
     * ErrorCode or from the server.
     */
    public interface SignResultCallback {
        void onResult(int type, int code, String msg);
    }
}
