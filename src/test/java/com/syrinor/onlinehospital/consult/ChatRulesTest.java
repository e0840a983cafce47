/*
 * Checks the chat's guards and list behaviour against the clinic server's tables: an ended inquiry
 * refuses input and a refund without reason, empty text and a short voice note are dropped, an old
 * message offers copy but no recall, finishing from the menu closes the chat, and pulling reloads
 * the inquiry list or loads older history. Rows are seeded into or read back from
 * ClinicServer.rows, and pull drives the swipe-refresh layouts with raw touch events.
 */
package com.syrinor.onlinehospital.consult;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import clinic.ClinicServer;
import com.syrinor.onlinehospital.R;
import com.syrinor.onlinehospital.ui.MainActivity;
import com.syrinor.onlinehospital.ui.core.ui.consult.ChatActivity;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the chat rests on: who may write, what is sent, what may be recalled; the list's reload. */
public class ChatRulesTest extends ConsultBase {

    @Test
    public void endedInquiryRefusesInputAndARefundWithoutReason() {
        ChatActivity chat = openChat("陈五");
        chat.findViewById(R.id.llUpload).performClick();
        awaitToast("当前问诊不在进行中！");
        chat.findViewById(R.id.base_right_iv1).performClick();
        // The chat's top-right menu is a popup whose list holds the actions; the refund dialog is
        // then confirmed with its reason left empty.
        row(list(shadowOf(app).getLatestPopupWindow().getContentView()), "申请退款").performClick();
        ok();
        awaitToast("请输入退款原因");
        // The refused refund must leave the server without a refund order.
        assertTrue(ClinicServer.rows("refundOrder").isEmpty());
    }

    @Test
    public void emptyTextAndATooShortVoiceAreNotSent() {
        ChatActivity chat = openChat("张三");
        // Waiting for the patient's message first makes the chat list start at exactly one entry,
        // which the counts below rely on.
        row(list(chat.findViewById(R.id.fvChat)), "我头痛三天了");
        chat.findViewById(R.id.tvSend).performClick();
        awaitToast("发送信息不能为空！");
        chat.findViewById(R.id.llAudio).performClick();
        View speak = chat.findViewById(R.id.tv_press_speak);
        long t = SystemClock.uptimeMillis();
        speak.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Released 100 ms after the press, which the chat rejects as too short.
        speak.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10, 0));
        awaitToast("录音时间太短！");
        await(() -> true);
        assertEquals(1, chat.getMChatList().size());
        // Neither attempt may reach the server: inquiry 301 still has its single message.
        assertEquals(1, ClinicServer.rows("patientInquiryDetail").stream().filter(m -> "301".equals(m.get("patientInquiryId"))).count());
    }

    @Test
    public void onlyARecentMessageCanBeRecalled() {
        Map<String, Object> old = new HashMap<>();
        old.put("id", "603");
        old.put("patientInquiryId", "301");
        old.put("itemSendUserId", "101");
        old.put("itemReceiveUserId", "201");
        old.put("inquiryType", "1");
        old.put("type", "1");
        old.put("content", "请详细描述症状");
        old.put("isRead", "1");
        // With a createTime long past, the menu must hide recall but still offer copy.
        old.put("createTime", "20240501090500");
        ClinicServer.rows("patientInquiryDetail").add(old);
        ChatActivity chat = openChat("张三");
        RecyclerView rv = list(chat.findViewById(R.id.fvChat));
        row(rv, "请详细描述症状").findViewById(R.id.tvText).performLongClick();
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(View.GONE, menu.findViewById(R.id.dkDraw).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.dkCopy).getVisibility());
    }

    @Test
    public void finishingTheInquiryFromTheMenuClosesTheChat() {
        ChatActivity chat = openChat("张三");
        chat.findViewById(R.id.base_right_iv1).performClick();
        row(list(shadowOf(app).getLatestPopupWindow().getContentView()), "完成问诊").performClick();
        ok();
        await(chat::isFinishing);
        // The status is compared as text, so it matches whether the row holds a number or a
        // string.
        assertEquals("3", String.valueOf(row("patientInquiry", "301").get("status")));
    }

    @Test
    public void inquiryListReloadsOnPullToRefresh() {
        MainActivity home = home();
        RecyclerView rv = list(home.findViewById(R.id.fvFeeds));
        // Finding the old name first makes sure the first load is done, so the new name can only
        // come from the reload.
        row(rv, "张三");
        row("patientInquiry", "305").put("patientName", "赵六六");
        pull(home.findViewById(R.id.srlRefresh));
        row(rv, "赵六六");
    }

    @Test
    public void historyComesPageByPageAndAnUnreadMessageIsMarkedRead() {
        // Sixteen messages, ids 710 to 725, from the other side; only 725 is unread.
        for (int i = 10; i < 26; i++) {
            Map<String, Object> m = new HashMap<>();
            m.put("id", "7" + i);
            m.put("patientInquiryId", "301");
            m.put("itemSendUserId", "201");
            m.put("itemReceiveUserId", "101");
            m.put("inquiryType", "1");
            m.put("type", "1");
            m.put("content", "第" + i + "条");
            m.put("isRead", i == 25 ? "0" : "1");
            m.put("createTime", "202405011" + i + "00");
            ClinicServer.rows("patientInquiryDetail").add(m);
        }
        ChatActivity chat = openChat("张三");
        await(() -> "1".equals(row("patientInquiryDetail", "725").get("isRead")));
        // Counting the message already on the server, 301 has 17. The first page shows 15, and the
        // pull must load the remaining 2, with the oldest last at index 16.
        assertEquals(15, chat.getMChatList().size());
        RecyclerView history = chat.findViewById(R.id.rvFeed);
        history.scrollToPosition(14); // up to the oldest message shown, then pull
        await(() -> !history.canScrollVertically(-1));
        pull(chat.findViewById(R.id.srlRefresh));
        await(() -> chat.getMChatList().size() == 17);
        assertEquals("医生您好，我头痛三天了。", chat.getMChatList().get(16).data.content);
    }

    /** Drags the view's content down and lets go, as a pull to refresh. */
    static void pull(View refresh) {
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        // Moves run from y 120 to 880 in steps of 40, twenty events, then the release comes at
        // 900. Each event's time is t plus its y, so the drag spans one second.
        for (int y = 120; y <= 900; y += 40) refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 200, y, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 200, 900, 0));
    }
}
