/*
 * Drives the login screen end to end against the clinic server: the hidden address setting, the
 * home screen each role reaches, the checks made before and after the request, and a login kept
 * across a restart. The login, next, typeLogin and awaitToast helpers come from AppTestBase.
 * Within a test, the SPUtils preferences and Global.INSTANCE's URLs and user info carry state from
 * one step to the next, which is why the stored Username is removed between logins.
 */
package com.syrinor.onlinehospital;

import android.widget.EditText;
import clinic.ClinicServer;
import com.blankj.utilcode.util.SPUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.SPCookieStore;
import com.syrinor.onlinehospital.ui.ConsultMainActivity;
import com.syrinor.onlinehospital.ui.JudgeMainActivity;
import com.syrinor.onlinehospital.ui.MainActivity;
import com.syrinor.onlinehospital.ui.core.ui.user.ConfigActivity;
import com.syrinor.onlinehospital.ui.core.ui.user.LoginActivity;
import okhttp3.OkHttpClient;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    @Test
    public void configScreenSavesTheAddressTheNextRequestGoesTo() throws Exception {
        // The saved host ends in .invalid, a name reserved never to resolve. The field must show
        // it, and only the address typed later can reach a server.
        SPUtils.getInstance().put("IP", "nowhere.invalid");
        Global.INSTANCE.setBaseUrl("https://nowhere.invalid/ehospital");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The config screen is expected only after three taps on the label.
        for (int i = 0; i < 3; i++) login.findViewById(R.id.tvConfig).performClick();
        ConfigActivity config = next(ConfigActivity.class);
        assertEquals("nowhere.invalid", ((EditText) config.findViewById(R.id.etConfig2)).getText().toString());
        String ip = ClinicServer.start();
        ((EditText) config.findViewById(R.id.etConfig2)).setText(ip);
        config.getRightClick().performClick();
        assertEquals("https://" + ip + "/ehospital", Global.INSTANCE.getBaseUrl());
        assertEquals("https://" + ip + "/doFile", Global.INSTANCE.getFileUrl());
        assertEquals("wss://" + ip + "/ehospital/patient/msg/textImageWebSocket/sendUserId=", Global.INSTANCE.getSocketUrl());
        // A successful login here can only have gone to the new host, since the old one cannot
        // resolve.
        login("doctor", MainActivity.class);
    }

    @Test
    public void eachRoleLandsOnItsHome() {
        login("doctor", MainActivity.class);
        SPUtils.getInstance().remove("Username"); // else the next start logs the doctor in again
        login("pharmacist", JudgeMainActivity.class);
        SPUtils.getInstance().remove("Username");
        login("consultant", ConsultMainActivity.class);
        assertEquals("210", Global.INSTANCE.getUserInfo().getTypeCode());
    }

    @Test
    public void emptyFieldsAreRefusedAndAWrongPasswordShowsTheServersMessage() {
        // Each empty field is refused with its own toast before anything reaches the server; only
        // the wrong password gets the server's message.
        LoginActivity login = typeLogin("", "123456");
        awaitToast("请输入您的医生工号！");
        typeLogin("doctor", "");
        awaitToast("请输入您的密码！");
        login = typeLogin("doctor", "wrong");
        awaitToast("用户名或密码错误");
        // None of the three attempts may start another screen, finish the login screen or store
        // user info.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals("", SPUtils.getInstance().getString("UserInfo"));
    }

    @Test
    public void keptCookieLogsInAgainAndA402ReturnsToLogin() throws Exception {
        login("doctor", MainActivity.class);
        // a restart: a new client over the cookies kept in SharedPreferences, and the launcher again
        OkGo.getInstance().setOkHttpClient(new OkHttpClient.Builder().cookieJar(new CookieJarImpl(new SPCookieStore(app))).build());
        LoginActivity restarted = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With the cookie and stored login kept, the launcher finishes itself at once and opens
        // the doctor's home.
        assertTrue(restarted.isFinishing());
        MainActivity home = next(MainActivity.class);
        ClinicServer.reset(); // the server forgets the session: the next call gets 402
        // This tap makes a request that the reset server answers with 402, which must lead back to
        // login and clear the stored Username.
        home.findViewById(R.id.itUser).performClick();
        next(LoginActivity.class);
        assertEquals("", SPUtils.getInstance().getString("Username"));
    }
}
