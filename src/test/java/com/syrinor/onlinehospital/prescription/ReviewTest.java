/*
 * Logs in as the pharmacist and reviews pending prescriptions from the home list. One test filters
 * by type, approves R8103 to status 2, and checks that the audit history shows it with no approve
 * action. The other returns R8105 with a typed reason, which gives status -2 and stores the reason
 * as auditRes.
 */
package com.syrinor.onlinehospital.prescription;

import com.syrinor.onlinehospital.R;
import com.syrinor.onlinehospital.ui.JudgeMainActivity;
import com.syrinor.onlinehospital.ui.common.ui.DruggistPrescriptionDetailActivity;
import org.junit.Test;

import static com.syrinor.onlinehospital.prescription.ReviseTest.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The pharmacist reviews the prescriptions sent for review. */
public class ReviewTest extends RxTestBase {

    @Test
    public void pharmacistFiltersByTypeApprovesAndFindsItInTheAuditHistory() {
        JudgeMainActivity home = home("pharmacist", JudgeMainActivity.class);
        shows("R8105");
        tap("全部");
        tap("西药");
        // The 西药 filter hides R8105, the herbal one with a decoction method.
        await(() -> find("R8105") == null);
        tap("R8103");
        DruggistPrescriptionDetailActivity detail = next(DruggistPrescriptionDetailActivity.class);
        shows("阿莫西林胶囊");
        click(detail.findViewById(R.id.base_right_iv1));
        tap("通过");
        tap("确认");
        await(detail::isFinishing);
        assertEquals("2", status("8103"));
        // An approved prescription leaves the pending list.
        await(() -> find("R8103") == null);
        // the audit history: read only
        home.findViewById(R.id.itPrescription).performClick();
        tap("R8103");
        DruggistPrescriptionDetailActivity audited = next(DruggistPrescriptionDetailActivity.class);
        shows("阿莫西林胶囊");
        click(audited.findViewById(R.id.base_right_iv1));
        // In the history the same detail screen offers no 通过 item.
        assertNull(find("通过"));
    }

    @Test
    public void pharmacistReturnsAPrescriptionWithAReason() {
        home("pharmacist", JudgeMainActivity.class);
        tap("R8105");
        DruggistPrescriptionDetailActivity detail = next(DruggistPrescriptionDetailActivity.class);
        shows("煎法服法：水煎服");
        click(detail.findViewById(R.id.base_right_iv1));
        tap("退回");
        shows("请输入退回原因");
        // The reason dialog is the newest window, and field() takes its first text field.
        field(windows().get(0)).setText("当归剂量请核对");
        tap("提交");
        await(detail::isFinishing);
        assertEquals("-2", status("8105"));
        assertEquals("当归剂量请核对", row("recipe", "8105").get("auditRes"));
        await(() -> find("R8105") == null);
    }
}
