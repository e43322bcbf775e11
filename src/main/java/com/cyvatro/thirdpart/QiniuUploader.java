/*
 * Lazily builds one UploadManager for the whole app. Its zone holds a single host, so uploads go
 * only there, and the static Config switches set beforehand apply to the whole SDK.
 */
package com.cyvatro.thirdpart;

import android.content.Context;

import com.cyvatro.R;
import com.cyvatro.app.AppContextProvider;
import com.qiniu.android.collect.Config;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

/**
 * The app's one Qiniu UploadManager, uploading to the host of R.string.qiniu_upload_host.
 */
public class QiniuUploader {
    private static QiniuUploader instance;

    public final UploadManager uploadManager;

    private QiniuUploader(Context context) {
        String host = context.getString(R.string.qiniu_upload_host);
        // The SDK also sends upload logs and zone queries to Qiniu's own hosts: logs off, queries
        // to the upload host.
        Config.isRecord = false;
        Config.isUpload = false;
        Config.preQueryHost = host;
        uploadManager = new UploadManager(new Configuration.Builder()
                .zone(new FixedZone(new String[]{host}))
                .useHttps(false)
                .build());
    }

    /**
     * synchronized so that two first callers cannot build two managers; the context comes from
     * AppContextProvider, not from the caller.
     */
    public static synchronized QiniuUploader getInstance() {
        if (instance == null) {
            instance = new QiniuUploader(AppContextProvider.getContext());
        }
        return instance;
    }
}
