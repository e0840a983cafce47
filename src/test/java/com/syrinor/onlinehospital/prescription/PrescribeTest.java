/*
 * Writes prescriptions for 孙七's inquiry through the editor and checks both the screens and the
 * recipe row the clinic server stores. A western prescription is submitted for review with a new
 * suggestion and a line built from the medicine, dose-unit, usage and frequency pickers. An herbal
 * one is saved as a draft only after the dose count and decoction method are filled. Copied lines
 * come from an earlier prescription and from a template. Each test reads the newest recipe row
 * with last().
 */
package com.syrinor.onlinehospital.prescription;

import com.syrinor.onlinehospital.R;
import com.syrinor.onlinehospital.ui.common.ui.PrescriptionDetailActivity;
import com.syrinor.onlinehospital.ui.core.ui.prescription.AddHistoryPrescripteActivity;
import com.syrinor.onlinehospital.ui.core.ui.prescription.AddPrescriptionActivity;
import com.syrinor.onlinehospital.ui.core.ui.prescription.AddSuggestActivity;
import com.syrinor.onlinehospital.ui.core.ui.prescription.AddZhongYaoPrescriptionActivity;
import com.syrinor.onlinehospital.ui.core.ui.prescription.EditPrescriptionActivity;
import com.syrinor.onlinehospital.ui.core.ui.prescription.SelectMedicineActivity;
import com.syrinor.onlinehospital.ui.core.ui.prescription.SelectPrescribeTemplateActivity;
import com.syrinor.onlinehospital.ui.core.ui.prescription.SelectSuggestActivity;
import clinic.ClinicServer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The doctor writes prescriptions for an inquiry: lines, dictionaries, suggestions, submit. */
public class PrescribeTest extends RxTestBase {

    @Test
    public void westernPrescriptionIsWrittenAndSubmittedForReview() {
        EditPrescriptionActivity editor = prescribe("孙七", "开西药处方");
        await(() -> "孙七".equals(text(editor, R.id.tv_name)));
        // The diagnosis loads after the name, so it is awaited separately rather than asserted.
        await(() -> "急性支气管炎".equals(text(editor, R.id.tv_zhuyao_zhenduan_content))); // a call of its own
        // a new suggestion, then picked
        click(editor.findViewById(R.id.tvSuggest));
        next(SelectSuggestActivity.class);
        tap("新增");
        AddSuggestActivity add = next(AddSuggestActivity.class);
        type(add, R.id.et_name, "忌口");
        type(add, R.id.et_content, "少食辛辣");
        tap("保存");
        // The suggestion list is only tapped once the add screen has closed, so the new entry can
        // show.
        await(add::isFinishing);
        tap("少食辛辣");
        assertEquals("少食辛辣", text(editor, R.id.tvSuggest));
        // one line: the medicine (in stock), its dose unit, usage and frequency from the dictionaries
        tap("添加药品");
        AddPrescriptionActivity line = next(AddPrescriptionActivity.class);
        click(line.findViewById(R.id.tvMedicine));
        SelectMedicineActivity medicines = next(SelectMedicineActivity.class);
        shows("氨溴索片");
        type(medicines, R.id.etSearch, "阿莫");
        // The search "阿莫" drops 氨溴索片 from the results.
        await(() -> find("氨溴索片") == null);
        tap("阿莫西林胶囊");
        await(() -> "阿莫西林胶囊".equals(text(line, R.id.tvMedicine)));
        // The dose unit starts as the medicine's own "g" before 粒 is picked from the unit menu.
        assertEquals("g", text(line, R.id.tvDoseUnit));
        click(line.findViewById(R.id.iv_jiliang));
        tap("粒");
        click(line.findViewById(R.id.tvUsage));
        tap("口服");
        click(line.findViewById(R.id.tvFrequency));
        tap("每日两次");
        type(line, R.id.etDose, "2");
        type(line, R.id.etDosage, "2");
        type(line, R.id.etDays, "5");
        // The total is read from the line screen after dose, quantity and days are typed, and
        // reappears in the detail below as 36.0元.
        assertEquals("36.0", text(line, R.id.tvAmount));
        tap("确定");
        shows("阿莫西林胶囊");
        tap("提交");
        tap("提交审核");
        await(editor::isFinishing);
        // The newest recipe row holds what was just submitted.
        Map<String, Object> recipe = last("recipe");
        assertEquals("311", recipe.get("patientInquiryId"));
        // Status is compared as a number since its stored type may be floating point, while
        // recipeType is stored as a Long.
        assertEquals(1.0, ((Number) recipe.get("status")).doubleValue(), 0);
        assertEquals(1L, recipe.get("recipeType"));
        assertEquals("少食辛辣", recipe.get("suggest"));
        Map<String, Object> item = ((List<Map<String, Object>>) recipe.get("recipeItemList")).get(0);
        assertEquals("921", item.get("drugId"));
        assertEquals("粒", item.get("doseUnit"));
        // The usage picked as 口服 is stored by its code "po", but the frequency is stored as its
        // shown text.
        assertEquals("po", item.get("directionCode"));
        assertEquals("每日两次", item.get("frequency"));
        assertEquals("2", item.get("dosage"));
        // the inquiry's list and the prescription's detail: its patient, time and amount
        shows("开处方时间：" + recipe.get("times"));
        tap(String.valueOf(recipe.get("recipeNum")));
        next(PrescriptionDetailActivity.class);
        shows("姓名：孙七");
        shows("性别：男");
        shows("年龄：40岁");
        shows("金额：36.0元");
    }

