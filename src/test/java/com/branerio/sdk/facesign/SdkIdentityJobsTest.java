/*
 * Exercises the SDK's identity jobs: real-name authentication from both sides of the ID card,
 * identity OCR, face verification, and liveness with comparison against the records and a photo.
 * Each job is started through SdkManager, and the screens it opens are then driven as a user
 * would. nextIntent and next take the started screens in the order the SDK starts them, and
 * takePicture hands the card camera's result back to the screen that asked for it. unauthenticated
 * logs in and gives the person a name and ID number. Outcomes are read from a Result, a listener
 * or the server's person record.
 */
package com.branerio.sdk.facesign;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branerio.face.CameraLivingActivity;
import com.branerio.face.FacePermisionActivity;
import com.branerio.sdk.facesign.certification.OcrCameraActivity;
import com.branerio.sdk.facesign.certification.PictureUploadActivity;
import com.branerio.sdk.facesign.identity.GdcaIdentityOcrListener;
import com.branerio.sdk.facesign.identity.PermisionActivity;
import com.branerio.sdk.facesign.model.IdentityInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ca.CaServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Real-name authentication with the ID card, identity OCR, face verification
 * and liveness with comparison; the camera, face and liveness devices are the stand-ins.
 */
public class SdkIdentityJobsTest extends SdkTestBase {

    @Before
    public void grantDevices() {
        // Camera, microphone and notification-policy access are granted before each test, so the
        // SDK's screens find them already given.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
    }

    /**
     * Unlike voucher() in the base class, this does not set realAuth. The name and ID number set
     * here are what the OCR test later expects to read back.
     */
    private CaServer.Person unauthenticated(String bizNo) {
        login();
        CaServer.Person person = server.person(bizNo);
        person.name = "李四";
        person.idNo = "440101198501015678";
        return person;
    }

    /** The ID-card camera takes a picture (with the shutter, or once it finds the card's face) for the screen. */
    private void takePicture(Activity screen, boolean shutter) {
        // The camera must be the next activity started; its intent is kept so that the result can
        // be returned as the reply to that very request.
        Intent request = nextIntent(OcrCameraActivity.class);
        ActivityController<OcrCameraActivity> camera = Robolectric.buildActivity(OcrCameraActivity.class, request).setup();
        // Without the shutter, the camera is expected to take the picture and finish on its own.
        if (shutter) camera.get().findViewById(R.id.gdca_ocr_shutter).performClick();
        // The camera finishes once it has a picture; only then are its result code and intent
        // read.
        await(camera.get()::isFinishing);
        camera.pause().stop().destroy();
        // The camera's result reaches the screen as its activity result for the request taken
        // above.
        shadowOf(screen).receiveResult(request, shadowOf(camera.get()).getResultCode(), shadowOf(camera.get()).getResultIntent());
    }

    @Test
    public void requestAuthReadsBothSidesOfTheIdCardAndComparesThemWithTheRecords() {
        CaServer.Person person = unauthenticated("doctor-a");
        Result voucher = new Result();
        SdkManager.getInstance().getVoucherId(host, "doctor-a", null, voucher);
        Result r = new Result();
        SdkManager.getInstance().requestAuth(host, voucher.await(), r);
        ActivityController<PictureUploadActivity> upload = Robolectric.buildActivity(PictureUploadActivity.class, nextIntent(PictureUploadActivity.class)).setup();
        takePicture(upload.get(), false);
        // Waits until the upload screen has started the back side's camera, before the screen is
        // recreated.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        upload.recreate(); // turned while the back side's camera is open
        // The back side goes to the recreated screen, so authentication completes only if the
        // screen keeps its progress across recreation.
        takePicture(upload.get(), true);
        r.await();
        // After both sides match the records, the server marks the person as real-name
        // authenticated.
        assertEquals(1, person.realAuth);
    }

    @Test
    public void theCardCameraKeepsLookingAfterItShowsTheHandTip() {
        // The camera is opened directly with a "type" extra of 1, not through an SDK job.
        ActivityController<OcrCameraActivity> camera = Robolectric.buildActivity(OcrCameraActivity.class,
                new Intent(app, OcrCameraActivity.class).putExtra("type", 1)).setup();
        // The tip is found as the first child of the first child of the content view, so a change
        // to that layout breaks this lookup.
        TextView tip = (TextView) ((ViewGroup) ((ViewGroup) camera.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        String hand = app.getString(R.string.gdca_ocr_tip_hand);
        await(() -> hand.contentEquals(tip.getText()));
        // Clearing the tip means the next wait passes only if a later frame sets the tip again.
        tip.setText("");
        await(() -> hand.contentEquals(tip.getText())); // a later frame without a face
        camera.pause().stop().destroy();
    }

    @Test
    public void startIdentityOcrReturnsWhatTheCardsPictureReads() {
        CaServer.Person person = unauthenticated("doctor-o");
        IdentityInfo[] read = new IdentityInfo[1];
        SdkManager.getInstance().startIdentityOcr(host, "doctor-o", new GdcaIdentityOcrListener() {
            public void onIdentityOcrSuccess(IdentityInfo info) {
                read[0] = info;
            }

            public void onIdentityOcrError(int code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        });
        // The SDK opens its permission screen first, then the picture upload screen, whose camera
        // picture is read by OCR.
        next(PermisionActivity.class);
        takePicture(next(PictureUploadActivity.class), false);
        await(() -> read[0] != null);
        // OCR must read back the name and ID number that unauthenticated put on the server record.
        assertEquals(person.name, read[0].getName());
        assertEquals(person.idNo, read[0].getIdNo());
    }

    @Test
    public void faceVerifyStopsAtTheFaceSdksLicenceCheck() {
        unauthenticated("doctor-f");
        Result r = new Result();
        SdkManager.getInstance().faceVerify(host, "李四", "440101198501015678", "doctor-f", r);
        // An error is expected, so this waits on done() and not on await(), which asserts success.
        await(r::done);
        assertEquals(Integer.valueOf(-20000), r.errorCode);
    }

    @Test
    public void createDocumentComparesTheLiveCheckWithTheRecordsAndThePhoto() {
        unauthenticated("doctor-d");
        Result r = new Result();
        // The last argument is the Base64 photo that the live check is compared with.
        SdkManager.getInstance().createDocument(host, "doctor-d", "李四", "440101198501015678", "cGhvdG8=", r);
        // The face permission screen is created only so that the SDK goes on to start the liveness
        // screen.
        next(FacePermisionActivity.class);
        CameraLivingActivity living = next(CameraLivingActivity.class);
        // Once liveness shows its result layout, the complete button must be visible; tapping it
        // ends the job with success.
        await(() -> living.findViewById(org.wysaid.library.R.id.result_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, living.findViewById(org.wysaid.library.R.id.complete_button).getVisibility());
        living.findViewById(org.wysaid.library.R.id.complete_button).performClick();
        r.await();
    }
}
