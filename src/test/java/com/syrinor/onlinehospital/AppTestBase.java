package com.syrinor.onlinehospital;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import clinic.ClinicServer;
import com.lzy.okgo.OkGo;
import com.syrinor.onlinehospital.ui.core.ui.user.LoginActivity;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import okhttp3.Dispatcher;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The app against the clinic server stand-in, driven as a user would from LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;

    @BeforeClass
    public static void server() throws Exception {
        ClinicServer.start();
    }

    @Before
    public void pointAppAtServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the user grants what the app asks for
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS);
        ClinicServer.reset();
        ClinicServer.settings();
        // the screens of earlier tests are never destroyed: a fresh bus keeps their subscribers away
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** No late reply of this test's calls reaches the next test (whose server has forgotten the session). */
    @After
    public void quiet() {
        Dispatcher calls = OkGo.getInstance().getOkHttpClient().dispatcher();
        do { // a reply or a timer may make a new call meanwhile, and a cancelled call may just have queued its callback
            calls.cancelAll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        } while (calls.runningCallsCount() + calls.queuedCallsCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Runs the main looper (its clock too) until done holds; network replies arrive meanwhile. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The text of the latest toast (utilcode's ToastUtils shows it in its own view). */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : toast.getView() == null ? ShadowToast.getTextOfLatestToast()
                : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits for a toast with this text. */
    public static void awaitToast(String text) {
        await(() -> text.equals(toast()));
    }

    /** The next activity the app started, created and resumed. */
    protected <T extends Activity> T next(Class<T> type) {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Types the account into the login screen and taps 登录; the login screen. */
    protected LoginActivity typeLogin(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText(username);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.tvLogin).performClick();
        return login;
    }

    /** Logs in with a seed account (password 123456) and opens the home it lands on. */
    protected <T extends Activity> T login(String username, Class<T> home) {
        typeLogin(username, "123456");
        return next(home);
    }
}
