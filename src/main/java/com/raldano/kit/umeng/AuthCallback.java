/*
 * Receives login events from UmengUtils; onComplete gets the profile parsed into the BaseInfo
 * subclass for the platform.
 */
package com.raldano.kit.umeng;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface AuthCallback<T extends BaseInfo> {
    void onStart(SHARE_MEDIA share_media);

    void onComplete(int action, T info);

    void onError(int action, Throwable throwable);

    void onCancel(int action);
}
