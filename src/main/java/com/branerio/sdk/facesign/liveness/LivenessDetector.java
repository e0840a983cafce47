/*
 * Runs a liveness check and face comparison and reports the outcome to a VerifyCallback kept in a
 * singleton field. On API 24 and later, startLiveness first requires notification-policy access,
 * and otherwise hands over to FaceSdkManager.checkFace. When the capture screen delivers a video
 * (ret 2), uploadLivingDetect posts the captured frame and the reference image with name and ID
 * number, and shows the server's verdict on that screen. On a match it renames the video and
 * starts UploadVideoService. The final success comes from the face SDK (ret 1), not from the
 * upload.
 */
package com.branerio.sdk.facesign.liveness;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.branerio.face.CameraLivingActivity;
import com.branerio.face.FaceSdkManager;
import com.branerio.face.GdcaFaceResultListener;
import com.branerio.sdk.facesign.ErrorCode;
import com.branerio.sdk.facesign.R;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.certification.CertificationDoneEvent;
import com.branerio.sdk.facesign.dialog.DialogAdapter;
import com.branerio.sdk.facesign.easywebank.UploadVideoService;
import com.branerio.sdk.facesign.model.FacePlusModel;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.utils.ApiConfig;
import com.branerio.sdk.facesign.utils.DialogUtils;
import com.branerio.sdk.facesign.utils.FileUtils;
import com.branerio.sdk.facesign.utils.HttpClient;
import com.branerio.sdk.facesign.utils.StringUtils;
import com.google.gson.Gson;
import com.webank.wbcloudfaceverify2.ui.FaceVerifyStatus;

