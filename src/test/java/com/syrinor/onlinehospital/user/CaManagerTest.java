/*
 * Drives the CA manager screen of a CA doctor through a PIN's whole life: certification by SMS
 * with a first PIN, a PIN change typed into the SDK's keypads, then a PIN reset. An empty
 * anonymous subclass of SdkTestBase starts the SDK, and its static server holds the person record
 * whose certs the test reads back. Each step waits on that cert list or on a toast before
 * asserting, since every flow finishes asynchronously.
 */
package com.syrinor.onlinehospital.user;

import android.app.Activity;
import ca.CaServer;
import com.branerio.sdk.facesign.SdkTestBase;
import com.branerio.sdk.facesign.pin.PinCheckValidActivity;
import com.branerio.sdk.facesign.pin.PinResetActivity;
import com.branerio.sdk.facesign.utils.PinVerifier;
import com.syrinor.onlinehospital.R;
import com.syrinor.onlinehospital.ui.core.ui.user.CaManagerActivity;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The CA manager, through SdkManager against the CA server stand-in. */
public class CaManagerTest extends UserTestBase {

    @Test
    public void certificateThenAChangedAndAResetPin() throws Exception {
        // SdkTestBase is only reachable through a subclass, hence the empty body; startSdk must
        // run before any SDK screen opens.
        SdkTestBase sdk = new SdkTestBase() {
        };
        sdk.startSdk();
        CaServer.Person doctor = SdkTestBase.server.person("104"); // the seed's CA doctor
        me("cadoctor").findViewById(R.id.tv_manager).performClick();
        CaManagerActivity ca = next(CaManagerActivity.class);

        ca.findViewById(R.id.tv_ca_certification).performClick();
        sdk.passSmsAndSetPin("104", "111111");
        // Certification completes asynchronously, so wait for the first cert before reading its
        // uuid; get(0) on the still-empty list would throw.
        await(() -> !doctor.certs.isEmpty());
        String uuid = doctor.certs.get(0).uuid;

        ca.findViewById(R.id.tv_ca_pin).performClick();
        // A change goes check the old PIN, enter the new one, then confirm it; next() takes each
        // screen in that order.
        Activity check = next(PinCheckValidActivity.class);
        SdkTestBase.type(check.getWindow().getDecorView(), com.branerio.sdk.facesign.R.id.dialog_grid, "111111");
        Activity first = next(PinResetActivity.class);
        SdkTestBase.type(first.getWindow().getDecorView(), com.branerio.sdk.facesign.R.id.keyboard_view, "222222");
        Activity confirm = next(PinResetActivity.class);
        SdkTestBase.type(confirm.getWindow().getDecorView(), com.branerio.sdk.facesign.R.id.keyboard_view, "222222");
        awaitToast("修改pin码成功");
        // Both checks use the captured uuid: after the change the new PIN opens that cert and the
        // old one no longer does.
        assertTrue(new PinVerifier().verify(app, uuid, "222222"));
        assertFalse(new PinVerifier().verify(app, uuid, "111111"));

        ca.findViewById(R.id.tv_reset_ca_pin).performClick();
        sdk.passSmsAndSetPin("104", "333333");
        awaitToast("重置pin码成功");
        // The reset replaces the cert at index 0, so its uuid now differs from the one captured
        // after certification.
        assertNotEquals(uuid, doctor.certs.get(0).uuid);
    }
}
