/*
 * Records a voice clip, or takes an audio file path handed in by the caller, lets the user play it
 * back, then converts it and opens the publish screen with the result. The mode is fixed once from
 * the launch intent: record mode drives AudioRecorder with the wave visualizer, and picker mode
 * only loads the given file. AudioRecorder callbacks update the shared fields audioMetadata,
 * recordedSeconds and maxTimeReached, which the click handler and the button-state methods read,
 * while RecorderController handles playback. A seekbar mirrors the music-stream volume and is kept
 * in sync by a volume broadcast receiver.
 */
package com.cyvatro.recorder;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cleveroad.audiovisualization.GLAudioVisualizationView;
import com.cyvatro.R;
import com.cyvatro.app.AppContextProvider;
import com.cyvatro.log.Logger;
import com.cyvatro.persistence.WebConfigSharePre;
import com.cyvatro.ui.AbsAppCompatActivity;
import com.cyvatro.ui.dynamic.PublishActivity;
import com.cyvatro.ui.widget.TitleBar;
import com.cyvatro.utils.FileUtils;
import com.cyvatro.utils.PermissionUtils;
import com.cyvatro.utils.ResourceUtils;
import com.cyvatro.utils.StorageInfo;
import com.cyvatro.utils.StringUtils;
import com.cyvatro.utils.ToastUtils;
import com.xinghai.imitation_ios.dialog.ActionSheet;
import com.xinghai.imitation_ios.dialog.ActionSheetCallback;

import java.io.File;
import java.util.Locale;

/**
 * 录制语音
 */
public class RecordAudioActivity extends AbsAppCompatActivity implements View.OnClickListener {

    @BindView(R.id.root)
    View mRoot;
    @BindView(R.id.titlebar)
    TitleBar mTitleBar;

    @BindView(R.id.audio_record_start_stop)
    ImageButton mAudioStartStop;
    @BindView(R.id.record_audio_play_pause)
    ImageButton mAudioPlayPause;
    @BindView(R.id.record_audio_over)
    ImageButton mAudioOver;

    /**
     * Intent key for the audio path; a non-empty value switches the screen to picker mode in
     * readExtras.
     */
    private static final String EXTRA_PATH = "extra_path";

    /**
     * Chosen once, before initRecorder runs; picker mode hides the record button, never records
     * and does not connect the visualizer to the recorder.
     */
    private enum Mode {
        /**
         * 录制
         */
        record,
        /**
         * 选择本地语音文件
         */
        picker
    }

    /**
     * Audio wave visualization view
     */
    private GLAudioVisualizationView mVisualizer;
    @BindView(R.id.mic_visualizer_container)
    RelativeLayout mMicVisualContainer;
    @BindView(R.id.record_audio_select_bgm)
    LinearLayout selectBgmLL;
    @BindView(R.id.record_audio_soundtrack)
    TextView soundTrackTv;
    @BindView(R.id.record_sound_seekbar)
    SeekBar soundSeekBar;
    @BindView(R.id.record_sound_mute)
    ImageButton soundMute;
    @BindView(R.id.record_sound_plus)
    ImageButton soundPlus;
    @BindView(R.id.audio_maxtime)
    TextView audio_maxtimer;
    @BindView(R.id.audio_timer)
    TextView audio_timer;
    @BindView(R.id.audioPathTv)
    TextView audioPathTv;

    /**
     * Current music-stream level as shown on the seekbar, kept between 0 and maxVolume by the
     * seekbar, mute and plus handlers.
     */
    private int soundVolume;

    /**
     * Created in initRecorder, acquired in onResume and released in onPause, so the two calls stay
     * paired across each resume/pause cycle.
     */
    private PowerManager.WakeLock wakeLock;
    AudioRecorder recorder;

