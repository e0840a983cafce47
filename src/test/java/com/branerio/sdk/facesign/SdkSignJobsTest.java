/*
 * Checks the SDK's signing jobs against CaServer: signing a serial's files, hash to PKCS#7, text,
 * building signed attributes for hashes, the gateway batch, QR-code login tasks and PDF hash
 * signing. Most tests start from certified with PIN, seed the server's serials or loginTasks,
 * start the job, and type the PIN with enterPinInDialog. They then check what the server recorded
 * in signed, or what the listener returned, against the person's first certificate. Checks use
 * verifies (SHA256withRSA over UTF-8 text) or BouncyCastle's CMS classes.
 */
package com.branerio.sdk.facesign;

import android.app.AlertDialog;

import com.branerio.sdk.facesign.model.CaTaskData;
import com.branerio.sdk.facesign.model.SignP7;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ca.CaServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Signing a serial, hashes to PKCS#7, text, preparing hashes, the gateway batch,
 * the QR code login and PDF hash signing, each with the PIN typed in the SDK's PIN dialog.
 */
public class SdkSignJobsTest extends SdkTestBase {
    /**
     * The PIN given to every certificate created in this class and typed into every PIN dialog.
     */
    private static final String PIN = "314159";

    /**
     * Registers a serial under its name: a map in insertion order holding the voucher and two
     * files, name-1 and name-2, whose values are the texts to be signed. For example,
     * serial("RX-1", v) stores {voucherId=v, RX-1-1=..., RX-1-2=...} and returns "RX-1".
     */
    private String serial(String name, String voucherId) {
        Map<String, String> files = new LinkedHashMap<>();
        files.put("voucherId", voucherId);
        files.put(name + "-1", "hash of the prescription");
        files.put(name + "-2", "hash of its attachment");
        server.serials.put(name, files);
        return name;
    }

    /**
     * The Base64 DER of the person's first certificate, which is the form verifies takes.
     */
    private String cert(String bizNo) {
        return Base64.getEncoder().encodeToString(server.person(bizNo).certs.get(0).der);
    }

    @Test
    public void signFileSignsEveryFileOfTheSerial() throws Exception {
        String voucherId = certified("doctor-s", PIN);
        Result r = new Result();
        SdkManager.getInstance().signFile(host, serial("RX-1", voucherId), voucherId, true, true, r);
        enterPinInDialog(PIN);
        r.await();
        // The server keeps the signatures per serial, keyed by file; there must be exactly two,
        // one for each file.
        Map<String, String> signed = server.signed.get("RX-1");
        assertEquals(2, signed.size());
        // The first file's signature must verify over that file's text.
        assertTrue(verifies(cert("doctor-s"), "hash of the prescription", signed.get("RX-1-1")));
    }

