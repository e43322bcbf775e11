/*
 * Registration screen built on RegisterRestPasswordActivity. The subclass only supplies its own
 * layout, back button and status bar styling, and returns its phone, code, nickname and password
 * fields and code button through getters. The parent uses those getters for the code request and
 * for submit, and the two button clicks route to those inherited methods.
 */
package com.cyvatro.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyvatro.R;
import com.cyvatro.statusbar.StatusBarHelper;

public class RegisterActivity extends RegisterRestPasswordActivity {

    public static final String TAG = "RegisterActivity";

    @BindView(R.id.old_pwd_et)
    EditText mPhoneNumEt;
    @BindView(R.id.register_password)
    EditText mPassWdEt;
    @BindView(R.id.register_nick_name)
    EditText mNickNameEt;
    @BindView(R.id.register_verfy)
    EditText mPhoneVerfyEt;

    @BindView(R.id.register_get_verfy)
    TextView mVerfyBt;

    @BindView(R.id.back_img)
    View back_img;

    /**
     * Opened for a result with the action string "action_register", so the caller gets the outcome
     * in onActivityResult under its own requestCode.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, RegisterActivity.class);
        intent.setAction("action_register");
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String getTagName() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regitster);
        ButterKnife.bind(this);
        // The back image simply finishes the activity without setting a result.
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Status bar styling runs after creation has finished, once the content view is attached.
        StatusBarHelper.setStatusBar(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected TextView getVerifyButton() {
        return mVerfyBt;
    }

    @Override
    @OnClick(R.id.register_get_verfy)
    public void getVerfy() {
        super.getVerfy();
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
    protected EditText getNickNameEditText() {
        return mNickNameEt;
    }

    @Override
    protected EditText getPasswordEditText() {
        return mPassWdEt;
    }

    /**
     * The register button submits through the parent's submit, which works with the views the
     * getters return.
     */
    @OnClick(R.id.btn_register)
    public void toRegister() {
        super.submit();
    }
}
