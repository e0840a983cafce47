/*
 * Runs three scenarios through the whole app. First, a doctor's chat with text, a patient's socket
 * message, an image, a voice note, a quick reply and its recall. Second, a return visit started
 * and ended from the inquiry list, then a refund from the chat menu. Third, a consultant's service
 * chat ended from the menu. has checks the chat list by message type (1 for text, 2 for the image
 * and 3 for the voice note, as these steps expect) and by content when one is given.
 */
package com.syrinor.onlinehospital.consult;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import clinic.ClinicServer;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.syrinor.onlinehospital.AppTestBase;
import com.syrinor.onlinehospital.R;
import com.syrinor.onlinehospital.ui.ConsultMainActivity;
import com.syrinor.onlinehospital.ui.MainActivity;
import com.syrinor.onlinehospital.ui.common.ui.model.OnMessage;
import com.syrinor.onlinehospital.ui.core.ui.consult.AddQuickReplyActivity;
import com.syrinor.onlinehospital.ui.core.ui.consult.ChatActivity;
import com.syrinor.onlinehospital.ui.core.ui.consult.DKChatActivity;
import com.syrinor.onlinehospital.ui.socket.SocketService;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends ConsultBase {

    @Test
    public void doctorChatsWithThePatientOfAnInquiry() throws Exception {
        ChatActivity chat = openChat("张三");
        RecyclerView rv = list(chat.findViewById(R.id.fvChat));
        row(rv, "我头痛三天了");
        // text
        ((EditText) chat.findViewById(R.id.etMessage)).setText("请问发烧吗？");
        chat.findViewById(R.id.tvSend).performClick();
        await(() -> has(chat.getMChatList(), 1, "请问发烧吗？"));
        // a message of the patient over the socket
        await(() -> chat.getMConn().getServiceMessenger() != null && chat.getMConn().getServiceMessenger().getCurrentStatus() == 1);
        ClinicServer.sendAsPatient("301", "不发烧");
        await(() -> has(chat.getMChatList(), 1, "不发烧"));
        // image, as the picker returns it
        chat.findViewById(R.id.llUpload).performClick();
        ShadowActivity.IntentForResult ifr;
        // Other activities may have been started for a result first; the loop pops them until it
        // reaches the picker's request code.
        do ifr = shadowOf(chat).getNextStartedActivityForResult(); while (ifr.requestCode != chat.getREQUEST_CODE());
        Intent picker = ifr.intent;
        File png = File.createTempFile("photo", ".png");
        // The picked photo is a small temp file whose content begins like a PNG.
        Files.write(png.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        LocalMedia media = new LocalMedia();
        media.setRealPath(png.getPath());
        media.setPath(png.getPath());
        List<LocalMedia> picked = new ArrayList<>();
        picked.add(media);
        // putIntentResult builds the result the picker would return, and receiveResult hands it to
        // the chat's onActivityResult with RESULT_OK.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
        await(() -> has(chat.getMChatList(), 2, null));
        // a voice note: switch to voice, hold for two seconds
        chat.findViewById(R.id.llAudio).performClick();
        View speak = chat.findViewById(R.id.tv_press_speak);
        long t = SystemClock.uptimeMillis();
        speak.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The 1200 ms pass in real time too, not only in the events' timestamps, so this note is
        // longer than the 100 ms one refused in ChatRulesTest.
        Thread.sleep(1200);
        speak.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 10, 10, 0));
        await(() -> has(chat.getMChatList(), 3, null));
        // quick reply from the common-opinion list, after adding one
        chat.findViewById(R.id.iv_quick_reply).performClick();
        Dialog opinions = ShadowDialog.getLatestDialog();
        // The opinion dialog already lists an entry with this text before one is added.
        row(list(opinions.findViewById(R.id.recyclerView)), "症状");
        opinions.findViewById(R.id.tv_add).performClick();
        AddQuickReplyActivity add = next(AddQuickReplyActivity.class);
        ((EditText) add.findViewById(R.id.et_content)).setText("按时服药");
        add.getRightClick().performClick();
        await(add::isFinishing);
        // The added reply must show in the same dialog's list once the add screen finishes, and
        // tapping it sends it as a text message.
        row((RecyclerView) opinions.findViewById(R.id.recyclerView), "按时服药").performClick();
        await(() -> has(chat.getMChatList(), 1, "按时服药"));
        // recall the quick reply
        row(rv, "按时服药").findViewById(R.id.tvText).performLongClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.dkDraw).performClick();
        ok();
        awaitToast("消息撤回成功");
        assertTrue(!has(chat.getMChatList(), 1, "按时服药"));
        for (Map<String, Object> m : ClinicServer.rows("patientInquiryDetail")) assertTrue(!"按时服药".equals(m.get("content")));
    }

    @Test
    public void returnVisitStartsAndEndsFromTheListAndARefundIsAskedFromTheChatMenu() {
        MainActivity home = home();
        RecyclerView rv = list(home.findViewById(R.id.fvFeeds));
        row(rv, "陈五").findViewById(R.id.tvStartReturnVisit).performClick();
        // After the start, the row's label turns to 回访中, and the end button sits in that row.
        row(rv, "回访中").findViewById(R.id.tvEndReturnVisit).performClick();
        row(rv, "回访结束");
        // Inquiry 304 is 陈五's; returnVisitStatus 2 marks the ended visit.
        assertEquals("2", row("patientInquiry", "304").get("returnVisitStatus"));
        row(rv, "陈五").performClick();
        ChatActivity chat = next(ChatActivity.class);
        chat.findViewById(R.id.base_right_iv1).performClick();
        row(list(shadowOf(app).getLatestPopupWindow().getContentView()), "申请退款").performClick();
        AlertDialog refund = (AlertDialog) ShadowDialog.getLatestDialog();
        first(refund.getWindow().getDecorView(), EditText.class).setText("不需要了");
        refund.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The wait ends when the chat no longer allows a refund; the server's order must then hold
        // pay order 504 and the typed reason.
        await(() -> !chat.getMCanApplyRefund());
        Map<String, Object> order = ClinicServer.rows("refundOrder").get(0);
        assertEquals("504", order.get("payOrderId"));
        assertEquals("不需要了", order.get("applyReason"));
    }

    @Test
    public void consultantAnswersAServiceChatOverTheSocketAndEndsIt() {
        ConsultMainActivity home = login("consultant", ConsultMainActivity.class);
        // home() binds the socket only for the doctor, so the consultant's test binds it itself.
        bindSocket();
        await(() -> home.getCustomerService_doing_Fragment().getView() != null);
        row(list(home.getCustomerService_doing_Fragment().getView()), "张三").performClick();
        DKChatActivity chat = next(DKChatActivity.class);
        row(list(chat.findViewById(R.id.fvChat)), "怎么挂号");
        await(() -> chat.getMConn().getServiceMessenger() != null && chat.getMConn().getServiceMessenger().getCurrentStatus() == 1);
        ((EditText) chat.findViewById(R.id.etMessage)).setText("在首页点预约挂号");
        chat.findViewById(R.id.tvSend).performClick();
        await(() -> has(chat.getMChatList(), 1, "在首页点预约挂号"));
        chat.findViewById(R.id.base_right_iv1).performClick();
        row(list(shadowOf(app).getLatestPopupWindow().getContentView()), "结束咨询").performClick();
        ok();
        await(chat::isFinishing);
        // Ending the consultation sets its row 701 to status 2 on the server.
        assertEquals("2", row("customerServiceConsultation", "701").get("status"));
    }
}
