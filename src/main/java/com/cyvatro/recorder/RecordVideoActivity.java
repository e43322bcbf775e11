/*
 * Records video in segments with the legacy Camera API on a TextureView preview, then joins the
 * segments and hands the joined file to a preview screen. Once the texture is available and the
 * permissions are granted, a background task opens the camera and starts the preview. Each capture
 * press prepares a MediaRecorder on the open camera for a new numbered segment file, and the next
 * press stops it, releases the camera and reopens the preview. Total time across segments lives in
 * recordedMillis, and the live time of the running segment is measured from segmentStartTime. A
 * CountDownTimer posts the elapsed time to a main-thread Handler for the clock, while a
 * java.util.Timer stops recording at the maximum duration; Done merges the segments and finishes
 * with RESULT_OK when the preview screen confirms.
 */
package com.cyvatro.recorder;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyvatro.R;
import com.cyvatro.app.AppContextProvider;
import com.cyvatro.log.Logger;
import com.cyvatro.model.VideoSegment;
import com.cyvatro.persistence.AppPrefs;
import com.cyvatro.ui.AbsAppCompatActivity;
import com.cyvatro.utils.StorageInfo;
import com.cyvatro.utils.ToastUtils;
import com.xinghai.imitation_ios.dialog.ActionSheet;
import com.xinghai.imitation_ios.dialog.ActionSheet.DialogStyle;
import com.xinghai.imitation_ios.dialog.ActionSheetCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own SurfaceTextureListener, so the camera is started only once the preview
 * texture exists, and it is stopped when the texture goes away.
 */
public class RecordVideoActivity extends AbsAppCompatActivity implements TextureView.SurfaceTextureListener {
    private static final String TAG = "RecordVideoActivity";

    /**
     * The what-code that updateHandler acts on; messages with any other code are ignored.
     */
    private static final int MSG_UPDATE_TIME = 0x000A;

    @BindView(R.id.surface_view)
    TextureView mPreview;

    @BindView(R.id.btn_cancel)
    ImageButton cancelButton;

    @BindView(R.id.progress_recorder)
    ProgressView mProgressView;

    @BindView(R.id.current_record_time)
    TextView mCurrentRecordTime;

    @BindView(R.id.max_record_time)
    TextView mMaxRecordTime;

    @BindView(R.id.min_record_time)
    TextView mMinRecordTime;

    @BindView(R.id.notice)
    TextView mNotice;

    @BindView(R.id.btn_flash)
    ImageButton flashButton;

    @BindView(R.id.btn_switch_camera)
    ImageButton switchButton;

    @BindView(R.id.button_capture)
    ImageButton captureButton;

    @BindView(R.id.button_done)
    ImageButton doneButton;

    @BindView(R.id.title)
    TextView title;

    // media type passed to CameraFactory for the output files
    private final int captureMode = CameraFactory.MEDIA_TYPE_VIDEO;
    /**
     * Compared with cameraFacing to hide the flash button and to skip the torch on the front
     * camera.
     */
    private static final int FRONT_CAMERA_FLAG = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * The target size is handed to CameraFactory.findBestSize for both the preview size and the
     * recorder frame size, so the size actually used depends on what the device lists.
     */
    private final int targetWidth = 864;
    private final int targetHeight = 480;

