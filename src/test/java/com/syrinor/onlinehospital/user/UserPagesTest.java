/*
 * Covers the doctor's own pages against the clinic server's seeded tables: profile with phone and
 * password edits, settings with the service phone, update download and logout, the QR-code menu,
 * the signature pad, and the inquiry-order tabs with return visits. Tests drive each screen by
 * clicks and then read server rows through the local row(table, id) lookup, which fails with the
 * table and id when the row is absent. Two tests check the session afterwards: a changed password
 * leads to a fresh login, and after logout the old SESSION cookie gets code 402.
 */
package com.syrinor.onlinehospital.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;
import clinic.ClinicServer;
import com.blankj.utilcode.util.SPUtils;
import com.syrinor.onlinehospital.R;
import com.syrinor.onlinehospital.ui.MainActivity;
import com.syrinor.onlinehospital.ui.common.ui.InquiryDetailActivity;
import com.syrinor.onlinehospital.ui.core.ui.PrescriptionFragment;
import com.syrinor.onlinehospital.ui.core.ui.user.CaManagerActivity;
import com.syrinor.onlinehospital.ui.core.ui.user.EditInfoActivity;
import com.syrinor.onlinehospital.ui.core.ui.user.LoginActivity;
import com.syrinor.onlinehospital.ui.core.ui.user.MenuActivity;
import com.syrinor.onlinehospital.ui.core.ui.user.SignManagerActivity;
import com.syrinor.onlinehospital.ui.core.ui.user.UserInfoActivity;
import com.syrinor.onlinehospital.ui.core.ui.user.UserSettingActivity;
import com.syrinor.onlinehospital.ui.core.ui.user.fragment.InquiryOrderChildFragment;
import com.syrinor.onlinehospital.view.HintDialog;
import com.syrinor.onlinehospital.view.SignatureDialog;
import java.io.File;
import java.util.List;
import java.util.Map;
import com.lzy.okgo.OkGo;
import com.syrinor.onlinehospital.Global;
import okhttp3.Cookie;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The doctor's own pages: profile, settings, QR code, signature, inquiry orders. */
public class UserPagesTest extends UserTestBase {