import java.io.File;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class LivenessDetector {
    private static final String LIVENESS_PATH = "api/v1/faceplus/livingDetect";

    private static final int TYPE_PERSONAL = 0;
    private static final int TYPE_PERSONAL_RETRY = 1;
    private static final int TYPE_ORG = 2;

    private static volatile LivenessDetector instance;

    public static LivenessDetector getInstance() {
        if (instance == null) {
            synchronized (LivenessDetector.class) {
                if (instance == null) {
                    instance = new LivenessDetector();
                }
            }
        }
        return instance;
    }

    /**
     * Callback of the most recent startLiveness; each call replaces it, so results of an earlier
     * flow still running go to the newer callback.
     */
    private VerifyCallback callback;

    /**
     * 启动活体检测
     */
    public void startLiveness(final Context context, String validType, String zpImg, String name, String certId, VerifyCallback callback) {
        this.callback = callback;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // 检查通知系统服务的权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N/*24*/ && !notificationManager.isNotificationPolicyAccessGranted()) {
            DialogUtils.showDialog(null, context == null ? "你需要打开勿扰模式的设置" : context.getString(R.string.gdca_tip_not_disturb), context == null ? "取消" : context.getString(R.string.gdca_button_cancel), context == null ? "去设置" : context.getString(R.string.gdca_button_setting), new DialogAdapter() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS");
                    context.startActivity(intent);
                }

                @Override
                public void onCancel() {
                    notifyCancel(ErrorCode.USER_CANCEL_CODE.getErrorCode(), ErrorCode.USER_CANCEL_CODE.getMsg());
                }
            });
        } else {
            checkFace(context, FaceVerifyStatus.Mode.ADVANCED, zpImg, validType, name, certId);
        }
    }

    /**
     * 启动活体检测
     */
    private void checkFace(final Context context, FaceVerifyStatus.Mode mode, final String faceImage, final String validType, final String name, final String certId) {
        // Built once per check, as "android" followed by the millisecond clock, and reported as
        // the success result.
        final String requestId = "android" + System.currentTimeMillis();

        FaceSdkManager.getInstance().checkFace(context, new GdcaFaceResultListener() {

            @Override
            public void onResultVideo(CameraLivingActivity activity, int ret, String bitmapBase64, String videoPath) {
                // Only ret 2 uploads; other values are ignored here.
                if (ret == 2) {
                    uploadLivingDetect(activity, bitmapBase64, videoPath, faceImage, name, certId);
                }
            }

            @Override
            public void onResultSuccess(int ret) {
                // Success is reported, and CertificationDoneEvent posted, only for ret 1; other
                // values send nothing.
                if (ret == 1) {
                    notifySuccess(requestId);
                    EventBus.getDefault().post(new CertificationDoneEvent());
                }
            }

            @Override
            public void onResultError(int errorCode, String msg) {
                // 10003 from the face SDK is reported as the SDK's own USER_CANCEL_CODE; every
                // other error passes through unchanged.
                if (errorCode == 10003) {//取消流程
                    notifyCancel(ErrorCode.USER_CANCEL_CODE.getErrorCode(), ErrorCode.USER_CANCEL_CODE.getMsg());
                } else {
                    notifyError(errorCode, msg);
                }
            }
        });
    }

    /**
     * 上传数据 人脸比较和活体检测
     */
    private void uploadLivingDetect(final CameraLivingActivity activity, final String bitmapBase64, final String videoPath, String faceImage, final String name, final String certId) {
        try {
            String postUrl = ApiConfig.baseUrl + LIVENESS_PATH;

            JSONObject jsonObject = new JSONObject();
            // name and certId go in the JSON body, while the captured frame and the reference
            // image go as the two images, captured frame first.
            jsonObject.put("voucherId", SdkManager.voucherId);
            jsonObject.put("name", name);//校验数据
            jsonObject.put("certId", certId);//校验数据

            HttpClient.getInstance().postWithImages(activity, true, postUrl, "", jsonObject, new String[]{bitmapBase64, faceImage}, new RequestCallBack() {
                @Override
                public void onError(int errorCode, Call call, Exception e) {
                    notifyError(errorCode, e.getMessage());
                }

                @Override
                public void onFail(int errorCode, String msg) {
                    notifyFailure(errorCode, msg);
                }

                @Override
                public void onSuccess(ResponseContent responseContent) {

                    // Defaults for when the content is empty or fails to parse; matchResult 0
                    // means no match, so no video is uploaded.
                    int matchResult = 0;
                    String msg = "";
                    String storeUuid = "";
                    if (!StringUtils.isEmpty(responseContent.getContent())) {
                        try {
                            Gson json = new Gson();
                            FacePlusModel facePlusModel = json.fromJson(responseContent.getContent(), FacePlusModel.class);
                            matchResult = facePlusModel.getMatchResult();
                            msg = facePlusModel.getMsg();
                            storeUuid = facePlusModel.getStoreUuid();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // On a successful response the screen shows matchResult and the model's
                    // message; otherwise it shows the response code and the model message, or the
                    // response message when the model message is empty. Nothing is shown once the
                    // activity is finishing.
                    if (responseContent.isSuccess()) {
                        if (!activity.isFinishing()) {
                            activity.verifyResult(matchResult, msg);
                        }
                    } else {
                        if (!activity.isFinishing()) {
                            activity.verifyResult(responseContent.getCode(), StringUtils.isEmpty(msg) ? responseContent.getMessage() : msg);
                        }
                    }

                    //只有比对成功才上传视频
                    if (!StringUtils.isEmpty(storeUuid) && matchResult == 1) {
                        // Example: videoPath dir/v.mp4 with storeUuid abc becomes dir/abc.mp4; if
                        // the rename fails, the original path is uploaded instead.
                        String vPath = videoPath;
                        File file = FileUtils.getFile(videoPath);
                        String fPath = file.getParent();
                        String newFile = storeUuid + ".mp4";
                        boolean result = FileUtils.rename(videoPath, newFile);//改名
                        if (result) {
                            vPath = fPath + File.separator + storeUuid + ".mp4";
                        }
                        startUploadService(activity, storeUuid, vPath);
                    }
                }

                @Override
                public void onTimeout(boolean needRetry, String type) {
                    try {
                        // Cancel does nothing and sends no callback; confirm repeats the whole
                        // upload with the same arguments only when needRetry is true.
                        DialogUtils.showDialog(null, activity.getResources().getString(R.string.gdca_timeout_msg), activity.getResources().getString(R.string.gdca_text_cancel), activity.getResources().getString(R.string.gdca_retry), new DialogAdapter() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onConfirm() {
                                if (needRetry) {
                                    uploadLivingDetect(activity, bitmapBase64, videoPath, faceImage, name, certId);
                                }
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Errors thrown while building or sending the request show on the capture screen as
            // result 0 with the exception message, and the callback is not notified.
            if (!activity.isFinishing()) {
                activity.verifyResult(0, e.getMessage());
            }
        }
    }

    /**
     * 启动Service上传视频文件
     *
     * @param storeUuid 归档编号
     * @param vPath     视频文件路径
     */
    private void startUploadService(Context context, String storeUuid, String vPath) {
        // The service receives the archive number and the final video path as the storeUuid and
        // videoPath extras.
        context.startService(new Intent(context, UploadVideoService.class).putExtra("storeUuid", storeUuid).putExtra("videoPath", vPath));
    }

    public final static String VALUE_TRUE = "1";
    public final static String VALUE_FALSE = "0";

    /**
     * onDismiss is sent just before each of onError, onSuccess, onCancel and onFail.
     */
    public interface VerifyCallback {
        void onStart();

        void onDismiss();

        void onError(int errorCode, String msg);

        void onSuccess(String result);

        void onCancel(int errorCode, String msg);

        void onFail(int errorCode, String msg);
    }

    private void notifyLoadingStarted() {
        if (callback != null) {
            callback.onStart();
        }
    }

    private void notifyLoadingDismissed() {
        if (callback != null) {
            callback.onDismiss();
        }
    }

    /**
     * Every notify method checks callback for null, so a flow started without a callback still
     * runs and reports nothing.
     */
    private void notifyError(int errorCode, String msg) {
        notifyLoadingDismissed();
        if (callback != null) {
            callback.onError(errorCode, msg);
        }
    }

    private void notifyFailure(int errorCode, String msg) {
        notifyLoadingDismissed();
        if (callback != null) {
            callback.onFail(errorCode, msg);
        }
    }

    private void notifyCancel(int errorCode, String msg) {
        notifyLoadingDismissed();
        if (callback != null) {
            callback.onCancel(errorCode, msg);
        }
    }

    private void notifySuccess(String result) {
        notifyLoadingDismissed();
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

}