    @Test
    public void signHashReturnsAPkcs7OfTheHashThatVerifiesWithTheCertificate() throws Exception {
        String voucherId = certified("doctor-h", PIN);
        List<SignP7>[] p7 = new List[1];
        SdkManager.getInstance().signHash(host, "aGFzaA==", voucherId, SdkManager.CERT_TYPE_RSA, new GdcaSignResultListener() {
            public void onResultSuccess(List<SignP7> list) {
                p7[0] = list;
            }

            public void onResultError(int code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        });
        enterPinInDialog(PIN);
        await(() -> p7[0] != null);
        // The P7 is Base64 CMS signed data. Its signer is matched to the embedded certificate by
        // SID and must verify with it.
        CMSSignedData signedData = new CMSSignedData(Base64.getDecoder().decode(p7[0].get(0).getP7()));
        SignerInformation signer = signedData.getSignerInfos().getSigners().iterator().next();
        X509CertificateHolder certificate = (X509CertificateHolder) signedData.getCertificates().getMatches(signer.getSID()).iterator().next();
        assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate)));
        // The signed content equals the UTF-8 bytes of the Base64 string as passed, so the string
        // itself is what gets signed.
        assertArrayEquals("aGFzaA==".getBytes(StandardCharsets.UTF_8), (byte[]) signedData.getSignedContent().getContent());
    }

    @Test
    public void signTextReturnsTheSignatureOfTheText() throws Exception {
        String voucherId = certified("doctor-t", PIN);
        byte[][] signature = new byte[1][];
        SdkManager.getInstance().signText(host, "the text", voucherId, true, true, new GdcaSignPK7ResultListener() {
            public void onResultSuccess(byte[] pk7) {
                signature[0] = pk7;
            }

            public void onResultError(int code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        });
        enterPinInDialog(PIN);
        await(() -> signature[0] != null);
        // The listener receives bytes that, read as UTF-8, are a Base64 signature over the text.
        assertTrue(verifies(cert("doctor-t"), "the text", new String(signature[0], StandardCharsets.UTF_8)));
    }

    @Test
    public void getSignHashWithFilesGivesTheAttributesToSignOfEachHash() throws Exception {
        // Only login is needed; building the attributes takes no certificate or PIN.
        login();
        List<String>[] packs = new List[1];
        SdkManager.getInstance().getSignHashWithFiles(host, Arrays.asList("first", "second"), new GdcaSignHashResultListener() {
            public void onResultSuccess(List<String> list) {
                packs[0] = list;
            }

            public void onResultError(int code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        });
        await(() -> packs[0] != null);
        // One encoded attribute set comes back for each input, in input order.
        assertEquals(2, packs[0].size());
        // The second entry is Base64 DER of an ASN.1 SET. Its messageDigest must equal SHA-256 of
        // "second" in UTF-8, which ties each entry to its own input.
        Attribute digest = new AttributeTable(ASN1Set.getInstance(Base64.getDecoder().decode(packs[0].get(1)))).get(CMSAttributes.messageDigest);
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest("second".getBytes(StandardCharsets.UTF_8)),
                ASN1OctetString.getInstance(digest.getAttrValues().getObjectAt(0)).getOctets());
    }

    @Test
    public void signFilesApprovesTheGatewayBatchWithTheSignatures() throws Exception {
        String voucherId = certified("doctor-g", PIN);
        Result r = new Result();
        // The serial has the same shape as in signFile but goes through the gateway batch job; the
        // check here uses the second file's signature.
        SdkManager.getInstance().signFiles(host, serial("GW-1", voucherId), voucherId, r);
        enterPinInDialog(PIN);
        r.await();
        assertTrue(verifies(cert("doctor-g"), "hash of its attachment", server.signed.get("GW-1").get("GW-1-2")));
    }

    @Test
    public void caLoginSignsTheScannedTaskAndReturnsIt() throws Exception {
        String voucherId = certified("doctor-l", PIN);
        // Seeds task T-1. Its challenge text is what the SDK returns as the task's sign hash.
        server.loginTasks.put("T-1", "login challenge");
        CaTaskData.SignInfoBean[] task = new CaTaskData.SignInfoBean[1];
        // The task id is the claimTaskId in the scanned URL. With false, the test goes straight to
        // the PIN dialog; the next test passes true and must first answer an AlertDialog.
        SdkManager.getInstance().caLogin(host, voucherId, "https://ca.example/claimRmTask?type=caSdkLogin&claimTaskId=T-1", false,
                new GdcaCALoginListener() {
                    public void onResultSuccess(CaTaskData.SignInfoBean info) {
                        task[0] = info;
                    }

                    public void onResultError(int code, String msg) {
                        throw new AssertionError(code + " " + msg);
                    }
                });
        // In the login job, the PIN dialog needs its confirm button tapped after the digits.
        enterPinInDialog(PIN).findViewById(R.id.tv_sure).performClick();
        await(() -> task[0] != null);
        assertEquals("T-1", task[0].getId());
        assertEquals("login challenge", task[0].getSignHash());
        // Claiming the task removes it from the server's loginTasks.
        assertTrue(!server.loginTasks.containsKey("T-1"));
    }

    @Test
    public void aLoginConfirmClosedWithoutAChoiceAfterAnEarlierConfirmReportsTheCancel() {
        String voucherId = certified("doctor-n", PIN);
        server.loginTasks.put("T-2", "first challenge");
        server.loginTasks.put("T-3", "second challenge");
        // outcome[0] holds a success and outcome[1] an error code; one listener serves both
        // logins.
        Object[] outcome = new Object[2];
        GdcaCALoginListener listener = new GdcaCALoginListener() {
            public void onResultSuccess(CaTaskData.SignInfoBean info) {
                outcome[0] = info;
            }

            public void onResultError(int code, String msg) {
                outcome[1] = code;
            }
        };
        SdkManager.getInstance().caLogin(host, voucherId, "https://ca.example/claimRmTask?type=caSdkLogin&claimTaskId=T-2", true, listener);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The first login is confirmed and its PIN entered, so it ends in success before the
        // second login starts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        enterPinInDialog(PIN).findViewById(R.id.tv_sure).performClick();
        await(() -> outcome[0] != null);
        // Clearing the recorded dialogs makes the next wait see only the second login's confirm,
        // not the first one.
        ShadowAlertDialog.reset();
        SdkManager.getInstance().caLogin(host, voucherId, "https://ca.example/claimRmTask?type=caSdkLogin&claimTaskId=T-3", true, listener);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().cancel(); // closed with the back key
        // The cancel must reach the listener as an error carrying USER_CANCEL_CODE.
        await(() -> outcome[1] != null);
        assertEquals(ErrorCode.USER_CANCEL_CODE.getErrorCode(), outcome[1]);
    }

    @Test
    public void qsSignFileSignsThePdfHashOfTheSession() throws Exception {
        String voucherId = certified("doctor-p", PIN);
        Result r = new Result();
        SdkManager.getInstance().qsSignFile(host, voucherId, "client", "tran-1", "app", "pdf-7", "stamp", "1,2,3,4", true, r);
        enterPinInDialog(PIN);
        r.await();
        // The expected hash is SHA-256 of file id, position and stamp joined in that order
        // ("pdf-7" + "1,2,3,4" + "stamp" = "pdf-71,2,3,4stamp"), Base64-encoded; the signature
        // covers that Base64 text.
        String hash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest("pdf-71,2,3,4stamp".getBytes(StandardCharsets.UTF_8)));
        // The test does not know which key the server records this session under, so it searches
        // for the map that holds the tran-1 entry.
        Map<String, String> signed = server.signed.values().stream().filter(m -> m.containsKey("tran-1")).findFirst().get();
        assertTrue(verifies(cert("doctor-p"), hash, signed.get("tran-1")));
    }
}
