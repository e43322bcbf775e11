/*
 * Receives share events that UmengUtils.share relays unchanged from the SDK listener, and only
 * when the callback is non-null.
 */
package com.raldano.kit.umeng;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface ShareCallback {
    void onStart(SHARE_MEDIA share_media);

    void onResult(SHARE_MEDIA share_media);

    void onError(SHARE_MEDIA share_media, Throwable throwable);

    void onCancel(SHARE_MEDIA share_media);
}
