/*
 * Tests the services behind the homes. Each service is built with Robolectric's ServiceController,
 * and every one created is destroyed after the test. ClinicServer.notice queues a notice with a
 * code for a user id. The BackgroundService started by the home polls these, and the tests watch
 * the effect in the home's list, in open dialogs (dialogText) or in posted notifications. Other
 * tests cover the receiver that restarts the background service, SocketService's connect and drop
 * events on EventBus, and the tap on VideoService's floating window. background() must follow
 * login, because it consumes the start request the home made.
 */
package com.syrinor.onlinehospital.home;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import clinic.ClinicServer;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.syrinor.onlinehospital.AppTestBase;
import com.syrinor.onlinehospital.R;
import com.syrinor.onlinehospital.ui.ConsultMainActivity;
import com.syrinor.onlinehospital.ui.MainActivity;
import com.syrinor.onlinehospital.ui.core.ui.user.model.InquiryOrderRecordsItem;
import com.syrinor.onlinehospital.ui.core.ui.video.VideoActivity;
import com.syrinor.onlinehospital.ui.service.BackgroundService;
import com.syrinor.onlinehospital.ui.service.VideoService;
import com.syrinor.onlinehospital.ui.socket.SocketService;
import com.syrinor.onlinehospital.ui.socket.event.SocketConnectEvent;
import com.syrinor.onlinehospital.util.EventUtil;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static com.syrinor.onlinehospital.home.HomesTest.awaitShown;
import static com.syrinor.onlinehospital.home.HomesTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The services behind the homes: the notice poll, the keep-alive receiver, the message socket, the video window. */
public class ServicesTest extends AppTestBase {
    /**
     * Holds every service created in a test, so stopServices can destroy them and no poll keeps
     * running into the next test.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();

    /** Socket states as the screens get them. */
    public static class Connects {
        /**
         * Events in arrival order; the last one is the socket's current state.
         */
        public final List<Boolean> seen = new ArrayList<>();

        @Subscribe
        public void on(SocketConnectEvent e) {
            seen.add(e.isConnect);
        }
    }

    @After
    public void stopServices() {
        for (ServiceController<?> s : services) s.destroy();
    }

    private <T extends Service> T create(Class<T> type, Intent intent) {
        // create() runs onCreate with the intent; onStartCommand is not called here.
        ServiceController<T> s = Robolectric.buildService(type, intent).create();
        services.add(s);
        return s.get();
    }

    /** the BackgroundService the home started, created */
    private BackgroundService background() {
        // getNextStartedService removes the queued start request, so a second call returns the
        // next one, or null.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());
        return create(BackgroundService.class, started);
    }

    /** the texts of the dialogs open */
    private static String dialogText() {
        StringBuilder b = new StringBuilder();
        // Only dialogs still showing count.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) b.append(shown(d.getWindow().getDecorView()));
        return b.toString();
    }

    private List<String> notifications() {
        List<String> texts = new ArrayList<>();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification with no text adds "null".
        for (Notification n : shadowOf(nm).getAllNotifications()) texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        return texts;
    }

