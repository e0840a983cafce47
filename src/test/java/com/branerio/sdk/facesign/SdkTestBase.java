/*
 * Shared set-up and helpers for the SDK tests. Before each test, the SDK and its hash-sign URL are
 * pointed at the CA server that ClinicServer hosts, the pin protocol flag is cleared, SdkManager
 * is initialised with the app's id and secret, and a plain host activity is built. The helpers
 * build on each other: login passes checkLogin; voucher marks the person authenticated and gets a
 * voucher; certified then creates a certificate through passSmsAndSetPin. await pumps the main
 * looper so SDK callbacks and network replies arrive, and next, type and enterPinInDialog drive
 * the screens and keyboards the SDK opens.
 */
package com.branerio.sdk.facesign;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.branerio.sdk.facesign.view.MyKeyboardView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import ca.CaServer;
import clinic.ClinicServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's jobs run from SdkManager's public calls against the CA server stand-in, which the SDK
 * reaches at its setting (SdkManager.setSelfSite); the clinic server stand-in starts it. Screens the SDK opens are driven as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Reassigned in each startSdk; tests seed data on it and read person records from it.
     */
    public static CaServer server;
    protected Application app;
    protected Activity host;

    @Before
    public void startSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = ClinicServer.ca(); // started with the clinic server, at ca.baseUrl
        SdkManager.setSelfSite(System.getProperty("ca.baseUrl"));
        // Built by appending api/v1/hashSign/ to ca.baseUrl, so that property must end with a
        // slash.
        com.branerio.sdk.facesign.utils.ApiConfig.hashSignUrl = System.getProperty("ca.baseUrl") + "api/v1/hashSign/";
        // Reset so that a value set by one test (such as protocol 1 in the login check) does not
        // carry into the next.
        server.checkPinProtocol = 0;
        SdkManager.init(app, app.getString(com.syrinor.onlinehospital.R.string.ca_app_id), app.getString(com.syrinor.onlinehospital.R.string.ca_app_secret));
        // This bare activity is the host for every SdkManager call; the screens the SDK starts are
        // only recorded by the application's shadow, and tests build them with next.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    static void await(BooleanSupplier done) {
        // Each round advances the main looper and its clock by 50 ms. The test fails after 20 s of
        // wall time, and the 5 ms sleep gives other threads such as network replies time to run.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Result of a GdcaResultListener call. */
    static class Result implements GdcaResultListener {
        String success;
        Integer errorCode;
        String error;

        public void onResultSuccess(String msg) {
            // A null message is stored as "" so that done() still sees the success.
            success = msg == null ? "" : msg;
        }

        public void onResultError(int code, String msg) {
            errorCode = code;
            error = msg;
        }

        boolean done() {
            return success != null || errorCode != null;
        }

        String await() {
            // Waits for either outcome; an error fails the test with its code and message, and a
            // success returns its text.
            SdkTestBase.await(this::done);
            assertTrue("failed: " + errorCode + " " + error, success != null);
            return success;
        }
    }

    void login() {
        Result r = new Result();
        SdkManager.getInstance().checkLogin(host, new GdcaLoginListener() {
            public void onLoginSuccess(int code) {
                // The login code becomes the success text.
                r.onResultSuccess("" + code);
            }

            public void onLoginError(int code, String msg) {
                r.onResultError(code, msg);
            }
        });
        r.await();
    }

    /** A voucher of a real-name authenticated person. */
    String voucher(String bizNo) {
        login();
        CaServer.Person person = server.person(bizNo);
        // The person is made real-name authenticated with a fixed name and ID number before the
        // voucher is requested, so later jobs see an authenticated person.
        person.realAuth = 1;
        person.name = "张三";
        person.idNo = "110101199001011234";
        Result r = new Result();
        // Requested without a phone number.
        SdkManager.getInstance().getVoucherId(host, bizNo, null, r);
        return r.await();
    }

    Intent nextIntent(Class<? extends Activity> type) {
        // Each call consumes one started intent and asserts its class, so calls must follow the
        // order in which the SDK starts screens.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        return intent;
    }

    <T extends Activity> T next(Class<T> type) {
        // The activity is created, started and resumed with the intent the SDK used.
        return Robolectric.buildActivity(type, nextIntent(type)).setup().get();
    }

    /** Types the digits on the SDK's keyboard. */
    public static void type(View root, int keyboardId, String digits) {
        MyKeyboardView keyboard = root.findViewById(keyboardId);
        for (char c : digits.toCharArray()) click(keyboard, String.valueOf(c));
        // Idling after the last digit lets the keyboard's posted handlers run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(ViewGroup group, String text) {
        // Searches the tree depth first for a Button whose text equals the digit, then clicks it.
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof Button && text.contentEquals(((TextView) v).getText())) {
                v.performClick();
                return;
            }
            if (v instanceof ViewGroup) click((ViewGroup) v, text);
        }
    }

    /** Enters the PIN in the SDK's PIN dialog; the dialog. */
    public static Dialog enterPinInDialog(String pin) {
        Dialog[] dialog = new Dialog[1];
        await(() -> {
            // Keeps the last PinInputDialog that is still showing, so dialogs that were shown
            // earlier and closed are ignored.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof com.branerio.sdk.facesign.pin.PinInputDialog && d.isShowing()) dialog[0] = d;
            }
            return dialog[0] != null;
        });
        // Only the digits are typed; callers tap tv_sure themselves where a job needs it.
        type(dialog[0].getWindow().getDecorView(), R.id.keyboard_view, pin);
        return dialog[0];
    }

    /** The PIN screens: SMS check, PIN and its confirmation; then the new certificate. */
    public void passSmsAndSetPin(String bizNo, String pin) {
        // The test waits for a new toast from the SMS screen before reading the server's smsCode
        // for the person.
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        Activity sms = next(com.branerio.sdk.facesign.pin.PinSMSActivity.class);
        await(() -> org.robolectric.shadows.ShadowToast.shownToastCount() > toasts);
        ((TextView) sms.findViewById(R.id.et_code)).setText(server.person(bizNo).smsCode);
        // After the code is accepted, two PinSettingActivity screens follow: the PIN, then its
        // confirmation.
        sms.findViewById(R.id.bt_next).performClick();
        Activity first = next(com.branerio.sdk.facesign.pin.PinSettingActivity.class);
        type(first.getWindow().getDecorView(), R.id.keyboard_view, pin);
        Activity confirm = next(com.branerio.sdk.facesign.pin.PinSettingActivity.class);
        type(confirm.getWindow().getDecorView(), R.id.keyboard_view, pin);
    }

    /** Whether signature (Base64) of text verifies with the certificate (Base64 DER). */
    static boolean verifies(String certificate, String text, String signature) throws Exception {
        // Takes the certificate's SubjectPublicKeyInfo as an X.509 key spec for an RSA key, then
        // checks SHA256withRSA over the UTF-8 text against the Base64-decoded signature. Only RSA
        // certificates can pass.
        java.security.Signature verifier = java.security.Signature.getInstance("SHA256withRSA");
        verifier.initVerify(java.security.KeyFactory.getInstance("RSA").generatePublic(new java.security.spec.X509EncodedKeySpec(
                new org.bouncycastle.cert.X509CertificateHolder(java.util.Base64.getDecoder().decode(certificate)).getSubjectPublicKeyInfo().getEncoded())));
        verifier.update(text.getBytes("UTF-8"));
        return verifier.verify(java.util.Base64.getDecoder().decode(signature));
    }

    /** A voucher with an RSA certificate whose key has PIN pin. */
    String certified(String bizNo, String pin) {
        String voucherId = voucher(bizNo);
        Result r = new Result();
        // Type 0 with an empty fourth argument; the helper's doc states that this yields an RSA
        // certificate.
        SdkManager.getInstance().createCert(host, voucherId, 0, "", r);
        // createCert completes only after the SMS and PIN screens are passed, so they are driven
        // before r is awaited.
        passSmsAndSetPin(bizNo, pin);
        r.await();
        return voucherId;
    }
}
