/*
 * Opens the doctor's saved prescriptions from the inquiry hub's 处方列表 and changes them through the
 * detail screen's menu. The tests cover these cases: a returned prescription is edited and
 * resubmitted, a pending one is withdrawn to a draft and then cancelled, an audited one opens its
 * signed file, and quantities are checked against stock. Server rows are read through status() and
 * row().
 */
package com.syrinor.onlinehospital.prescription;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;
import com.syrinor.onlinehospital.R;
import com.syrinor.onlinehospital.ui.common.ui.PrescriptionDetailActivity;
import com.syrinor.onlinehospital.ui.core.ui.consult.PrescribeListActivity;
import com.syrinor.onlinehospital.ui.core.ui.prescription.AddPrescriptionActivity;
import com.syrinor.onlinehospital.ui.core.ui.prescription.AddZhongYaoPrescriptionActivity;
import com.syrinor.onlinehospital.ui.core.ui.prescription.EditPrescriptionActivity;
import com.syrinor.onlinehospital.ui.core.ui.prescription.SelectMedicineActivity;
import com.syrinor.onlinehospital.ui.core.ui.prescription.TbsWebviewActivity;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The doctor's saved prescriptions: edited from their detail, withdrawn, cancelled, the signed file; the stock rules. */
public class ReviseTest extends RxTestBase {

    /**
     * Set by the first detail() call of a test and reused by the later ones, since the list stays
     * open behind each detail. JUnit builds a new instance per test, so each test starts with
     * null.
     */
    PrescribeListActivity list;

    /** Opens a prescription of the inquiry's list (the hub's 处方列表), which stays behind. */
    PrescriptionDetailActivity detail(String recipeNum) {
        if (list == null) {
            hub("孙七");
            tap("处方列表");
            list = next(PrescribeListActivity.class);
        }
        // Works from a detail only after that detail has finished and the list is again in front.
        tap(recipeNum);
        return next(PrescriptionDetailActivity.class);
    }

    static String state(String recipeNum) {
        return ((TextView) rowOf(recipeNum).findViewById(R.id.tvState)).getText().toString();
    }

    /**
     * Waits for the menu icon's listener, since clicking earlier would fall through to an
     * ancestor.
     */
    static void menu(Activity a, String item) {
        await(() -> a.findViewById(R.id.base_right_iv1).hasOnClickListeners());
        click(a.findViewById(R.id.base_right_iv1));
        tap(item);
    }

    static Object status(String id) {
        // Strips the ".0" a floating-point status carries, so 2.0 gives "2" and -2.0 gives "-2".
        return String.valueOf(row("recipe", id).get("status")).replace(".0", "");
    }

    @Test
    public void returnedPrescriptionIsEditedAndSubmittedForReviewAgain() {
        PrescriptionDetailActivity detail = detail("R8102");
        menu(detail, "编辑");
        EditPrescriptionActivity editor = next(EditPrescriptionActivity.class);
        // The editor fills in saved values later, so the dose count "3" is awaited before the
        // fields are read.
        await(() -> "3".equals(text(editor, R.id.tv_jishu_num)));
        assertEquals("水煎服", text(editor, R.id.tv_jianfa_content));
        shows("用法：先煎");
        tap("添加药品");
        AddZhongYaoPrescriptionActivity line = next(AddZhongYaoPrescriptionActivity.class);
        click(line.findViewById(R.id.tvMedicine));
        next(SelectMedicineActivity.class);
        tap("当归");
        click(line.findViewById(R.id.tvUsage));
        tap("后下");
        type(line, R.id.etDose, "8");
        tap("确定");
        // the saved line is dropped
        click(rowOf("用法：先煎").findViewById(R.id.tvDelete));
        tap("提交");
        tap("提交审核");
        await(editor::isFinishing);
        Map<String, Object> recipe = row("recipe", "8102");
        assertEquals("1", status("8102"));
        // The deleted saved line is sent by its id, 81021, and the item list keeps only the new 后下
        // line.
        assertEquals(Collections.singletonList("81021"), recipe.get("willDeleRecipeItems"));
        List<Map<String, Object>> items = (List<Map<String, Object>>) recipe.get("recipeItemList");
        assertEquals(1, items.size());
        assertEquals("后下", items.get(0).get("directionCtm"));
        shows("用法：后下"); // the detail shows it again
        detail.finish(); // the inquiry's list still holds it
        // The list row's state follows the new status 1 as 待审核.
        await(() -> "待审核".equals(state("R8102")));
    }