    /**
     * Compares through String.valueOf so numeric and string ids both match; it never returns null.
     */
    private static Map<String, Object> row(String table, String id) {
        for (Map<String, Object> r : ClinicServer.rows(table)) if (id.equals(String.valueOf(r.get("id")))) return r;
        throw new AssertionError(table + " " + id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsTheAccountChangesThePhoneAndAfterAPasswordChangeAsksForTheNewOne() {
        me().findViewById(R.id.tvUserInfo).performClick();
        UserInfoActivity info = next(UserInfoActivity.class);
        // The profile loads asynchronously, so wait for the name before checking the other fields.
        await(() -> text(info, R.id.tvName).equals("王医生"));
        assertEquals("13800000001", text(info, R.id.tvPhone));
        assertEquals("示例互联网医院", text(info, R.id.tvHospital));

        info.findViewById(R.id.llPhone).performClick();
        EditInfoActivity phone = next(EditInfoActivity.class);
        // The edit screen opens prefilled with the current phone.
        assertEquals("13800000001", text(phone, R.id.etInfo));
        ((EditText) phone.findViewById(R.id.etInfo)).setText("13900000009");
        phone.getRightClick().performClick();
        await(phone::isFinishing);
        // Calls onResume on the profile by hand, the point at which it shows the changed phone.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(info);
        await(() -> text(info, R.id.tvPhone).equals("13900000009"));

        info.findViewById(R.id.llChangePsw).performClick();
        EditInfoActivity psw = next(EditInfoActivity.class);
        // The same edit screen serves the password change with a second field shown: etInfo takes
        // the old password and etPsw the new one.
        assertEquals(View.VISIBLE, psw.findViewById(R.id.etPsw).getVisibility());
        ((EditText) psw.findViewById(R.id.etInfo)).setText("123456");
        ((EditText) psw.findViewById(R.id.etPsw)).setText("654321");
        psw.getRightClick().performClick();
        // A successful change shows a hint dialog; confirming it leads to the login screen.
        HintDialog hint = dialog(HintDialog.class);
        hint.findViewById(R.id.tvConfirm).performClick();
        LoginActivity login = next(LoginActivity.class);
        assertFalse(login.isFinishing()); // no automatic login with the old session
        assertEquals("", text(login, R.id.etPassword));
        // Logging in with the new password reaches the main screen.
        typeLogin("doctor", "654321");
        next(MainActivity.class);
    }

    @Test
    public void settingsShowTheServicePhoneDownloadTheUpdateAndLogOut() throws Exception {
        me().findViewById(R.id.tvSetting).performClick();
        UserSettingActivity settings = next(UserSettingActivity.class);
        // The service phone comes from the server, so wait for it before the other checks.
        await(() -> text(settings, R.id.tvPhone).equals("010-00000000"));
        assertEquals("v1.9.2", text(settings, R.id.tv_version));
        settings.findViewById(R.id.tvPhone).performClick();
        // Tapping the phone starts an activity whose data is a tel: URI for that number.
        assertEquals("tel:010-00000000", shadowOf(app).getNextStartedActivity().getDataString());

        settings.findViewById(R.id.ll_check_update).performClick();
        // The update prompt is a platform AlertDialog; wait until it carries this message before
        // confirming it.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "检测到有新的版本，是否更新？".equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        confirm();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        // Confirming downloads the package and starts an install intent with the APK MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The download is read back as release.apk under FileUtil's path and must contain the
        // served package text.
        assertTrue(new String(java.nio.file.Files.readAllBytes(new File(com.syrinor.onlinehospital.util.FileUtil.getFilePath(), "release.apk").toPath()), "UTF-8")
                .contains("the 1.9.3 package"));

        settings.findViewById(R.id.tvSignOut).performClick();
        dialog(HintDialog.class).findViewById(R.id.tvConfirm).performClick();
        next(LoginActivity.class);
        // Logout empties the stored user name and user info read through SPUtils.
        assertEquals("", SPUtils.getInstance().getString("Username"));
        assertEquals("", SPUtils.getInstance().getString("UserInfo"));
    }

    @Test
    public void qrCodeScreenShowsTheServersImageAndSharingFindsNoWeChat() {
        me().findViewById(R.id.tv_menu).performClick();
        MenuActivity menu = next(MenuActivity.class);
        ImageView qr = menu.findViewById(R.id.iv_xiaochengxu);
        // The image loads asynchronously; once loaded it is a BitmapDrawable, 21 pixels wide as
        // served.
        await(() -> qr.getDrawable() instanceof BitmapDrawable);
        assertEquals(21, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
        menu.getRightClick().performClick(); // the served SDK: WeChat is not installed, so nothing opens
        // No activity was started and the menu stays open.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertFalse(menu.isFinishing());
    }

    @Test
    public void aDrawnSignatureIsUploadedAndBecomesTheDoctorsSignature() {
        ((Map<String, Object>) row("user", "101").get("cfgs")).put("caUsed", "1");
        me().findViewById(R.id.tv_manager).performClick();
        next(CaManagerActivity.class).findViewById(R.id.tv_sign_manager).performClick();
        SignManagerActivity sign = next(SignManagerActivity.class);
        sign.findViewById(R.id.tv_edit_sign).performClick();
        SignatureDialog pad = dialog(SignatureDialog.class);
        View canvas = pad.findViewById(R.id.signature_pad);
        // The pad must be laid out before touches land inside it.
        await(() -> canvas.getWidth() > 0);
        // One stroke: down at (20,20), ten moves 20 ms apart, each 30 right and 10 down, ending at
        // (320,120) at 200 ms, then up there at 300 ms.
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 10; i++) canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 20 + 30 * i, 20 + 10 * i, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 320, 120, 0));
        pad.findViewById(R.id.dialog_add_signature_commit_btn).performClick();
        Map<String, Object> ca = (Map<String, Object>) row("user", "101").get("staffCa");
        // The upload fills staffCa.signature on the server, so wait until it is no longer empty.
        await(() -> !"".equals(ca.get("signature")));
        awaitToast("成功");
    }

