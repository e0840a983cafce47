/*
 * Tests the three homes that login(...) opens per role: MainActivity for the doctor,
 * JudgeMainActivity for the pharmacist and ConsultMainActivity for the consultant. Most checks
 * read the screen as one string: shown() joins the text of every visible TextView, each followed
 * by '|', and awaitShown polls until each wanted text ends an entry, since lists fill only after
 * the server replies. The doctor's switches are checked against ClinicServer's "user" rows,
 * including the case where the server can't be reached. Other tests cover the update offer with
 * its download and the second page of the video list.
 */
package com.syrinor.onlinehospital.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import clinic.ClinicServer;
import com.syrinor.onlinehospital.AppTestBase;
import com.syrinor.onlinehospital.Global;
import com.syrinor.onlinehospital.R;
import com.syrinor.onlinehospital.ui.ConsultMainActivity;
import com.syrinor.onlinehospital.ui.JudgeMainActivity;
import com.syrinor.onlinehospital.ui.MainActivity;
import com.syrinor.onlinehospital.ui.core.ui.VideoFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.syrinor.onlinehospital.util.FileUtil;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The three homes after login: their tabs with the server's rows, the doctor's switches, the update check. */
public class HomesTest extends AppTestBase {

    /** the texts the user sees under this view, each followed by | */
    static String shown(View v) {
        StringBuilder b = new StringBuilder();
        // isShown is false when the view or any ancestor is hidden, so the text of hidden tabs and
        // rows is left out.
        if (v.isShown() && v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        // Children are walked in order, so texts appear in layout order.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(shown(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** waits until the screen shows each text */
    static void awaitShown(Activity a, String... texts) {
        // The whole window is read again on each try, because the rows arrive after network
        // replies.
        await(() -> {
            String s = shown(a.getWindow().getDecorView());
            // The trailing '|' means a text must end an entry. "10" matches an entry that is
            // exactly "10", but not "103" or "10302号".
            for (String t : texts) if (!s.contains(t + "|")) return false;
            return true;
        });
    }

    static String title(Activity a) {
        // The title shown in the common title bar.
        return ((TextView) a.findViewById(R.id.base_centre_text)).getText().toString();
    }

    @Test
    public void doctorsHomeShowsEachTabWithTheServersRows() {
        // The doctor's home opens on the 图文问诊 tab.
        MainActivity home = login("doctor", MainActivity.class);
        awaitShown(home, "张三", "头痛三天", "就诊时间：2024-05-01 09:00");
        assertEquals("图文问诊", title(home));
        home.findViewById(R.id.itHealth).performClick();
        awaitShown(home, "饮食咨询");
        // After a tab switch, rows of the previous tab must no longer be visible.
        assertFalse(shown(home.getWindow().getDecorView()).contains("头痛三天"));
        home.findViewById(R.id.itVideo).performClick();
        awaitShown(home, "刘四", "虚拟诊室：10302号", "待开始", "从 2024-05-02 09:00 至 2024-05-02 09:30");
        assertEquals("视频问诊", title(home));
        home.findViewById(R.id.itPrescription).performClick();
        awaitShown(home, "健康咨询", "就诊人：张三");
        home.findViewById(R.id.itUser).performClick();
        // department and title: the profile's codes looked up in the dictionaries the home cached
        awaitShown(home, "王医生", "临床医学", "主治医师", "10");
        assertEquals("我的", title(home));
        // Both switches start from the profile that was loaded.
        assertTrue(((Switch) home.findViewById(R.id.sw_online)).isChecked());
        assertTrue(((Switch) home.findViewById(R.id.sw_close)).isChecked());
    }

    @Test
    public void doctorsSwitchesSendTheTapAndAFailedChangeTurnsBackTheSameSwitch() {
        // The first user row is the one this doctor's profile reads here. Setting online to "0"
        // makes the online switch start off, so the tap should set it to "1".
        ClinicServer.rows("user").get(0).put("online", "0");
        MainActivity home = login("doctor", MainActivity.class);
        home.findViewById(R.id.itUser).performClick();
        awaitShown(home, "王医生");
        Switch online = home.findViewById(R.id.sw_online), close = home.findViewById(R.id.sw_close);
        await(close::isChecked);
        assertFalse(online.isChecked());
        // Pressing around the click makes the change count as the user's tap.
        online.setPressed(true);
        online.performClick();
        online.setPressed(false); // the finger lifts: a switch flipped back from code sends nothing
        await(() -> "1".equals(ClinicServer.rows("user").get(0).get("online")));
        // 视频问诊 turned off stays off; 最大接诊数 shows the number sent
        Switch video = home.findViewById(R.id.sw_can_video);
        await(video::isChecked);
        // A baseline count: the refused video change shows a toast, and the switch then turns back
        // off.
        int toasts = ShadowToast.shownToastCount();
        video.setPressed(true);
        video.performClick();
        video.setPressed(false);
        await(() -> ShadowToast.shownToastCount() > toasts);
        assertFalse(video.isChecked());
        home.findViewById(R.id.rl_max).performClick();
        AlertDialog max = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(max).getView()).setText("20");
        max.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "20".contentEquals(((TextView) home.findViewById(R.id.tv_max)).getText()));
        // the server can't be reached: sw_close, not sw_online, goes back
        Global.INSTANCE.setBaseUrl("https://localhost:1/ehospital");
        close.setPressed(true);
        close.performClick();
        close.setPressed(false);
        // Right after the tap the switch shows the new state. The failed request must turn it
        // back, and only it, while online stays as it was.
        assertFalse(close.isChecked());
        await(close::isChecked);
        assertTrue(online.isChecked());
    }

