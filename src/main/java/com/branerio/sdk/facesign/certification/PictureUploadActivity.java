/*
 * Each capture starts OcrCameraActivity for a result with the side as the request code, so
 * onActivityResult tells front from back by requestCode alone. The picture is read from its file
 * and Base64-encoded without line breaks. Every request reports back through Step, which hides
 * loading and sends any failure to fail. The front's reading is kept in identity and saved with
 * Gson across recreation, because the back's step needs its name and number.
 */
package com.branerio.sdk.facesign.certification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.branerio.sdk.facesign.ErrorCode;
import com.branerio.sdk.facesign.base.BaseActivity;
import com.branerio.sdk.facesign.identity.IdentityManager;
import com.branerio.sdk.facesign.model.IdentityInfo;
import com.branerio.sdk.facesign.model.PersonAuthInfo;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

import java.io.File;
import java.nio.file.Files;

import okhttp3.Call;

/**
 * The ID-card check. The card's portrait side is taken (OcrCameraActivity) and read by the server's
 * OCR; for identity OCR (a uniqueID) that reading is the result (IdentityManager). For real-name
 * authentication the back is taken and read too, and the name and number read are compared with
 * the records; the outcome goes to CertificationManager.onResult, whose done event closes this.
 */
public class PictureUploadActivity extends BaseActivity {
    /**
     * The sides also serve as OcrCameraActivity's "type" extra and as request codes.
     */
    private static final int FRONT = 0;
    private static final int BACK = 1;
    private IdentityInfo identity;

    /**
     * Real-name entry: with no uniqueID extra, the front side is followed by the back and a
     * comparison.
     */
    public static void start(Context context, PersonAuthInfo personAuthInfo) {
        context.startActivity(new Intent(context, PictureUploadActivity.class).putExtra("authInfo", personAuthInfo));
    }

    /**
     * cardType goes to both OCR requests and the comparison; the other starters leave it at the
     * default 0.
     */
    public static void startForType(Context context, int cardType) {
        context.startActivity(new Intent(context, PictureUploadActivity.class).putExtra("cardType", cardType));
    }

    /**
     * Identity OCR entry: the uniqueID extra makes the flow stop after the front and report to
     * IdentityManager.
     */
    public static void start(Context context, String uniqueID) {
        context.startActivity(new Intent(context, PictureUploadActivity.class).putExtra("uniqueID", uniqueID));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Only a fresh start opens the camera; a recreated activity restores the front's reading
        // instead of capturing again.
        if (savedInstanceState == null) capture(FRONT);
        else identity = new Gson().fromJson(savedInstanceState.getString("identity"), IdentityInfo.class);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Before the front is read, identity is null, and Gson writes it as the text null, which
        // reads back as null.
        outState.putString("identity", new Gson().toJson(identity));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(CertificationDoneEvent event) {
        // Runs on the main thread whenever a done event is posted, and closes this screen.
        finish();
    }

    private void capture(int side) {
        startActivityForResult(new Intent(this, OcrCameraActivity.class).putExtra("type", side), side);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty camera result for either side ends the whole check as a user
        // cancel.
        if (resultCode != RESULT_OK || data == null) {
            fail(ErrorCode.USER_CANCEL_CODE.getErrorCode(), ErrorCode.USER_CANCEL_CODE.getMsg());
            return;
        }
        int cardType = getIntent().getIntExtra("cardType", 0);
        try {
            // A missing path or unreadable file throws here and fails the check as OTHER_ERROR
            // with the exception's message.
            String picture = Base64.encodeToString(Files.readAllBytes(new File(data.getStringExtra("path")).toPath()), Base64.NO_WRAP);
            showLoading(this);
            if (requestCode == FRONT) {
                new OcrIdRequest(this).requestOcrFront(picture, "ocrFront", cardType, new Step() {
                    void next(ResponseContent body) throws JSONException {
                        identity = new Gson().fromJson(body.getContent(), IdentityInfo.class);
                        // With a uniqueID, the front's reading is the whole result; otherwise the
                        // back is captured next, with request code BACK.
                        if (getIntent().hasExtra("uniqueID")) {
                            IdentityManager.getInstance().onOcrSuccess(identity);
                            finish();
                        } else {
                            capture(BACK);
                        }
                    }
                });
            } else {
                new OcrIdRequest(this).requestOcrBack(picture, "ocrBack", cardType, new Step() {
                    void next(ResponseContent body) throws JSONException {
                        // The comparison uses the name and number read from the front side.
                        new IdComparisonRequest().requestIdComparison(PictureUploadActivity.this, identity.getName(), identity.getIdNo(),
                                "comparison", getIntent().getIntExtra("cardType", 0), new Step() {
                                    void next(ResponseContent body) {
                                        // Only a successful comparison gets here; its server code
                                        // and message are passed on with RESULT_SUCCESS.
                                        CertificationManager.getInstance().onResult(CertificationManager.RESULT_SUCCESS, body.getCode(), body.getMessage());
                                    }
                                });
                    }
                });
            }
        } catch (Exception e) {
            fail(ErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
        }
    }

    private void fail(int code, String msg) {
        hideLoading();
        // The uniqueID flow reports to IdentityManager and closes itself. The real-name flow
        // leaves closing to the done event.
        if (getIntent().hasExtra("uniqueID")) {
            IdentityManager.getInstance().onOcrError(code, msg);
            finish();
        } else {
            CertificationManager.getInstance().onResult(CertificationManager.RESULT_ERROR, code, msg);
        }
    }

    /** One request of the check: a success goes on, anything else fails the check. */
    private abstract class Step extends RequestCallBack {
        abstract void next(ResponseContent body) throws JSONException;

        @Override
        public void onSuccess(ResponseContent body) throws JSONException {
            hideLoading();
            if (body.isSuccess()) {
                next(body);
            } else {
                fail(body.getCode(), body.getMessage());
            }
        }

        @Override
        public void onFail(int code, String msg) {
            fail(code, msg);
        }

        @Override
        public void onError(int code, Call call, Exception e) {
            fail(code, e.getMessage());
        }

        @Override
        public void onTimeout(boolean retry, String msg) {
            // Every timeout fails the check with NETWORK_TIMEOUT_ERROR's code and message,
            // whatever the retry flag says.
            fail(ErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), ErrorCode.NETWORK_TIMEOUT_ERROR.getMsg());
        }
    }
}
