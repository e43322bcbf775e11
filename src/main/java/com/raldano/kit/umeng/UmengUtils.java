/*
 * Static wrapper over the Umeng SDK that configures analytics and social sharing, then runs
 * third-party login, authorization removal and content sharing. init must run first, because it
 * stores the context, the platform list and the UMShareAPI instance in static fields. If those
 * fields are read before init, login and deleteAllOauth dereference null. Login and share both
 * pass through checkPermissions, which drops the request while a storage permission is missing.
 * SDK listener events are relayed to the caller's AuthCallback or ShareCallback, and login first
 * turns the platform's string map into a BaseInfo subclass.
 */
package com.raldano.kit.umeng;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.blankj.utilcode.util.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMusic;

import java.util.Map;

public class UmengUtils {
    /**
     * Set by init and used for getPlatformInfo and deleteOauth; the per-Activity hooks fetch
     * UMShareAPI.get(activity) instead.
     */
    private static UMShareAPI umShareAPI;
    /**
     * Context given to init, held in a static field for the life of the class and read only by
     * onKillProcess.
     */
    private static Context context;
    /**
     * Platforms passed to init: deleteAllOauth clears each one and share offers them as the choice
     * list, so an init call with no platforms leaves both with nothing to act on.
     */
    private static SHARE_MEDIA[] shareMedias;
    /**
     * Request code used for the storage permission request, which a hosting Activity can match in
     * onRequestPermissionsResult; it is not final, so reassigning it changes the code later
     * requests carry.
     */
    public static int REQUEST_PERMISSION_CODE = 899;
    /**
     * Storage permissions that must be granted before login or share proceeds, filled once by the
     * static block below.
     */
    public static String[] PERMISSION_LIST;

