/*
 * A password reset screen for a user who cannot remember the old password: the phone number, the
 * verification code and the new password are entered and then submitted.
 * RegisterRestPasswordActivity does the work. This class only supplies its layout's views through
 * the get...EditText and getVerifyButton overrides, and it routes the title bar's right-hand
 * "complete" text to submit().
 */
package com.cyvatro.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyvatro.R;
import com.cyvatro.ui.widget.TitleBar;

/**
 * 找不到自己原来旧密码的情况下，通过手机号码验证的方式修改密码
 */

public class ForgetPasswordActivity extends RegisterRestPasswordActivity {
    public static final String TAG = ForgetPasswordActivity.class.getSimpleName();
    @BindView(R.id.titlebar)
    TitleBar titlebar;
    @BindView(R.id.old_pwd_et)
    EditText mPhoneNumEt;
    @BindView(R.id.new_password)
    EditText mNewPassWdEt;
    @BindView(R.id.register_verfy)
    EditText mPhoneVerfyEt;
    @BindView(R.id.register_get_verfy)
    TextView mVerfyBt;

    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ForgetPasswordActivity.class);
        // Sets a fixed action on the intent and starts the screen for a result, so the caller gets
        // its requestCode back when this screen finishes.
        intent.setAction("action_forget_password");
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String getTagName() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        ButterKnife.bind(this);

        titlebar.getRightText().setText(R.string.complete);

        titlebar.setOnTitleActionListener(new TitleBar.TitleActionListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick(View view, TitleBar.RightAction action) {
                // Only the right-hand text action submits; other right actions are ignored.
                if (action == TitleBar.RightAction.rightTv) {
                    submit();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    @OnClick(R.id.register_get_verfy)
    public void getVerfy() {
        super.getVerfy();
    }

    @Override
    protected TextView getVerifyButton() {
        return mVerfyBt;
    }

    @Override
    protected EditText getPhoneEditText() {
        return mPhoneNumEt;
    }

    @Override
    protected EditText getVerifyCodeEditText() {
        return mPhoneVerfyEt;
    }

    @Override
    protected EditText getPasswordEditText() {
        return mNewPassWdEt;
    }

    /**
     * This layout has no nickname field, so null is returned.
     */
    @Override
    protected EditText getNickNameEditText() {
        return null;
    }
}
