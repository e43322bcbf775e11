/*
 * Shows the splash screen and then moves to MainActivity after a delay, while background requests
 * refresh data. onCreate starts location and picks the delay; a new thread then schedules the
 * navigation message and fires getConfig and startLoad, and handleMessage opens MainActivity.
 * Navigation does not wait for either request, and their failures are ignored, so a slow or failed
 * call never holds up the splash.
 */
package com.cyvatro.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import butterknife.ButterKnife;

import com.raldano.kit.api.cache.Callback;
import com.cyvatro.R;
import com.cyvatro.dao.DBManager;
import com.cyvatro.api.UserApi;
import com.cyvatro.persistence.WebConfigSharePre;
import com.cyvatro.response.ConfigResponse;
import com.cyvatro.response.StartLoadResponse;
import com.cyvatro.ui.AbsAppCompatActivity;
import com.cyvatro.location.LocationManager;
import com.cyvatro.persistence.AppPrefs;

import retrofit2.Call;
import retrofit2.Response;

public class SplashActivity extends AbsAppCompatActivity {
    public static final String TAG = "SplashActivity";

    private static final int MSG_NAVIGATE = 1;

    /**
     * Navigation delay passed to sendEmptyMessageDelayed: 2200 normally, 0 on the very first
     * launch.
     */
    private int splashDelay = 2200;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SplashActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ButterKnife.bind(this);

        // 启动定位
        LocationManager.getInstance().startLocation();

        // The first launch skips the delay and records itself, so every later launch waits 2200
        // ms.
        if(!AppPrefs.getInstance().hasLaunched()) {
            splashDelay = 0;
            AppPrefs.getInstance().markLaunched();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                // 延时
                delayedHandler.sendEmptyMessageDelayed(MSG_NAVIGATE, splashDelay);

                UserApi.INSTANCE.getConfig(new Callback<ConfigResponse>() {
                    @Override
                    public void onResponse(Call<ConfigResponse> call, Response<ConfigResponse> response, boolean fromCache) {
                        if (response.isSuccessful()) {
                            // Config is saved only when both the body and its data are non-null,
                            // so an empty reply writes nothing.
                            if(response.body() != null && response.body().data != null) {
                                WebConfigSharePre.saveConfig(response.body());
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<ConfigResponse> call, Throwable t) {

                    }
                });

                UserApi.INSTANCE.startLoad(new Callback<StartLoadResponse>() {
                    @Override
                    public void onResponse(Call<StartLoadResponse> call, Response<StartLoadResponse> response, boolean fromCache) {
                        if (response.isSuccessful()) {
                            StartLoadResponse r = response.body();
                            // A reply without data leaves DBManager untouched; otherwise data is
                            // passed to saveUser.
                            if(r != null && r.data != null) {
                                DBManager.INSTANCE.saveUser(r.data);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<StartLoadResponse> call, Throwable t) {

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
            // Opens MainActivity and finishes, so pressing back does not return to the splash.
            MainActivity.start(this);
            finish();
            return;
        }
    }

    @Override
    protected String getTagName() {
        return TAG;
    }
}
