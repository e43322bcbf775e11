/*
 * Collects either a phone number and password or a QQ, WeChat or Sina authorization and sends it
 * to UserApi. On a valid reply it stores the session, then either opens the main screen or
 * notifies the one already open, and closes. Password and third-party login share one progress
 * dialog and one LoginCallback class, whose flags decide whether a third-party account without a
 * mobile number must first go through phone binding. Registration, password reset and phone
 * binding are launched for results with distinct request codes, and onActivityResult uses them
 * either to finish or to retry login with the returned credentials.
 */
package com.cyvatro.ui.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.LogUtils;
import com.raldano.kit.umeng.AuthCallback;
import com.raldano.kit.umeng.BaseInfo;
import com.raldano.kit.umeng.UmengUtils;
import com.cyvatro.R;
import com.cyvatro.account.SessionManager;
import com.cyvatro.api.ErrorHandler;
import com.cyvatro.api.UserApi;
import com.cyvatro.event.UserChangedEvent;
import com.cyvatro.response.LoginResponse;
import com.cyvatro.statusbar.StatusBarHelper;
import com.cyvatro.ui.ActivityStack;
import com.cyvatro.ui.lib.SwipeBackActivity;
import com.cyvatro.utils.PasswordEncoder;
import com.cyvatro.utils.StringUtils;
import com.cyvatro.utils.ToastUtils;
import com.cyvatro.utils.InputValidator;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class LoginActivity extends SwipeBackActivity {

    public static final String TAG = "LoginActivity";

    /**
     * These codes are matched in onActivityResult and must stay distinct from each other.
     */
    private static final int REQUEST_REGISTER = 101;
    private static final int REQUEST_RESET_PASSWORD = 102;
    private static final int REQUEST_BIND_PHONE = 103;

    @BindView(R.id.close)
    View mCloseView;
    @BindView(R.id.login_phone_num)
    EditText mPhoneNum;
    @BindView(R.id.login_password)
    EditText mPassword;

    private ProgressDialog progressDialog;

    public static void start(Activity context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    public static void startClearTask(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets a non-activity context start this screen, and CLEAR_TASK removes every
        // activity already in the task, so login becomes the only screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected String getTagName() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        // The close view is bound only as a field, so its click is wired here; closing finishes
        // without setting a result.
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        StatusBarHelper.setStatusBar(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.btn_register)
    public void toRegister() {
        RegisterActivity.start(this, REQUEST_REGISTER);
    }

    @OnClick(R.id.btn_rest_passwd)
    public void toRestPasswd() {
        ForgetPasswordActivity.start(this, REQUEST_RESET_PASSWORD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to the third-party login kit first, whatever the request code, so its
        // authorization flow can complete before the app's own codes are checked.
        UmengUtils.onActivityResult(this, requestCode, resultCode, data);

        if (requestCode == REQUEST_REGISTER || requestCode == REQUEST_BIND_PHONE) {
            // A success marker in the returned data closes this screen; a null intent or no marker
            // leaves it open.
            if (data != null && RegisterRestPasswordActivity.isResetSuccess(data)) {
                finish();
            }
        } else if (requestCode == REQUEST_RESET_PASSWORD) {
            if (data != null && RegisterActivity.isResetSuccess(data)) {
                // The returned phone and password are written into the fields and submitted
                // through login(), so they pass the same validation and encoding as typed input;
                // if either extra is empty, nothing is submitted.
                String phone = data.getStringExtra("extra_reset_phone");
                String password = data.getStringExtra("extra_reset_pwd");
                if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)) {
                    mPhoneNum.setText(phone);
                    mPassword.setText(password);
                    login();
                }
            }
        }
    }

    @OnClick(R.id.btn_login)
    public void login() {
        String phoneNum = mPhoneNum.getText().toString();
        String password = mPassword.getText().toString();
        if (!validateInputs(phoneNum, password)) {
            // Invalid input has already shown a toast here, and nothing is sent.
            return;
        }
        // The single dialog instance is hidden and shown again with the loading title, so repeated
        // taps never stack dialogs.
        dismissProgressDialog();
        showProgressDialog(getString(R.string.loading));
        // Only the encoded form of the password is passed to UserApi.
        String secPassword = PasswordEncoder.encode(password);
        // false and null mark this as a password login, so LoginCallback never sends it to phone
        // binding.
        UserApi.INSTANCE.login(phoneNum, secPassword, new LoginCallback(false, null));
    }

    private void dismissProgressDialog() {
        // Does nothing when no dialog has been created yet or it is already hidden.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    private void showProgressDialog(String title) {
        // The dialog is created on first use and reused afterwards; its cancel listener does
        // nothing, so cancelling only hides the dialog while the request continues.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }
        progressDialog.setTitle(title);
        progressDialog.show();
    }

    @OnClick({R.id.btn_qq, R.id.btn_wx, R.id.btn_sina})
    public void thridLogin(View v) {
        // The clicked view's id picks the provider, and all three share authCallback.
        switch (v.getId()) {
            case R.id.btn_qq:
                UmengUtils.loginByQQ(this, authCallback);
                break;
            case R.id.btn_wx:
                UmengUtils.loginByWeixin(this, authCallback);
                break;
            case R.id.btn_sina:
                UmengUtils.loginBySina(this, authCallback);
                break;
        }
    }

    /**
     * One callback instance serves every provider: platform is recorded in onStart and read in
     * onComplete, so onComplete relies on onStart having run for the same login.
     */
    private AuthCallback authCallback = new AuthCallback() {
        SHARE_MEDIA platform;

        @Override
        public void onStart(SHARE_MEDIA platform) {
            this.platform = platform;
            dismissProgressDialog();
            showProgressDialog(getString(R.string.loading));
        }

        @Override
        public void onError(int action, Throwable t) {
            dismissProgressDialog();
            ErrorHandler.handle(LoginActivity.this, t);
        }

        @Override
        public void onCancel(int action) {
        }

        @Override
        public void onComplete(int action, BaseInfo info) {
            // Maps the platform to the numeric type sent to the server. A QQ login, for example,
            // sends 2, and an unknown or null platform sends 0.
            int type = 0;
            if (this.platform == SHARE_MEDIA.WEIXIN) {
                type = 1;
            } else if (this.platform == SHARE_MEDIA.QQ) {
                type = 2;
            } else if (this.platform == SHARE_MEDIA.SINA) {
                type = 3;
            }
            // The kit's info is copied into the app's own BaseInfo so phone binding can receive it
            // if the server reply has no mobile number.
            com.cyvatro.thirdpart.login.BaseInfo baseInfo = new com.cyvatro.thirdpart.login.BaseInfo();
            baseInfo.uid = info.uid;
            // the server keeps the third-party account under the uid sent below: binding names it so
            baseInfo.openId = info.uid;
            baseInfo.accessToken = info.accessToken;
            baseInfo.refreshToken = info.refreshtoken;
            baseInfo.expiration = info.expiration;
            baseInfo.gender = info.gender;
            baseInfo.iconUrl = info.iconurl;
            baseInfo.city = info.city;
            baseInfo.province = info.province;
            baseInfo.name = info.name;
            // platform stays unset when onStart never recorded one.
            if (this.platform != null) {
                baseInfo.platform = this.platform.name();
            }
            LogUtils.dTag(TAG, "info-->" + baseInfo);
            // The dialog shown in onStart stays open here and is closed by LoginCallback when the
            // server replies.
            UserApi.INSTANCE.thirdPartyLogin(info.uid, type, info.name, info.iconurl, new LoginCallback(true, baseInfo));
        }
    };


    /**
     * 登陆成功后，存储用户信息
     */
    class LoginCallback implements com.raldano.kit.api.cache.Callback<LoginResponse> {
        /**
         * True for provider logins. Together with thirdPartyInfo, it sends a reply that has no
         * mobile number to phone binding instead of completing the login.
         */
        boolean isThirdPartyLogin;
        com.cyvatro.thirdpart.login.BaseInfo thirdPartyInfo;

        LoginCallback(boolean isThirdPartyLogin, com.cyvatro.thirdpart.login.BaseInfo thirdPartyInfo) {
            this.isThirdPartyLogin = isThirdPartyLogin;
            this.thirdPartyInfo = thirdPartyInfo;
        }

        @Override
        public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response, boolean isCache) {
            // Replies that arrive after isAlive() turns false are dropped, so no dialog, toast or
            // navigation touches a finished screen.
            if (!isAlive()) {
                return;
            }
            dismissProgressDialog();
            LoginResponse loginResponse = response.body();
            // A reply counts as a login only if the HTTP call succeeded, the body is present and
            // isValid() holds; anything else, including a null body, goes to the error handler.
            if (response.isSuccessful() && loginResponse != null && loginResponse.isValid()) {
                if (isThirdPartyLogin && StringUtils.isEmpty(loginResponse.data.getMobile())) {
                    // The session is not saved yet. The binding screen reports back under
                    // REQUEST_BIND_PHONE, where a success result finishes this screen.
                    BindPhoneActivity.start(getHostActivity(), thirdPartyInfo, REQUEST_BIND_PHONE);
                } else {
                    SessionManager.getInstance().saveLogin(loginResponse);
                    // If the main screen is not in the activity stack, it is started; if it is, a
                    // UserChangedEvent lets the open screens pick up the new user instead of
                    // starting a second copy.
                    if (!ActivityStack.getInstance().contains(MainActivity.class)) {
                        MainActivity.start(LoginActivity.this);
                    } else {
                        EventBus.getDefault().post(new UserChangedEvent(loginResponse.data));
                    }
                    ToastUtils.show(LoginActivity.this, R.string.login_success);
                    finish();
                }
            } else {
                ErrorHandler.handleResponseError(getHostActivity(), loginResponse);
            }
        }

        @Override
        public void onFailure(Call<LoginResponse> call, Throwable t) {
            if (!isAlive()) {
                return;
            }
            dismissProgressDialog();
            // Network failures also close the dialog and leave this screen open for another try.
            ErrorHandler.handle(LoginActivity.this, t);
        }
    }

    private boolean validateInputs(String phone, String password) {
        // The phone is checked before the password, so with both invalid only the phone message
        // shows; empty strings fail before the validators run.
        if (TextUtils.isEmpty(phone) || !InputValidator.isPhoneNumber(phone)) {
            ToastUtils.show(this, R.string.please_input_valid_phonenumber);
            return false;
        }
        if (TextUtils.isEmpty(password) || !InputValidator.isPassword(password)) {
            ToastUtils.show(this, R.string.please_input_valid_password);
            return false;
        }
        return true;
    }
}
