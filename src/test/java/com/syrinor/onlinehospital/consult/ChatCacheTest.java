package com.syrinor.onlinehospital.consult;

import clinic.ClinicServer;
import com.blankj.utilcode.util.GsonUtils;
import com.syrinor.onlinehospital.ui.MainActivity;
import com.syrinor.onlinehospital.ui.common.ui.model.ChatRoom;
import com.syrinor.onlinehospital.ui.core.ui.consult.ChatOfflineActivity;
import com.syrinor.onlinehospital.ui.core.ui.user.model.InquiryOrderRecordsItem;
import org.junit.Test;
import org.litepal.LitePal;

import static org.junit.Assert.assertEquals;

/** The offline chat keeps the history it loads in its LitePal cache and shows it from there again. */
public class ChatCacheTest extends ConsultBase {

    @Test
    public void theHistoryIsCachedAndShownAgainFromTheCache() {
        MainActivity home = login("doctor", MainActivity.class);
        InquiryOrderRecordsItem inquiry = GsonUtils.fromJson(GsonUtils.toJson(row("patientInquiry", "301")), InquiryOrderRecordsItem.class);
        ChatOfflineActivity.Companion.actionStart(home, 1, inquiry, false, false, "");
        ChatOfflineActivity chat = next(ChatOfflineActivity.class);
        await(() -> chat.getMChatList().size() == 1);
        assertEquals(1, LitePal.where("roomId = ?", "301").find(ChatRoom.class, true).get(0).messageList.size());
        ClinicServer.rows("patientInquiryDetail").clear(); // the server's history is gone
        ChatOfflineActivity.Companion.actionStart(home, 1, inquiry, false, false, "");
        ChatOfflineActivity again = next(ChatOfflineActivity.class);
        assertEquals("医生您好，我头痛三天了。", again.getMChatList().get(0).data.content);
    }
}
