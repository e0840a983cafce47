/*
 * Tests the diagnosis screen, opened from the inquiry detail hub and from the chat. The first test
 * imports a TCM diagnosis, changes it through the tree picker and the search picker, submits it
 * and checks the saved "patientDiagnosticResult" row. It then reopens the diagnosis from the hub
 * and the chat, and checks that the import brings back the saved diagnosis. The second test edits
 * a western diagnosis through a search. Once a draft prescription exists, the hub only offers the
 * diagnosis as a read-only view.
 */
package com.syrinor.onlinehospital.prescription;

import com.lzy.okgo.OkGo;
import com.syrinor.onlinehospital.R;
import com.syrinor.onlinehospital.ui.MainActivity;
import com.syrinor.onlinehospital.ui.common.ui.InquiryDetailActivity;
import com.syrinor.onlinehospital.ui.core.ui.consult.ChatActivity;
import com.syrinor.onlinehospital.ui.core.ui.prescription.DiagnosisActivity;
import com.syrinor.onlinehospital.ui.core.ui.prescription.DiagnosisDetailActivity;
import com.syrinor.onlinehospital.ui.core.ui.prescription.EditPrescriptionActivity;
import com.syrinor.onlinehospital.ui.core.ui.prescription.SelectTMCDiagnosisActivity;
import com.syrinor.onlinehospital.ui.core.ui.prescription.SelectWMDiagnosisActivity;
import java.util.Map;
import org.junit.Test;

import static com.syrinor.onlinehospital.prescription.PrescribeTest.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The doctor writes, edits and views an inquiry's diagnosis from the inquiry detail hub. */
public class DiagnosisTest extends RxTestBase {

    @Test
    public void tcmDiagnosisIsImportedThenChangedFromTheTreeAndTheSearch() throws Exception {
        InquiryDetailActivity hub = hub("吴八");
        tap("添加诊断");
        DiagnosisActivity diagnosis = next(DiagnosisActivity.class);
        tap("导入诊断");
        // The import loads asynchronously; the main disease filled in marks its end.
        await(() -> "感冒".equals(text(diagnosis, R.id.et_main_illness)));
        assertEquals("中医", text(diagnosis, R.id.tvDiagnosisType));
        assertEquals("风寒束表证", text(diagnosis, R.id.et_main_symptoms));
        // the main disease from the tree (the syndromes' branch is left out), one tap picks it
        click(diagnosis.findViewById(R.id.et_main_illness));
        next(SelectTMCDiagnosisActivity.class);
        shows("外感病类");
        // The tree for the main disease leaves out the syndromes' branch.
        assertEquals(null, find("证候"));
        tap("外感病类");
        tap("咳嗽");
        // Tapping a leaf returns straight to the diagnosis screen with it filled in.
        await(() -> "咳嗽".equals(text(diagnosis, R.id.et_main_illness)));
        // other syndromes: searched and ticked
        click(diagnosis.findViewById(R.id.et_other_symptoms));
        SelectTMCDiagnosisActivity search = next(SelectTMCDiagnosisActivity.class);
        type(search, R.id.etSearch, "热");
        tap("风热犯表证");
        // The search for "热" drops syndromes that don't contain it.
        assertNull(find("风寒束表证"));
        tap("保存");
        await(() -> "风热犯表证".equals(text(diagnosis, R.id.et_other_symptoms)));
        click(diagnosis.findViewById(R.id.tvIsAllergy));
        tap("有");
        type(diagnosis, R.id.etAllergy, "花粉");
        tap("提交");
        // Submitting finishes the hub as well as the diagnosis screen.
        await(hub::isFinishing);
        Map<String, Object> row = last("patientDiagnosticResult");
        assertEquals("312", row.get("patientInquiryId"));
        // type "1" marks a TCM diagnosis. The codes are those of the entries picked, while the
        // main syndrome stays the imported one.
        assertEquals("1", row.get("type"));
        assertEquals("A01.02", row.get("chineseMainDiseaseCode"));
        assertEquals("风寒束表证", row.get("chineseMainSymptomName"));
        assertEquals("B01.02", row.get("chineseOtherSymptomCode"));
        assertEquals("T", row.get("allergicHistoryMark"));
        assertEquals("花粉", row.get("allergicHistory"));
        // linked to the inquiry: its hub and chat edit it, and the import takes this latest diagnosis of the patient
        tap("就诊人：吴八");
        InquiryDetailActivity again = next(InquiryDetailActivity.class);
        await(() -> "编辑诊断".equals(text(again, R.id.tvDiagnosis)));
        tap("编辑诊断");
        DiagnosisActivity edit = next(DiagnosisActivity.class);
        await(() -> "咳嗽".equals(text(edit, R.id.et_main_illness)));
        // The allergy is cleared, so the import below must fill it again from the saved row.
        type(edit, R.id.etAllergy, "");
        tap("导入诊断");
        await(() -> "花粉".equals(text(edit, R.id.etAllergy)));
        // Returns to the hub without saving the edit.
        back(InquiryDetailActivity.class);
        tap("历史问诊");
        next(ChatActivity.class);
        tap("编辑诊断");
        DiagnosisActivity fromChat = next(DiagnosisActivity.class);
        await(() -> "咳嗽".equals(text(fromChat, R.id.et_main_illness)));
    }

