/*
 * Drives the shared phone-number flows of registering, resetting a forgotten password and binding
 * a phone, chosen by the launching Intent's action. Subclasses only supply the views through the
 * abstract getters. getVerfy requests an SMS code and starts a button countdown that handleMessage
 * runs; submit validates the fields and calls the matching UserApi method. Both share the
 * countdown field and the intent action, and every network callback returns early unless isAlive()
 * holds, before touching views or the progress dialog. Success ends the activity with a result
 * code and the extraSuccess flag for the caller to read.
 */
package com.cyvatro.ui.home;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.raldano.kit.api.cache.Callback;
import com.cyvatro.R;
import com.cyvatro.api.UserApi;
import com.cyvatro.api.ErrorHandler;
import com.cyvatro.response.BaseResponse;
import com.cyvatro.response.LoginResponse;
import com.cyvatro.response.VerfyResponse;
import com.cyvatro.thirdpart.login.BaseInfo;
import com.cyvatro.ui.lib.SwipeBackActivity;
import com.cyvatro.utils.PasswordEncoder;
import com.cyvatro.utils.StringUtils;
import com.cyvatro.utils.ToastUtils;
import com.cyvatro.utils.InputValidator;
import com.cyvatro.account.SessionManager;
import com.cyvatro.ui.ActivityStack;

import retrofit2.Call;
import retrofit2.Response;

public abstract class RegisterRestPasswordActivity extends SwipeBackActivity {
    /**
     * Intent action values; getVerfy, validateInput and submit all branch on which one started the
     * activity, so a new flow needs a case in each of them.
     */
    protected static final String actionRegister = "action_register";
    protected static final String actionForgetPassword = "action_forget_password";
    protected static final String actionBindPhone = "action_bind_phone";

    // 注册和重置密码成功，回传数据
    protected static final String extraSuccess = "extra_success";
    /**
     * Result codes passed to setResult: resultLogin after register or bind has logged the user in,
     * resultResetPassword after a forgotten password is reset.
     */
    public static final int resultLogin = 201;
    public static final int resultResetPassword = 202;
    /**
     * Extras put on the reset result so the caller gets back the phone and password entered here.
     */
    public static final String extraResetPhone = "extra_reset_phone";
    public static final String extraResetPwd = "extra_reset_pwd";


    protected static final int msgCountdown = 1;
    /**
     * Seconds left before the verify button is enabled again; getVerfy shows it, and handleMessage
     * counts it down and puts it back to 30.
     */
    int countdown = 30;