    static {
        // READ_EXTERNAL_STORAGE exists only from API 16 (JELLY_BEAN), so earlier versions list
        // only the write permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            PERMISSION_LIST = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        } else {
            PERMISSION_LIST = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
        }
    }

    /**
     * Toggles SDK logging; a later init call overwrites this setting with its isDebug flag.
     */
    public static void setLogEnable(boolean enable) {
        UMConfigure.setLogEnabled(enable);
    }

    public static void init(
            Context context,
            String appKey,
            String channel,
            boolean isDebug,
            SHARE_MEDIA... shareMedia) {
        // A second init call replaces the context, the platform list and the cached share API.
        UmengUtils.context = context;
        UmengUtils.shareMedias = shareMedia;
        Config.isJumptoAppStore = true;
        UMConfigure.setLogEnabled(isDebug);

        UMConfigure.init(
                context,
                appKey,
                channel,
                UMConfigure.DEVICE_TYPE_PHONE,
                "");

        UMConfigure.setEncryptEnabled(true);

        umShareAPI = UMShareAPI.get(context);
    }

    public static void setKeySecretWeixin(String appKey, String appSecret) {
        PlatformConfig.setWeixin(appKey, appSecret);
    }

    public static void setKeySecretQQ(String appKey, String appSecret) {
        PlatformConfig.setQQZone(appKey, appSecret);
    }

    public static void setKeySecretSina(String appKey, String appSecret) {
        // The redirect address is fixed here, so callers cannot supply a different one through
        // this method.
        String redirectUrl = "http://sns.whalecloud.com/sina2/callback";
        PlatformConfig.setSinaWeibo(appKey, appSecret, redirectUrl);

    }

    /**
     * Must be called from the hosting Activity's onActivityResult so the SDK receives results from
     * the login or share screens it opened.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Releases through UMShareAPI.get(activity) rather than the instance cached by init.
     */
    public static void onDestroy(Activity activity) {
        UMShareAPI.get(activity).release();
    }


    /**
     * Pair with analysisOnPause in the same Activity so the analytics SDK can bracket each visit.
     */
    public static void analysisOnResume(Activity activity) {
        MobclickAgent.onResume(activity);
    }

    public static void analysisOnPause(Activity activity) {
        MobclickAgent.onPause(activity);
    }

    /**
     * Passes the context stored by init, which is still null if init has not run.
     */
    public static void onKillProcess() {
        MobclickAgent.onKillProcess(context);
    }

    /**
     * Use the same pageTag in analysisOnPageEnd to close this page view.
     */
    public static void analysisOnPageStart(String pageTag) {
        MobclickAgent.onPageStart(pageTag);
    }

    public static void analysisOnPageEnd(String pageTag) {
        MobclickAgent.onPageEnd(pageTag);
    }


    public static void onProfileSignIn(String userId) {
        MobclickAgent.onProfileSignIn(userId);
    }

    /**
     * Same as the one-argument form, but also reports the provider the userId comes from.
     */
    public static void onProfileSignIn(String provider, String userId) {
        MobclickAgent.onProfileSignIn(provider, userId);
    }

    public static void onProfileSignOff() {
        MobclickAgent.onProfileSignOff();
    }



    /**
     * AuthCallback is raw, so onComplete receives a SinaInfo here, a WeixinInfo from loginByWeixin
     * and a QQInfo from loginByQQ.
     */
    public static void loginBySina(Activity activity, AuthCallback authCallback) {
        login(activity, SHARE_MEDIA.SINA, authCallback);
    }

    public static void loginByWeixin(Activity activity, AuthCallback authCallback) {
        login(activity, SHARE_MEDIA.WEIXIN, authCallback);
    }

    public static void loginByQQ(Activity activity
            , AuthCallback authCallback) {
        login(activity, SHARE_MEDIA.QQ, authCallback);
    }


    // Returns false (after requesting or logging) as soon as one storage permission is missing.
    private static boolean checkPermissions(Activity activity) {
        // Below API 23 (M), permissions are granted at install time, so the check is skipped and
        // true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : PERMISSION_LIST) {
                if (ContextCompat.checkSelfPermission(activity, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    // After an earlier denial that Android flags for a rationale, only a log line
                    // is written and no request is made.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        LogUtils.eTag("Umeng", "permission " + permission + " is no granted!!");
                    } else {
                        // Passes the whole list, not just the missing entry; for example, with
                        // write granted and read missing, both are still requested.
                        ActivityCompat.requestPermissions(activity, PERMISSION_LIST, REQUEST_PERMISSION_CODE);
                        LogUtils.eTag("Umeng", "Implicit request permission=" + permission);
                    }

                    // The calling login or share is dropped, not queued, so it must be started
                    // again after the grant arrives.
                    return false;
                }
            }
        }
        return true;
    }


    public static void deleteAllOauth(Activity activity) {
        // The listener only logs, so the caller gets no signal when removal finishes or fails.
        for (SHARE_MEDIA share_media : shareMedias) {
            umShareAPI.deleteOauth(activity, share_media, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                    LogUtils.dTag("Umeng", "start deleteOauth " + share_media);
                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
                    LogUtils.dTag("Umeng", "complete deleteOauth " + share_media);
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                    LogUtils.dTag("Umeng", "error deleteOauth " + share_media);
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int action) {
                    LogUtils.dTag("Umeng", "cancel deleteOauth " + share_media);
                }
            });
        }
    }


    @SuppressWarnings("unchecked")
    private static void login(Activity activity
            , SHARE_MEDIA share_media
            , AuthCallback authCallback) {
        // A missing permission ends the login with no AuthCallback event at all, not even onError.
        if (!checkPermissions(activity)) {
            return;
        }
        // Each relay in this listener checks authCallback for null, so passing null simply ignores
        // the results.
        umShareAPI.getPlatformInfo(activity, share_media, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                if (authCallback != null)
                    authCallback.onStart(share_media);
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
                BaseInfo info = null;
                // The subclass is chosen from the platform the SDK reports; the three login
                // wrappers request only SINA, QQ and WEIXIN, and each of these branches assigns
                // info before the shared fields below.
                if (share_media == SHARE_MEDIA.SINA) {
                    SinaInfo sinaInfo = new SinaInfo();
                    info = sinaInfo;
                    sinaInfo.followers_count = map.get("followers_count");
                    sinaInfo.friends_count = map.get("friends_count");
                } else if (share_media == SHARE_MEDIA.QQ) {
                    QQInfo qqInfo = new QQInfo();
                    info = qqInfo;
                    qqInfo.is_yellow_year_vip = map.get("is_yellow_year_vip");
                } else if (share_media == SHARE_MEDIA.WEIXIN) {
                    WeixinInfo weixinInfo = new WeixinInfo();
                    info = weixinInfo;
                    weixinInfo.openid = map.get("openid");
                    weixinInfo.country = map.get("country");
                }
                // Shared fields are copied by fixed key names, and a key the platform omits leaves
                // its field null.
                info.accessToken = map.get("accessToken");
                info.city = map.get("city");
                info.expiration = map.get("expiration");
                info.gender = map.get("gender");
                info.iconurl = map.get("iconurl");
                info.name = map.get("name");
                info.province = map.get("province");
                info.refreshtoken = map.get("refreshtoken");
                info.uid = map.get("uid");
                if (authCallback != null)
                    authCallback.onComplete(action, info);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                if (authCallback != null)
                    authCallback.onError(action, throwable);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int action) {
                if (authCallback != null)
                    authCallback.onCancel(action);
            }
        });
    }



    public static void shareImage(Activity activity
            , String platform
            , String title
            , String content
            , String imgUrl
            , String targetUrl
            , ShareCallback callback) {
        // imgUrl is passed again as mediaUrl because the image branch builds its UMImage from
        // mediaUrl alone.
        share(0, activity, platform, title, content, imgUrl, imgUrl, targetUrl, callback);
    }

    public static void shareMusic(Activity activity
            , String platform
            , String musicTitle
            , String content
            , String imgUrl
            , String musicUrl
            , String targetUrl
            , ShareCallback callback) {
        // imgUrl becomes the thumbnail and musicUrl the playable source.
        share(1, activity, platform, musicTitle, content, imgUrl, musicUrl, targetUrl, callback);
    }

    public static void shareVideo(Activity activity
            , String platform
            , String videoTitle
            , String content
            , String imgUrl
            , String videoUrl
            , String targetUrl
            , ShareCallback callback) {
        // imgUrl becomes the thumbnail and videoUrl the playable source.
        share(2, activity, platform, videoTitle, content, imgUrl, videoUrl, targetUrl, callback);
    }

    public static void shareLink(Activity activity
            , String platform
            , String title
            , String content
            , String imgUrl
            , String targetUrl
            , ShareCallback callback) {
        // The empty mediaUrl is never read, because the link branch builds its UMWeb from
        // targetUrl alone.
        share(3, activity, platform, title, content, imgUrl, "", targetUrl, callback);
    }

    // type: 0 image, 1 music, 2 video, 3 web link
    private static void share(int type
            , Activity activity
            , String platform
            , String shareTitle
            , String content
            , String imgUrl
            , String mediaUrl
            , String targetUrl
            , ShareCallback callback) {
        // As in login, a missing permission returns without any ShareCallback event.
        if (!checkPermissions(activity)) {
            return;
        }

        ShareAction shareAction = new ShareAction(activity);
        // Any type outside 0 to 3 attaches no media, so only the text is shared.
        if (type == 0) {
            shareAction.withMedia(new UMImage(activity, mediaUrl));
        } else if (type == 1) {
            UMusic uMusic = new UMusic(mediaUrl);
            uMusic.setTitle(shareTitle);
            uMusic.setThumb(new UMImage(activity, imgUrl));
            uMusic.setDescription(content);
            // The music item also carries targetUrl as its link.
            uMusic.setmTargetUrl(targetUrl);
            shareAction.withMedia(uMusic);
        } else if (type == 2) {
            UMVideo uMVideo = new UMVideo(mediaUrl);
            uMVideo.setTitle(shareTitle);
            uMVideo.setThumb(new UMImage(activity, imgUrl));
            uMVideo.setDescription(content);
            shareAction.withMedia(uMVideo);
        } else if (type == 3) {
            // The link card takes its address from targetUrl and its thumbnail from imgUrl.
            UMWeb web = new UMWeb(targetUrl);
            web.setTitle(shareTitle);
            web.setThumb(new UMImage(activity, imgUrl));
            web.setDescription(content);
            shareAction.withMedia(web);
        }
        // Text is added for every type, the platforms shown are those passed to init, and open()
        // displays the share panel, with the user's choice reported through the listener below.
        shareAction.withText(content)
                .setDisplayList(shareMedias)
                .setCallback(new UMShareListener() {
                    // Each relay forwards the event unchanged and is skipped when callback is
                    // null.
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        if (callback != null)
                            callback.onStart(share_media);
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        if (callback != null)
                            callback.onResult(share_media);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        if (callback != null)
                            callback.onError(share_media, throwable);
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        if (callback != null)
                            callback.onCancel(share_media);
                    }
                })
                .open();
    }
}