    @Test
    public void westernDiagnosisIsEditedThenOnlyViewedOncePrescribed() throws Exception {
        InquiryDetailActivity hub = hub("孙七");
        await(() -> "编辑诊断".equals(text(hub, R.id.tvDiagnosis)));
        tap("编辑诊断");
        DiagnosisActivity diagnosis = next(DiagnosisActivity.class);
        await(() -> "急性支气管炎".equals(text(diagnosis, R.id.et_westernMainDiagnosticName)));
        click(diagnosis.findViewById(R.id.et_westernOtherDiagnosticName));
        SelectWMDiagnosisActivity search = next(SelectWMDiagnosisActivity.class);
        shows("急性支气管炎");
        // Typing before both list requests finish would let a late reply overwrite the filtered
        // list.
        await(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0); // the list has loaded (it asks twice)
        type(search, R.id.etSearch, "上呼吸道");
        // The filter has applied once the earlier entry is gone.
        await(() -> find("急性支气管炎") == null);
        tap("急性上呼吸道感染");
        tap("确定");
        await(() -> "急性上呼吸道感染".equals(text(diagnosis, R.id.et_westernOtherDiagnosticName)));
        type(diagnosis, R.id.et_now_medical_history, "咳嗽十天");
        tap("提交");
        await(hub::isFinishing);
        // The patient's existing row 1501 is updated; type "2" marks a western diagnosis.
        Map<String, Object> row = row("patientDiagnosticResult", "1501");
        assertEquals("J06.9", row.get("westernOtherDiagnosticCode"));
        assertEquals("咳嗽十天", row.get("phi"));
        assertEquals("2", row.get("type"));
        // with a prescription written (a draft), the hub only shows it
        tap("就诊人：孙七");
        next(InquiryDetailActivity.class);
        EditPrescriptionActivity editor = prescribe(null, "开西药处方");
        tap("提交");
        // Saving as a draft is enough to count as a prescription for the hub.
        tap("草稿箱");
        await(editor::isFinishing);
        back(MainActivity.class);
        tap("就诊人：孙七");
        InquiryDetailActivity again = next(InquiryDetailActivity.class);
        // With a prescription, the hub's label becomes 查看诊断, and it opens the read-only detail.
        await(() -> "查看诊断".equals(text(again, R.id.tvDiagnosis)));
        tap("查看诊断");
        next(DiagnosisDetailActivity.class);
        shows("其他诊断：急性上呼吸道感染");
        shows("现病史：咳嗽十天");
    }
}