    @Test
    public void herbalPrescriptionNeedsDoseCountAndDecoctionAndIsSavedAsADraft() {
        EditPrescriptionActivity editor = prescribe("孙七", "开中药处方");
        await(() -> "孙七".equals(text(editor, R.id.tv_name)));
        tap("添加药品");
        AddZhongYaoPrescriptionActivity line = next(AddZhongYaoPrescriptionActivity.class);
        click(line.findViewById(R.id.tvMedicine));
        next(SelectMedicineActivity.class);
        tap("黄芪");
        await(() -> "黄芪".equals(text(line, R.id.tvMedicine)));
        type(line, R.id.etDose, "12");
        // With dose 12, 黄芪 gives 3.6. After the switch to 当归 the dose stays 12 and the amount
        // becomes 6.0, so only the drug's price changed it.
        assertEquals("3.6", text(line, R.id.tvAmount));
        click(line.findViewById(R.id.tvMedicine)); // another drug: the amount follows its price
        next(SelectMedicineActivity.class);
        tap("当归");
        await(() -> "当归".equals(text(line, R.id.tvMedicine)));
        assertEquals("克（g）", text(line, R.id.tvDoseUnit));
        assertEquals("6.0", text(line, R.id.tvAmount));
        click(line.findViewById(R.id.tvUsage));
        tap("先煎");
        tap("确定");
        shows("用法：先煎");
        tap("提交");
        tap("草稿箱");
        // Saving a draft still checks the form: first the dose count, then, once that is filled,
        // the decoction method, each with its own toast.
        awaitToast("请填写共剂数！");
        type(editor, R.id.tv_jishu_num, "3");
        tap("提交");
        tap("草稿箱");
        awaitToast("请填写煎法服法！");
        click(editor.findViewById(R.id.tv_jianfa_content));
        tap("水煎服");
        tap("提交");
        tap("草稿箱");
        await(editor::isFinishing);
        Map<String, Object> recipe = last("recipe");
        assertEquals(2L, recipe.get("recipeType"));
        // The draft keeps status 0, where the western submission got 1.
        assertEquals(0.0, ((Number) recipe.get("status")).doubleValue(), 0);
        assertEquals(3.0, ((Number) recipe.get("doseNum")).doubleValue(), 0);
        assertEquals("水煎服", recipe.get("decoctRegimenMethod"));
        Map<String, Object> item = ((List<Map<String, Object>>) recipe.get("recipeItemList")).get(0);
        assertEquals("先煎", item.get("directionCtm"));
        assertEquals("克（g）", item.get("doseUnit"));
        assertEquals("12", item.get("dose"));
    }

    @Test
    public void linesAreCopiedFromAnEarlierPrescriptionAndFromATemplate() {
        EditPrescriptionActivity editor = prescribe("孙七", "开西药处方");
        tap("历史处方");
        next(AddHistoryPrescripteActivity.class);
        // rowOf climbs from the shown number to its RecyclerView row, so the row's own checkbox is
        // clicked.
        click(rowOf("R8104").findViewById(R.id.checkbox));
        tap("确定");
        shows("频次：每日三次");
        tap("处方模板");
        next(SelectPrescribeTemplateActivity.class);
        click(rowOf("模板名称：感冒方").findViewById(R.id.checkbox));
        tap("确定");
        shows("总金额：12.5元"); // quantity × price
        tap("提交");
        tap("草稿箱");
        await(editor::isFinishing);
        List<String> lines = new ArrayList<>();
        for (Map<String, Object> item : (List<Map<String, Object>>) last("recipe").get("recipeItemList")) lines.add(item.get("drugName") + " " + item.get("frequency"));
        // The submitted order puts the template's two lines before the line copied from R8104,
        // which was added first.
        assertEquals(Arrays.asList("黄芪 每日一次", "布洛芬缓释胶囊 每日两次", "阿莫西林胶囊 每日三次"), lines);
    }

    /**
     * Returns the last row the server lists for the table; an empty table makes rows.get(-1)
     * throw.
     */
    static Map<String, Object> last(String table) {
        List<Map<String, Object>> rows = ClinicServer.rows(table);
        return rows.get(rows.size() - 1);
    }
}
