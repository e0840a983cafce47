/*
 * Covers the PIN jobs: changing the PIN through the check and reset screens, resetting a forgotten
 * PIN through the SMS and new-PIN screens, and encrypting then decrypting with an SM2 certificate.
 * Each test starts from an issued certificate, starts the job through SdkManager and types on the
 * SDK's own keyboards. The result is then checked with PinVerifier, with verifies, or by a round
 * trip of the plain text.
 */
package com.branerio.sdk.facesign;

import android.app.Activity;

import com.branerio.sdk.facesign.model.GdcaCertModel;
import com.branerio.sdk.facesign.pin.PinCheckValidActivity;
import com.branerio.sdk.facesign.pin.PinResetActivity;
import com.branerio.sdk.facesign.utils.PinVerifier;

import org.junit.Test;

import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Changing the PIN, resetting a forgotten one, encrypting and decrypting with
 * the certificate.
 */
public class SdkPinJobsTest extends SdkTestBase {

    @Test
    public void changePinReprotectsTheKeyUnderTheNewPin() {
        // The key starts under PIN 111111.
        String voucherId = certified("doctor-cp", "111111");
        String uuid = server.person("doctor-cp").certs.get(0).uuid;
        Result r = new Result();
        SdkManager.getInstance().changePin(host, voucherId, r);
        // changePin shows the old-PIN check on its dialog_grid keyboard first, then two
        // PinResetActivity screens for the new PIN and its confirmation. The next calls must
        // follow that order.
        Activity check = next(PinCheckValidActivity.class);
        type(check.getWindow().getDecorView(), R.id.dialog_grid, "111111");
        Activity first = next(PinResetActivity.class);
        type(first.getWindow().getDecorView(), R.id.keyboard_view, "222222");
        Activity confirm = next(PinResetActivity.class);
        type(confirm.getWindow().getDecorView(), R.id.keyboard_view, "222222");
        r.await();
        // After the change, the same key uuid opens with the new PIN only.
        assertTrue(new PinVerifier().verify(app, uuid, "222222"));
        assertFalse(new PinVerifier().verify(app, uuid, "111111"));
    }

    @Test
    public void resetPinIssuesANewCertificateForAKeyUnderTheNewPin() throws Exception {
        String voucherId = certified("doctor-rp", "333333");
        String old = server.person("doctor-rp").certs.get(0).uuid;
        Result r = new Result();
        SdkManager.getInstance().resetPin(host, voucherId, r);
        // The reset goes through the same SMS and set-PIN screens as certificate creation.
        passSmsAndSetPin("doctor-rp", "444444");
        r.await();
        // The person's first certificate now has a new uuid: reset issued a new certificate rather
        // than re-protecting the old key.
        String uuid = server.person("doctor-rp").certs.get(0).uuid;
        assertNotEquals(old, uuid);
        String[] signature = new String[1];
        new PinVerifier(new PinVerifier.PinCallback() {
            public void onPinCreated(String value, String extra) {
            }

            public void onPinVerified(String result) {
                signature[0] = result;
            }
        }).signHash(app, uuid, "444444", "", "text", null);
        assertTrue(verifies(Base64.getEncoder().encodeToString(server.person("doctor-rp").certs.get(0).der), "text", signature[0]));
    }

    @Test
    public void encryptWithTheCertificateThenDecryptWithThePinGivesThePlainText() {
        String voucherId = voucher("doctor-sm2");
        Result created = new Result();
        // This creates an SM2 certificate, unlike certified, which passes type 0.
        SdkManager.getInstance().createCert(host, voucherId, SdkManager.CERT_TYPE_SM2, "", created);
        passSmsAndSetPin("doctor-sm2", "555555");
        created.await();
        GdcaCertModel[] model = new GdcaCertModel[1];
        SdkManager.getInstance().getCertInfo(host, voucherId, SdkManager.CERT_TYPE_SM2, new GdcaCertResultListener() {
            public void onResultSuccess(GdcaCertModel m) {
                model[0] = m;
            }

            public void onResultError(int code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        });
        await(() -> model[0] != null);
        Result encrypted = new Result();
        // Encryption takes no PIN and returns the cipher text as a string.
        SdkManager.getInstance().sendCertRequest("the secret", model[0], encrypted);
        String cipherText = encrypted.await();
        Result decrypted = new Result();
        // Decryption asks for the PIN in the SDK's dialog; here the dialog's confirm button must
        // also be tapped after the digits.
        SdkManager.getInstance().sendCertRequestWithContext(host, cipherText, model[0], false, decrypted);
        enterPinInDialog("555555").findViewById(R.id.tv_sure).performClick();
        assertEquals("the secret", decrypted.await());
    }
}