    @Test
    public void pharmacistsHomeListsPendingPrescriptionsAndItsFilterReachesTheList() {
        JudgeMainActivity home = login("pharmacist", JudgeMainActivity.class);
        awaitShown(home, "R0801", "R0802");
        // Each entry is the filter label, a number that must appear, and a number that must
        // disappear.
        for (String[] filter : new String[][] {{"中药", "R0802", "R0801"}, {"西药", "R0801", "R0802"}}) {
            home.getRightClick().performClick();
            PopupWindow menu = shadowOf(app).getLatestPopupWindow();
            RecyclerView items = (RecyclerView) menu.getContentView();
            // The popup's list binds its rows after layout, so all three are awaited before they
            // are read.
            await(() -> items.getChildCount() == 3);
            for (int i = 0; i < 3; i++) {
                View item = items.getChildAt(i);
                // Taps only the row whose tvName equals the label.
                if (filter[0].contentEquals(((TextView) item.findViewById(R.id.tvName)).getText())) item.performClick();
            }
            await(() -> {
                String list = shown(home.getWindow().getDecorView());
                return list.contains(filter[1] + "|") && !list.contains(filter[2] + "|");
            });
            // Choosing a filter closes the menu and puts the label in the title bar's right text.
            assertFalse(menu.isShowing());
            assertEquals(filter[0], home.getRightText().getText().toString());
        }
        home.findViewById(R.id.itPrescription).performClick();
        awaitShown(home, "R0803");
        // The prescription tab lists the pharmacist's review records.
        assertEquals("审核记录", title(home));
        home.findViewById(R.id.itUser).performClick();
        awaitShown(home, "李药师", "药学", "主管药师");
    }

    @Test
    public void consultantsHomeListsChatsInProgressAndFinished() {
        ConsultMainActivity home = login("consultant", ConsultMainActivity.class);
        awaitShown(home, "张三", "进行中");
        // 刘四's chat is finished, so it appears only under the itDone tab.
        assertFalse(shown(home.getWindow().getDecorView()).contains("刘四"));
        home.findViewById(R.id.itDone).performClick();
        awaitShown(home, "刘四", "已结束");
        assertEquals("历史咨询", title(home));
        home.findViewById(R.id.itUser).performClick();
        awaitShown(home, "赵客服", "护理", "护师");
    }

    private static AlertDialog offer() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && shown(d.getWindow().getDecorView()).contains("检测到有新的版本，是否更新？|")) return (AlertDialog) d;
        // No matching dialog is open.
        return null;
    }

    @Test
    public void aNewerVersionOnTheServerIsOfferedAndDownloaded() {
        // the seed's update file: versionCode 93
        login("doctor", MainActivity.class);
        // The update check runs after login, with no further tap.
        await(() -> offer() != null);
        offer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The package is expected under FileUtil's file path, named release.apk.
        Path apk = Paths.get(FileUtil.getFilePath(), "release.apk"); // the package named by the update file
        await(() -> {
            try {
                // The file can exist before all its bytes are written, so its text is checked as
                // well.
                return Files.exists(apk) && new String(Files.readAllBytes(apk), UTF_8).contains("the 1.9.3 package");
            } catch (IOException e) {
                // A read error fails the test instead of retrying.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void theVideoListLoadsItsNextPageBelowTheFirst() {
        // The expected total is the 20 rows added below plus the seed's video inquiries, those
        // with diagnosisType "2". String.valueOf matches "2" whether stored as text or number.
        // With one seed video row the total would be 21, one more than a page.
        long all = 20 + ClinicServer.rows("patientInquiry").stream().filter(r -> "2".equals(String.valueOf(r.get("diagnosisType")))).count();
        // Adds ids "310" to "329" for patients 患者10 to 患者29. Each Map.of is copied into a HashMap
        // so the server can change the row.
        for (int i = 10; i < 30; i++) // with the seed's, more than the page of 20
            ClinicServer.rows("patientInquiry").add(new HashMap<>(Map.of("id", "3" + i, "diagnosisType", "2", "status", 0, "doctorId", "101",
                    "patientName", "患者" + i, "vedioRoomId", 10000 + i, "bookStartTime", "2024-05-02 09:00:00", "bookEndTime", "2024-05-02 09:30:00")));
        MainActivity home = login("doctor", MainActivity.class);
        home.findViewById(R.id.itVideo).performClick();
        // The video tab's fragment view, found by type among the home's fragments.
        View video = home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof VideoFragment).findFirst().get().getView();
        RecyclerView list = video.findViewById(R.id.rvFeed);
        // The first page stops at 20 rows.
        await(() -> list.getAdapter().getItemCount() == 20);
        ((SmartRefreshLayout) video.findViewById(R.id.srlRefresh)).autoLoadMore();
        await(() -> list.getAdapter().getItemCount() == all);
        // Only rows that are laid out are in the view tree, so the list is scrolled to its end
        // before 患者29 is looked for.
        list.scrollToPosition((int) all - 1);
        awaitShown(home, "患者29");
    }
}
