/*
 * Walks the prescription-template screens, from the template list to a template's drug lines, the
 * editor for one line and the medicine picker, and then checks what the clinic server stored in
 * its recipeTemp rows. The first test edits a seeded line, adds a line through the popup pickers,
 * saves, reopens, and finally creates a second template and deletes it by long press. The second
 * test submits an empty line and fills its fields one at a time, so each save hits the next
 * validation toast in order.
 */
package com.syrinor.onlinehospital.user;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import clinic.ClinicServer;
import com.syrinor.onlinehospital.R;
import com.syrinor.onlinehospital.ui.core.ui.prescription.SelectMedicineActivity;
import com.syrinor.onlinehospital.ui.core.ui.user.AddTemplatePrescriptActivity;
import com.syrinor.onlinehospital.ui.core.ui.user.RecipelTemplateActivity;
import com.syrinor.onlinehospital.ui.core.ui.user.RecipelTemplateDetialActivity;
import java.util.List;
import java.util.Map;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The doctor's prescription templates and their drug lines. */
public class TemplatesTest extends UserTestBase {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    @Test
    public void templatesAreListedEditedLineByLineAddedAndDeletedOnLongPress() {
        me().findViewById(R.id.tv_recipel_template).performClick();
        RecipelTemplateActivity templates = next(RecipelTemplateActivity.class);
        // The seeded template is first in the list, and its label carries a name prefix.
        assertEquals("模板名称：感冒方", text(row(root(templates), R.id.fvFeeds, 0), R.id.tv_templateName));

        // edit the second drug line, then add one
        row(root(templates), R.id.fvFeeds, 0).performClick();
        RecipelTemplateDetialActivity detail = next(RecipelTemplateDetialActivity.class);
        // Opens the editor for the second seeded line, index 1.
        row(root(detail), R.id.fvFeeds, 1).findViewById(R.id.tvEdit).performClick();
        AddTemplatePrescriptActivity line = next(AddTemplatePrescriptActivity.class);
        assertEquals("黄芪", text(root(line), R.id.tvMedicine));
        ((EditText) line.findViewById(R.id.etDosage)).setText("20");
        line.getRightClick().performClick();
        await(line::isFinishing);
        // Editing replaces the line rather than adding one, so the count stays at two.
        assertEquals(2, list(root(detail), R.id.fvFeeds, 0).getAdapter().getItemCount());
        // The edited line now shows at index 0 and the other drug at index 1, so a saved line
        // moves to the top.
        assertEquals("数量：20g", text(row(root(detail), R.id.fvFeeds, 0), R.id.tvDosage));
        assertEquals("布洛芬缓释胶囊", text(row(root(detail), R.id.fvFeeds, 1), R.id.tvName));

        detail.findViewById(R.id.tvAdd).performClick();
        AddTemplatePrescriptActivity added = next(AddTemplatePrescriptActivity.class);
        added.findViewById(R.id.tvMedicine).performClick();
        SelectMedicineActivity medicines = next(SelectMedicineActivity.class);
        row(root(medicines), R.id.fvFeeds, 0).performClick();
        // The chosen medicine reaches the line editor asynchronously, so wait until its name is
        // filled in.
        await(() -> text(root(added), R.id.tvMedicine).equals("布洛芬缓释胶囊"));
        added.findViewById(R.id.iv_jiliang).performClick(); // the dose units "g|粒"
        // pick() taps entry 1 of the latest popup list, here the second of the two dose units.
        pick(1);
        assertEquals("粒", text(root(added), R.id.tvDoseUnit));
        added.findViewById(R.id.tvUsage).performClick();
        // Usage and frequency open the same kind of popup; entries 0 and 1 are chosen.
        pick(0);
        added.findViewById(R.id.tvFrequency).performClick();
        pick(1);
        ((EditText) added.findViewById(R.id.etDose)).setText("0.3");
        ((EditText) added.findViewById(R.id.etDosage)).setText("2");
        ((EditText) added.findViewById(R.id.etDays)).setText("3");
        added.getRightClick().performClick();
        await(added::isFinishing);
        // Three lines now, the two seeded ones and the new one; the detail's right action below
        // saves the template.
        assertEquals(3, list(root(detail), R.id.fvFeeds, 0).getAdapter().getItemCount());
        detail.getRightClick().performClick();
        await(detail::isFinishing);
        // The first recipeTemp row is the edited template, and its recipeTempItemList holds the
        // saved lines, read through an unchecked cast.
        List<Map<String, Object>> lines = (List<Map<String, Object>>) ClinicServer.rows("recipeTemp").get(0).get("recipeTempItemList");
        assertEquals(3, lines.size());
        // The frequency chosen as entry 1 is stored as its text, not as an index.
        assertEquals("每日两次", lines.get(0).get("frequency"));
        // Index 1 is the edited line, and its dosage is stored as the typed string.
        assertEquals("20", lines.get(1).get("dosage"));
        assertEquals("粒", lines.get(0).get("doseUnit")); // the added line comes first
        // reopened, it shows the lines saved
        row(root(templates), R.id.fvFeeds, 0).performClick();
        RecipelTemplateDetialActivity reopened = next(RecipelTemplateDetialActivity.class);
        await(() -> list(root(reopened), R.id.fvFeeds, 0).getAdapter().getItemCount() == 3);
        // Reopening loads the saved lines; row 1 keeps the frequency it was seeded with.
        assertEquals("频次：每日一次", text(row(root(reopened), R.id.fvFeeds, 1), R.id.tvFrequency));
        reopened.finish();

        // a new template, then its deletion
        templates.getRightClick().performClick();
        RecipelTemplateDetialActivity fresh = next(RecipelTemplateDetialActivity.class);
        ((EditText) fresh.findViewById(R.id.tv_templateName)).setText("咳嗽方");
        // Saving waits until the detail has a type id, since the saved row's typeId is asserted
        // below.
        await(() -> fresh.getMTypeId() != null);
        fresh.getRightClick().performClick();
        await(fresh::isFinishing);
        await(() -> list(root(templates), R.id.fvFeeds, 0).getAdapter().getItemCount() == 2);
        // The new template becomes the second recipeTemp row, with type 1302.
        assertEquals("1302", ClinicServer.rows("recipeTemp").get(1).get("typeId"));
        // The list label is the letter T followed by the server row's id.
        assertEquals("模板编号：T" + ClinicServer.rows("recipeTemp").get(1).get("id"), text(row(root(templates), R.id.fvFeeds, 1), R.id.tv_templateNum));
        // The spell code comes from the typed name: its pinyin initials, K S F.
        assertEquals("拼音码：KSF", text(row(root(templates), R.id.fvFeeds, 1), R.id.tv_spellCode));
        assertEquals("模板级别：科室", text(row(root(templates), R.id.fvFeeds, 1), R.id.tv_templateGradeName));
        row(root(templates), R.id.fvFeeds, 1).performLongClick();
        confirm();
        // A min of -1 makes list() wait only for an adapter, so the poll can see the count drop to
        // one.
        await(() -> list(root(templates), R.id.fvFeeds, -1).getAdapter().getItemCount() == 1);
        // Only the seeded template is left on the server.
        assertEquals("感冒方", ClinicServer.rows("recipeTemp").get(0).get("templateName"));
    }

