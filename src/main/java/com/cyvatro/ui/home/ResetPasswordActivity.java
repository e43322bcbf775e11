/*
 * Lets a logged-in user change the password by entering the old one and the new one twice. The
 * title bar's right text triggers submitNewPassword. That method takes the phone number from the
 * user stored in DBManager, checks the three fields in order, encodes them with PasswordEncoder
 * and calls UserApi.changePassword. A valid reply finishes the activity with RESULT_RESET_PASSWORD
 * and the EXTRA_SUCCESS flag for the caller that used start.
 */
package com.cyvatro.ui.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.raldano.kit.api.cache.Callback;
import com.cyvatro.R;
import com.cyvatro.dao.DBManager;
import com.cyvatro.api.UserApi;
import com.cyvatro.response.BaseResponse;
import com.cyvatro.ui.lib.SwipeBackActivity;
import com.cyvatro.ui.widget.TitleBar;
import com.cyvatro.utils.PasswordEncoder;
import com.cyvatro.utils.ToastUtils;
import com.cyvatro.utils.InputValidator;
import com.cyvatro.api.ErrorHandler;

import retrofit2.Call;
import retrofit2.Response;

public class ResetPasswordActivity extends SwipeBackActivity {
	public final static String TAG = ResetPasswordActivity.class.getSimpleName();

	/**
	 * Same key string as extraSuccess in RegisterRestPasswordActivity, so
	 * RegisterRestPasswordActivity.isResetSuccess can read this result as well.
	 */
	protected static final String EXTRA_SUCCESS = "extra_success";
	/**
	 * Distinct from the 201 and 202 used by RegisterRestPasswordActivity, so a caller can tell the
	 * flows apart.
	 */
	public static final int RESULT_RESET_PASSWORD = 203;

	@BindView(R.id.titlebar)
	TitleBar titlebar;
	@BindView(R.id.old_pwd_et)
    EditText mOldPwdEt;
	@BindView(R.id.new_password)
	EditText mNewPassWdEt;
	@BindView(R.id.retry_new_password)
	EditText mRetryNewPassword;

	/**
	 * Starts the activity for a result so the caller receives RESULT_RESET_PASSWORD in
	 * onActivityResult.
	 */
	public static void start(Activity activity, int requestCode){
		activity.startActivityForResult(new Intent(activity, ResetPasswordActivity.class), requestCode);
	}

	@Override
	protected String getTagName() {
		return TAG;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		// Binding must follow setContentView, because the fields are looked up in the inflated
		// layout.
		ButterKnife.bind(this);

		// 加上头部信息
		titlebar.getRightText().setText(R.string.complete);
		titlebar.setOnTitleActionListener(new TitleBar.TitleActionListener() {
			@Override
			public void onBackClick() {
				finish();
			}

			@Override
			public void onRightClick(View v, TitleBar.RightAction rightAction) {
				// Only the right text action submits; other right actions are ignored.
				if(rightAction == TitleBar.RightAction.rightTv) {
					submitNewPassword();
				}
			}
		});
	}

	/**
	 * 提交修改密码
	 */
	private void submitNewPassword(){
        // Without a stored user there is no mobile number to send, so the user is asked to reload
        // instead.
        if (DBManager.INSTANCE.getUser() == null) {
            ToastUtils.show(getHostActivity(), R.string.need_reload);
            return;
        }
		String mobile = DBManager.INSTANCE.getUser().getMobile();

        String oldPasswordStr = mOldPwdEt.getText().toString();
        if (TextUtils.isEmpty(oldPasswordStr) || !InputValidator.isPassword(oldPasswordStr)) {
            ToastUtils.show(this, R.string.please_input_valid_password);
            return;
        }
        String oldPasswordStrMd5 = PasswordEncoder.encode(oldPasswordStr);

		String newPasswordStr = mNewPassWdEt.getText().toString();
		if (TextUtils.isEmpty(newPasswordStr) || !InputValidator.isPassword(newPasswordStr)) {
			ToastUtils.show(this, R.string.tip_new_pwd_error);
			ToastUtils.show(this, R.string.please_input_valid_password);
			return;
		}
		String newPasswordStrMd5 = PasswordEncoder.encode(newPasswordStr);

		String retryPasswordStr = mRetryNewPassword.getText().toString();
		if (TextUtils.isEmpty(retryPasswordStr) || !InputValidator.isPassword(retryPasswordStr)) {
			ToastUtils.show(this, R.string.tip_retry_new_pwd_error);
			ToastUtils.show(this, R.string.please_input_valid_password);
			return;
		}
		String retryPasswordStrMd5 = PasswordEncoder.encode(retryPasswordStr);
		// The retry check compares the encoded forms, so both entries must first pass
		// InputValidator on their own.
		if(!TextUtils.equals(retryPasswordStrMd5, newPasswordStrMd5)){
		    ToastUtils.show(this, R.string.tip_not_match_retry_new_pwd_error);
		    return;
		}

		// Cancelling only hides the dialog; the callbacks still run and dismiss it only if it is
		// showing.
		final ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.loading));
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});


		// 提交重置密码
		UserApi.INSTANCE.changePassword(mobile, oldPasswordStrMd5, newPasswordStrMd5, new Callback<BaseResponse>() {
			@Override
			public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response, boolean fromCache) {
				if (!isAlive()) {
					return;
				}

				if (dialog.isShowing()) {
					dialog.dismiss();
				}

				BaseResponse r = response.body();
				// The HTTP status is not checked here; any non-null valid body counts as success,
				// and anything else goes to ErrorHandler.
				if (r != null && r.isValid()){
                        ToastUtils.show(getHostActivity(), getString(R.string.rest_passwd_success));
                        Intent retIntent = new Intent();
                        retIntent.putExtra(EXTRA_SUCCESS, true);
                        setResult(RESULT_RESET_PASSWORD, retIntent);
                        finish();
				} else {
                    ErrorHandler.handleResponseError(getHostActivity(), r);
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
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
