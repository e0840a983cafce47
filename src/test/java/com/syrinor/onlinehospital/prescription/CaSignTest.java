package com.syrinor.onlinehospital.prescription;

import android.app.Dialog;
import ca.CaServer;
import clinic.ClinicServer;
import com.branerio.sdk.facesign.SdkTestBase;
import com.syrinor.onlinehospital.R;
import com.syrinor.onlinehospital.ui.JudgeMainActivity;
import com.syrinor.onlinehospital.ui.common.ui.DruggistPrescriptionDetailActivity;
import com.syrinor.onlinehospital.ui.core.ui.prescription.EditPrescriptionActivity;
import com.syrinor.onlinehospital.ui.core.ui.prescription.SelectPrescribeTemplateActivity;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;

import static com.syrinor.onlinehospital.prescription.PrescribeTest.last;
import static com.syrinor.onlinehospital.prescription.ReviseTest.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** With CA signing on, the doctor's submit and the pharmacist's approval are signed through the SDK (CA server stand-in). */
public class CaSignTest extends RxTestBase {
    static final String PIN = "271828";
    SdkTestBase sdk;
    CaServer.Person person;

    /** CA signing on for the account, the SDK on the CA server, the account's CA person new and real-name authenticated. */
    void caOn(String userId) throws Exception {
        sdk = new SdkTestBase() {
        };
        sdk.startSdk();
        String phone = (String) row("user", userId).get("mobilePhone");
        SdkTestBase.server.persons.removeIf(p -> userId.equals(p.bizNo) || phone.equals(p.phoneNo));
        person = SdkTestBase.server.person(userId);
        person.realAuth = 1;
        person.name = "王医生";
        person.idNo = "110101199001011234";
        ((Map<String, Object>) row("user", userId).get("cfgs")).put("caUsed", "1");
    }

    /** The clinic server's signing job of a prescription (what prepareSign answers): a serial at the CA server for the person. */
    String signingJob(String recipeNum) {
        String serial = "S-" + recipeNum;
        Map<String, String> files = new LinkedHashMap<>();
        files.put("voucherId", person.voucherId);
        files.put(serial + "-1", "hash of " + recipeNum);
        SdkTestBase.server.serials.put(serial, files);
        SdkTestBase.server.signed.remove(serial);
        Map<String, Object> job = new LinkedHashMap<>();
        job.put("recipeNum", recipeNum);
        job.put("content", Collections.singletonMap("signSerial", serial));
        ClinicServer.rows("ca").add(job);
        return serial;
    }

    @Test
    public void doctorsSubmitIsSavedSignedThenSentForReview() throws Exception {
        caOn("101");
        EditPrescriptionActivity editor = prescribe("孙七", "开西药处方");
        tap("处方模板");
        next(SelectPrescribeTemplateActivity.class);
        click(rowOf("模板名称：感冒方").findViewById(R.id.checkbox));
        tap("确定");
        shows("频次：每日两次");
        tap("提交");
        tap("提交审核");
        // saved, not yet for review; the doctor signs in the signature dialog
        shows("取消");
        Map<String, Object> recipe = last("recipe");
        assertEquals("311", recipe.get("patientInquiryId"));
        assertEquals("0", status((String) recipe.get("id")));
        String serial = signingJob((String) recipe.get("recipeNum"));
        tap("确定");
        sdk.passSmsAndSetPin("101", PIN); // the first signature makes the certificate
        SdkTestBase.enterPinInDialog(PIN);
        tap("确定"); // signing without autoFinish waits for the PIN to be confirmed
        await(editor::isFinishing);
        assertEquals("1", status((String) recipe.get("id")));
        assertTrue(SdkTestBase.server.signed.get(serial).containsKey(serial + "-1"));
        assertEquals(person.voucherId, ((Map<String, Object>) row("user", "101").get("staffCa")).get("voucherId"));
    }

    DruggistPrescriptionDetailActivity approve(String recipeNum) throws Exception {
        caOn("102");
        ((Map<String, Object>) row("user", "102").get("staffCa")).put("signature", "9901"); // a stored signature
        signingJob(recipeNum);
        home("pharmacist", JudgeMainActivity.class);
        tap(recipeNum);
        DruggistPrescriptionDetailActivity detail = next(DruggistPrescriptionDetailActivity.class);
        shows("阿莫西林胶囊");
        click(detail.findViewById(R.id.base_right_iv1));
        tap("通过");
        sdk.passSmsAndSetPin("102", PIN);
        return detail;
    }

    @Test
    public void pharmacistsApprovalIsSignedWithTheStoredSignature() throws Exception {
        String serial = "S-R8103";
        DruggistPrescriptionDetailActivity detail = approve("R8103");
        SdkTestBase.enterPinInDialog(PIN);
        tap("确认");
        await(detail::isFinishing);
        assertEquals("2", status("8103"));
        assertTrue(SdkTestBase.server.signed.containsKey(serial));
    }

    @Test
    public void cancelledSignatureApprovesNothing() throws Exception {
        DruggistPrescriptionDetailActivity detail = approve("R8103");
        Dialog pin = SdkTestBase.enterPinInDialog("");
        pin.onBackPressed();
        await(() -> toast() != null && !pin.isShowing());
        assertEquals("1", status("8103"));
        assertFalse(detail.isFinishing());
        assertFalse(SdkTestBase.server.signed.containsKey("S-R8103"));
    }
}
