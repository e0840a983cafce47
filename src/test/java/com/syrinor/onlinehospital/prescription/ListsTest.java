/*
 * Drives the doctor's and the inquiry hub's prescription lists through the app's screens and
 * checks which recipe numbers each list holds. It uses the helpers of RxTestBase and the recipe
 * rows that list screens expose. The doctor's own tabs are read first, then the list of every
 * prescription order. The test then reaches the inquiry hub from a chat's menu and checks that the
 * hub's lists hold only this patient's records.
 */
package com.syrinor.onlinehospital.prescription;

import android.content.ComponentName;
import android.content.Intent;
import com.syrinor.onlinehospital.R;
import com.syrinor.onlinehospital.ui.MainActivity;
import com.syrinor.onlinehospital.ui.common.ui.HistoryInquiryInfoActivity;
import com.syrinor.onlinehospital.ui.common.ui.HistoryPrescribeAcitivty;
import com.syrinor.onlinehospital.ui.common.ui.HistoryPrescribeDetialActivity;
import com.syrinor.onlinehospital.ui.common.ui.InquiryDetailActivity;
import com.syrinor.onlinehospital.ui.common.ui.InquiryOrderActivity;
import com.syrinor.onlinehospital.ui.common.ui.PrescriptionOrderActivity;
import com.syrinor.onlinehospital.ui.core.ui.consult.ChatActivity;
import com.syrinor.onlinehospital.ui.core.ui.prescription.fragment.PrescriptionChildFragment;
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.PrescriptionListRecordsItem;
import com.syrinor.onlinehospital.ui.socket.SocketService;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The doctor's own prescription lists, and the inquiry detail hub's links. */
public class ListsTest extends RxTestBase {

    /**
     * Collects each row's recipe number in list order, so a test can check membership without
     * matching whole row objects.
     */
    static List<String> numbers(List<PrescriptionListRecordsItem> rows) {
        List<String> numbers = new ArrayList<>();
        for (PrescriptionListRecordsItem r : rows) numbers.add(r.getRecipeNum());
        return numbers;
    }

    @Test
    public void doctorsListsAndTheHubsLinks() {
        MainActivity home = home("doctor", MainActivity.class);
        home.findViewById(R.id.itUser).performClick();
        // unaudited, audited, drafts (returned ones among them)
        tap("问诊订单");
        InquiryOrderActivity tabs = next(InquiryOrderActivity.class);
        tap("已审核");
        tap("草稿箱");
        // An array, not locals, because the polled lambda must assign the lists; each poll
        // overwrites all three with fresh copies.
        List<String>[] lists = new List[3];
        await(() -> {
            // Child index i is read as the tab in the order unaudited, audited, drafts, matching
            // the three assertions below.
            for (int i = 0; i < 3; i++) lists[i] = numbers(((PrescriptionChildFragment) tabs.getMChildList().get(i)).getMPrescriptionList());
            // Polls until every tab holds one expected number. The checks below then run on the
            // last snapshot taken.
            return lists[0].contains("R8103") && lists[1].contains("R8104") && lists[2].contains("R8102");
        });
        assertTrue(lists[0].contains("R8103") && lists[0].contains("R8105") && !lists[0].contains("R8104"));
        assertTrue(lists[1].contains("R8104") && !lists[1].contains("R8103"));
        assertTrue(lists[2].contains("R8101") && !lists[2].contains("R8103"));
        tabs.finish();
        // all prescription orders
        tap("处方订单");
        PrescriptionOrderActivity all = next(PrescriptionOrderActivity.class);
        // R0801 belongs to another patient (compare the check on the hub's list), so this list is
        // not limited to one patient.
        await(() -> numbers(all.getMPrescriptionList()).contains("R0801"));
        assertTrue(numbers(all.getMPrescriptionList()).contains("R8104"));
        all.finish();
        // the hub from the chat's menu: the patient's orders, inquiries and HIS prescriptions
        SocketService socket = Robolectric.buildService(SocketService.class).create().get();
        // Any bindService for SocketService now gets this service's binder, so the chat can bind
        // without a running service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SocketService.class), socket.onBind(new Intent()));
        home.findViewById(R.id.itPicture).performClick();
        tap("孙七");
        ChatActivity chat = next(ChatActivity.class);
        // The click helper walks up to the nearest view with a listener, so clicking before the
        // icon has one would hit an ancestor instead.
        await(() -> chat.findViewById(R.id.base_right_iv1).hasOnClickListeners());
        click(chat.findViewById(R.id.base_right_iv1));
        tap("详情");
        InquiryDetailActivity hub = next(InquiryDetailActivity.class);
        tap("处方订单");
        PrescriptionOrderActivity mine = next(PrescriptionOrderActivity.class);
        await(() -> numbers(mine.getMPrescriptionList()).contains("R8101"));
        // Opened from the hub, the same screen shows only 孙七's orders: R8101 but not R0801.
        assertFalse(numbers(mine.getMPrescriptionList()).contains("R0801"));
        mine.finish();
        tap("问诊记录");
        HistoryInquiryInfoActivity inquiries = next(HistoryInquiryInfoActivity.class);
        tap("图文问诊");
        shows("就诊人：孙七");
        assertTrue(find("就诊人：吴八") == null);
        inquiries.finish();
        tap("历史门诊处方");
        next(HistoryPrescribeAcitivty.class);
        tap("MZ1931");
        next(HistoryPrescribeDetialActivity.class);
        shows("复方甘草片");
        // The hub stays alive under the screens opened from it.
        assertFalse(hub.isFinishing());
    }
}
