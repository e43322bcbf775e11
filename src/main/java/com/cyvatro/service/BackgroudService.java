/*
 * Compresses a video in the background and reports on it through a foreground notification.
 * startCompress sends the path in an intent, and onStartCommand hands it to compressVideo, which
 * fixes the encoder settings, prepares the notification and runs the compression on a new thread.
 * When it finishes, the notification is rebuilt with the output size, the time taken and a pending
 * intent that calls back into the service with the complete action. That action opens the preview,
 * removes the notification and stops the service.
 */
package com.cyvatro.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.mabeijianxi.smallvideorecord2.LocalMediaCompress;
import com.mabeijianxi.smallvideorecord2.model.BaseMediaBitrateConfig;
import com.mabeijianxi.smallvideorecord2.model.LocalMediaConfig;
import com.mabeijianxi.smallvideorecord2.model.VBRMode;
import com.mabeijianxi.smallvideorecord2.model.OnlyCompressOverBean;
import com.cyvatro.R;
import com.cyvatro.log.Logger;
import com.cyvatro.recorder.PreviewVideoActivity;
import com.cyvatro.utils.FileUtils;
import com.cyvatro.recorder.RecordVideoActivity;
import com.cyvatro.utils.ToastUtils;

import java.io.File;

public class BackgroudService extends Service {
    private static final String TAG = BackgroudService.class.getSimpleName();

    private static final String ACTION_COMPRESS_VIDEO = "action_compress_video";
    private static final String ACTION_COMPRESS_VIDEO_COMPLETE = "action_compress_video_complete";
    private static final String EXTRA_FILE_PATH = "extra_file_path";

    private static final int NOTIFICATION_ID = 1080;

    /**
     * Entry point for callers; the path rides in the intent as an extra, and the work begins when
     * onStartCommand runs on the main thread.
     */
    public static void startCompress(Context context, String filePath) {
        Intent intent = new Intent(context, BackgroudService.class);
        intent.setAction(ACTION_COMPRESS_VIDEO);
        intent.putExtra(EXTRA_FILE_PATH, filePath);
        context.startService(intent);
    }

    /**
     * Looked up on the first compression and kept for later ones.
     */
    NotificationManager notificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service the system restarts gets a null intent.
        String action = intent == null ? null : intent.getAction();
        Logger.e(TAG, "action=", action, ", flags=", flags, " , " + "startId=", startId);
        // Only these two actions do any work; any other action, or a null one, falls through to
        // the default return without stopping the service.
        if (ACTION_COMPRESS_VIDEO.equalsIgnoreCase(action)) {
            compressVideo(intent.getStringExtra(EXTRA_FILE_PATH));
        } else if (ACTION_COMPRESS_VIDEO_COMPLETE.equalsIgnoreCase(action)) {
            // This branch runs when the finished notification is tapped, so the extra holds the
            // compressed file's path, not the source path.
            String compressedFilePath = intent.getStringExtra(EXTRA_FILE_PATH);
            PreviewVideoActivity.start(this, compressedFilePath);
            // stopForeground(true) also removes the notification, and stopSelf ends the service,
            // so one tap clears both.
            stopForeground(true);
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void compressVideo(final String path) {
        // Stays -1 when reading the size throws, and that -1 then shows in the notification text
        // as the source size.
        int originSize = -1;
        try {
            originSize = FileUtils.getFileSizeMB(new File(path));
            Logger.e(TAG, "源文件大小=", originSize, "MB");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every call compresses with the same fixed settings: this bitrate mode, the ultrafast
        // preset, 20 frames per second and scale 1.0f.
        BaseMediaBitrateConfig baseMediaBitrateConfig = new VBRMode(800, 500);
        baseMediaBitrateConfig.setVelocity("ultrafast");
        final LocalMediaConfig mediaConfig = new LocalMediaConfig.Buidler()
                .setVideoPath(path)
                .captureThumbnailsTime(1)
                .doH264Compress(baseMediaBitrateConfig)
                .setFramerate(20)
                .setScale(1.0f)
                .build();
        // The toast and the notification builder are set up on the calling thread; only the
        // compression itself runs on the worker.
        ToastUtils.show(this, "已在通知栏中进行任务");
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        String fileName = FileUtils.getFileName(path);
        // The worker thread updates this builder twice and posts it both times under the same
        // notification id.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(fileName)
                .setContentText("压缩中(源文件大小" + originSize + "MB)")
                .setSmallIcon(R.mipmap.ic_launcher);

        // startCompress blocks until the file is done, so it runs off the main thread; each call
        // starts its own thread, and all of them post to the one notification id.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Zero max and progress with indeterminate true show activity without a percentage
                // while the library works.
                builder.setProgress(0, 0, true);
                // Making the service foreground with this notification keeps it shown for the
                // whole run; the second call with the same id replaces its content.
                startForeground(NOTIFICATION_ID, builder.build());
                Logger.e(TAG, "源文件路径=" + path);
                long startTime = System.currentTimeMillis();
                final OnlyCompressOverBean outputFile = new LocalMediaCompress(mediaConfig).startCompress();
                // Elapsed milliseconds, later shown in whole seconds: 125400 ms gives t / 1000 =
                // 125 before formatting.
                int t = (int) (System.currentTimeMillis() - startTime);
                Logger.e(TAG, "压缩耗时=" + (t / 1000));
                Logger.e(TAG, "压缩后文件路径=" + outputFile.getVideoPath());
                // Stays 0 when the output size cannot be read.
                int afterSize = 0;
                try {
                    afterSize = FileUtils.getFileSizeMB(new File(outputFile.getVideoPath()));
                    Logger.e(TAG, "压缩后文件大小=", afterSize, "MB");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                builder.setContentText("压缩完成(大小" + afterSize + "MB)，耗时：" + RecordVideoActivity.formatDuration((t / 1000)));
                // setProgress(0, 0, false) removes the bar now that the work has finished.
                builder.setProgress(0, 0, false);
                Intent intent = new Intent(BackgroudService.this, BackgroudService.class);
                intent.setAction(ACTION_COMPRESS_VIDEO_COMPLETE);
                intent.putExtra(EXTRA_FILE_PATH, outputFile.getVideoPath());
                // Request code 0 with FLAG_UPDATE_CURRENT means a later compression updates this
                // same pending intent, so a tap opens the newest output path.
                PendingIntent pendingIntent = PendingIntent.getService(BackgroudService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);
                startForeground(NOTIFICATION_ID, builder.build());
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