    @Test
    public void inquiryOrdersListEachTypeStartAndEndAReturnVisitAndOpenTheDetail() {
        // Status 3 is set on inquiry 303 before login, and that inquiry is the first row of the
        // first tab below.
        row("patientInquiry", "303").put("status", 3);
        MainActivity home = login("doctor", MainActivity.class);
        home.findViewById(R.id.itPrescription).performClick();
        Fragment records = null;
        // Picks the PrescriptionFragment out of the home screen's fragments; its child manager
        // holds the three order tabs.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof PrescriptionFragment) records = f;
        // Waits for three InquiryOrderChildFragment views, whose order in the list matches the tab
        // order the loop uses.
        List<View> tabs = tabs(records.getChildFragmentManager(), InquiryOrderChildFragment.class, 3);
        String[] patients = {"就诊人：张三", "就诊人：张三", "就诊人：刘四"}; // health consult 303, picture/text 301, video 302
        for (int i = 0; i < 3; i++) {
            tab(records.getView(), i);
            View first = row(tabs.get(i), R.id.fvFeeds, 0);
            assertEquals(patients[i], ((TextView) first.findViewById(R.id.tvPatient)).getText().toString());
        }
        tab(records.getView(), 0);
        View consult = row(tabs.get(0), R.id.fvFeeds, 0);
        // The picture/text tab's first row shows no start-return-visit action.
        assertEquals(View.GONE, row(tabs.get(1), R.id.fvFeeds, 0).findViewById(R.id.tvStartReturnVisit).getVisibility());
        consult.findViewById(R.id.tvStartReturnVisit).performClick();
        // Starting a return visit sets returnVisitStatus to "1" on the server; ending it below
        // sets "2".
        await(() -> "1".equals(row("patientInquiry", "303").get("returnVisitStatus")));
        await(() -> home.getMSelectIndex() == 1); // back to the health-consult list
        // Selects the prescription tab again so its order lists show.
        home.findViewById(R.id.itPrescription).performClick();
        // The same row now offers to end the visit.
        await(() -> row(tabs.get(0), R.id.fvFeeds, 0).findViewById(R.id.tvEndReturnVisit).getVisibility() == View.VISIBLE);
        row(tabs.get(0), R.id.fvFeeds, 0).findViewById(R.id.tvEndReturnVisit).performClick();
        await(() -> "2".equals(row("patientInquiry", "303").get("returnVisitStatus")));
        await(() -> ((TextView) row(tabs.get(0), R.id.fvFeeds, 0).findViewById(R.id.tvReturnVisitStatus)).getText().toString().equals("回访状态：回访结束"));
        // Tapping the row opens the inquiry's detail.
        row(tabs.get(0), R.id.fvFeeds, 0).performClick();
        InquiryDetailActivity detail = next(InquiryDetailActivity.class);
        assertNotEquals(null, detail);
    }

    @Test
    public void aWrongOldPasswordIsRefusedWithTheServersMessageAndNoNewLogin() {
        me().findViewById(R.id.tvUserInfo).performClick();
        next(UserInfoActivity.class).findViewById(R.id.llChangePsw).performClick();
        EditInfoActivity psw = next(EditInfoActivity.class);
        ((EditText) psw.findViewById(R.id.etPsw)).setText("654321"); // the old password left empty
        psw.getRightClick().performClick();
        // The refusal's text comes from the server's reply.
        awaitToast("原密码错误");
        assertFalse(psw.isFinishing());
        // The stored password is unchanged, and no login screen was started.
        assertEquals("123456", row("user", "101").get("password"));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void logoutEndsTheSessionOnTheServer() throws Exception {
        me().findViewById(R.id.tvSetting).performClick();
        UserSettingActivity settings = next(UserSettingActivity.class);
        String session = null;
        // Reads the SESSION cookie from OkGo's cookie store before logout; session stays null if
        // there is no such cookie.
        for (Cookie c : OkGo.getInstance().getCookieJar().getCookieStore().getAllCookie()) if (c.name().equals("SESSION")) session = c.value();
        settings.findViewById(R.id.tvSignOut).performClick();
        dialog(HintDialog.class).findViewById(R.id.tvConfirm).performClick();
        next(LoginActivity.class);
        // A fresh OkHttpClient sends the old cookie in its own header, without OkGo's cookie jar.
        Request myInfo = new Request.Builder().url(Global.INSTANCE.getBaseUrl() + "/admin/user/myInfo")
                .header("Cookie", "SESSION=" + session).post(RequestBody.create(new byte[0])).build();
        try (Response reply = new OkHttpClient().newCall(myInfo).execute()) {
            // Code 402 in the JSON body shows the server no longer accepts that session.
            assertTrue(reply.body().string().contains("\"code\":402"));
        }
    }
}