    /**
     * One dialog slot shared by the init and convert steps; dismissProgress cancels the old dialog
     * before a new one is assigned.
     */
    ProgressDialog progressDialog;
    /**
     * Null until the recorder reports a file, or until loadAudio succeeds in picker mode; while it
     * is non-null, leaving the screen asks for confirmation.
     */
    AudioMetadata audioMetadata;
    android.support.v7.app.AlertDialog confirmDialog;


    private Mode mode = Mode.record;
    /**
     * Path from the launch intent; in picker mode it is also the playback data source.
     */
    private String pickedPath;
    /**
     * Refreshed from every playback progress callback as the duration in milliseconds divided by
     * 1000, and used as the total in picker mode.
     */
    private int pickedDurationSec;
    /**
     * Last elapsed value from onTimeUpdate; the finish button requires at least 10 in record mode.
     */
    private int recordedSeconds;
    /**
     * Set only by onMaxTimeReached and never cleared here, so once set it blocks toggleRecording
     * and keeps the stop icon for the rest of this screen.
     */
    private boolean maxTimeReached;

    /**
     * Launches for a result; onActivityResult passes an OK result back up to the caller.
     */
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, RecordAudioActivity.class), requestCode);
    }

    public static void startFromFragment(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), RecordAudioActivity.class), requestCode);
    }

    /**
     * Supplying a path makes the new screen start in picker mode.
     */
    public static void startFromFragmentWithPath(Fragment fragment, int requestCode, String audioPath) {
        Intent intent = new Intent(fragment.getContext(), RecordAudioActivity.class);
        intent.putExtra(EXTRA_PATH, audioPath);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Negative input is clamped to 0. For example, 3725 gives hour 1, min 2, second 5, so
     * "1:02:05"; 125 gives "02:05" because the hour is omitted when it is zero.
     */
    public static String formatTime(final int seconds) {
        int sec = seconds;
        if (sec < 0) {
            sec = 0;
        }
        int hour = sec / 3600;
        int min = (sec % 3600) / 60;
        int second = sec % 60;
        return hour != 0 ? String.format("%d:%02d:%02d", hour, min, second) : String.format("%02d:%02d", min, second);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initRecorder needs the bound seekbar and the mode from readExtras,
        // and it builds mVisualizer, which initViews then adds to its container.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_audio);

        // Keeps the display on while this window is visible, alongside the wake lock.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ButterKnife.bind(this);
        readExtras(getIntent());
        initRecorder();
        initViews();
        // May show an alert whose OK button finishes the screen.
        checkStorage();

        PermissionUtils.requestPermission(this, Manifest.permission.RECORD_AUDIO);
        PermissionUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * A missing or empty path leaves the mode as record.
     */
    private void readExtras(Intent intent) {
        pickedPath = intent.getStringExtra(EXTRA_PATH);
        if (!TextUtils.isEmpty(pickedPath)) {
            mode = Mode.picker;
        }
    }

    /**
     * Any OK result, whatever its request code, closes this screen and reports OK to the caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.e(logTag, "requestCode=" + requestCode + ", resultCode=" + resultCode);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }


    /**
     * Visualizer failures are caught so that the resume continues.
     */
    @Override
    protected void onResume() {
        super.onResume();
        wakeLock.acquire();
        try {
            mVisualizer.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In picker mode the record button is hidden and made unclickable. The play and finish buttons
     * are enabled only when audioMetadata is already present.
     */
    private void initViews() {
        // Clears the title bar root's background.
        mTitleBar.getRootView().setBackgroundResource(0);
        if (mode == Mode.picker) {
            mTitleBar.getTitleText().setText(getString(R.string.upload_audio));
            audioPathTv.setText(getString(R.string.file_path, pickedPath));
            mAudioStartStop.setVisibility(View.INVISIBLE);
            mAudioStartStop.setClickable(false);
        } else {
            mTitleBar.getTitleText().setText(getString(R.string.record_audio));
            mAudioStartStop.setClickable(true);
            mAudioStartStop.setVisibility(View.VISIBLE);
        }
        mTitleBar.setBackViewImageResource(R.drawable.btn_record_close);
        mTitleBar.getTitleText().setTextColor(getResources().getColor(R.color.white));
        audio_maxtimer.setText(formatTime(AudioRecorder.MAX_SECONDS));
        mTitleBar.setOnTitleActionListener(new TitleBar.TitleActionListener() {
            @Override
            public void onRightClick(View view, TitleBar.RightAction rightAction) {
            }

            @Override
            public void onBackClick() {
                // Same rule as onBackPressed: ask first only when there is a recording or a loaded
                // file.
                if (audioMetadata != null) {
                    confirmBack();
                } else {
                    finish();
                }
            }
        });
        mMicVisualContainer.setBackgroundColor(ResourceUtils.getColor(R.color.record_audio_ware_bg));
        // Index 0 puts the visualizer beneath the container's other children.
        mMicVisualContainer.addView(mVisualizer, 0);
        mAudioStartStop.setOnClickListener(this);
        mAudioPlayPause.setOnClickListener(this);
        mAudioOver.setOnClickListener(this);
        // Picker mode passes true, so play and finish are enabled if loadAudio returned metadata;
        // record mode disables both until a recording exists.
        if (mode == Mode.picker) {
            setPlayState(false);
            updateButtons(true);
        } else {
            setPlayState(true);
            updateButtons(false);
        }
        soundMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setProgress fires the seekbar listener, which writes volume 0 to the music
                // stream.
                soundVolume = 0;
                soundSeekBar.setProgress(0);
            }
        });
        soundPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps up by one, capped at maxVolume (for example, with a maximum of 15, 15
                // stays 15); setProgress then applies the level through the seekbar listener.
                soundVolume = ++soundVolume > maxVolume ? maxVolume : soundVolume;
                soundSeekBar.setProgress(soundVolume);
            }
        });
    }

    /**
     * Casts the bundle values to long, so both keys must be present. The threshold is 300 × 1024 ×
     * 1024 bytes, and an equal value also warns. Only the OK button finishes the screen;
     * cancelling the alert leaves it open.
     */
    private void checkStorage() {
        StorageInfo storageInfo = new StorageInfo();
        Bundle receivedStorageInfo = storageInfo.getStorageInfo(AppContextProvider.getContext());
        long size = (long) receivedStorageInfo.get("aviable_size");
        long totalSize = (long) receivedStorageInfo.get("total_size");
        Logger.debug(logTag, "totalSize:" + totalSize);
        Logger.debug(logTag, "avaiableSize:" + size);

        // 300 MB
        if (size <= 314572800L) {
            new ActionSheet(getString(R.string.tip), getString(R.string.phone_storage_not_enough), null, new String[]{getString(R.string.ok)},
                    null, getHostActivity(), ActionSheet.DialogStyle.Alert, new ActionSheetCallback() {
                        @Override
                        public void onItemClick(Object source, String buttonTitle, int position) {
                            if (position == 0) {
                                finish();
                            }
                        }
                    }).setCancelable(true).show();
        }
    }

    /**
     * Picking the track that is already selected and playing does nothing. Otherwise the current
     * player is released and, if the track has a resource, the new track plays in a loop.
     */
    private void selectSoundTrack(SoundTrackAdapter.SoundTrack track) {
        if (selectedSoundTrack != null && selectedSoundTrack.selected && selectedSoundTrack.equals(track)) {
            return;
        }
        selectedSoundTrack = track;
        if (TextUtils.equals(getString(R.string.none), selectedSoundTrack.name)) {
            soundTrackTv.setText(getString(R.string.record_audio_click_to_select_bgm));
        } else {
            soundTrackTv.setText(selectedSoundTrack.name);
        }

        releasePlayer();

        // A resource id of 0 means no background track, so playback stays off and the track is not
        // marked selected.
        if (track.resId == 0) {
            return;
        }

        mediaPlayer = MediaPlayer.create(this, track.resId);
        mediaPlayer.start();
        // Loops by seeking to 0 and restarting. The null check matters because releasePlayer
        // clears the field.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Logger.e(logTag, " onCompletion mMediaPlayer=" + mediaPlayer);
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                }
            }
        });
        selectedSoundTrack.selected = true;
    }

    /**
     * Stops only if playing, then resets, releases and nulls the player so that later calls do
     * nothing.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Called when recording pauses or hits the limit, so the background track follows the
     * recorder's state.
     */
    private void pausePlayer() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Called from onRecordStart to restart the background track together with recording.
     */
    private void resumePlayer() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    SoundTrackAdapter.SoundTrack selectedSoundTrack;

    private SoundTrackAdapter soundTrackAdapter;
    /**
     * Forwards list clicks to selectSoundTrack.
     */
    private SoundTrackAdapter.SoundTrackListener soundTrackListener = new SoundTrackAdapter.SoundTrackListener() {
        @Override
        public void onItemClick(RecyclerView.ViewHolder holder, SoundTrackAdapter.SoundTrack item, int position) {
            Logger.debug(logTag, "Click item=" + item);
            selectSoundTrack(item);
        }
    };


    MediaPlayer mediaPlayer;

    private AudioManager audioManager;

    /**
     * Must run after ButterKnife.bind and readExtras. The seekbar starts at the current stream
     * level, and its listener writes every change back to the music stream with FLAG_PLAY_SOUND,
     * whether the change comes from the user or from code.
     */
    private void initRecorder() {
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.FULL_WAKE_LOCK, getTagName());

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        soundVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        soundSeekBar.setMax(maxVolume);
        soundSeekBar.setProgress(soundVolume);
        soundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                soundVolume = progress;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Built here but added to the layout in initViews.
        mVisualizer = new GLAudioVisualizationView.Builder(this)
                .setLayersCount(1)
                .setWavesCount(6)
                .setWavesHeight(R.dimen.aar_wave_height)
                .setWavesFooterHeight(R.dimen.aar_footer_height)
                .setBubblesPerLayer(20)
                .setBubblesSize(R.dimen.aar_bubble_size)
                .setBubblesRandomizeSize(true)
                .setBackgroundColor(ResourceUtils.getColor(R.color.record_audio_ware_bg))
                .setLayerColors(new int[]{R.color.record_audio_ware_bg}).build();

        recorder = new AudioRecorder(this);
        recorder.setListener(recorderListener);
        // loadAudio may leave audioMetadata null, in which case play and finish stay disabled.
        if (mode == Mode.picker) {
            recorder.initPickerMode();
            audioMetadata = recorder.loadAudio(pickedPath);
        } else {
            recorder.setVisualizer(mVisualizer);
        }
        // Playback callbacks set the play/pause icon and the timer text.
        recorderController = new RecorderController(this);
        recorderController.setListener(new RecorderController.Listener() {
            @Override
            public void onError(String errorReason) {
                ToastUtils.show(RecordAudioActivity.this, errorReason);
            }

            @Override
            public void onComplete() {
                setPlayState(true);
                // Shows the whole length on both sides of the slash, e.g. "00:42/00:42".
                int totalSeconds = mode == Mode.picker ? pickedDurationSec : recordedSeconds;
                audio_timer.setText(String.format(Locale.US, "%s/%s", RecordVideoActivity.formatDuration(totalSeconds), RecordVideoActivity.formatDuration(totalSeconds)));
            }

            @Override
            public void onPaused() {
                setPlayState(true);
            }

            @Override
            public void onPlaying() {
                setPlayState(false);
            }

            // The position is compared against whole seconds. For example, a duration of 42500 ms
            // gives 42, and a position of 43 is shown as "00:42/00:42". In record mode the total
            // is recordedSeconds, even though pickedDurationSec is still updated.
            @Override
            public void onProgress(int position, long duration) {
                pickedDurationSec = ((int) (duration / 1000));
                int totalSeconds = 0;
                if (mode == Mode.picker) {
                    totalSeconds = pickedDurationSec;
                } else {
                    totalSeconds = recordedSeconds;
                }

                int playPosition = position;
                if (playPosition > totalSeconds) {
                    playPosition = totalSeconds;
                }
                audio_timer.setText(String.format(Locale.US, "%s/%s", RecordVideoActivity.formatDuration(playPosition), RecordVideoActivity.formatDuration(totalSeconds)));
            }
        });

        // Registered here and unregistered in onDestroy.
        volumeReceiver = new VolumeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(volumeReceiver, filter);
    }

    /**
     * Cancels only a dialog that is showing; the field keeps its reference.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * true means playback is idle: the play icon shows and recording is allowed. false disables
     * the record button while audio plays.
     */
    private void setPlayState(boolean stop) {
        if (stop) {
            mAudioPlayPause.setImageResource(R.drawable.record_audio_play);
            mAudioStartStop.setEnabled(true);
        } else {
            mAudioPlayPause.setImageResource(R.drawable.record_audio_pause);
            mAudioStartStop.setEnabled(false);
        }
    }

    /**
     * false means recording is running, so play and finish are disabled and the stop icon shows.
     * true with metadata enables them, and the start icon returns unless the time limit was
     * reached.
     */
    private void updateButtons(boolean stop) {
        if (!stop || audioMetadata == null) {
            mAudioPlayPause.setEnabled(false);
            mAudioOver.setEnabled(false);
            mAudioPlayPause.setImageResource(R.drawable.record_audio_play_disable);
        } else {
            mAudioPlayPause.setEnabled(true);
            mAudioOver.setEnabled(true);
            mAudioPlayPause.setImageResource(R.drawable.record_audio_play);
        }

        if (!stop || maxTimeReached) {
            mAudioStartStop.setImageResource(R.drawable.record_audio_stop);
        } else {
            mAudioStartStop.setImageResource(R.drawable.record_audio_start);
        }
    }

    /**
     * Made with the no-argument constructor, so it is bound to the Looper of the thread that
     * initializes this class, and it is shared by every instance.
     */
    private static final Handler handler = new Handler();

    public static void postDelayed(int delayMillis, Runnable runnable) {
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * Deferred steps run 100 ms later through the shared handler.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_audio_play_pause:
                // Record mode stops the recorder before playback, so the file played is the
                // stopped recording.
                if (mode == Mode.record) {
                    recorder.stopRecording();
                }
                postDelayed(100, new Runnable() {
                    @Override
                    public void run() {
                        if (recorderController.isPlaying()) {
                            recorderController.pause();
                        } else {
                            if (mode == Mode.picker) {
                                recorderController.setDataSource(pickedPath);
                            } else {
                                // Relies on audioMetadata being non-null; updateButtons keeps this
                                // button disabled until then.
                                recorderController.setDataSource(audioMetadata.mAudioFilePath);
                            }
                            recorderController.play();
                        }
                    }
                });
                break;
            case R.id.audio_record_start_stop:
                if (mode == Mode.record) {
                    // Playback is paused before recording toggles; picker mode ignores this
                    // button.
                    recorderController.pause();
                    postDelayed(100, new Runnable() {
                        @Override
                        public void run() {
                            toggleRecording();
                        }
                    });
                }
                break;
            case R.id.record_audio_over:
                recorderController.pause();

                if (mode == Mode.record) {
                    // Rejects recordings shorter than 10 seconds, using the last timer value.
                    if (recordedSeconds < 10) {
                        ToastUtils.show(RecordAudioActivity.this, R.string.record_audio_time_too_short);
                        return;
                    }
                } else if (mode == Mode.picker) {
                    // The file size in MB is compared with the configured upload limit; an error
                    // while reading the size shows a message and aborts.
                    try {
                        File sourceFile = new File(audioMetadata.mAudioFilePath);
                        int audioFileSize = FileUtils.getFileSizeMB(sourceFile);
                        int audioMaxSize = WebConfigSharePre.getLocalUploadAudio();
                        Logger.e(logTag, String.format("source file size = %1$d , max limit =%2$d", audioFileSize, audioMaxSize));
                        if (audioFileSize > audioMaxSize) {
                            ToastUtils.show(getHostActivity(), getString(R.string.err_upload_max_audio_size_limit, audioMaxSize));
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.show(getHostActivity(), getString(R.string.err_upload_get_audio_size));
                        return;
                    }
                }
                dismissProgress();

                // Converts only a valid file, and in record mode only when stopRecording returns
                // true; onConvertStart changes this dialog's message and onConvertFinish dismisses
                // it.
                if (audioMetadata != null && audioMetadata.isFileVaild()) {
                    if (mode == Mode.picker || recorder.stopRecording()) {
                        recorder.convert();
                        progressDialog = new ProgressDialog(this);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage(getString(R.string.record_audio_generating));
                        progressDialog.show();
                    }
                }
                break;
        }
    }

    /**
     * Confirms before leaving once there is something to lose.
     */
    @Override
    public void onBackPressed() {
        if (audioMetadata != null) {
            confirmBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The music stream's maximum level, set in initRecorder; it is 0 before that.
     */
    int maxVolume = 0;

    private RecorderController recorderController;

    /**
     * Confirming finishes the screen and deletes a recording this screen made (a picked file stays);
     * cancelling keeps both.
     */
    private void confirmBack() {
        // Picker mode shows a different prompt because its file is not deleted.
        String message = mode == Mode.picker ? getString(R.string.record_audio_back_tip2) : getString(R.string.record_audio_back_tip);
        new ActionSheet(null, message,
                getString(R.string.cancel), new String[]{getString(R.string.ok)},
                null, getHostActivity(), ActionSheet.DialogStyle.Alert, new ActionSheetCallback() {
            @Override
            public void onItemClick(Object source, String buttonTitle, int position) {
                if (position == 0) {
                    RecordAudioActivity.this.finish();
                    if (mode != Mode.picker) {
                        audioMetadata.delFile();
                    }
                }
            }
        }).setCancelable(true).show();
    }

    private void toggleRecording() {
        // After the limit is reached, recording cannot restart on this screen.
        if (maxTimeReached) {
            ToastUtils.show(this, String.format(Locale.US, getString(R.string.record_audio_more_than_max_time), 8));
            return;
        }
        if (recorder.isRecording()) {
            //暂停录制
            recorder.pauseRecording();
        } else {
            // 正常录制
            try {
                // Success is reported through onRecordStart; a failure only shows a toast.
                recorder.startRecording();
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.show(this, getString(R.string.record_create_error));
            }
        }
    }


    /**
     * Pauses the visualizer and playback, and releases the wake lock taken in onResume.
     */
    @Override
    protected void onPause() {
        try {
            mVisualizer.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
        recorderController.pause();
        wakeLock.release();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only record mode has a recording to pause when the screen is hidden.
        if (mode == Mode.record) {
            recorder.pauseRecording();
        }
    }

    /**
     * Visualizer release errors are ignored; the receiver, recorder and background player are then
     * freed.
     */
    @Override
    protected void onDestroy() {
        try {
            mVisualizer.release();
        } catch (Exception e) {
        }
        super.onDestroy();
        unregisterReceiver(volumeReceiver);
        recorder.release();
        releasePlayer();
    }

    @Override
    protected String getTagName() {
        return "RecordAudioActivity";
    }

    /**
     * Recorder listener.
     */
    AudioRecorder.RecorderListener recorderListener = new AudioRecorder.RecorderListener() {
        // Replaces any open dialog with a non-cancelable initializing dialog until onInitFinish or
        // onInitError.
        @Override
        public void onInitStart() {
            dismissProgress();
            progressDialog = new ProgressDialog(RecordAudioActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.record_audio_initing));
            progressDialog.show();
        }

        @Override
        public void onInitFinish() {
            dismissProgress();
        }

        @Override
        public void onInitError(Exception e) {
            dismissProgress();
            ToastUtils.show(getHostActivity(), R.string.record_audio_init_error);
        }

        @Override
        public void onTimeUpdate(int seconds) {
            // Shows only the elapsed time; the stored seconds feed the 10-second check and the
            // playback total.
            audio_timer.setText(RecordVideoActivity.formatDuration(seconds));
            recordedSeconds = seconds;
        }

        @Override
        public void onFileCreated(boolean isSuccess, AudioMetadata metadata) {
            // Takes the metadata without checking isSuccess.
            audioMetadata = metadata;
            audioPathTv.setText(getString(R.string.file_path, audioMetadata.mAudioFilePath));
        }

        @Override
        public void onConvertStart() {
            progressDialog.setMessage(getString(R.string.record_audio_converting));
        }

        @Override
        public void onConvertFinish(boolean isSuccess, AudioMetadata metadata) {
            // The path shown switches to the converted file; on success the publish screen opens,
            // and its OK result closes this one.
            dismissProgress();
            audioMetadata = metadata;
            audioPathTv.setText(getString(R.string.file_path, audioMetadata.getAudioConvertFilePath()));
            if (isSuccess) {
                PublishActivity.startAudio(RecordAudioActivity.this, audioMetadata);
            } else {
                Logger.debug(logTag, "Convert Failed !!");
                ToastUtils.show(RecordAudioActivity.this, R.string.record_audio_generating_faild);
            }
        }

        @Override
        public void onRecordPause() {
            // Enables play and finish if metadata exists.
            updateButtons(true);
            pausePlayer();
        }

        @Override
        public void onRecordStop() {
            updateButtons(true);
            releasePlayer();
        }

        @Override
        public void onRecordStart(AudioMetadata metadata) {
            // Shows the new file path, disables playback controls while recording, and resumes the
            // background track.
            audioMetadata = metadata;
            audioPathTv.setText(getString(R.string.file_path, audioMetadata.mAudioFilePath));
            updateButtons(false);
            resumePlayer();
        }

        @Override
        public void onMaxTimeReached() {
            // The flag is set before updateButtons, so the stop icon stays even though stop is
            // true.
            maxTimeReached = true;
            ToastUtils.show(RecordAudioActivity.this, String.format(Locale.US, getString(R.string.record_audio_more_than_max_time),
                    8));
            RecordLimitHandler.onLimitReached(RecordAudioActivity.this);
            updateButtons(true);
            pausePlayer();
        }

        @Override
        public void onStorageNotEnough() {
            // Pauses recording, then shows a non-cancelable alert whose OK button takes no further
            // action.
            if (recorder.isRecording()) {
                recorder.pauseRecording();
            }
            new ActionSheet(null, getString(R.string.record_finished_phone_storage_not_enough), null, new String[]{getString(R.string.ok)},
                    null, getHostActivity(), ActionSheet.DialogStyle.Alert, new ActionSheetCallback() {
                @Override
                public void onItemClick(Object actionSheetSubView, String title, int tag) {

                }
            }).setCancelable(false).show();
        }
    };

    /**
     * Keeps the seekbar in step with volume changes made outside it, such as the hardware keys; it
     * moves the bar only when the value differs.
     */
    private class VolumeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            /**
             * 如果音量发生变化则更改seekbar的位置
             */
            if ("android.media.VOLUME_CHANGED_ACTION".equalsIgnoreCase(intent.getAction())) {
                int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);// 当前的媒体音量
                if (soundSeekBar.getProgress() != current) {
                    soundSeekBar.setProgress(current);// 更新progressbar为当前音量
                }
            }
        }
    }

    private VolumeReceiver volumeReceiver;


}