    @Test
    public void detailMenuFollowsTheStatus() {
        // pending review: withdrawn, back to a draft
        PrescriptionDetailActivity pending = detail("R8103");
        // Done by hand rather than with menu(), so the items can be checked before one is tapped.
        await(() -> pending.findViewById(R.id.base_right_iv1).hasOnClickListeners());
        click(pending.findViewById(R.id.base_right_iv1));
        shows("取消");
        assertNull(find("编辑"));
        tap("撤回");
        tap("确认");
        await(pending::isFinishing);
        // Withdrawing turns the pending prescription into a draft (0), shown in the list as 暂存.
        assertEquals("0", status("8103"));
        // a draft: editable, and cancelled
        await(() -> "暂存".equals(state("R8103")));
        PrescriptionDetailActivity draft = detail("R8103");
        await(() -> draft.findViewById(R.id.base_right_iv1).hasOnClickListeners());
        click(draft.findViewById(R.id.base_right_iv1));
        shows("编辑");
        tap("取消");
        tap("确认");
        await(draft::isFinishing);
        // Cancelling a draft stores -1.
        assertEquals("-1", status("8103"));
        // audited and signed: no menu items, the signed file
        PrescriptionDetailActivity audited = detail("R8104");
        tap("查看签署");
        TbsWebviewActivity file = next(TbsWebviewActivity.class);
        // The signed file opens in the web view with a download link for the prescription's
        // attachment 1802.
        assertTrue(file.getIntent().getStringExtra(TbsWebviewActivity.KEY_URL).endsWith("/doFile/download/?attachmentId=1802"));
        shows("处方R8104签署文件");
        assertFalse(audited.isFinishing());
    }

    @Test
    public void stockIsCheckedWhenPickingAMedicineAndForTheQuantity() {
        prescribe("孙七", "开西药处方");
        tap("添加药品");
        AddPrescriptionActivity line = next(AddPrescriptionActivity.class);
        click(line.findViewById(R.id.tvMedicine));
        SelectMedicineActivity pick = next(SelectMedicineActivity.class);
        tap("氨溴索片");
        // An out-of-stock medicine gives a toast and the picker stays open.
        awaitToast("库存不足，暂时无法使用！");
        assertFalse(pick.isFinishing());
        tap("阿莫西林胶囊");
        // The quantity hint shows the picked medicine's remaining stock, 20.0.
        await(() -> "剩余库存20.0".contentEquals(((EditText) line.findViewById(R.id.etDosage)).getHint()));
        click(line.findViewById(R.id.tvUsage));
        tap("口服");
        click(line.findViewById(R.id.tvFrequency));
        tap("每日一次");
        type(line, R.id.etDose, "1");
        type(line, R.id.etDays, "3");
        type(line, R.id.etDosage, "30");
        tap("确定");
        // 30 is more than the stock of 20.0, so the line is refused.
        awaitToast("当前库存为20.0，发药数量不能大于库存");
        type(line, R.id.etDosage, "02");
        tap("确定");
        // "02" is refused for its leading zero, even though 2 is within stock.
        awaitToast("数量不能以0开头！");
        assertFalse(line.isFinishing());
    }

    @Test
    public void editingASavedLineChecksTheStockOfItsMedicine() {
        PrescriptionDetailActivity detail = detail("R8101");
        menu(detail, "编辑");
        EditPrescriptionActivity editor = next(EditPrescriptionActivity.class);
        // 编辑 on the saved line's row opens the line screen with that line loaded.
        tap("编辑");
        AddPrescriptionActivity line = next(AddPrescriptionActivity.class);
        await(() -> "剩余库存20.0".contentEquals(((EditText) line.findViewById(R.id.etDosage)).getHint()));
        type(line, R.id.etDosage, "21");
        tap("确定");
        awaitToast("当前库存为20.0，发药数量不能大于库存");
        type(line, R.id.etDosage, "3");
        tap("确定");
        shows("数量：3盒");
        tap("提交");
        tap("草稿箱");
        await(editor::isFinishing);
        List<Map<String, Object>> items = (List<Map<String, Object>>) row("recipe", "8101").get("recipeItemList");
        assertEquals(1, items.size());
        assertEquals("3", items.get(0).get("dosage"));
        // The saved line keeps its id 81011 and is the only item, so editing updated it in place
        // rather than adding a line.
        assertEquals("81011", items.get(0).get("id"));
    }
}
