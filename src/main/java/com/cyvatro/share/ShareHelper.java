/*
 * Shares through UmengUtils and shows a toast for the result. One stateless instance serves all
 * callers. Each call builds its own callback holding the activity; it toasts on success and on
 * error and stays silent on start and on cancel. VIDEO and MUSIC go to the matching media share,
 * and any other type is shared as a link.
 */
package com.cyvatro.share;

import android.app.Activity;
import android.content.Intent;

import com.cyvatro.R;
import com.cyvatro.utils.ToastUtils;
import com.raldano.kit.umeng.ShareCallback;
import com.raldano.kit.umeng.UmengUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Shares a link, a video or a piece of music through the share SDK's board, and tells the user
 * how it went.
 */
public class ShareHelper {
    private static final ShareHelper INSTANCE = new ShareHelper();

    public enum ShareType {
        LINK, VIDEO, MUSIC
    }

    public static ShareHelper getInstance() {
        return INSTANCE;
    }

    /** linkUrl is the page the share opens; for video and music it also stands for the media. */
    public void share(ShareType type, final Activity activity, String title, String content, String linkUrl, String imageUrl) {
        ShareCallback callback = new ShareCallback() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                ToastUtils.show(activity, R.string.share_success);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                ToastUtils.show(activity, R.string.share_failed);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
            }
        };
        if (type == ShareType.VIDEO) {
            // linkUrl goes in twice, as the media address and as the page to open.
            UmengUtils.shareVideo(activity, null, title, content, imageUrl, linkUrl, linkUrl, callback);
        } else if (type == ShareType.MUSIC) {
            UmengUtils.shareMusic(activity, null, title, content, imageUrl, linkUrl, linkUrl, callback);
        } else {
            UmengUtils.shareLink(activity, null, title, content, imageUrl, linkUrl, callback);
        }
    }

    /**
     * Screens that share must pass their onActivityResult here, where it goes on to UmengUtils
     * unchanged.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        UmengUtils.onActivityResult(activity, requestCode, resultCode, data);
    }
}
