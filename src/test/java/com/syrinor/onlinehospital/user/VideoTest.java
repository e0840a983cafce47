package com.syrinor.onlinehospital.user;

import android.Manifest;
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
import com.syrinor.onlinehospital.ui.service.BackgroundService;
import com.syrinor.onlinehospital.ui.service.VideoService;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: video consultations, from the video tab through the call to the hidden finished order. */
public class VideoTest extends UserTestBase {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Map<String, Object> inquiry() {
        for (Map<String, Object> r : ClinicServer.rows("patientInquiry")) if ("302".equals(r.get("id"))) return r;
        return null;
    }

    /** The TRTC stand-in's listener: set once the service has entered the room. */
    private static TRTCCloudListener room() throws Exception {
        java.lang.reflect.Field listener = TRTCCloud.class.getDeclaredField("listener");
        listener.setAccessible(true);
        return (TRTCCloudListener) listener.get(TRTCCloud.sharedInstance(null));
    }

    private VideoService startedVideoService() {
        Intent intent;
        do intent = shadowOf(app).getNextStartedService();
        while (!intent.getComponent().getClassName().equals(VideoService.class.getName()));
        return Robolectric.buildService(VideoService.class, intent).create().get();
    }

    @Test
    public void acceptEnterChatExtendHangUpFinishAndHide() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        MainActivity home = login("doctor", MainActivity.class);
        Robolectric.buildService(BackgroundService.class).create(); // started by MainActivity: polls the notices
        home.findViewById(R.id.itVideo).performClick();
        View list = tabs(home.getSupportFragmentManager(), VideoFragment.class, 1).get(0);
        await(() -> text(list, R.id.tvCount).equals("1"));
        View order = row(list, R.id.fvFeeds, 0);
        assertEquals("待开始", text(order, R.id.tvState));
        order.findViewById(R.id.tvAccepts).performClick();

        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        VideoActivity call = screen.get();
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
        ClinicServer.notice("101", 3009, "患者已进入房间", null);
        await(() -> text(call.getWindow().getDecorView(), R.id.tvTime).startsWith("剩余问诊时间：1分"));
        await(() -> text(call.getWindow().getDecorView(), R.id.tvTime).equals("剩余问诊时间：0分59秒"));
        confirm();
        await(() -> text(call.getWindow().getDecorView(), R.id.tvTime).startsWith("剩余问诊时间：9分"));

        // text beside the video, both ways
        ((EditText) call.findViewById(R.id.etMessage)).setText("请靠近镜头");
        call.findViewById(R.id.tvSend).performClick();
        await(() -> list(call.getWindow().getDecorView(), R.id.fvChat, 0).getAdapter().getItemCount() == 1);
        ClinicServer.sendAsPatient("302", "好的");
        await(() -> list(call.getWindow().getDecorView(), R.id.fvChat, 1).getAdapter().getItemCount() == 2);
        assertEquals("患者：好的", text(row(call.getWindow().getDecorView(), R.id.fvChat, 0), R.id.tvMessage));
        assertEquals("我：请靠近镜头", text(row(call.getWindow().getDecorView(), R.id.fvChat, 1), R.id.tvMessage));

        // the floating window leads back to the call
        call.findViewById(R.id.ivNarrow).performClick();
        assertTrue(call.isFinishing());
        screen.pause().stop().destroy();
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
        await(() -> list(list, R.id.fvFeeds, -1).getAdapter().getItemCount() == 0);
        assertEquals(null, inquiry());
    }
}
