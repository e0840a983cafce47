/*
 * Drives the SDK's login, voucher, certificate-issuing and certificate-query calls through
 * SdkManager and checks each result against what CaServer holds for the person. Each test logs in
 * first, directly or through certified, and waits on a Result or listener with the base class's
 * await. It then compares against server.person(bizNo). Issued certificates are checked two ways:
 * their signature must verify with the CA certificate, and a signature made with the PIN-protected
 * key must verify with them.
 */
package com.branerio.sdk.facesign;

import com.branerio.sdk.facesign.model.GdcaCertModel;

import com.branerio.sdk.facesign.utils.PinVerifier;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.junit.Test;

import java.util.Base64;

import ca.CaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Check login, voucher, certificate application, certificate query.
 */
public class SdkCertJobsTest extends SdkTestBase {

    @Test
    public void checkLoginDecryptsThePinProtocolTheServerSends() {
        // Set before login so the login check carries protocol 1; the assertion then shows the SDK
        // stored that value as its protocol status.
        server.checkPinProtocol = 1;
        login();
        assertEquals(1, SdkManager.getInstance().getmProtocolStatus());
    }

    @Test
    public void voucherIdIsTheServersForTheBizNoAndByPhoneOn10007() {
        login();
        Result first = new Result();
        // The first request for this bizNo and phone must return the voucher the server keeps for
        // the person.
        SdkManager.getInstance().getVoucherId(host, "doctor-v", "13800000001", first);
        String voucherId = first.await();
        assertEquals(server.person("doctor-v").voucherId, voucherId);
        Result again = new Result();
        SdkManager.getInstance().getVoucherId(host, "doctor-v", "13800000001", again);
        // The repeat request is expected to fail, so this waits on done() rather than await(),
        // which would assert success.
        await(again::done);
        assertEquals(Integer.valueOf(10007), again.errorCode);
        Result byPhone = new Result();
        // Looking the voucher up by phone alone must give the same voucher as the first call.
        SdkManager.getInstance().getVoucherIdWithPhoneNo(host, "13800000001", byPhone);
        assertEquals(voucherId, byPhone.await());
    }

    @Test
    public void createCertIssuesACertificateForTheKeyMadeUnderThePin() throws Exception {
        certified("doctor-c", "135790");
        CaServer.Cert cert = server.person("doctor-c").certs.get(0);
        X509CertificateHolder holder = new X509CertificateHolder(cert.der);
        // The certificate's signature must check against the server's CA certificate, so it was
        // issued by that CA.
        assertTrue(holder.isSignatureValid(new JcaContentVerifierProviderBuilder().build(server.caCertificate())));
        String[] signature = new String[1];
        // signature[0] is read right after signHash returns, so the test relies on onPinVerified
        // being called before signHash returns.
        new PinVerifier(new PinVerifier.PinCallback() {
            public void onPinCreated(String value, String extra) {
            }

            public void onPinVerified(String result) {
                signature[0] = result;
            }
        }).signHash(app, cert.uuid, "135790", "", "text", null);
        // The Base64 signature over "text" must verify with the issued certificate's public key,
        // using SHA256withRSA inside verifies.
        assertTrue(verifies(Base64.getEncoder().encodeToString(cert.der), "text", signature[0]));
    }

    @Test
    public void getCertInfoReturnsTheIssuedCertificate() {
        String voucherId = certified("doctor-q", "246801");
        GdcaCertModel[] found = new GdcaCertModel[1];
        // The error callback throws so that an SDK error fails the test with its code and message.
        SdkManager.getInstance().getCertInfo(host, voucherId, SdkManager.CERT_TYPE_RSA, new GdcaCertResultListener() {
            public void onResultSuccess(GdcaCertModel model) {
                found[0] = model;
            }

            public void onResultError(int code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        });
        await(() -> found[0] != null);
        CaServer.Cert cert = server.person("doctor-q").certs.get(0);
        assertEquals(cert.uuid, found[0].getUuid());
        // The model must carry the issued certificate as Base64 DER under the same uuid as the
        // server's record.
        assertEquals(Base64.getEncoder().encodeToString(cert.der), found[0].getSignCert());
        assertNotNull(found[0].getKeyId());
    }
}
