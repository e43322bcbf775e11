package com.cyvatro.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import butterknife.ButterKnife;

import com.raldano.kit.api.cache.Callback;
import com.cyvatro.R;
import com.cyvatro.dao.DBManager;
import com.cyvatro.h.UserApi;
import com.cyvatro.persistence.WebConfigSharePre;
import com.cyvatro.response.ConfigResponse;
import com.cyvatro.response.StartLoadResponse;
import com.cyvatro.ui.AbsAppCompatActivity;
import com.cyvatro.g.LocationManager;
import com.cyvatro.persistence.AppPrefs;

import e.b_2;
import e.m;

public class SplashActivity extends AbsAppCompatActivity {
    public static final String TAG = "SplashActivity";

    private static final int MSG_NAVIGATE = 1;

    private int splashDelay = 2200;

    public static void start2(Activity activity) {
        Intent intent = new Intent(activity, SplashActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ButterKnife.bind(this);

        // 启动定位
        LocationManager.getInstance().start();

        if(!AppPrefs.getInstance().hasLaunched()) {
            splashDelay = 0;
            AppPrefs.getInstance().markLaunched();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                // 延时
                handler.sendEmptyMessageDelayed(MSG_NAVIGATE, splashDelay);

                UserApi.INSTANCE.getConfig(new Callback<ConfigResponse>() {
                    @Override
                    public void onResponse(b_2<ConfigResponse> call, m<ConfigResponse> response, boolean fromCache) {
                        if (response.e()) {
                            if(response.f() != null && response.f().data != null) {
                                WebConfigSharePre.saveConfig(response.f());
                            }
                        }
                    }
                    @Override
                    public void onFailure(b_2<ConfigResponse> call, Throwable t) {

                    }
                });

                UserApi.INSTANCE.startLoad(new Callback<StartLoadResponse>() {
                    @Override
                    public void onResponse(b_2<StartLoadResponse> call, m<StartLoadResponse> response, boolean fromCache) {
                        if (response.e()) {
                            StartLoadResponse r = response.f();
                            if(r != null && r.data != null) {
                                DBManager.INSTANCE.saveUser(r.data);
                            }
                        }
                    }

                    @Override
                    public void onFailure(b_2<StartLoadResponse> call, Throwable t) {

                    }

                });

            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_NAVIGATE){
            MainActivity.start(this);
            finish();
            return;
        }
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
