/*
 * Starts identity-certification flows and hands their outcome to a GdcaResultListener kept in a
 * shared singleton field. The document-capture starts store the listener and open
 * PictureUploadActivity, and the outcome later arrives through onResult, which dispatches by the
 * RESULT_* code, clears the field and posts a CertificationDoneEvent. The face-verification start
 * sends FaceVerifyManager callbacks straight to the listener passed in, and clears the field only
 * if it still belongs to that flow. Every start overwrites the field, so onResult can reach only
 * the listener of the flow started last.
 */
package com.branerio.sdk.facesign.certification;

import android.content.Context;

import com.branerio.sdk.facesign.ErrorCode;
import com.branerio.sdk.facesign.GdcaResultListener;
import com.branerio.sdk.facesign.easywebank.FaceVerifyManager;
import com.branerio.sdk.facesign.model.PersonAuthInfo;
import com.webank.wbcloudfaceverify2.ui.FaceVerifyStatus;

import org.greenrobot.eventbus.EventBus;

public class CertificationManager {

    public final static int RESULT_ERROR = 0;//认证结束,失败
    public final static int RESULT_SUCCESS = 1;//认证结束，成功
    public final static int RESULT_UNKNOWN = -1;//认证结束，未知异常


    /**
     * Lazily created under double-checked locking; volatile so a thread that sees it non-null also
     * sees the fully built object.
     */
    private static volatile CertificationManager instance;

    public static CertificationManager getInstance() {
        if (instance == null) {
            synchronized (CertificationManager.class) {
                if (instance == null) {
                    instance = new CertificationManager();
                }
            }
        }
        return instance;
    }

    /**
     * Listener of the flow started last; when it is null, onResult only posts the done event.
     */
    private GdcaResultListener listener = null;

    /**
     * 开始证件拍摄
     * @param personAuthInfo 证件拍摄信息
     */
    public void startPictureUpload(Context context, PersonAuthInfo personAuthInfo, final GdcaResultListener listener) {
        this.listener = listener;
        PictureUploadActivity.start(context, personAuthInfo);
    }

    /**
     * 根据不同证件类型开始拍摄
     * @param cardType 拍摄证件类型
     */
    public void startPictureUploadByType(Context context, int cardType, final GdcaResultListener listener) {
        this.listener = listener;
        PictureUploadActivity.startForType(context, cardType);
    }

    /**
     * 启动微众银行人脸识别流程
     */
    public void startWebankVerify(final Context context, final PersonAuthInfo personAuthInfo, final GdcaResultListener listener) {
        this.listener = listener;
        FaceVerifyManager.getInstance().startVerify(context, personAuthInfo.getPersonName(), personAuthInfo.getIdNo(), "1",
                FaceVerifyStatus.Mode.ADVANCED, new FaceVerifyManager.VerifyCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd() {

            }

            @Override
            public void onError(int errorCode, String msg) {
                // Clears the shared field only if no later start has replaced it; the captured
                // listener below is still called, so this flow's caller gets its result either
                // way.
                releaseListener(listener);
                if (listener != null) {
                    listener.onResultError(ErrorCode.WEBANK_ERROR.getErrorCode(), msg);
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
                releaseListener(listener);
                if (listener != null) {
                    listener.onResultError(ErrorCode.WEBANK_ERROR.getErrorCode(), msg);
                }
            }

            @Override
            public void onSuccess(String json) {
                releaseListener(listener);
                if (listener != null) {
                    listener.onResultSuccess(json);
                }
            }

            @Override
            public void onCancel(int errorCode, String msg) {
                releaseListener(listener);
                if (listener != null) {
                    // Cancellation reports the fixed USER_CANCEL_CODE code and message and drops
                    // the code and text from the verifier.
                    listener.onResultError(ErrorCode.USER_CANCEL_CODE.getErrorCode(), ErrorCode.USER_CANCEL_CODE.getMsg());
                }
            }
        });
    }

    private synchronized void releaseListener(GdcaResultListener flowListener) {
        if (this.listener == flowListener) {
            this.listener = null;
        }
    }

    /**
     * Any ret other than RESULT_SUCCESS, including RESULT_UNKNOWN, goes to onResultError, and on
     * success msg is passed as the result payload. The done event is posted whether or not a
     * listener was waiting.
     */
    public void onResult(int ret, int errorCode, String msg) {
        if (listener == null) {
            EventBus.getDefault().post(new CertificationDoneEvent());
            return;
        }
        if (ret == RESULT_SUCCESS) {
            listener.onResultSuccess(msg);
        } else if (ret == RESULT_ERROR) {
            listener.onResultError(errorCode, msg);
        } else {
            listener.onResultError(errorCode, msg);
        }
        listener = null;
        EventBus.getDefault().post(new CertificationDoneEvent());
    }

}
