/*
 * Drives a doctor's video consultation under Robolectric. The first test accepts order 302 from
 * the video tab, waits for the call screen and the room, and extends the countdown. It then
 * exchanges chat lines, leaves and comes back through the floating window, hangs up, and finishes
 * and hides the order. The second test checks an expired order, an empty message and a refund
 * request. Both read or change the server's "patientInquiry" row with id 302 through inquiry(),
 * and the app fetches those changes later. A notice-polling service may be built per test and is
 * destroyed after it.
 */
package com.syrinor.onlinehospital.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import clinic.ClinicServer;
import com.syrinor.onlinehospital.R;
import com.syrinor.onlinehospital.ui.MainActivity;
import com.syrinor.onlinehospital.ui.core.ui.VideoFragment;
import com.syrinor.onlinehospital.ui.core.ui.video.VideoActivity;
import com.syrinor.onlinehospital.ui.core.ui.video.adapter.VideoAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.syrinor.onlinehospital.ui.service.BackgroundService;
import com.syrinor.onlinehospital.ui.service.VideoService;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Video consultations, from the video tab through the call to the hidden finished order. */
public class VideoTest extends UserTestBase {

    /**
     * Reads the text of the TextView with this id under root; the cast throws if the id names
     * another kind of view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Finds the consultation row whose id is the string "302" and gives null once no such row is
     * left, which the first test checks after hiding the order.
     */
    private static Map<String, Object> inquiry() {
        for (Map<String, Object> r : ClinicServer.rows("patientInquiry")) if ("302".equals(r.get("id"))) return r;
        return null;
    }

    /** The TRTC stand-in's listener: set once the service has entered the room. */
    private static TRTCCloudListener room() throws Exception {
        // The private field "listener" of the shared TRTCCloud instance is read by reflection; it
        // is null until a listener is registered, so callers poll until it is non-null.
        java.lang.reflect.Field listener = TRTCCloud.class.getDeclaredField("listener");
        listener.setAccessible(true);
        return (TRTCCloudListener) listener.get(TRTCCloud.sharedInstance(null));
    }

    /**
     * Takes started services in order until one targets VideoService, then builds and creates that
     * service from its intent. Services taken before it are consumed and no longer visible to
     * later checks. If VideoService was never started, getNextStartedService gives null and the
     * loop throws.
     */
    private VideoService startedVideoService() {
        Intent intent;
        do intent = shadowOf(app).getNextStartedService();
        while (!intent.getComponent().getClassName().equals(VideoService.class.getName()));
        return Robolectric.buildService(VideoService.class, intent).create().get();
    }

    /**
     * Built only by the first test; stopPolling destroys it so its polling does not carry into the
     * next test.
     */
    private ServiceController<BackgroundService> background;

    /** The user allows the floating window while a call opens (utilcode's toasts then use it, so only then). */
    private static <T> T withFloatingWindow(java.util.function.Supplier<T> open) {
        // The overlay permission is on only while open runs; finally turns it off again even when
        // open throws.
        ShadowSettings.setCanDrawOverlays(true);
        try {
            return open.get();
        } finally {
            ShadowSettings.setCanDrawOverlays(false);
        }
    }

    @After
    public void stopPolling() {
        if (background != null) background.destroy();
    }