    @Override
    public void handleMessage(Message msg) {
        // Each tick decrements first and then shows the value. For example, after a send the
        // button shows 30, the immediate first message drops it to 29, then one message per second
        // shows 28, 27 and so on. The tick that reaches 0 restores the label, enables the button
        // and resets the count to 30, about 29 seconds after the send.
        if (msg.what == msgCountdown) {
            countdown--;
            if (countdown <= 0) {
                getVerifyButton().setText(getString(R.string.get_verfy_num));
                getVerifyButton().setEnabled(true);
                countdown = 30;
                delayedHandler.removeMessages(0);
            } else {
                getVerifyButton().setText(StringUtils.format(getString(R.string.sended_verfy), countdown));
                // Schedules the next tick one second out; the chain ends only because no tick is
                // scheduled once the count reaches zero.
                delayedHandler.sendEmptyMessageDelayed(msgCountdown, 1000L);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Views supplied by the subclass; the nickname, verify-code and password getters may return
     * null, and submit then passes null for that field.
     */
    protected abstract TextView getVerifyButton();

    protected abstract EditText getPhoneEditText();

    protected abstract EditText getVerifyCodeEditText();

    protected abstract EditText getNickNameEditText();

    protected abstract EditText getPasswordEditText();


    /**
     * Reads the success flag from a result Intent, giving false when the flag was never put.
     */
    public static boolean isResetSuccess(Intent data) {
        return data.getBooleanExtra(extraSuccess, false);
    }

    protected void getVerfy() {
        String phone = getPhoneEditText().getText().toString();
        // The phone must be non-empty and pass InputValidator before any request is sent;
        // otherwise only a toast is shown.
        if (TextUtils.isEmpty(phone) || !InputValidator.isPhoneNumber(phone)) {
            ToastUtils.show(this, R.string.please_input_valid_phonenumber);
            return;
        }

        // Maps the intent action to the code type sent to the server; any other action leaves it
        // null, and null is sent as is.
        String action = null;
        if (actionRegister.equals(getIntent().getAction())) {
            action = "reg";
        } else if (actionForgetPassword.equals(getIntent().getAction())) {
            action = "passwordforgot";
        } else if (actionBindPhone.equals(getIntent().getAction())) {
            action = "binding";
        }

        // 发送验证码
        UserApi.INSTANCE.sendVerifyCode(phone, action, new Callback<VerfyResponse>() {
            @Override
            public void onResponse(Call<VerfyResponse> call, Response<VerfyResponse> response, boolean fromCache) {
                if (!isAlive()) {
                    return;
                }
                // A missing body, or one that is not valid, goes to ErrorHandler and leaves the
                // button untouched so the user can ask again.
                if (response.body() == null || !response.body().isValid()) {
                    ErrorHandler.handleResponseError(getHostActivity(), response.body());
                    return;
                }

                // Disables the button for the countdown. Removing pending ticks before sending a
                // fresh one keeps two tick chains from running at once and counting down twice as
                // fast.
                getVerifyButton().setText(StringUtils.format(getString(R.string.sended_verfy), countdown));
                getVerifyButton().setEnabled(false);
                delayedHandler.removeMessages(msgCountdown);
                delayedHandler.sendEmptyMessage(msgCountdown);
            }

            @Override
            public void onFailure(Call<VerfyResponse> call, Throwable t) {
                if (!isAlive()) {
                    return;
                }
                ErrorHandler.handle(getHostActivity(), t);
            }


        });
    }


    /**
     * Checks fields per flow and stops with a toast at the first failure: the phone is always
     * required, the password for all but binding, the nickname only for registration, and the code
     * for registration and forgotten password. Binding therefore passes with just a valid phone.
     */
    protected boolean validateInput(String phone, String pwd, String nickname, String verfy) {
        if (TextUtils.isEmpty(phone) || !InputValidator.isPhoneNumber(phone)) {
            ToastUtils.show(this, R.string.please_input_valid_phonenumber);
            return false;
        }
        if (!RegisterRestPasswordActivity.actionBindPhone.equals(getIntent().getAction())
                && (TextUtils.isEmpty(pwd) || !InputValidator.isPassword(pwd))) {
            ToastUtils.show(this, R.string.please_input_valid_password);
            return false;
        }
        if (actionRegister.equals(getIntent().getAction())
                && (TextUtils.isEmpty(nickname))) {
            ToastUtils.show(this, R.string.please_input_nick_name);
            return false;
        }
        if ((actionRegister.equals(getIntent().getAction()) || actionForgetPassword.equals(getIntent().getAction()))
                && (TextUtils.isEmpty(verfy))) {
            ToastUtils.show(this, R.string.please_input_verfy);
            return false;
        }
        return true;
    }

    /**
     * Reads the fields, validates them, shows a cancelable progress dialog and sends the request
     * for the current action. Register and bind share createLoginCallback; the forgotten-password
     * flow uses its own callback, which returns the phone and password to the caller.
     */
    public void submit() {
        final String phone = getPhoneEditText().getText().toString();
        String tmppasswd = null;
        if (getPasswordEditText() != null) {
            tmppasswd = getPasswordEditText().getText().toString();
        }
        String nickName = null;
        if (getNickNameEditText() != null) {
            nickName = getNickNameEditText().getText().toString();
        }
        String vefy = null;
        if (getVerifyCodeEditText() != null) {
            vefy = getVerifyCodeEditText().getText().toString();

        }
        // check
        if (!validateInput(phone, tmppasswd, nickName, vefy)) {
            return;
        }

        final ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.loading));
        // Cancelling only hides the dialog while the request keeps running, which is why each
        // callback checks isShowing before dismissing it.
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        // Final copy so the anonymous reset callback can capture the password.
        final String passwd = tmppasswd;
        // 提交注册
        if (RegisterRestPasswordActivity.actionRegister.equals(getIntent().getAction())) {
            // The server gets the PasswordEncoder form of the password, not the typed text.
            String md5pass = PasswordEncoder.encode(passwd);
            UserApi.INSTANCE.register(phone, md5pass, vefy, nickName, createLoginCallback(dialog));
            // 提交重置密码
        } else if (RegisterRestPasswordActivity.actionForgetPassword.equals(getIntent().getAction())) {
            String md5pass = PasswordEncoder.encode(passwd);
            UserApi.INSTANCE.resetPassword(phone, md5pass, vefy, new Callback<BaseResponse>() {

                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response, boolean fromCache) {
                    if (!isAlive()) {
                        return;
                    }

                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    // Only a successful HTTP response with a valid body finishes the activity; a
                    // body that is not valid goes to ErrorHandler.
                    if (response.isSuccessful()) {
                        BaseResponse r = response.body();
                        if (r != null && r.isValid()) {
                            ToastUtils.show(getHostActivity(), getString(R.string.rest_passwd_success));
                            // The result carries the typed phone and password. setResult has to
                            // run before finish for the caller to receive them.
                            Intent retIntent = new Intent();
                            retIntent.putExtra(extraSuccess, true);
                            retIntent.putExtra(extraResetPhone, phone);
                            retIntent.putExtra(extraResetPwd, passwd);
                            setResult(resultResetPassword, retIntent);
                            finish();
                        } else {
                            ErrorHandler.handleResponseError(getHostActivity(), r);
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    if (!isAlive()) {
                        return;
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    ErrorHandler.handle(getHostActivity(), t);
                }

            });
        } else if (RegisterRestPasswordActivity.actionBindPhone.equals(getIntent().getAction())) {
            // Binding needs the BaseInfo parcel put under "EXTRA_BASE_INFO" by whoever started the
            // activity; its openId is sent with the phone and code, and no password is sent.
            BaseInfo baseInfo = getIntent().getParcelableExtra("EXTRA_BASE_INFO");
            UserApi.INSTANCE.bindPhone(phone, vefy, baseInfo.openId, createLoginCallback(dialog));
        } else {
            // Any action other than the three constants ends in a RuntimeException.
            throw new RuntimeException("unknow action =" + getIntent().getAction());
        }
    }

    @NonNull
    private Callback<LoginResponse> createLoginCallback(ProgressDialog dialog) {
        return new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response, boolean fromCache) {
                if (!isAlive()) {
                    return;
                }

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                // On success it sets the result code and flag, saves the session through
                // SessionManager, and starts MainActivity only when ActivityStack does not already
                // hold one, so no second copy is stacked. Then it finishes.
                if (response.isSuccessful() && response.body() != null && response.body().isValid()) {
                    Intent retIntent = new Intent();
                    retIntent.putExtra(extraSuccess, true);
                    setResult(resultLogin, retIntent);

                    // 缓存登录信息
                    SessionManager.getInstance().saveLogin(response.body());

                    //绑定已登录
                    if (!ActivityStack.getInstance().contains(MainActivity.class)) {
                        MainActivity.start(getHostActivity());
                    }
                    ToastUtils.show(getHostActivity(), R.string.login_success);
                    finish();
                } else {
                    // Covers both a non-success HTTP status and an invalid or missing body.
                    ErrorHandler.handleResponseError(getHostActivity(), response.body());
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                if (!isAlive()) {
                    return;
                }

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Request failures go to ErrorHandler.handle once the dialog has been closed.
                ErrorHandler.handle(getHostActivity(), t);
            }
        };
    }
}