    /** runs the main looper for this long */
    private static void pause(long millis) {
        // The wait is measured on the wall clock, and await keeps running the main looper
        // meanwhile.
        long until = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() > until);
    }

    private static Map<String, Object> row(String json) {
        // Gson reads JSON numbers into this map as Double, so a status of 1 is stored as 1.0.
        return GsonUtils.fromJson(json, LinkedHashMap.class);
    }

    @Test
    public void noticesQueuedOnTheServerReachTheDoctorsOpenHome() {
        MainActivity home = login("doctor", MainActivity.class);
        background();
        awaitShown(home, "头痛三天");
        // The row is in the table before the notice, so the reload it triggers finds it.
        ClinicServer.rows("patientInquiry").add(row("{\"id\":\"304\",\"diagnosisType\":\"1\",\"status\":1,\"doctorId\":\"101\",\"patientName\":\"钱七\","
                + "\"descript\":\"咳嗽一周\",\"createTime\":\"20240503080000\",\"returnVisitStatus\":\"0\",\"unreadMsgCount\":\"0\"}"));
        // Code 3000 makes the open home reload its list, which then shows both inquiries.
        ClinicServer.notice("101", 3000, "新的问诊", null);
        awaitShown(home, "咳嗽一周", "头痛三天");
        ClinicServer.notice("101", 200, "新消息", row("{\"inquiryType\":\"图文\"}")); // unreadable: skipped, the next still comes
        ClinicServer.notice("101", 6002, "患者已更换医生", null);
        // Code 6002 shows its message in a dialog.
        await(() -> dialogText().contains("患者已更换医生|"));
        ClinicServer.notice("101", 5002, "您有新的处方", null);
        // Code 5002 posts a notification with the notice's text.
        await(() -> notifications().contains("您有新的处方"));
    }

    @Test
    public void serviceChatNoticesNotifyAndReloadTheConsultantsList() {
        ConsultMainActivity home = login("consultant", ConsultMainActivity.class);
        background();
        awaitShown(home, "张三");
        ClinicServer.rows("customerServiceConsultation").add(row("{\"id\":\"703\",\"status\":\"1\",\"customerServiceUserId\":\"103\","
                + "\"patientName\":\"孙八\",\"createTime\":\"20240503080000\"}"));
        ClinicServer.notice("103", 8001, "新的客服咨询", null);
        awaitShown(home, "孙八", "张三");
        // The notification text is the app's own, not the notice's.
        assertTrue(notifications().contains("您有一个新的客服咨询"));
        // Ends the first seed consultation, so the reload after the 8002 notice should drop 张三
        // from the in-progress list.
        ClinicServer.rows("customerServiceConsultation").get(0).put("status", "2");
        ClinicServer.notice("103", 8002, "咨询已结束", row("{\"cSConsultationId\":\"701\"}"));
        await(() -> notifications().contains("您有一个咨询已结束") && !shown(home.getWindow().getDecorView()).contains("张三|"));
    }

    @Test
    public void inTheBackgroundThePollStopsAndBackInFrontItResumes() {
        MainActivity home = login("doctor", MainActivity.class);
        BackgroundService poll = background();
        ClinicServer.notice("101", 6002, "请换一位医生", null);
        await(() -> dialogText().contains("请换一位医生|")); // polling
        poll.onBackground(home); // as utilcode tells it when the last screen stops
        pause(2500); // a poll sent before going offline has come back
        ClinicServer.notice("101", 6002, "患者已更换医生", null);
        // With the poll stopped, no dialog may appear in this time.
        pause(3000);
        assertFalse(dialogText().contains("患者已更换医生|"));
        // The notice stayed queued while no one polled, and it arrives once polling resumes.
        poll.onForeground(home);
        await(() -> dialogText().contains("患者已更换医生|"));
    }

    @Test
    public void monitorReceiverRestartsTheBackgroundServiceWhileSomeoneIsLoggedIn() {
        login("doctor", MainActivity.class);
        background();
        // The tick reaches the monitor receiver, which asks to start BackgroundService while a
        // user is stored.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        await(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        SPUtils.getInstance().remove("Username"); // logged out
        // Screen-on is another broadcast the receiver hears; with no user stored it starts
        // nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        pause(500);
        // null means no start request was made.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void socketServiceConnectsHeartbeatsAndReportsTheDrop() throws Exception {
        login("consultant", ConsultMainActivity.class);
        Connects connects = new Connects();
        // Registered before the service is created, so the first connect event is not missed.
        EventBus.getDefault().register(connects);
        try {
            create(SocketService.class, null);
            await(() -> connects.seen.contains(true));
            ClinicServer.reset(); // the server drops the socket
            // The latest event must report the socket as disconnected.
            await(() -> connects.seen.get(connects.seen.size() - 1) == Boolean.FALSE);
        } finally {
            // Unregistered in finally, so the subscriber does not outlive the test even when a
            // wait fails.
            EventBus.getDefault().unregister(connects);
        }
    }

    @Test
    public void videoWindowTapReturnsToTheCallOnceItsDataArrived() {
        login("doctor", MainActivity.class);
        VideoService video = create(VideoService.class, null);
        // The window manager's shadow records the views that were added; the last one is the
        // service's floating window.
        ShadowWindowManagerImpl windows = Shadow.extract(video.getSystemService(Context.WINDOW_SERVICE));
        View window = windows.getViews().get(windows.getViews().size() - 1).findViewById(R.id.vvService);
        window.performClick(); // before the call's data: nothing happens
        assertNull(shadowOf(app).getNextStartedActivity());
        // The call's room number and inquiry item reach the service as an event.
        EventUtil.INSTANCE.post(new EventUtil.VideoParams(10302, GsonUtils.fromJson("{\"id\":\"302\",\"patientName\":\"刘四\"}", InquiryOrderRecordsItem.class)));
        await(() -> {
            // The tap is repeated on each try, because the event may be handled only after a later
            // looper pass.
            window.performClick();
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        // The tap returns to VideoActivity.
        assertEquals(VideoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
