/*
 * Runs a face liveness check on the camera preview, guiding the user through spoken actions and
 * reporting the outcome through FaceSdkManager. Frames go from CameraRecordGLSurfaceView to an
 * AnalyzeHandler, whose face results and face-lost events come back here and are forwarded to
 * LivingController. The controller's state changes and action results then drive the voice
 * prompts, animations, video recording and dialogs in this activity. Recording starts at
 * START_LIVING and stops once every action is done; a background thread then compresses the clip,
 * base64-encodes a thumbnail and hands both to ActivityHandler for delivery. Every path where the
 * user gives up reports failure code 10003 and then finishes.
 */
package com.branerio.face;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iceteck.silicompressorr.SiliCompressor;
import com.tencent.youtulivecheck.YoutuLiveCheck;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.wysaid.library.R;
import org.wysaid.view.CameraGLSurfaceView;
import org.wysaid.view.CameraRecordGLSurfaceView;

/**
 * 人脸识别功能
 */
public class CameraLivingActivity extends Activity implements AnalyzeHandler.AnalyzeCallback, LivingController.FaceCheckListener, LivingController.LivingStateListener {

    /**
     * Created in a field initializer, so it is bound to the main looper (activities are
     * constructed on the main thread); the worker thread in processVideo delivers its result
     * through it.
     */
    private final ActivityHandler messageHandler = new ActivityHandler(CameraLivingActivity.this);
    /**
     * Counts consecutive ACTION_OVERTIME events; it is reset to 0 after each passed action and on
     * every restart.
     */
    private int overtimeCount = 0;// 超时次数

    private CameraRecordGLSurfaceView cameraView;

    private AnimationDrawable faceGifDrawable;
    private VoicePlayer voicePlayer;
    private LivingController livingController;

    public static CameraLivingActivity instance = null;
    /**
     * Path of the raw clip, set in startRecording and read by the end-of-recording callback in
     * stopRecording.
     */
    String videoPath;
    /**
     * Written on the processVideo worker thread and sent in the result bundle.
     */
    String base64Image = "";

    public static CameraLivingActivity getInstance() {
        return instance;
    }