    /**
     * On Android M and later all four are checked together and requested with request code 2,
     * which onRequestPermissionsResult matches.
     */
    private final static String[] REQUIRED_PERMISSIONS = new String[]{
            android.Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Period in ms of the limit-check timer, so a segment can run up to about 2 s past the maximum
     * before it is stopped; the clock ticker is also lengthened by five periods (10 s) so it
     * outlives that overrun.
     */
    private final int timerPeriod = 2000;

    /**
     * Wanted torch state, kept while the camera is closed so that openCamera and
     * updateFlashVisibility can reapply it.
     */
    boolean flashOn = false;

    private PowerManager powerManager;

    /**
     * Acquired in onCreate, released and nulled in onPause, and reacquired in onResume only when
     * null, so there is one acquire per release.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * True from beginRecording until stopRecording; it picks start or stop on a capture press and
     * makes Back and Done stop the segment first.
     */
    private boolean recording = false;

    /**
     * Sum of finished segment lengths in ms, measured by wall clock; stopRecording adds each
     * segment, and onDoneClick compares it with the minimum duration.
     */
    private long recordedMillis = 0;

    /**
     * Set in onPrepared just after the recorder starts; the running total at any moment is
     * recordedMillis plus now minus this value.
     */
    private long segmentStartTime = 0;

    /**
     * Set by openCamera and cleared by releaseCamera; it keeps the preview task from opening the
     * camera twice and lets the recording task reuse a camera the preview already opened.
     */
    private boolean cameraOpened = false;

    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;

    private Camera camera;

    private Camera.Parameters cameraParameters;

    private MediaRecorder mediaRecorder;

    private DisplayMetrics displayMetrics = new DisplayMetrics();

    private List<VideoSegment> segments = new ArrayList<>();

    /**
     * Starts at 1 and grows by one with each prepared recorder, and it is not reset, so segment
     * file numbers keep rising for the life of the activity.
     */
    private int nextSegmentIndex = 1;

    /**
     * A new Timer is made for each segment because a cancelled java.util.Timer cannot schedule
     * again.
     */
    private Timer recordTimer = null;

    /**
     * True only after mediaRecorder.start has returned, so stopRecording calls stop only on a
     * recorder that really started.
     */
    private boolean encoderActive = false;

    /**
     * The caller gets RESULT_OK in its onActivityResult once the preview screen confirms the
     * merged video.
     */
    public static void startForResult(Activity host, int requestCode) {
        Intent intent = new Intent(host, RecordVideoActivity.class);
        host.startActivityForResult(intent, requestCode);
    }

    public static void startForResult(Fragment host, int requestCode) {
        Intent intent = new Intent(host.getContext(), RecordVideoActivity.class);
        host.startActivityForResult(intent, requestCode);
    }

    /**
     * Negative input counts as zero; hours appear only when non-zero. Examples: 75 gives "01:15",
     * 3725 gives "1:02:05".
     */
    public static String formatDuration(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        if (hours != 0) {
            return String.format("%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format("%02d:%02d", minutes, secs);
    }

    /**
     * Created during construction on the main thread, so messages sent from the ticker or from
     * stopRecording run updateTimeDisplay on the UI thread.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == MSG_UPDATE_TIME && msg.getData() != null) {
                Bundle data = msg.getData();
                // KEY_MSECOND carries the elapsed time in tenths of a second, as both senders put
                // it.
                int count = data.getInt(KEY_COUNT);
                long tenths = data.getLong(KEY_MSECOND);
                updateTimeDisplay(count, tenths);
            }
        }
    };

    /**
     * Kept so that onPause can cancel a preview start that is still pending.
     */
    private AsyncTask<Void, Void, Boolean> startTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_record_video);

        ButterKnife.bind(this);

        // Registered right after binding, so onSurfaceTextureAvailable starts the permission check
        // and the camera once the view has its texture.
        mPreview.setSurfaceTextureListener(this);

        powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // The screen-bright lock keeps the display on while the user records.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
        wakeLock.acquire();

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The switch button is made visible only on devices that have a front camera.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            switchButton.setVisibility(View.VISIBLE);
        }

        mMinRecordTime.setText(R.string.min_record_time);

        // MAX_DURATION is in ms and is shown as whole seconds, e.g. 180000 becomes 180 and
        // "03:00".
        mMaxRecordTime.setText(formatDuration((int) (RecordLimits.MAX_DURATION / 1000f)));

        // When free space is at or below 300 MB, a dialog is shown whose OK button closes the
        // activity.
        checkStorageInsufficient();

        showRecordTip();
    }

