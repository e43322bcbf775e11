package com.cyvatro.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.cyvatro.R;
import com.cyvatro.account.SessionManager;
import com.cyvatro.api.UserApi;
import com.cyvatro.response.LoginResponse;
import com.cyvatro.response.VerfyResponse;
import com.cyvatro.testing.TestServer;
import com.cyvatro.ui.widget.TitleBar;
import com.cyvatro.utils.PasswordEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The account screens against the stub server: register, login, forgotten and changed password,
 * third-party sign-in with phone binding, logout.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void changePasswordChecksTheRepeatAndTheOldPasswordThenLogsInWithTheNewOne() {
        String phone = registeredUser("old123");
        ResetPasswordActivity activity = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        TitleBar titleBar = activity.titlebar;

        fill(activity, R.id.old_pwd_et, "old123", R.id.new_password, "new1234", R.id.retry_new_password, "new12345");
        titleBar.getRightText().performClick();
        assertEquals(text(R.string.tip_not_match_retry_new_pwd_error), ShadowToast.getTextOfLatestToast());

        fill(activity, R.id.old_pwd_et, "wrong12", R.id.retry_new_password, "new1234");
        titleBar.getRightText().performClick();
        TestServer.idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

        fill(activity, R.id.old_pwd_et, "old123");
        titleBar.getRightText().performClick();
        TestServer.idleUntil(activity::isFinishing);
        assertEquals(ResetPasswordActivity.RESULT_RESET_PASSWORD, shadowOf(activity).getResultCode());
        assertEquals(text(R.string.rest_passwd_success), ShadowToast.getTextOfLatestToast());
        assertTrue(login(phone, "new1234").isValid());
    }

    /** A new user registered through the server, logged in. */
    static String registeredUser(String password) {
        String phone = String.format("139%08d", System.nanoTime() / 1000 % 100000000);
        TestServer.Reply<VerfyResponse> code = new TestServer.Reply<>();
        UserApi.INSTANCE.sendVerifyCode(phone, "reg", code);
        code.body();
        TestServer.Reply<LoginResponse> reply = new TestServer.Reply<>();
        UserApi.INSTANCE.register(phone, PasswordEncoder.encode(password), TestServer.lastCode(phone), "nick", reply);
        SessionManager.getInstance().saveLogin(reply.body());
        return phone;
    }

    static LoginResponse login(String phone, String password) {
        TestServer.Reply<LoginResponse> reply = new TestServer.Reply<>();
        UserApi.INSTANCE.login(phone, PasswordEncoder.encode(password), reply);
        return reply.body();
    }

    /** Types into the views: id, text, id, text... */
    static void fill(Activity activity, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }
}
