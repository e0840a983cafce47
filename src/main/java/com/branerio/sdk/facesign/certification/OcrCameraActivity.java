/*
 * Lays out a tip line and a shutter button in code. It makes a new CameraManager and a capture
 * handler for the requested side on every resume, and quits that handler synchronously on pause. A
 * shutter press has the camera deliver one preview frame to shutterHandler on the main thread. The
 * frame is then written as a JPEG into the cache directory, and the activity finishes with that
 * result.
 */
package com.branerio.sdk.facesign.certification;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branerio.sdk.facesign.R;
import com.branerio.sdk.facesign.SdkConstants;
import com.branerio.sdk.facesign.base.BaseActivity;
import com.branerio.sdk.gdca_ocr_face.util.ImageUtils;
import com.dl.sdk.zcamera.camera.CameraManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The ID-card camera. The card's portrait side (type 0) is taken once its face is found in the card
 * frame; the shutter takes the next frame of any side. The picture (JPEG) goes back as the result's
 * "path".
 */
public class OcrCameraActivity extends BaseActivity {
    private CameraManager cameraManager;
    private OcrCaptureHandler captureHandler;
    private TextView tipText;
    /**
     * The message carries the frame bytes in obj and its width and height in arg1 and arg2, in the
     * order onDecodeSucceeded takes them.
     */
    private final Handler shutterHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onDecodeSucceeded((byte[]) msg.obj, msg.arg1, msg.arg2);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        tipText = new TextView(this);
        tipText.setText(R.string.gdca_ocr_tip_card);
        content.addView(tipText);
        Button shutter = new Button(this);
        shutter.setId(R.id.gdca_ocr_shutter);
        shutter.setText(R.string.gdca_ocr_shutter);
        shutter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cameraManager.requestPreviewFrame(shutterHandler, 0);
            }
        });
        content.addView(shutter);
        setContentView(content);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraManager = new CameraManager(SdkConstants.PREVIEW_WIDTH, SdkConstants.PREVIEW_HEIGHT);
        // The side comes from the intent's "type" extra, or 0 (the portrait side) when it is
        // absent.
        captureHandler = new OcrCaptureHandler(this, cameraManager, getIntent().getIntExtra("type", 0));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (captureHandler != null) {
            // Dropped after quitting, so getHandler returns null until the next resume makes a new
            // one.
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
    }

    Handler getHandler() {
        return captureHandler;
    }

    void showDecoding() {
        tipText.setText(R.string.gdca_ocr_tip_decoding);
    }

    void showHandTip() {
        tipText.setText(R.string.gdca_ocr_tip_hand);
    }

    void showMoveTip() {
        tipText.setText(R.string.gdca_ocr_tip_move);
    }

    void onDecodeSucceeded(byte[] data, int width, int height) {
        // A frame that arrives once finishing has begun is ignored, so it cannot overwrite the
        // result already set.
        if (isFinishing()) {
            return;
        }
        // There is one file per side, idcard_0.jpg or idcard_1.jpg, so taking a side again
        // overwrites its picture.
        File picture = new File(getCacheDir(), "idcard_" + getIntent().getIntExtra("type", 0) + ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            ImageUtils.yuvToBitmap(data, width, height).compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(RESULT_OK, new Intent().putExtra("path", picture.getPath()));
        } catch (IOException e) {
            // A write failure gives RESULT_CANCELED, and the activity finishes either way.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
