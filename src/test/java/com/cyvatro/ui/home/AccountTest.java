/*
 * Runs the account screens against the stub server, with the session and local user database
 * checked after each step. `newUser` registers and logs in a fresh phone through UserApi, and
 * `login` checks a password server-side without touching the UI. `setUp` starts the server and
 * empties ActivityStack, so screens left by earlier tests do not count as open. Screens are built
 * one at a time, and a result is handed back with `receiveResult` to drive the caller's next step.
 * Server replies arrive asynchronously, so expected toasts and finishes are polled with
 * `TestServer.idleUntil`.
 */
package com.cyvatro.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvatro.R;
import com.cyvatro.account.SessionManager;
import com.cyvatro.api.UserApi;
import com.cyvatro.dao.DBManager;
import com.cyvatro.response.LoginResponse;
import com.cyvatro.response.VerfyResponse;
import com.cyvatro.testing.TestServer;
import com.cyvatro.thirdpart.login.BaseInfo;
import com.cyvatro.ui.ActivityStack;
import com.cyvatro.ui.widget.TitleBar;
import com.cyvatro.utils.PasswordEncoder;
import com.raldano.kit.umeng.UmengUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * The account screens against the stub server: register, login, forgotten and changed password,
 * third-party sign-in with phone binding, logout.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws ReflectiveOperationException {
        TestServer.start();
        // screens that earlier tests of this JVM built and never destroyed are not open in this test's app
        Field open = ActivityStack.class.getDeclaredField("activities");
        open.setAccessible(true);
        ((List<?>) open.get(ActivityStack.getInstance())).clear();
    }

    @Test
    public void loginChecksThePhoneAndPasswordThenTheServerAndOpensMain() {
        // The user is registered and then logged out, so the server knows the phone and password
        // but the app has no session.
        String phone = newUser("abc123").data.getMobile();
        SessionManager.getInstance().logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each row is phone, password and expected toast: an empty phone, a five-digit phone, an
        // empty password and a two-character password. All are refused before any request is sent.
        String[][] refused = {{"", "abc123", text(R.string.please_input_valid_phonenumber)},
                {"12345", "abc123", text(R.string.please_input_valid_phonenumber)},
                {phone, "", text(R.string.please_input_valid_password)},
                {phone, "12", text(R.string.please_input_valid_password)}};
        for (String[] input : refused) {
            fill(login, R.id.login_phone_num, input[0], R.id.login_password, input[1]);
            click(login.findViewById(R.id.btn_login));
            assertEquals(input[2], ShadowToast.getTextOfLatestToast());
        }
        // No progress dialog has been shown yet, which proves the refused inputs never reached the
        // server.
        assertNull(ShadowDialog.getLatestDialog());

        fill(login, R.id.login_password, "wrong12");
        click(login.findViewById(R.id.btn_login));
        // A well-formed login shows a ProgressDialog while the request runs. After the server
        // refuses it, the dialog must be dismissed and the screen left open.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        TestServer.idleUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing() || login.isFinishing());

        fill(login, R.id.login_password, "abc123");
        click(login.findViewById(R.id.btn_login));
        TestServer.idleUntil(login::isFinishing);
        assertEquals(text(R.string.login_success), ShadowToast.getTextOfLatestToast());
        // A successful login stores the user locally and starts MainActivity as the screen
        // finishes.
        assertEquals(phone, DBManager.INSTANCE.getUser().getMobile());
        assertNotNull(StartTest.started(MainActivity.class));
    }

    @Test
    public void theLoggedOutMeTabLogsInThroughLoginAndLogsOutToLoginAsANewTask() {
        String phone = newUser("abc123").data.getMobile();
        SessionManager.getInstance().logout();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The Me tab is selected first so its fragment's view exists before the test looks up its
        // rows.
        main.mViewPager.setCurrentItem(MainPagerAdapter.MainTab.ME.ordinal());
        View me = main.pagerAdapter.getFragment(MainPagerAdapter.MainTab.ME.ordinal()).getView();
        click(me.findViewById(R.id.me_user_rl));
        LoginActivity login = (LoginActivity) StartTest.start(LoginActivity.class);

        fill(login, R.id.login_phone_num, phone, R.id.login_password, "abc123");
        click(login.findViewById(R.id.btn_login));
        TestServer.idleUntil(login::isFinishing);
        // Main is open: it is told of the user (the Me tab shows them) instead of opening again
        assertNull(StartTest.started(MainActivity.class));
        assertEquals("nick", ((TextView) me.findViewById(R.id.me_name)).getText().toString());

        click(me.findViewById(R.id.me_exit_rl));
        // Logging out asks for confirmation, and only the OK button starts the logout.
        StartTest.button(ShadowDialog.getLatestDialog(), text(R.string.ok)).performClick();
        TestServer.idleUntil(main::isFinishing);
        Intent next = StartTest.started(LoginActivity.class);
        // Only the two task flags are masked out, so any other flags on the intent do not affect
        // the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertEquals(text(R.string.exit_login_success), ShadowToast.getTextOfLatestToast());
        assertNull(DBManager.INSTANCE.getUser());
        // Logout clears both the locally stored user and the session token.
        assertNull(SessionManager.getInstance().getToken());
    }

    @Test
    public void registerSendsACodeCountsDownAndLogsTheNewUserIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.btn_register));
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();
        TextView getCode = (TextView) register.findViewById(R.id.register_get_verfy);

        // Seven digits are refused locally. The eleven-digit phone that follows reaches the
        // server, which reports it as already registered, and the button stays enabled.
        fill(register, R.id.old_pwd_et, "1380000");
        click(getCode);
        assertEquals(text(R.string.please_input_valid_phonenumber), ShadowToast.getTextOfLatestToast());
        fill(register, R.id.old_pwd_et, "13800000001");
        click(getCode);
        TestServer.idleUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(getCode.isEnabled());

        String phone = newPhone();
        // The nickname is left empty so the later register tap stops at the nickname check before
        // any request.
        fill(register, R.id.old_pwd_et, phone, R.id.register_password, "abc123", R.id.register_nick_name, "",
                R.id.register_verfy, "000000");
        click(getCode);
        // The first reply starts the countdown at 29. A second tap while it runs moves it to 28,
        // with only one countdown ticking.
        TestServer.idleUntil(() -> "29秒后重发".equals(getCode.getText().toString()));
        click(getCode); // a second reply while the countdown runs counts once, then one countdown runs
        TestServer.idleUntil(() -> "28秒后重发".equals(getCode.getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("27秒后重发", getCode.getText().toString());
        // From 27, 28 more seconds is enough for the countdown to reach zero. The button is then
        // enabled and its text reset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(28));
        assertTrue(getCode.isEnabled());
        assertEquals(text(R.string.get_verfy_num), getCode.getText().toString());

        click(register.findViewById(R.id.btn_register));
        assertEquals(text(R.string.please_input_nick_name), ShadowToast.getTextOfLatestToast());
        fill(register, R.id.register_nick_name, "newbie");
        String code = TestServer.lastCode(phone);
        // Whichever of 000000 and 000001 differs from the real code is typed, so the code is
        // always wrong whatever the server sent.
        fill(register, R.id.register_verfy, code.equals("000000") ? "000001" : "000000");
        click(register.findViewById(R.id.btn_register));
        TestServer.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
        assertNull(DBManager.INSTANCE.getUser());

        fill(register, R.id.register_verfy, code);
        click(register.findViewById(R.id.btn_register));
        TestServer.idleUntil(register::isFinishing);
        assertEquals(RegisterRestPasswordActivity.resultLogin, shadowOf(register).getResultCode());
        assertEquals("newbie", DBManager.INSTANCE.getUser().getUsername());
        assertNotNull(StartTest.started(MainActivity.class));
        // Handing Register's result to Login is what makes Login finish, since Register has
        // already logged the user in.
        shadowOf(login).receiveResult(started.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertTrue(login.isFinishing());
        assertTrue(login(phone, "abc123").isValid());
    }

    @Test
    public void aForgottenPasswordIsResetByCodeAndLoginLogsInWithTheNewOne() {
        String phone = newUser("abc123").data.getMobile();
        SessionManager.getInstance().logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.btn_rest_passwd));
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, started.intent).setup().get();

        // A fresh phone is unknown to the server, so asking for a reset code is refused there.
        fill(forget, R.id.old_pwd_et, newPhone());
        click(forget.findViewById(R.id.register_get_verfy));
        TestServer.idleUntil(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        fill(forget, R.id.old_pwd_et, phone, R.id.new_password, "new1234", R.id.register_verfy, "");
        click(forget.findViewById(R.id.register_get_verfy));
        // A disabled code button shows the server accepted the request and the countdown began.
        // Only then is the code read back from the server.
        TestServer.idleUntil(() -> !forget.findViewById(R.id.register_get_verfy).isEnabled());
        forget.titlebar.getRightText().performClick();
        assertEquals(text(R.string.please_input_verfy), ShadowToast.getTextOfLatestToast());

        fill(forget, R.id.register_verfy, TestServer.lastCode(phone));
        forget.titlebar.getRightText().performClick();
        TestServer.idleUntil(forget::isFinishing);
        assertEquals(RegisterRestPasswordActivity.resultResetPassword, shadowOf(forget).getResultCode());
        // The resultResetPassword code tells Login to log in again itself, which is why the test
        // waits for Login to finish afterwards.
        shadowOf(login).receiveResult(started.intent, shadowOf(forget).getResultCode(), shadowOf(forget).getResultIntent());
        TestServer.idleUntil(login::isFinishing);
        assertEquals(text(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertEquals(phone, DBManager.INSTANCE.getUser().getMobile());
        // After the reset, the old password no longer logs in.
        assertFalse(login(phone, "abc123").isValid());
    }

    @Test
    public void aWeChatSignInWithoutAPhoneBindsOneUnderItsOpenIdAndThenSignsInDirectly() {
        SessionManager.getInstance().logout();
        // the user lets the sign-in read and write storage, as it asks
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(UmengUtils.PERMISSION_LIST);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.btn_wx));
        // The third-party sign-in answers asynchronously, so the test waits until a
        // start-for-result is queued.
        TestServer.idleUntil(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(BindPhoneActivity.class.getName(), started.intent.getComponent().getClassName());
        BaseInfo signedIn = started.intent.getParcelableExtra(BindPhoneActivity.EXTRA_BASE_INFO_KEY);
        // The BindPhone screen gets the signed-in identity as a BaseInfo extra. No local user
        // exists until a phone is bound.
        assertEquals("weixin_user", signedIn.openId);
        assertNull(DBManager.INSTANCE.getUser());

        // leaving asks first: "exit" leaves without a session, "bind" stays
        BindPhoneActivity leaving = Robolectric.buildActivity(BindPhoneActivity.class, started.intent).setup().get();
        leaving.onBackPressed();
        StartTest.button(ShadowDialog.getLatestDialog(), text(R.string.bind)).performClick();
        assertFalse(leaving.isFinishing());
        leaving.onBackPressed();
        StartTest.button(ShadowDialog.getLatestDialog(), text(R.string.exit)).performClick();
        assertTrue(leaving.isFinishing());

        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, started.intent).setup().get();
        String phone = newPhone();
        fill(bind, R.id.phoneEditText, phone);
        click(bind.findViewById(R.id.get_verfy));
        TestServer.idleUntil(() -> !bind.findViewById(R.id.get_verfy).isEnabled());
        fill(bind, R.id.phone_verfy, TestServer.lastCode(phone));
        click(bind.findViewById(R.id.btn_commit));
        TestServer.idleUntil(bind::isFinishing);
        // Binding stores a user with the bound phone and the third-party nickname rather than one
        // typed in.
        assertEquals(phone, DBManager.INSTANCE.getUser().getMobile());
        assertEquals("WEIXIN user", DBManager.INSTANCE.getUser().getUsername());
        shadowOf(login).receiveResult(started.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        assertTrue(login.isFinishing());

        SessionManager.getInstance().logout();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With the open id now bound to a phone, the same WeChat sign-in logs in directly and
        // Login finishes without starting BindPhone.
        click(again.findViewById(R.id.btn_wx));
        TestServer.idleUntil(again::isFinishing);
        assertEquals(phone, DBManager.INSTANCE.getUser().getMobile());
        // the sign-in gave no picture: the Me tab shows the default face
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView face = TeachTest.tab(main, MainPagerAdapter.MainTab.ME).getView().findViewById(R.id.me_face);
        // Main is built after the sign-in, and the tab's image is polled until its drawable comes
        // from the default_face resource.
        TestServer.idleUntil(() -> face.getDrawable() != null && shadowOf(face.getDrawable()).getCreatedFromResId() == R.drawable.default_face);
    }

    @Test
    public void changePasswordChecksTheRepeatAndTheOldPasswordThenLogsInWithTheNewOne() {
        String phone = newUser("old123").data.getMobile();
        ResetPasswordActivity activity = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        TitleBar titleBar = activity.titlebar;

        // The repeat differs from the new password, so the local check refuses before any request.
        fill(activity, R.id.old_pwd_et, "old123", R.id.new_password, "new1234", R.id.retry_new_password, "new12345");
        titleBar.getRightText().performClick();
        assertEquals(text(R.string.tip_not_match_retry_new_pwd_error), ShadowToast.getTextOfLatestToast());

        fill(activity, R.id.old_pwd_et, "wrong12", R.id.retry_new_password, "new1234");
        titleBar.getRightText().performClick();
        // A matching repeat with a wrong old password goes to the server, which refuses it.
        TestServer.idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

        fill(activity, R.id.old_pwd_et, "old123");
        titleBar.getRightText().performClick();
        TestServer.idleUntil(activity::isFinishing);
        // On success the screen finishes with RESULT_RESET_PASSWORD, and the server then accepts
        // the new password.
        assertEquals(ResetPasswordActivity.RESULT_RESET_PASSWORD, shadowOf(activity).getResultCode());
        assertEquals(text(R.string.rest_passwd_success), ShadowToast.getTextOfLatestToast());
        assertTrue(login(phone, "new1234").isValid());
    }

    static String newPhone() {
        // The phone is "139" plus eight digits from the microsecond clock modulo 10^8. For
        // nanoTime 123456789012345 the value is 123456789012 % 100000000 = 56789012, giving
        // 13956789012.
        return String.format("139%08d", System.nanoTime() / 1000 % 100000000);
    }

    /** A new user (nickname "nick") registered through the server, logged in. */
    static LoginResponse newUser(String password) {
        String phone = newPhone();
        TestServer.Reply<VerfyResponse> code = new TestServer.Reply<>();
        UserApi.INSTANCE.sendVerifyCode(phone, "reg", code);
        // The code reply is read before registering, so the request has gone through by the time
        // lastCode asks for the phone's code.
        code.body();
        TestServer.Reply<LoginResponse> reply = new TestServer.Reply<>();
        // The password goes through PasswordEncoder, the same encoding `login` uses, so later
        // logins with the plain password match.
        UserApi.INSTANCE.register(phone, PasswordEncoder.encode(password), TestServer.lastCode(phone), "nick", reply);
        // Saving the reply makes this user the app's logged-in session, which callers undo with
        // logout when they need a logged-out state.
        SessionManager.getInstance().saveLogin(reply.body());
        return reply.body();
    }

    static LoginResponse login(String phone, String password) {
        TestServer.Reply<LoginResponse> reply = new TestServer.Reply<>();
        UserApi.INSTANCE.login(phone, PasswordEncoder.encode(password), reply);
        return reply.body();
    }

    /**
     * Clicks the view; ButterKnife takes one click per main-loop turn, and a turn that an earlier
     * test left unrun would block every later click.
     */
    static void click(View view) {
        TestServer.enableClicks();
        view.performClick();
    }

    /** Types into the views: id, text, id, text... */
    static void fill(Activity activity, Object... idsAndTexts) {
        // Arguments come in pairs, a view id then its text. An odd count throws at idsAndTexts[i +
        // 1], and a view that is not an EditText throws a ClassCastException.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    static String text(int resId) {
        // Resource strings are read from the application, so expected toasts can be built before
        // any screen exists.
        return RuntimeEnvironment.getApplication().getString(resId);
    }
}