    @Test
    public void acceptEnterChatExtendHangUpFinishAndHide() throws Exception {
        MainActivity home = login("doctor", MainActivity.class);
        background = Robolectric.buildService(BackgroundService.class).create(); // started by MainActivity: polls the notices
        home.findViewById(R.id.itVideo).performClick();
        View list = tabs(home.getSupportFragmentManager(), VideoFragment.class, 1).get(0);
        // The counter reads 1 once the list has loaded the single order.
        await(() -> text(list, R.id.tvCount).equals("1"));
        View order = row(list, R.id.fvFeeds, 0);
        assertEquals("待开始", text(order, R.id.tvState));
        ActivityController<VideoActivity> screen = withFloatingWindow(() -> {
            order.findViewById(R.id.tvAccepts).performClick();
            await(() -> shadowOf(app).peekNextStartedActivity() != null);
            return Robolectric.buildActivity(VideoActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        });
        VideoActivity call = screen.get();
        // Accepting has set the server row's status to 1 by now; String.valueOf lets the check
        // pass whether the row holds a number or a string.
        assertEquals("1", String.valueOf(inquiry().get("status")));
        await(() -> text(call.getWindow().getDecorView(), R.id.tvTime).equals("等待患者进入"));
        VideoService service = startedVideoService();
        await(() -> {
            try {
                return room() != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        room().onUserEnter("201"); // the patient's picture arrives

        // the patient is in: the countdown runs to one minute left and is extended
        inquiry().put("endTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 63000)));
        // The end time is 63 seconds ahead, so after notice 3009 for user 101 the countdown first
        // shows 1 minute, and about 4 seconds later it shows 0 minutes 59 seconds.
        ClinicServer.notice("101", 3009, "患者已进入房间", null);
        await(() -> text(call.getWindow().getDecorView(), R.id.tvTime).startsWith("剩余问诊时间：1分"));
        await(() -> text(call.getWindow().getDecorView(), R.id.tvTime).equals("剩余问诊时间：0分59秒"));
        // The dialog confirmed here is the extension offered under one minute; afterwards the
        // remaining time must begin with nine minutes.
        confirm();
        await(() -> text(call.getWindow().getDecorView(), R.id.tvTime).startsWith("剩余问诊时间：9分"));

        // text beside the video, both ways
        ((EditText) call.findViewById(R.id.etMessage)).setText("请靠近镜头");
        call.findViewById(R.id.tvSend).performClick();
        await(() -> list(call.getWindow().getDecorView(), R.id.fvChat, 0).getAdapter().getItemCount() == 1);
        ClinicServer.sendAsPatient("302", "好的");
        await(() -> list(call.getWindow().getDecorView(), R.id.fvChat, 1).getAdapter().getItemCount() == 2);
        // The patient's later reply is row 0 and the doctor's earlier line is row 1, so the newest
        // message is at the top.
        assertEquals("患者：好的", text(row(call.getWindow().getDecorView(), R.id.fvChat, 0), R.id.tvMessage));
        assertEquals("我：请靠近镜头", text(row(call.getWindow().getDecorView(), R.id.fvChat, 1), R.id.tvMessage));

        // the floating window leads back to the call
        call.findViewById(R.id.ivNarrow).performClick();
        assertTrue(call.isFinishing());
        // Robolectric does not drive the lifecycle on finish(), so pause, stop and destroy are run
        // by hand.
        screen.pause().stop().destroy();
        // mFloatView is private in VideoService; tapping its vvService view must open the call
        // screen again.
        java.lang.reflect.Field floating = VideoService.class.getDeclaredField("mFloatView");
        floating.setAccessible(true);
        ((View) floating.get(service)).findViewById(R.id.vvService).performClick();
        VideoActivity again = next(VideoActivity.class);
        again.findViewById(R.id.tvHangUp).performClick();
        await(again::isFinishing);

        // finish the consultation, then hide it
        await(() -> row(list, R.id.fvFeeds, 0).findViewById(R.id.tvDone).getVisibility() == View.VISIBLE);
        row(list, R.id.fvFeeds, 0).findViewById(R.id.tvDone).performClick();
        confirm();
        await(() -> text(row(list, R.id.fvFeeds, 0), R.id.tvState).equals("已结束(未评价)"));
        assertEquals(View.GONE, row(list, R.id.fvFeeds, 0).findViewById(R.id.tvAccepts).getVisibility());
        row(list, R.id.fvFeeds, 0).performLongClick();
        confirm();
        // After the long press and its confirmation the list is empty, and the server row is
        // removed so inquiry() gives null.
        await(() -> list(list, R.id.fvFeeds, -1).getAdapter().getItemCount() == 0);
        assertEquals(null, inquiry());
    }

    @Test
    public void anOverConsultationStaysShutAnEmptyMessageIsNotSentAndARefundHidesItsButton() {
        // Status 1 and a past end time, set before login, make the order accepted but over, so
        // accept only shows a toast and starts nothing. canApplyRefund makes the refund button
        // show later.
        Map<String, Object> order = inquiry();
        order.put("status", 1);
        order.put("endTime", "2024-05-02 09:30:00");
        order.put("canApplyRefund", true);
        MainActivity home = login("doctor", MainActivity.class);
        home.findViewById(R.id.itVideo).performClick();
        View list = tabs(home.getSupportFragmentManager(), VideoFragment.class, 1).get(0);
        row(list, R.id.fvFeeds, 0).findViewById(R.id.tvAccepts).performClick();
        awaitToast("问诊已结束！");
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // The new end time, 600000 ms or ten minutes ahead, only reaches the list after a refresh.
        // The adapter's data list is held so the wait can see its first entry replaced by a new
        // object.
        order.put("endTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 600000)));
        List<?> shown = ((VideoAdapter) list(list, R.id.fvFeeds, 0).getAdapter()).getData();
        Object before = shown.get(0);
        ((SmartRefreshLayout) list.findViewById(R.id.srlRefresh)).autoRefresh(); // pulled down
        await(() -> !shown.isEmpty() && shown.get(0) != before);
        VideoActivity call = withFloatingWindow(() -> {
            row(list, R.id.fvFeeds, 0).findViewById(R.id.tvAccepts).performClick();
            return next(VideoActivity.class);
        });
        call.findViewById(R.id.tvSend).performClick();
        awaitToast("发送信息不能为空！");
        assertEquals(View.VISIBLE, call.getRightClick().getVisibility());
        call.getRightClick().performClick();
        // Taken right after the click, so this is the refund dialog; confirming without a reason
        // must leave it open.
        android.app.Dialog refund = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm(); // no reason yet: the dialog stays for one
        awaitToast("请输入退款原因");
        assertTrue(refund.isShowing());
        find((android.view.ViewGroup) refund.getWindow().getDecorView(), EditText.class).setText("患者临时有事");
        confirm();
        await(() -> call.getRightClick().getVisibility() != View.VISIBLE);
        // The reason typed into the dialog becomes applyReason of the first refundOrder row, and
        // the refund button is hidden.
        assertEquals("患者临时有事", ClinicServer.rows("refundOrder").get(0).get("applyReason"));
    }
}