    /**
     * Posts the toast to the camera view's queue so it runs on the UI thread, even when called
     * from a recording callback.
     */
    private void showToast(String text){
        cameraView.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CameraLivingActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The back control cancels the flow: it reports failure 10003 and closes the screen.
     */
    private void bindBackButton(){
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消
                FaceSdkManager.getInstance().sendFailure(10003, "");
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gdca_activity_camera_living);

        bindBackButton();

        voicePlayer = new VoicePlayer(this);
        voicePlayer.init();
        // The controller calls back into this activity for face checks, state changes and action
        // results.
        livingController = new LivingController(this);
        livingController.setFaceCheckListener(this);

        cameraView = findViewById(R.id.myGLSurfaceView);
        // The analyze handler receives this activity as its callback, so detected faces arrive in
        // onFaceResult and lost faces in onFaceLost.
        AnalyzeHandler analyzeHandler = new AnalyzeHandler(this);
        cameraView.setAnalyzeHandler(analyzeHandler);
        cameraView.presetCameraForward(false);
        // The static instance points at the latest created activity and is cleared in onDestroy.
        instance = this;
        cameraView.setFitFullView(true);
        // Matches the 480 by 640 size that processVideo passes to the compressor.
        cameraView.presetRecordingSize(480, 640);
        cameraView.setPictureSize(2048, 2048, true);
        cameraView.setZOrderOnTop(false);
        // On a SurfaceView, the media-overlay flag places the preview surface above other media
        // surfaces but below the window's own views, so the layout's overlays stay visible.
        cameraView.setZOrderMediaOverlay(true);

        cameraView.setOnCreateCallback(new CameraGLSurfaceView.OnCreateCallback() {
            @Override
            public void createOver(boolean b) {

            }
        });

        cameraView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, final MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Converts the tap to a 0 to 1 fraction of the view, e.g. a tap at (540,
                        // 960) on a 1080 by 1920 view gives (0.5, 0.5).
                        final float x = event.getX() / cameraView.getWidth();
                        final float y = event.getY() / cameraView.getHeight();

                        cameraView.focusAtPoint(x, y, new Camera.AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean success, Camera camera) {
                                // If tap focus fails, passes FOCUS_MODE_CONTINUOUS_VIDEO to the
                                // camera instance.
                                if (!success) {
                                    cameraView.cameraInstance().a(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                                }
                            }
                        });

                        break;
                    }
                }

                // Returning true consumes every touch, not only ACTION_DOWN.
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity; the cancel code 10003 is reported afterwards.
        super.onBackPressed();
        FaceSdkManager.getInstance().sendFailure(10003, "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it still points at this activity, so destroying an
        // older instance does not clear a newer one.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The same release sequence runs in verifyResult on success.
        org.wysaid.b.a.a().h();
        cameraView.release(null);
        cameraView.onPause();

        if (voicePlayer != null) {
            voicePlayer.stop();
        }
        if (livingController != null) {
            // 验证中及结果展示阶段不暂停
            if (livingController.getState().getValue() <= LivingState.RESULT_LIVING.getValue()
                    && livingController.getState().getValue() >= LivingState.VERIFY_LIVING.getValue()) {
                return;
            }
            livingController.pause();
            findViewById(R.id.faceText).setVisibility(View.INVISIBLE);
            TextView mActionText = findViewById(R.id.actionText);
            mActionText.setText(getString(R.string.wbcf_keep_face_in));
        }
        // Drops the recording without processing it, unlike stopRecording.
        stopRecordingQuietly();

    }

    @Override
    public void onResume() {
        super.onResume();
        cameraView.onResume();
        if (livingController != null) {
            switch (livingController.getState()) {
                // A fresh session plays the keep-face-in prompt and schedules the first check with
                // 4000, the same start as restartVerification.
                case INIT:
                    if (voicePlayer != null) {
                        voicePlayer.playRaw(R.raw.wbcf_keep_face_in);
                    }
                    livingController.scheduleCheck(4000);
                    break;
                // Returning to a finished session offers to run the check again or to give up with
                // failure 10003.
                case FINISH_LIVING:
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle("提示");
                    dialog.setMessage("重新检测活体");
                    dialog.setPositiveButton(getString(R.string.wbcf_try_again),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    restartVerification();
                                }
                            });
                    dialog.setNegativeButton("不试了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FaceSdkManager.getInstance().sendFailure(10003, "");
                            finish();
                        }
                    });
                    dialog.show();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onFaceResult(FaceResult faceResult) {
        handleFaceResult(faceResult);
    }

    @Override
    public void onFaceLost() {
        showFaceLostDialog();
    }

    public void handleFaceResult(FaceResult faceResult) {
        if (livingController == null) {
            return;
        }
        // Any state whose value is at or above CHECK_FACE turns the outline blue; this uses the
        // enum's value order, not its declaration order.
        if (livingController.getState().getValue() >= LivingState.CHECK_FACE.getValue()) {
            ImageView fd = findViewById(R.id.iv_face_status);
            fd.setImageResource(R.mipmap.wbcf_face_outline_blue);
        }
        // A null result only updates the outline and never reaches the controller.
        if (faceResult != null) {
            livingController.checkFace(faceResult);
        }
    }

    public void showFaceLostDialog() {
        if (livingController == null) {
            return;
        }
        switch (livingController.getState()) {
            // No break here: after stopping the intro animation, FACE_GIF falls through to the
            // shared teardown of the cases below.
            case FACE_GIF:
                if (faceGifDrawable != null) {
                    faceGifDrawable.stop();
                    findViewById(R.id.iv_face_gif).setVisibility(View.INVISIBLE);
                }
            case EYE_BLINK_CHECKING:
            case MOUTH_AH_CHECKING:
            case HEAD_YAW_CHECKING:
            case HEAD_YAW_CHECKED:
            case EYE_BLINK_CHECKED:
            case MOUTH_AH_CHECKED:
            case ACTION_VOICE:
            case START_LIVING:
            case CHECK_FACE:
                if (voicePlayer != null) {
                    voicePlayer.stop();
                }
                // Stops the controller and drops the partial recording so that a retry starts from
                // a clean state.
                livingController.stop();
                stopRecordingQuietly();

                findViewById(R.id.faceText).setVisibility(View.INVISIBLE);
                TextView tvWarnTips1 = findViewById(R.id.actionText);
                tvWarnTips1.setText(getString(R.string.wbcf_keep_face_in));
                ImageView imgFaceOutLine1 = findViewById(R.id.iv_face_status);
                imgFaceOutLine1.setImageResource(R.mipmap.wbcf_face_outline_red);

                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(getString(R.string.wbcf_no_face));
                dialog.setMessage(getString(R.string.wbcf_verify_tips_noface));
                dialog.setPositiveButton(getString(R.string.wbcf_try_again), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        restartVerification();
                    }
                });
                dialog.setNegativeButton("不试了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FaceSdkManager.getInstance().sendFailure(10003, "");
                        finish();
                    }
                });
                dialog.show();
                break;
            // States not listed, such as INIT or the verify and result states, ignore a lost face.
            default:
                break;
        }
    }

    /**
     * Resets the timeout count, the prompt, the outline and the controller, then schedules the
     * first check with 4000, as onResume does for INIT.
     */
    private void restartVerification() {
        overtimeCount = 0;
        TextView mActionText = findViewById(R.id.actionText);
        mActionText.setText(getString(R.string.wbcf_verify_tips_noface));

        ImageView imgFaceOutLine1 = findViewById(R.id.iv_face_status);
        imgFaceOutLine1.setImageResource(R.mipmap.wbcf_face_outline_white);

        if (voicePlayer != null) {
            voicePlayer.playRaw(R.raw.wbcf_keep_face_in);
        }
        if (livingController != null) {
            livingController.reset();
            livingController.scheduleCheck(4000);
        }
    }

    public void startFaceGif() {
        if (voicePlayer != null) {
            voicePlayer.playRaw(R.raw.wbcf_in_mos);
        }
        findViewById(R.id.iv_face_gif).setVisibility(View.VISIBLE);
        ImageView emotionIv = findViewById(R.id.iv_face_gif);
        // The layout's drawable must be an AnimationDrawable; it is kept in a field so that
        // START_LIVING and showFaceLostDialog can stop it.
        faceGifDrawable = (AnimationDrawable) emotionIv.getDrawable();
        faceGifDrawable.setOneShot(false);
        faceGifDrawable.start();
    }

    @Override
    public void onActionResult(ActionType actionType) {
        if (livingController == null) {
            return;
        }
        switch (actionType) {
            // All actions are done: show the verifying animation and end recording and the live
            // check.
            case ACTION_COMPLETE:
                onVerifyStart();
                break;
            case ACTION_OVERTIME:
                // Timeouts are ignored once the state value reaches HEAD_YAW_CHECKED, i.e. after
                // an action has already passed.
                if (livingController.getState().getValue() >= LivingState.HEAD_YAW_CHECKED.getValue()) {
                    return;
                }
                // Allows two retries: counts 0 and 1 each re-prompt and increment, and the third
                // timeout, with the count at 2, stops and shows the timeout dialog.
                if (overtimeCount < 2) {
                    overtimeCount++;
                    // The first action item is not removed, so ACTION_VOICE replays the prompt for
                    // the same action.
                    livingController.setState(LivingState.ACTION_VOICE);
                } else {
                    livingController.stop();
                    stopRecordingQuietly();

                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle("");
                    dialog.setMessage(getString(R.string.wbcf_verify_timeout_tips_active_detect));
                    dialog.setPositiveButton(getString(R.string.wbcf_try_again),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    restartVerification();
                                }
                            });
                    dialog.setNegativeButton("不试了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FaceSdkManager.getInstance().sendFailure(10003, "");
                            finish();
                        }
                    });
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLivingStateChanged(LivingState state) {
        if (livingController == null) {
            return;
        }
        switch (state) {
            case FACE_GIF:
                // 播放gif，播放音频
                this.startFaceGif();
                break;
            case START_LIVING:
                // 开始录视频
                startRecording();
                findViewById(R.id.faceText).setVisibility(View.VISIBLE);
                // 停止gif
                faceGifDrawable.stop();
                findViewById(R.id.iv_face_gif).setVisibility(View.INVISIBLE);
                // Moves straight on to prompting the first action.
                livingController.setState(LivingState.ACTION_VOICE);
                break;
            case ACTION_VOICE:
                // With 3 action items, three *_CHECKED transitions each remove one, so the fourth
                // ACTION_VOICE sees size 0 and finishes liveness.
                if (livingController.getActionItems().size() == 0) {// 动作完成
                    livingController.finishLiving();
                    break;
                }
                if (voicePlayer != null) {
                    voicePlayer.playRaw(livingController.getActionItems().get(0).getVoiceRes());
                }
                // Waits 1000 before scheduling so the prompt can play; the PAUSE_LIVING check
                // covers onPause pausing the controller in between.
                findViewById(R.id.faceText).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (LivingState.PAUSE_LIVING == livingController.getState()) {
                            return;
                        }
                        // Both schedules use the current first action item: its delay, then its
                        // timeout.
                        livingController.scheduleCheck(livingController.getActionItems().get(0).getDelay());
                        livingController.scheduleCheck(livingController.getActionItems().get(0).getTimeout());
                    }

                }, 1000);
                break;
            // A passed action plays the success sound, resets the timeout count and removes the
            // finished item so that the next ACTION_VOICE moves to the next action.
            case HEAD_YAW_CHECKED:
                if (voicePlayer != null) {
                    voicePlayer.playRaw(R.raw.wbcf_good);
                }
                overtimeCount = 0;
                if (livingController.getActionItems().size() > 0) {
                    livingController.getActionItems().remove(0);
                }
                findViewById(R.id.faceText).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (LivingState.PAUSE_LIVING == livingController.getState()) {
                            return;
                        }
                        livingController.setState(LivingState.ACTION_VOICE);
                    }

                }, 1000);
                break;

            // Same flow as HEAD_YAW_CHECKED.
            case EYE_BLINK_CHECKED:
                if (voicePlayer != null) {
                    voicePlayer.playRaw(R.raw.wbcf_good);
                }
                overtimeCount = 0;
                if (livingController.getActionItems().size() > 0) {
                    livingController.getActionItems().remove(0);
                }
                findViewById(R.id.faceText).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (LivingState.PAUSE_LIVING == livingController.getState()) {
                            return;
                        }
                        livingController.setState(LivingState.ACTION_VOICE);
                    }

                }, 1000);
                break;

            // Same flow as HEAD_YAW_CHECKED.
            case MOUTH_AH_CHECKED:
                if (voicePlayer != null) {
                    voicePlayer.playRaw(R.raw.wbcf_good);
                }
                overtimeCount = 0;
                if (livingController.getActionItems().size() > 0) {
                    livingController.getActionItems().remove(0);
                }
                findViewById(R.id.faceText).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (LivingState.PAUSE_LIVING == livingController.getState()) {
                            return;
                        }
                        livingController.setState(LivingState.ACTION_VOICE);
                    }

                }, 1000);
                break;
            default:
                break;
        }
    }

    @Override
    public void onErrorMessage(ErrorInfo errorInfo) {
        // Shows the controller's error text in place of the action prompt.
        TextView tipsTv = findViewById(R.id.actionText);
        tipsTv.setText(errorInfo.getMsg());
    }

    private void onVerifyStart() {
        findViewById(R.id.verify_layout).setVisibility(View.VISIBLE);// 显示验证中logo
        ImageView emotionIv = findViewById(R.id.verifying);
        AnimationDrawable mActionDrawable = (AnimationDrawable) emotionIv.getDrawable();
        mActionDrawable.setOneShot(false);
        mActionDrawable.start();
        // Ending the recording here is what starts processVideo, through the end-of-recording
        // callback.
        stopLiveCheck();
    }

    /**
     * 结束录视频
     */
    private void stopLiveCheck() {
        // Recording is ended before the live check so the clip is closed and handed to
        // processVideo first.
        stopRecording();
        YoutuLiveCheck.getInstance().EndLiveCheck();// 结束活体检查
    }

    /**
     * Shows the final result screen; a resultCode of 1 means success and any other value means
     * failure, with errorMsg shown as the reason.
     */
    public void verifyResult(int resultCode, String errorMsg) {
        // A finishing activity ignores late results.
        if (isFinishing()) {
            return;
        }
        if (livingController != null) {
            livingController.complete();
        }
        // Every result widget is hidden first, so each branch shows only its own subset.
        findViewById(R.id.verify_layout).setVisibility(View.GONE);
        findViewById(R.id.result_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.reasonLl).setVisibility(View.GONE);
        findViewById(R.id.verify_result_sucess).setVisibility(View.GONE);
        findViewById(R.id.verify_result_fail).setVisibility(View.GONE);
        findViewById(R.id.complete_button).setVisibility(View.GONE);
        findViewById(R.id.retry_button).setVisibility(View.GONE);
        findViewById(R.id.exit_button).setVisibility(View.GONE);

        if (resultCode == 1) {
            if (cameraView != null) {
                // Detaching the analyze handler stops further face callbacks before the camera is
                // released.
                cameraView.setAnalyzeHandler(null);
                org.wysaid.b.a.a().h();
                cameraView.release(null);
                cameraView.onPause();
            }

            findViewById(R.id.verify_result_sucess).setVisibility(View.VISIBLE);
            TextView resultTypeTv = findViewById(R.id.tip_type);
            resultTypeTv.setText(getString(R.string.wbcf_verify_success));
            findViewById(R.id.complete_button).setVisibility(View.VISIBLE);
            findViewById(R.id.complete_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Success is reported with status 1 only when the user taps complete.
                    FaceSdkManager.getInstance().sendStatus(1);
                    finish();
                }
            });
        } else {
            findViewById(R.id.verify_result_fail).setVisibility(View.VISIBLE);

            findViewById(R.id.reasonLl).setVisibility(View.VISIBLE);
            TextView resultTypeTv = findViewById(R.id.tip_type);
            resultTypeTv.setText(getString(R.string.wbcf_verify_failed));
            TextView reasonTv = findViewById(R.id.reason);
            reasonTv.setText(errorMsg);
            findViewById(R.id.retry_button).setVisibility(View.VISIBLE);
            findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The camera is not released on the failure path, so a retry can restart
                    // checking immediately.
                    findViewById(R.id.verify_layout).setVisibility(View.GONE);
                    findViewById(R.id.result_layout).setVisibility(View.GONE);
                    findViewById(R.id.exit_button).setVisibility(View.GONE);
                    restartVerification();
                }
            });
            findViewById(R.id.exit_button).setVisibility(View.VISIBLE);
            findViewById(R.id.exit_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FaceSdkManager.getInstance().sendFailure(10003, "");
                    finish();
                }
            });
        }
    }

    /**
     * Does nothing if a recording is already running, so a second START_LIVING keeps the first
     * file.
     */
    private void startRecording() {

        if (!cameraView.isRecording()) {
            String directory = StorageManager.getInstance().getDirectory(getApplicationContext(), "video");

            // Each clip gets a unique name, VIDEO_ followed by the current time in milliseconds
            // and .mp4, in the storage manager's "video" directory.
            videoPath = directory + File.separator + "VIDEO_" + System.currentTimeMillis() + ".mp4";

            cameraView.startRecording(videoPath, new CameraRecordGLSurfaceView.StartRecordingCallback() {
                @Override
                public void startRecordingOver(boolean b) {
                    // On failure only a toast is shown; videoPath keeps the new path.
                    if(!b){
                        showToast("Start recording failed");
                        return;
                    }
                }
            });

        }
    }
    /**
     * Unlike stopRecordingQuietly, a completed recording is passed on to processVideo.
     */
    private void stopRecording() {

        if (cameraView.isRecording()) {
            cameraView.endRecording(new CameraRecordGLSurfaceView.EndRecordingCallback() {
                @Override
                public void endRecordingOK() {
                    // Skips processing if no clip path was ever set.
                    if (!TextUtils.isEmpty(videoPath)) {
                        processVideo(videoPath);
                    }
                }
            });
        }

    }

    // 压缩视频并取缩略图的base64，一并回传
    private void processVideo(final String path) {

        // Compression and thumbnail work run off the UI thread; the result returns through
        // messageHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String skey = path;
                    // Compresses into the same "video" directory at 480 by 640, the recording size
                    // set in onCreate.
                    String compressedVideoPath = SiliCompressor.with(CameraLivingActivity.this).compressVideo(
                            skey,
                            StorageManager.getInstance().getDirectory(getApplicationContext(), "video"), 480, 640, 0
                    );

                    // The raw clip is deleted only after compression returned, leaving the
                    // compressed file as the only copy.
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                    // MINI_KIND asks for a small thumbnail frame of the compressed video.
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(compressedVideoPath, MediaStore.Images.Thumbnails.MINI_KIND);
                    if (bitmap != null) {

                        base64Image = bitmapToBase64(bitmap);
                    }

                    // The bundle carries the thumbnail under "base" and the video path under
                    // "path", the keys ActivityHandler reads.
                    Message message = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putString("base", base64Image);
                    bundle.putString("path", compressedVideoPath);
                    message.setData(bundle);
                    messageHandler.sendMessage(message);
                } catch (Exception e) {
                    // 压缩失败处理
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                    // On any exception the thumbnail comes from the uncompressed clip, and that
                    // original path is reported instead.
                    if (bitmap != null) {

                        base64Image = bitmapToBase64(bitmap);
                    }

                    Message message = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putString("base", base64Image);
                    bundle.putString("path", path);
                    message.setData(bundle);
                    messageHandler.sendMessage(message);
                }
            }
        }).start();

    }

    /**
     * Delivers the processed video to FaceSdkManager on the main thread; it holds the activity
     * only weakly, so if the activity has been collected the result is dropped.
     */
    static class ActivityHandler extends Handler {
        private final WeakReference<CameraLivingActivity> activityRef;

        public ActivityHandler(CameraLivingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            Bundle bundle = msg.getData();
            String base64 = bundle.getString("base");
            String path = bundle.getString("path");
            // Result type 2 is sent together with the thumbnail base64 and the video path.
            FaceSdkManager.getInstance().sendResult(activityRef.get(), 2, base64, path);

        }
    }

    /**
     * Ends recording with an empty callback, so the clip is not processed or reported; used on
     * stop, pause and timeout paths.
     */
    private void stopRecordingQuietly() {

        if (cameraView.isRecording()) {
            cameraView.endRecording(new CameraRecordGLSurfaceView.EndRecordingCallback() {
                @Override
                public void endRecordingOK() {

                }
            });
        }
    }

    /**
     * Encodes a bitmap as PNG and returns it as one Base64 string with no line breaks; returns
     * null for a null bitmap or on an IOException.
     */
    public static String bitmapToBase64(Bitmap bitmap) {

        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                baos.flush();
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still works after
                // close.
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