    /**
     * The checks run in order: dose, days, quantity, leading zero, then medicine, usage and
     * frequency; each toast shows only once the fields before it are filled.
     */
    @Test
    public void aDrugLineNeedsDoseDaysAQuantityNotStartingWith0AndAMedicine() {
        me().findViewById(R.id.tv_recipel_template).performClick();
        next(RecipelTemplateActivity.class).getRightClick().performClick();
        next(RecipelTemplateDetialActivity.class).findViewById(R.id.tvAdd).performClick();
        AddTemplatePrescriptActivity line = next(AddTemplatePrescriptActivity.class);
        line.getRightClick().performClick();
        awaitToast("请填写每次剂量！");
        ((EditText) line.findViewById(R.id.etDose)).setText("1");
        line.getRightClick().performClick();
        awaitToast("请填写使用天数！");
        ((EditText) line.findViewById(R.id.etDays)).setText("3");
        line.getRightClick().performClick();
        awaitToast("请填写数量！");
        ((EditText) line.findViewById(R.id.etDosage)).setText("05");
        line.getRightClick().performClick();
        awaitToast("数量不能以0开头！");
        ((EditText) line.findViewById(R.id.etDosage)).setText("5");
        line.getRightClick().performClick();
        awaitToast("请填写完全药品明细"); // no medicine, usage or frequency chosen
        // After every refused save the editor stays open.
        assertEquals(false, line.isFinishing());
    }
}
