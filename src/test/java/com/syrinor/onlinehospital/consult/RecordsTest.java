/*
 * Opens the chat of 赵六's inquiry and follows its record links. The patient dialog shown on entry
 * leads to past, birth and visit histories with outpatient and inpatient details. The details menu
 * leads to inspection reports and their items, and the prescription list's menu leads into the
 * editor with the inquiry's id. Each step waits, through row or await, for content that only the
 * server's data supplies before going on.
 */
package com.syrinor.onlinehospital.consult;

import android.app.Dialog;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.syrinor.onlinehospital.R;
import com.syrinor.onlinehospital.ui.common.ui.InquiryDetailActivity;
import com.syrinor.onlinehospital.ui.core.ui.consult.BirthHistoryActivity;
import com.syrinor.onlinehospital.ui.core.ui.consult.ChatActivity;
import com.syrinor.onlinehospital.ui.core.ui.consult.HospitalizedDetialActivity;
import com.syrinor.onlinehospital.ui.core.ui.consult.MedicalHistoryActivity;
import com.syrinor.onlinehospital.ui.core.ui.consult.NewInspectionCheckActivity;
import com.syrinor.onlinehospital.ui.core.ui.consult.NewInspectionCheckDetialActivity;
import com.syrinor.onlinehospital.ui.core.ui.consult.OutpatientDetialActivity;
import com.syrinor.onlinehospital.ui.core.ui.consult.PastHistoryActivity;
import com.syrinor.onlinehospital.ui.core.ui.consult.PrescribeListActivity;
import com.syrinor.onlinehospital.ui.core.ui.prescription.EditPrescriptionActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The patient's records, reports and prescriptions, from the chat of an inquiry whose patient shares them. */
public class RecordsTest extends ConsultBase {

    @Test
    public void patientRecordsOpenFromTheChatsPatientDialog() {
        ChatActivity chat = openChat("赵六");
        // The chat shows the patient dialog by itself after loading; the wait ends once the dialog
        // has the past-history link.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_jiwangshi) != null);
        Dialog patient = ShadowDialog.getLatestDialog();
        assertEquals("姓名：赵六", ((TextView) patient.findViewById(R.id.tv_name)).getText().toString());
        // The same dialog's links are tapped again after each record screen opens.
        patient.findViewById(R.id.tv_jiwangshi).performClick();
        row(list(next(PastHistoryActivity.class).findViewById(R.id.fvFeeds)), "乙肝疫苗");
        patient.findViewById(R.id.tv_fenmianshi).performClick();
        row(list(next(BirthHistoryActivity.class).findViewById(R.id.fvFeeds)), "市妇幼保健院");
        patient.findViewById(R.id.tv_jiuzhenshi).performClick();
        MedicalHistoryActivity history = next(MedicalHistoryActivity.class);
        // The history pager's first page lists outpatient visits; the tapped visit's prescription
        // text must name the drug.
        row(list(history.findViewById(R.id.vpPager)), "内科门诊").performClick();
        OutpatientDetialActivity outpatient = next(OutpatientDetialActivity.class);
        await(() -> ((TextView) outpatient.findViewById(R.id.tv_recipeInfoStr)).getText().toString().contains("阿莫西林"));
        ((ViewPager) history.findViewById(R.id.vpPager)).setCurrentItem(1);
        // Page 1 lists admissions; its view is taken as the pager's second child.
        row(list(((ViewPager) history.findViewById(R.id.vpPager)).getChildAt(1)), "普外科").performClick();
        HospitalizedDetialActivity admission = next(HospitalizedDetialActivity.class);
        await(() -> ((TextView) admission.findViewById(R.id.tv_dischargeSituation)).getText().toString().contains("痊愈出院"));
    }

    @Test
    public void reportsOpenFromTheInquiryDetails() {
        ChatActivity chat = openChat("赵六");
        chat.findViewById(R.id.base_right_iv1).performClick();
        // The details entry of the chat's top-right menu opens the inquiry details, where the
        // inspection link starts the report chain.
        row(list(shadowOf(app).getLatestPopupWindow().getContentView()), "详情").performClick();
        next(InquiryDetailActivity.class).findViewById(R.id.tvInspection).performClick();
        row(list(next(NewInspectionCheckActivity.class).findViewById(R.id.fvFeeds)), "血常规").performClick();
        NewInspectionCheckDetialActivity items = next(NewInspectionCheckDetialActivity.class);
        row(list(items.findViewById(R.id.recyclerView)), "白细胞计数");
        // The item screen repeats the patient's name in the same form as the dialog.
        assertEquals("姓名：赵六", ((TextView) items.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void prescriptionsOfTheInquiryAndItsMenuIntoTheEditor() {
        ChatActivity chat = openChat("赵六");
        // The test waits for the diagnosis label to read 编辑诊断 before opening the prescriptions.
        await(() -> "编辑诊断".contentEquals(((TextView) chat.findViewById(R.id.tvDiagnosis)).getText()));
        chat.findViewById(R.id.llPrescription).performClick();
        PrescribeListActivity recipes = next(PrescribeListActivity.class);
        // The test waits until the menu icon has a click listener before tapping it.
        await(() -> recipes.findViewById(R.id.base_right_iv1).hasOnClickListeners());
        recipes.findViewById(R.id.base_right_iv1).performClick();
        row(list(shadowOf(app).getLatestPopupWindow().getContentView()), "开中药处方").performClick();
        EditPrescriptionActivity editor = next(EditPrescriptionActivity.class);
        // The editor receives the inquiry id as the String 305 under KEY_INQUIRY_ID.
        assertEquals("305", editor.getIntent().getExtras().get("KEY_INQUIRY_ID"));
    }
}
