/*
 * Phone-binding screen that reuses the verify-code and submit flow of
 * RegisterRestPasswordActivity, passing its bound views up through the getter overrides.
 * ButterKnife binds the views in onCreate, and onViewClicked sends clicks to the inherited
 * getVerfy and submit. Leaving the screen, by back press or the back image, goes through a
 * non-cancelable dialog whose exit choice logs the session out before closing.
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
import com.cyvatro.account.SessionManager;
import com.cyvatro.statusbar.StatusBarHelper;
import com.cyvatro.thirdpart.login.BaseInfo;
import com.xinghai.imitation_ios.dialog.ActionSheet;
import com.xinghai.imitation_ios.dialog.ActionSheetCallback;

/**
 * 绑定手机号
 */
public class BindPhoneActivity extends RegisterRestPasswordActivity {


    public static final String EXTRA_BASE_INFO_KEY = "EXTRA_BASE_INFO";

    @BindView(R.id.phoneEditText)
    EditText phoneEditText;
    @BindView(R.id.phone_verfy)
    EditText phoneVerfy;
    @BindView(R.id.get_verfy)
    TextView mGetVerfyTv;

    /**
     * Launches for a result, with the action string set and the BaseInfo as an extra, so the
     * caller receives the outcome under requestCode.
     */
    public static void start(Activity activity, BaseInfo baseInfo, int requestCode) {
        Intent intent = new Intent(activity, BindPhoneActivity.class);
        intent.setAction("action_bind_phone");
        intent.putExtra(EXTRA_BASE_INFO_KEY, baseInfo);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        // Must follow setContentView, because binding looks the views up in the layout just set.
        ButterKnife.bind(this);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        StatusBarHelper.setStatusBar(this);
    }

    @OnClick({R.id.back_img, R.id.btn_commit, R.id.get_verfy})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back_img:
                showExitDialog();
                break;
            case R.id.btn_commit:
                super.submit();
                break;
            case R.id.get_verfy:
                super.getVerfy();
                break;
        }
    }

    /**
     * setCancelable(false) stops the dialog from being dismissed without a choice, and only the
     * exit choice triggers any action here.
     */
    private void showExitDialog() {
        new ActionSheet(getString(R.string.bind_phone_tip), null,
                getString(R.string.exit), new String[]{getString(R.string.bind)}, null,
                getHostActivity(), ActionSheet.DialogStyle.Alert, new ActionSheetCallback() {
            @Override
            public void onItemClick(Object sender, String title, int buttonIndex) {
                // -1 is the cancel ("exit") button
                if (buttonIndex == -1) {
                    // Logs out before finishing, so leaving without binding also ends the session.
                    SessionManager.getInstance().logout();
                    finish();
                }
            }
        }).setCancelable(false).show();

    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the back key never closes the screen directly. Only the dialog's
        // exit choice does.
        showExitDialog();
    }

    @Override
    protected TextView getVerifyButton() {
        return mGetVerfyTv;
    }

    @Override
    protected EditText getPhoneEditText() {
        return phoneEditText;
    }

    @Override
    protected EditText getVerifyCodeEditText() {
        return phoneVerfy;
    }

    @Override
    protected String getTagName() {
        return "BindPhoneActivity";
    }

    /**
     * No password or nickname fields are bound on this screen, so both getters return null.
     */
    @Override
    protected EditText getPasswordEditText() {
        return null;
    }

    @Override
    protected EditText getNickNameEditText() {
        return null;
    }
}
