package com.syrinor.onlinehospital.prescription;

import android.app.Dialog;
import com.lzy.okgo.OkGo;
import com.branerio.sdk.facesign.SdkTestBase;
import com.syrinor.onlinehospital.R;
import com.syrinor.onlinehospital.ui.JudgeMainActivity;
import com.syrinor.onlinehospital.ui.common.ui.PrescriptionDetailActivity;
import com.syrinor.onlinehospital.ui.common.ui.DruggistPrescriptionDetailActivity;
import com.syrinor.onlinehospital.ui.core.ui.prescription.EditPrescriptionActivity;
import com.syrinor.onlinehospital.ui.core.ui.prescription.SelectPrescribeTemplateActivity;
import com.syrinor.onlinehospital.ui.core.ui.prescription.TbsWebviewActivity;
import java.util.Map;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.Before;
import org.junit.Test;

import static com.syrinor.onlinehospital.prescription.PrescribeTest.last;
import static com.syrinor.onlinehospital.prescription.ReviseTest.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The seed's CA accounts (cadoctor, capharmacist: CA signing on, known to the CA server stand-in): the doctor's submit
 * and the pharmacist's approval are signed through the SDK, on the signing job the clinic server registers at the CA.
 */
public class CaSignTest extends RxTestBase {
    static final String PIN = "271828";
    SdkTestBase sdk;

    {
        doctor = "cadoctor";
    }

    @Before
    public void sdk() throws Exception {
        sdk = new SdkTestBase() {
        };
        sdk.startSdk();
    }

    /** The CA serial of the newest signing job the clinic server made. */
    static String serial() {
        return (String) ((Map<String, Object>) last("ca").get("content")).get("signSerial");
    }

    @Test
    public void doctorsSubmitIsSavedSignedThenSentForReview() throws Exception {
        EditPrescriptionActivity editor = prescribe("郑九", "开西药处方");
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
        assertEquals("313", recipe.get("patientInquiryId"));
        assertEquals("0", status((String) recipe.get("id")));
        tap("确定");
        sdk.passSmsAndSetPin("104", PIN); // the first signature makes the certificate
        SdkTestBase.enterPinInDialog(PIN);
        tap("确定"); // signing without autoFinish waits for the PIN to be confirmed
        await(editor::isFinishing);
        assertEquals("1", status((String) recipe.get("id")));
        String serial = serial();
        assertTrue(SdkTestBase.server.signed.get(serial).containsKey(serial + "-1"));
        assertEquals(SdkTestBase.server.person("104").voucherId, ((Map<String, Object>) row("user", "104").get("staffCa")).get("voucherId"));
        // the pharmacist approves it; the signed file, from the prescription's detail, holds both signatures
        DruggistPrescriptionDetailActivity review = approve((String) recipe.get("recipeNum"), "布洛芬缓释胶囊");
        SdkTestBase.enterPinInDialog(PIN);
        tap("确认");
        await(review::isFinishing);
        prescriptions("郑九");
        tap((String) recipe.get("recipeNum"));
        next(PrescriptionDetailActivity.class);
        tap("查看签署");
        String url = next(TbsWebviewActivity.class).getIntent().getStringExtra(TbsWebviewActivity.KEY_URL);
        try (Response file = OkGo.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            String text = file.body().string();
            assertTrue(text, text.startsWith("处方" + recipe.get("recipeNum")) && text.contains("签署人：刘医生") && text.contains("签署人：周药师"));
        }
    }

    /** The CA pharmacist approves the prescription once its detail shows the drug. */
    DruggistPrescriptionDetailActivity approve(String recipeNum, String drug) throws Exception {
        home("capharmacist", JudgeMainActivity.class);
        tap(recipeNum);
        DruggistPrescriptionDetailActivity detail = next(DruggistPrescriptionDetailActivity.class);
        shows(drug);
        click(detail.findViewById(R.id.base_right_iv1));
        tap("通过");
        sdk.passSmsAndSetPin("105", PIN); // the stored signature: no signature dialog
        return detail;
    }

    @Test
    public void pharmacistsApprovalIsSignedWithTheStoredSignature() throws Exception {
        DruggistPrescriptionDetailActivity detail = approve("R8103", "阿莫西林胶囊");
        SdkTestBase.enterPinInDialog(PIN);
        tap("确认");
        await(detail::isFinishing);
        assertEquals("2", status("8103"));
        assertEquals("R8103", last("ca").get("recipeNum"));
        assertTrue(SdkTestBase.server.signed.containsKey(serial()));
    }

    @Test
    public void cancelledSignatureApprovesNothing() throws Exception {
        DruggistPrescriptionDetailActivity detail = approve("R8103", "阿莫西林胶囊");
        Dialog pin = SdkTestBase.enterPinInDialog("");
        pin.onBackPressed();
        await(() -> toast() != null && !pin.isShowing());
        assertEquals("1", status("8103"));
        assertFalse(detail.isFinishing());
        assertFalse(SdkTestBase.server.signed.containsKey(serial()));
    }
}
