package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Umeng share's UMShareAPI (com.umeng.socialize; third-party sign-in is a service that
 * is not rebuilt). getPlatformInfo completes, on the main thread, with an identity made from the
 * platform (uid "<platform>_user", a name, empty token and picture); deleteOauth completes.
 */
public class UMShareAPI {
    public static final int ACTION_DELETE = 1;
    public static final int ACTION_GET_INFO = 2;
    private static UMShareAPI instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * Makes up the profile from the platform name; Umeng signs in through the platform and returns
     * its real profile and token.
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        final Map<String, String> data = new HashMap<>();
        String id = platform.name().toLowerCase();
        data.put("uid", id + "_user");
        data.put("openid", id + "_user");
        data.put("name", platform.name() + " user");
        data.put("accessToken", "");
        data.put("iconurl", "");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_GET_INFO, data);
            }
        });
    }

    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>());
            }
        });
    }

    /**
     * Empty, where Umeng hands the sign-in result back to the listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