    /**
     * The tip keeps appearing on each open until its button is tapped, which turns the preference
     * off; dismissing it by cancel leaves it on.
     */
    private void showRecordTip() {
        if (!AppPrefs.getInstance().isRecordTipEnabled()) {
            return;
        }
        new ActionSheet(getString(R.string.record_video_tip_title), getString(R.string.record_video_tip_content),
                null, new String[]{getString(R.string.know)}, null,
                getHostActivity(),
                DialogStyle.Alert, new ActionSheetCallback() {
            @Override
            public void onItemClick(Object sender, String name, int index) {
                AppPrefs.getInstance().setRecordTipEnabled(false);
            }
        }).setCancelable(true).show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
            wakeLock.acquire();
        }
    }

    /**
     * Runs from updateTimeDisplay while recording; free space at or below 600 MB (629145600 bytes)
     * shows a notice whose button only closes the dialog.
     */
    private void checkStorageWarning() {
        StorageInfo storageInfo = new StorageInfo();
        Bundle bundle = storageInfo.getStorageInfo(AppContextProvider.getContext());
        long avaiableSize = (Long) bundle.get("aviable_size");
        long totalSize = (Long) bundle.get("total_size");

        Logger.info(logTag, "totalSize:" + totalSize);
        Logger.info(logTag, "avaiableSize:" + avaiableSize);

        if (avaiableSize <= 600 * 1024 * 1024) {

            new ActionSheet(null, getString(R.string.record_finished_phone_storage_not_enough),
                    null, new String[]{getString(R.string.ok)}, null,
                    getHostActivity(),
                    DialogStyle.Alert, new ActionSheetCallback() {
                @Override
                public void onItemClick(Object sender, String name, int index) {
                }
            }).setCancelable(true).show();
        }
    }


    /**
     * Threshold is 300 MB (314572800 bytes); OK finishes the activity, while cancelling the dialog
     * leaves it open.
     */
    private void checkStorageInsufficient() {
        StorageInfo storageInfo = new StorageInfo();
        Bundle bundle = storageInfo.getStorageInfo(AppContextProvider.getContext());
        long avaiableSize = (Long) bundle.get("aviable_size");
        long totalSize = (Long) bundle.get("total_size");

        Logger.info("totalSize:" + totalSize);
        Logger.info("avaiableSize:" + avaiableSize);

        if (avaiableSize <= 300 * 1024 * 1024) {
            new ActionSheet(null, getString(R.string.phone_storage_not_enough), null, new String[]{getString(R.string.ok)}, null,
                    getHostActivity(), DialogStyle.Alert, new ActionSheetCallback() {
                @Override
                public void onItemClick(Object sender, String name, int index) {
                    finish();
                }
            }).setCancelable(true).show();
        }
    }

    @OnClick(R.id.btn_flash)
    public void onToggleFlash() {
        // Devices without a flash get a toast and the flag is left unchanged.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            ToastUtils.show(this, R.string.camera_flashlight_feature_not_support);
            return;
        }

        // The flag and icon change even without a camera, so openCamera can still turn the torch
        // on.
        if (flashOn) {
            flashOn = false;
            flashButton.setImageResource(R.drawable.btn_record_flash_off);
        } else {
            flashOn = true;
            flashButton.setImageResource(R.drawable.btn_record_flash_on);
            flashButton.setSelected(true);
        }

        if (camera == null) {
            ToastUtils.show(this, R.string.camera_not_available);
            return;
        }
        // Torch mode is used rather than on/auto so the light stays lit for the whole video, not
        // just a single frame.
        cameraParameters.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(cameraParameters);
    }

    /**
     * Opening the camera and starting the preview run on an AsyncTask worker, and the result is
     * handled on the main thread, where a failure finishes the activity.
     */
    private void startCameraPreview() {
        startTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return startPreviewInBackground(params);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                onPreviewStarted(success);
            }

            protected Boolean startPreviewInBackground(Void... params) {
                Logger.debug(logTag, "------------- tCameraPreview:" + System.currentTimeMillis());
                // When the camera is already open, nothing is done and the task still reports
                // success.
                if (canOpenCamera()) {
                    try {
                        openCamera();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An exception from openCamera, for example when the camera is busy,
                        // becomes false and closes the screen.
                        return false;
                    }

                    camera.startPreview();
                }
                return true;
            }

            protected void onPreviewStarted(Boolean result) {
                super.onPostExecute(result);
                if (!result) {
                    ToastUtils.show(RecordVideoActivity.this, R.string.camera_error_return_last_activity);
                    finish();
                }
            }
        };
        startTask.execute();
    }

    /**
     * The preview opens the camera only when it is not open already (a recording task may hold it).
     */
    private boolean canOpenCamera() {
        return !cameraOpened;
    }

    /**
     * Errors are printed and swallowed so that switching cameras and texture destruction carry on
     * to release and restart.
     */
    private void stopCameraPreview() {
        try {
            if (camera != null) {
                camera.stopPreview();
                releaseCamera();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.btn_switch_camera)
    public void switchCamera() {
        // Only front and back are toggled; any other facing value moves to the front camera.
        if (cameraFacing == FRONT_CAMERA_FLAG) {
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        } else {
            cameraFacing = FRONT_CAMERA_FLAG;
        }

        stopCameraPreview();

        // Restart is asynchronous, so the camera may still be null below; openCamera then
        // reapplies the flash.
        startCameraPreview();

        updateFlashVisibility();
    }

    /**
     * The front camera hides the flash button; the back camera shows it and, if the camera is
     * open, relights the torch when the flag is on.
     */
    private void updateFlashVisibility() {
        if (cameraFacing == FRONT_CAMERA_FLAG) {
            flashButton.setVisibility(View.INVISIBLE);
        } else {
            flashButton.setVisibility(View.VISIBLE);

            if (flashOn) {
                // A released camera gets the torch back from openCamera when it reopens.
                if (camera == null) {
                    return;
                }

                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(cameraParameters);
            }
        }
    }

    @OnClick(R.id.button_capture)
    public void onCaptureClick(View view) {
        // Stopping here passes false so the preview is reopened for the next segment.
        if (recording) {
            stopRecording(false);
        } else {
            startRecording();
        }
    }

    private final static String KEY_MSECOND = "msecond";
    private final static String KEY_COUNT = "count";

    /**
     * Called from beginRecording on a worker thread, so the CountDownTimer is built inside
     * runOnUiThread and ticks on the main looper. baseCount and count are fixed when the segment
     * starts; count already includes the segment just added by prepareMediaRecorder.
     */
    public void startProgressTicker() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example: MAX_DURATION 180000 ms plus 5 × 2000 gives a 190000 ms countdown that
                // ticks every 100 ms.
                int millisInFuture = Math.round(RecordLimits.MAX_DURATION) + timerPeriod * 5; // add another 5 periods
                final long baseCount = recordedMillis / 100; // count tenths of seconds
                final int count = segments.size();
                Logger.info("countdown time:" + baseCount);
                progressTicker = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        long tCurrent = System.currentTimeMillis();
                        // Example: with recordedMillis 5300 (base 53) and 2.5 s into the segment,
                        // the tick sends 53 + 25 = 78 tenths, shown as "07.8 (2)" with two
                        // segments.
                        int segmentTimeElapsed = (int) ((tCurrent - segmentStartTime) / 100);
                        long fullCountToSecond = baseCount + segmentTimeElapsed;

                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putInt(KEY_COUNT, count);
                        bundle.putLong(KEY_MSECOND, fullCountToSecond);
                        msg.what = MSG_UPDATE_TIME;
                        msg.setData(bundle);
                        updateHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFinish() {
                    }
                };
                progressTicker.start();
            }
        });
    }

    /**
     * Cancelling is posted to the UI thread, the same thread that created the ticker.
     */
    public void stopProgressTicker() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressTicker != null) {
                    progressTicker.cancel();
                }
            }
        });
    }

    /**
     * currentTenths is in tenths of a second. Example: 754 gives "01:15.4 (2)" with two segments;
     * minutes wrap at 60 and hours are not shown.
     */
    private void updateTimeDisplay(int count, long currentTenths) {
        int tenths = (int) (currentTenths % 10);
        // A storage check runs each time the count lands exactly on a multiple of 120 tenths (12
        // s) past the first, e.g. at 240 and 360.
        if (currentTenths > 120 && currentTenths % 120 == 0) {
            checkStorageWarning();
        }
        int second = (int) (currentTenths / 10 % 60);
        int minute = (int) (currentTenths / 10 / 60 % 60);
        String text = minute > 0 ? String.format("%s:%s.%d (%d)", padTime(minute), padTime(second), tenths, count) :
                String.format("%s.%d (%d)", padTime(second), tenths, count);
        mCurrentRecordTime.setText(text);
    }

    /**
     * Single digits get a leading zero, e.g. 7 gives "07" and 42 gives "42".
     */
    private String padTime(long time) {
        if (time < 10) {
            return "0" + String.format("%d", time);
        }
        return String.format("%d", time);
    }

    private CountDownTimer progressTicker = null;

    /**
     * The button stays disabled until StartRecordingTask's onPrepared re-enables it, which blocks
     * a second start while one is preparing.
     */
    private void startRecording() {
        captureButton.setEnabled(false);
        mNotice.setVisibility(View.GONE);
        new StartRecordingTask().execute(null, null, null);
    }

    /**
     * stopped true means the preview is not reopened (Done, pause or the time limit); false
     * reopens it for the next segment. Order matters: the encoder is stopped, the recorder is
     * released and the camera relocked before the camera is released, and only then is the elapsed
     * time added.
     */
    private void stopRecording(boolean stopped) {
        captureButton.setEnabled(false);

        try {
            // stop throws a RuntimeException when no data has been captured (a stop right after the
            // start); that segment's file is unusable, so it is dropped, and teardown continues.
            if (encoderActive) {
                mediaRecorder.stop();
                encoderActive = false;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            segments.remove(segments.size() - 1);
        }

        releaseMediaRecorder();

        camera.lock();

        stopProgressTicker();

        setRecordButtonState(true);
        recording = false;
        releaseCamera();

        long tCurrent = System.currentTimeMillis();
        // Example: with recordedMillis 4000 and a segment that ran 3500 ms, the total becomes
        // 7500, sent below as 75 tenths ("07.5").
        recordedMillis += (tCurrent - segmentStartTime);

        //Update the view to reflect the end of the segment (i.e. update the text view and progress bar)
        long fullCountToSecond = recordedMillis / 100;
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_COUNT, segments.size());
        bundle.putLong(KEY_MSECOND, fullCountToSecond);
        msg.what = MSG_UPDATE_TIME;
        msg.setData(bundle);
        updateHandler.sendMessage(msg);
        mProgressView.setCurrentState(ProgressView.State.PAUSE);
        if (mProgressView.getLastProgress() != recordedMillis) {
            // The progress view is given total milliseconds and is updated only when its last
            // value differs.
            mProgressView.setProgress((int) recordedMillis);
        }
        Logger.debug(logTag, "current movie len: " + recordedMillis);

        switchButton.setVisibility(View.VISIBLE);

        // The camera was just released, so this only sets button visibility; a later openCamera
        // relights the torch.
        updateFlashVisibility();

        // Stops the limit check so it cannot fire stopRecording again after this segment has
        // ended.
        cancelProgressTimer();

        if (!stopped) {
            startCameraPreview();
        }

        // Re-enabled at the end because the method disabled the button on entry.
        captureButton.setEnabled(true);
    }

    private void cancelProgressTimer() {
        if (recordTimer != null) {
            recordTimer.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pending preview start is cancelled so it does not open the camera after the activity
        // has paused.
        if (startTask != null && !startTask.isCancelled()) {
            try {
                startTask.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (recording) {
            // Passing true keeps stopRecording from starting a new preview while the activity is
            // going to the background.
            stopRecording(true);
        }
        // if we are using MediaRecorder, release it first
        releaseMediaRecorder();
        // release the camera immediately on pause event
        releaseCamera();
        if (wakeLock != null) {
            // Nulling the lock is what lets onResume know it must acquire a new one.
            wakeLock.release();
            wakeLock = null;
        }
        cancelProgressTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * reset before release clears the recorder's configuration, and the camera is relocked because
     * prepareMediaRecorder unlocked it for the recorder.
     */
    private void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();   // clear recorder configuration
            mediaRecorder.release(); // release the recorder object
            mediaRecorder = null;

            if (camera != null) {
                camera.lock();           // lock camera for later use
            }
        }
    }

    /**
     * release the camera for other applications
     */
    private void releaseCamera() {
        // cameraOpened and the progress state are reset even when no camera is held, so the next
        // preview or recording start opens a fresh one.
        if (camera != null) {
            camera.release();        // release the camera for other applications
            camera = null;
        }

        cameraOpened = false;
        if (mProgressView != null) {
            mProgressView.setCurrentState(ProgressView.State.PAUSE);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private boolean openCamera() {
        camera = CameraFactory.open(cameraFacing);  // attempt to get a Camera instance

        // Set before the parameters are read, so the camera counts as open even if a later step
        // throws.
        cameraOpened = true;

        cameraParameters = camera.getParameters();

        CamcorderProfile profile = buildCamcorderProfile();
        cameraParameters.setPreviewSize(profile.videoFrameWidth, profile.videoFrameHeight);

        //Set continuous video focus mode if available
        if (cameraParameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        // A torch left on comes back with the back camera each time it is reopened.
        if (flashOn && cameraFacing != FRONT_CAMERA_FLAG) {
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        }
        camera.setParameters(cameraParameters);
        // The size list is logged at error level so it shows up under default log filters.
        Logger.e(logTag, describePreviewSizes());
        try {
            camera.setPreviewTexture(mPreview.getSurfaceTexture());
            return true;
        } catch (IOException e) {
            String errMsg = "Surface texture is unavailable or unsuitable" + e.getMessage();
            Log.e(logTag, errMsg);
            return false;
        }
    }

    /**
     * Builds a log text of the supported preview sizes, two to a line, followed by the size chosen
     * for the target. Example with three sizes: "w:1280 h:720   w:864 h:480\nw:640 h:480   " and
     * then the chosen size.
     */
    public String describePreviewSizes() {
        List<Camera.Size> sizes = cameraParameters.getSupportedPreviewSizes();

        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("录制支持的分辨率为：\n");

        int i = 0;
        for (Camera.Size size : sizes) {
            i++;

            String text = "w:" + size.width + " h:" + size.height;

            stringBuffer.append(text);

            if (i % 2 == 0) {
                stringBuffer.append("\n");
            } else {
                stringBuffer.append("   ");
            }
        }

        Camera.Size selectedSize = CameraFactory.findBestSize(sizes, targetWidth, targetHeight);

        stringBuffer.append("选中的分辨率：" + selectedSize.width + "x" + selectedSize.height);

        return stringBuffer.toString();
    }

    /**
     * Returns a CamcorderProfile object that specifies the video settings for the
     * camera and encoder.
     *
     * @return CamcorderProfile A CamcorderProfile containing the frame size and encoding parameters for the camera and encoder
     */
    public CamcorderProfile buildCamcorderProfile() {
        Camera.Size bestSize = CameraFactory.findBestSize(camera.getParameters().getSupportedPreviewSizes(), targetWidth, targetHeight);

        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_QVGA);

        //Update height/width for profile from findBestSize
        profile.videoFrameWidth = bestSize.width;
        profile.videoFrameHeight = bestSize.height;

        //Set file format
        profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;

        //Set video encoder
        profile.videoCodec = MediaRecorder.VideoEncoder.H264;

        //Set audio encoder
        profile.audioCodec = MediaRecorder.AudioEncoder.AAC;

        //Number of capture frames per second
        profile.videoFrameRate = 30;

        return profile;
    }

    /**
     * @param profile A CamcorderProfile that has been initialized
     * @return boolean True if MediaRecorder is successfully prepared, otherwise false
     */
    private boolean prepareMediaRecorder(CamcorderProfile profile) {
        // The steps follow MediaRecorder's required order: the camera is unlocked and attached,
        // the sources are set, then the profile, then the output file, and prepare comes last.
        mediaRecorder = new MediaRecorder();

        camera.unlock();
        mediaRecorder.setCamera(camera);

        //Step 2: Set sources
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        //Step 3: Set the desired profile
        mediaRecorder.setProfile(profile);

        //Step 6: Set the output file
        File outFile = CameraFactory.getOutputMediaFile(captureMode, nextSegmentIndex);

        mediaRecorder.setOutputFile(outFile.toString());

        // The segment is listed and the index advanced before prepare runs, so its file path is
        // recorded for the merge step.
        VideoSegment segment = new VideoSegment(nextSegmentIndex, outFile, "mp4", 0);
        segments.add(segment);
        nextSegmentIndex++;

        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            Logger.info(logTag, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        } catch (IOException e) {
            Logger.info(logTag, "IOException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        }
        return true;
    }

    @OnClick(R.id.button_done)
    public void onDoneClick(View view) {
        if (recording) {
            stopRecording(true);
        }

        // The total must exceed MIN_DURATION; a total exactly equal to it still counts as too
        // short.
        if (recordedMillis <= RecordLimits.MIN_DURATION) {
            mNotice.setText(getString(R.string.record_video_time_too_short));
            mNotice.setVisibility(View.VISIBLE);
        } else {
            new SaveVideoTask().execute();
        }
    }

    public void setRecordButtonState(boolean start) {
        if (start) {
            captureButton.setImageResource(R.drawable.btn_record_start);
        } else {
            captureButton.setImageResource(R.drawable.ic_play_pause);
        }
    }

    @OnClick(R.id.btn_cancel)
    public void onCancelClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Leaving asks for confirmation while recording or while the progress view reports that
        // the minimum length has not been reached.
        if (recording || !mProgressView.isMinimumReached()) {
            confirmQuit();
        } else {
            super.onBackPressed();
        }
    }

    private void confirmQuit() {
        new ActionSheet(null, getString(R.string.mv_quit_confirm), getString(R.string.cancel),
                new String[]{getString(R.string.ok)}, null,
                getHostActivity(),
                DialogStyle.Alert, new ActionSheetCallback() {
            @Override
            public void onItemClick(Object sender, String name, int index) {
                // Index 0 is the single OK item; the separate cancel button just closes the
                // dialog.
                if (index == 0) {
                    finish();
                }
            }
        }).setCancelable(true).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Code 2 is the request code used by checkPermissionsAndStart. The preview starts as
            // soon as the camera permission is granted, whatever the other results are.
            case 2: {
                for (int i = 0; i < permissions.length; i++) {

                    int grant = grantResults[i];

                    if (grant == PackageManager.PERMISSION_GRANTED) {
                        String permission = permissions[i];
                        if (Manifest.permission.CAMERA.equals(permission)) {
                            startCameraPreview();
                        } else if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
                        }
                    }
                }
            }
        }
    }

    private void checkPermissionsAndStart() {
        // Below Android M the permissions are granted at install time, so the preview starts at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean granted = true;
            for (String r_permission : REQUIRED_PERMISSIONS) {
                int hasPermission = ContextCompat.checkSelfPermission(this, r_permission);
                if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }

            if (!granted) {
                ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, 2);
            } else {
                startCameraPreview();
            }
        } else {
            startCameraPreview();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surface, int width, int height) {
        // Runs each time the view gets a new texture, including after the activity returns from
        // the background, so the preview restarts then.
        checkPermissionsAndStart();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        stopCameraPreview();
        // Returning true lets the TextureView release the texture itself once the camera has
        // stopped using it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Prepares and starts a segment off the main thread, with a progress dialog shown while the
     * camera and recorder are set up.
     */
    class StartRecordingTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            return prepareAndStart(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onPrepared(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(RecordVideoActivity.this, null, getResources().getString(R.string.preparing_camera));
        }

        protected Boolean prepareAndStart(Void... params) {
            boolean prepared;
            try {
                // A camera already opened by the preview is reused, keeping its parameters and
                // texture.
                if (!cameraOpened) {
                    boolean opened = openCamera();
                    if (!opened) {
                        return false;
                    }
                }
                prepared = prepareMediaRecorder(buildCamcorderProfile());
                if (!prepared) {
                    releaseMediaRecorder();
                    return false;
                }

                beginRecording();
                // Set only after start returns, so an exception in start leaves it false and stop
                // is never called on that recorder.
                encoderActive = true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        protected void onPrepared(Boolean result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            captureButton.setEnabled(true);

            // Any failure in preparing or starting closes the screen with an error toast.
            if (!result) {
                finish();
                ToastUtils.show(RecordVideoActivity.this, R.string.camera_error_return_last_activity);
                return;
            }

            flashButton.setVisibility(View.INVISIBLE);
            switchButton.setVisibility(View.INVISIBLE);
            mProgressView.setCurrentState(ProgressView.State.START);

            setRecordButtonState(false);

            //Capture current time
            segmentStartTime = System.currentTimeMillis();

            recordTimer = new Timer();

            if (recordTimer != null) {
                //Schedule the timer to check for reaching the time limit
                recordTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        final long tCurrent = System.currentTimeMillis();
                        final long elapsed = recordedMillis + (tCurrent - segmentStartTime);
                        if (elapsed >= RecordLimits.MAX_DURATION) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.info(logTag, " --- tick:" + elapsed);
                                    stopRecording(true);
                                    mNotice.setVisibility(View.VISIBLE);
                                    mNotice.setText(getString(R.string.record_time_reach_max));
                                    RecordLimitHandler.onLimitReached(RecordVideoActivity.this);
                                    // Disabled after stopRecording turned it back on, so no more
                                    // segments can be recorded once the limit is reached.
                                    captureButton.setEnabled(false);
                                }
                            });
                        }
                    }
                }, 0, timerPeriod);
            }
        }
    }

    private void beginRecording() {
        // Runs on the recording task's worker thread; recording turns true only after start
        // succeeds.
        mediaRecorder.start();
        recording = true;
        startProgressTicker();
    }

    /**
     * 拼接视频成功后跳转到播放页面进行预览，如果点击确定则返回视频页面
     */
    class SaveVideoTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return saveVideo(params);
        }

        @Override
        protected void onPostExecute(String outFile) {
            onSaveFinished(outFile);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(RecordVideoActivity.this, null,
                    getResources().getString(R.string.saving_video));
        }

        /**
         * Any exception while merging turns into null, which onSaveFinished reports as a failure.
         */
        protected String saveVideo(Void... params) {
            String mergedOutputPath;
            try {
                mergedOutputPath = mergeSegments();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return mergedOutputPath;
        }

        protected void onSaveFinished(String outFile) {
            super.onPostExecute(outFile);
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (!TextUtils.isEmpty(outFile)) {
                ToastUtils.show(RecordVideoActivity.this, R.string.video_saved);

                // Whole seconds, truncated, e.g. 7500 ms gives 7.
                int duration = recordedMillis == 0 ? 0 : (int) (recordedMillis / 1000L);
                PreviewVideoActivity.startForResult(RecordVideoActivity.this, outFile, duration);
            } else {
                ToastUtils.show(RecordVideoActivity.this, R.string.video_failed);
            }
        }
    }

    /**
     * Shared by both tasks; each one dismisses it in its post-execute step.
     */
    private ProgressDialog progressDialog = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request that comes back with RESULT_OK clears the segments and finishes with
        // RESULT_OK for the caller; other results leave the recording as it was.
        if (resultCode == RESULT_OK) {
            segments.clear();
            mProgressView.reset();
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Runs on SaveVideoTask's worker thread. Segment files are passed in recording order, so the
     * merged video plays them in sequence, and the size of the merged file is logged afterwards.
     */
    public String mergeSegments() throws IOException {
        int numSegments = segments.size();
        String[] inFiles = new String[numSegments];
        String outFile;

        for (int i = 0; i < numSegments; i++) {
            File inFile = segments.get(i).videoFile;
            inFiles[i] = inFile.toString();
            Logger.info(logTag, "out segment file Path:" + i + " - " + inFiles[i]);
        }

        //Merge the segments
        outFile = CameraFactory.getMergedOutputFile(this, captureMode).toString();
        VideoConcat.concat(this, outFile, inFiles);

        File file = new File(outFile);
        Logger.info(logTag, "out file Path:" + outFile + " ,size:" + file.length());
        return outFile;
    }

    @Override
    protected String getTagName() {
        return "RecordVideoActivity";
    }
}
