/*
 * Opens the offline chat of inquiry 301 and checks that its one message reaches LitePal. It then
 * opens inquiry 303 and waits until no HTTP call is running or queued and the main looper is idle.
 * Finally it empties the server's history and reopens 301, so the message it still shows can only
 * come from the cache.
 */
package com.syrinor.onlinehospital.consult;

import android.os.Looper;

import clinic.ClinicServer;
import com.blankj.utilcode.util.GsonUtils;
import com.lzy.okgo.OkGo;
import com.syrinor.onlinehospital.ui.MainActivity;
import com.syrinor.onlinehospital.ui.common.ui.model.ChatRoom;
import com.syrinor.onlinehospital.ui.core.ui.consult.ChatOfflineActivity;
import com.syrinor.onlinehospital.ui.core.ui.user.model.InquiryOrderRecordsItem;
import org.junit.Test;
import org.litepal.LitePal;

import okhttp3.Dispatcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The offline chat keeps the history it loads in its LitePal cache and shows it from there again. */
public class ChatCacheTest extends ConsultBase {

    @Test
    public void theHistoryIsCachedAndShownAgainFromTheCache() {
        MainActivity home = login("doctor", MainActivity.class);
        // The JSON round trip turns the server's row map into the item the screen takes, matching
        // keys to field names.
        InquiryOrderRecordsItem inquiry = GsonUtils.fromJson(GsonUtils.toJson(row("patientInquiry", "301")), InquiryOrderRecordsItem.class);
        ChatOfflineActivity.Companion.actionStart(home, 1, inquiry, false, false, "");
        ChatOfflineActivity chat = next(ChatOfflineActivity.class);
        await(() -> chat.getMChatList().size() == 1);
        // Passing true loads the room's associated messageList together with the room.
        assertEquals(1, LitePal.where("roomId = ?", "301").find(ChatRoom.class, true).get(0).messageList.size());
        InquiryOrderRecordsItem empty = GsonUtils.fromJson(GsonUtils.toJson(row("patientInquiry", "303")), InquiryOrderRecordsItem.class);
        ChatOfflineActivity.Companion.actionStart(home, 1, empty, false, false, ""); // another inquiry, with no history yet
        next(ChatOfflineActivity.class);
        Dispatcher calls = OkGo.getInstance().getOkHttpClient().dispatcher();
        await(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        ClinicServer.rows("patientInquiryDetail").clear(); // the server's history is gone
        ChatOfflineActivity.Companion.actionStart(home, 1, inquiry, false, false, "");
        ChatOfflineActivity again = next(ChatOfflineActivity.class);
        assertEquals("医生您好，我头痛三天了。", again.getMChatList().get(0).data.content);
    }
}
