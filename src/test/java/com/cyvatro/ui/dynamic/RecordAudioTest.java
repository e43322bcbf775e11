/*
 * Drives the audio recorder from the Discover tab's publish dialog through three outcomes:
 * publishing an eleven-second take, hitting the eight-minute limit along with play and convert
 * failures, and refusing a nine-second take. Each test builds MainActivity, starts the recorder
 * from the intent Main queued for a result, then taps buttons and advances the main looper's
 * clock. `microphoneInStepWithTheClock` must be installed before the recorder reads, so that
 * recorded length follows that clock. The test with no source shows the opposite case, where every
 * read is filled at once.
 */
package com.cyvatro.ui.dynamic;

import static com.cyvatro.ui.dynamic.PublishTest.choose;
import static com.cyvatro.ui.me.MeTesting.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cyvatro.R;
import com.cyvatro.app.AppContextProvider;
import com.cyvatro.recorder.RecordAudioActivity;
import com.cyvatro.testing.TestServer;
import com.cyvatro.ui.home.DiscoverAdapter;
import com.cyvatro.ui.home.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Recording audio from the Discover tab's publish dialog, on Robolectric's microphone (whose
 * AudioRecord fills every read at once unless given a source) and its pass-through codec.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordAudioTest {
    /** 16-bit mono PCM at 44.1 kHz. */
    private static final int BYTES_PER_SECOND = 88200;

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void aRecordingPastTheMinimumIsPlayedBackConvertedAndPublishedToTheFeed() {
        // The source provider goes in before any screen is built, so the recorder's first
        // AudioRecord already gets samples paced by the looper clock.
        AtomicInteger reads = microphoneInStepWithTheClock();
        DiscoverFeedTest.newUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = DiscoverFeedTest.page(main, 4);
        RecordAudioActivity record = openRecorder(main);
        recordFor(record, reads, 11);

        // The recorder writes a single file under the storage dir's "audio" folder, so the first
        // entry listed is the take just recorded.
        File wav = new File(AppContextProvider.getStorageDir(record), "audio").listFiles()[0];
        // what Robolectric's MediaPlayer knows of the recording: its length
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getPath()),
                new ShadowMediaPlayer.MediaInfo((int) ((wav.length() - 44) * 1000 / BYTES_PER_SECOND), 0));
        // The tap takes 100 ms and the idle 5500 ms, so playback stands at 5.6 s and the timer
        // shows whole seconds, 00:05.
        tapAndWait(record, R.id.record_audio_play_pause);
        idle(Duration.ofMillis(5500));
        assertEquals("00:05/00:11", text(record, R.id.audio_timer));
        // Another 6 s puts playback at 11.6 s, past the 11 s length, so the timer stays at the
        // end, 00:11/00:11.
        idle(Duration.ofSeconds(6));
        assertEquals("00:11/00:11", text(record, R.id.audio_timer));

        click(record.findViewById(R.id.record_audio_over));
        // The lambda cannot assign a local variable, so the one-element array carries the found
        // intent out of the polled condition.
        Intent[] started = new Intent[1];
        TestServer.idleUntil(() -> (started[0] = startedForResult(record, PublishActivity.class)) != null);
        Intent toPublish = started[0];
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, toPublish).setup().get();
        String text = "录音 " + System.nanoTime();
        PublishTest.publishText(publish, text);
        TestServer.idleUntil(publish::isFinishing);
        // Handing the publish screen's result back is what makes the recorder set RESULT_OK
        // itself. Without this step the result code check below would fail.
        shadowOf(record).receiveResult(toPublish, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());

        assertEquals(text, MediaPublishTest.newest(5).content);
        // The feed is polled, not read once: the new post only reaches the adapter's top row after
        // Main's feed refreshes from the server.
        TestServer.idleUntil(() -> text.equals(((DiscoverAdapter) feed.getAdapter()).getData().get(0).content));
    }

    @Test
    public void theRecordingStopsAtEightMinutesWithItsMessageAndFailuresToPlayOrConvertAreShown() {
        DiscoverFeedTest.newUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DiscoverFeedTest.page(main, 4);
        RecordAudioActivity record = openRecorder(main);
        // The max-time string is formatted with 8, giving the exact toast text to wait for.
        String limit = String.format(record.getString(R.string.record_audio_more_than_max_time), 8);
        // Robolectric's own microphone fills every read at once: eight minutes are recorded at once
        tapAndWait(record, R.id.audio_record_start_stop);
        // No source provider is set here, so each read returns a full buffer. The eight-minute cap
        // is reached within a few looper turns, and the timer then reads 08:00.
        TestServer.idleUntil(() -> limit.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("08:00", text(record, R.id.audio_timer));
        // File length is taken after the limit so the next tap can show that nothing more is
        // written.
        File wav = new File(AppContextProvider.getStorageDir(record), "audio").listFiles()[0];
        long recorded = wav.length();
        ShadowToast.reset();
        // Tapping start again after the limit only repeats the limit toast. The unchanged file
        // length proves no new recording begins.
        tapAndWait(record, R.id.audio_record_start_stop);
        assertEquals(limit, ShadowToast.getTextOfLatestToast());
        assertEquals(recorded, wav.length());

        // Registering an IOException for this path makes the shadow player fail on the recording,
        // so the play button's error toast appears instead of playback.
        ShadowMediaPlayer.addException(DataSource.toDataSource(wav.getPath()), new IOException("unsupported file"));
        tapAndWait(record, R.id.record_audio_play_pause);
        assertEquals(record.getString(R.string.record_audio_play_error), ShadowToast.getTextOfLatestToast());

        // An AAC encoder whose callback always throws makes the conversion to the publish format
        // fail. The expected result is a failure toast, with no publish screen started and the
        // recorder still open.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> {
            throw new IllegalStateException("encoder error");
        }));
        click(record.findViewById(R.id.record_audio_over));
        String failed = record.getString(R.string.record_audio_generating_faild);
        TestServer.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(startedForResult(record, PublishActivity.class));
        assertFalse(record.isFinishing());
    }

    @Test
    public void aRecordingStartedFromTheDiscoverDialogUnderTenSecondsIsNotPublished() {
        // The source is paced by the clock, so the take lasts exactly nine looper seconds, under
        // the ten-second minimum.
        AtomicInteger reads = microphoneInStepWithTheClock();
        DiscoverFeedTest.newUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DiscoverFeedTest.page(main, 4);
        RecordAudioActivity record = openRecorder(main);
        // After nine seconds the done button only toasts that the take is too short, and nothing
        // is started.
        recordFor(record, reads, 9);
        click(record.findViewById(R.id.record_audio_over));
        assertEquals(record.getString(R.string.record_audio_time_too_short), ShadowToast.getTextOfLatestToast());
        assertNull(startedForResult(record, PublishActivity.class));
        assertFalse(record.isFinishing());
    }

    /** Chooses "music", then "record" in the Discover tab's publish dialog and opens the recorder it starts. */
    private static RecordAudioActivity openRecorder(MainActivity main) {
        // Both grants are given to the application before the dialog opens, so the recorder starts
        // without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(main.findViewById(R.id.btnBottomPub));
        choose(2);
        choose(0);
        // The recorder is built from the intent Main started for a result, so it carries whatever
        // extras the dialog set.
        return Robolectric.buildActivity(RecordAudioActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
    }

    /**
     * Robolectric's microphone, giving (silent) samples as the main looper's clock goes on, from
     * each take's first read; returns the count of reads.
     */
    private static AtomicInteger microphoneInStepWithTheClock() {
        // The count lets callers wait until the recorder has actually started reading before they
        // advance the clock.
        AtomicInteger reads = new AtomicInteger();
        Map<Object, ShadowAudioRecord.AudioRecordSource> takes = new ConcurrentHashMap<>();
        // Keyed by AudioRecord instance, each take gets its own start time and byte count. A new
        // AudioRecord therefore starts again at zero instead of picking up the previous take's
        // total.
        ShadowAudioRecord.setSourceProvider(audioRecord -> takes.computeIfAbsent(audioRecord, r -> new ShadowAudioRecord.AudioRecordSource() {
            // The start time is fixed when the source is first made for this AudioRecord. Clock
            // time that passes before then never counts as recorded audio.
            final long start = SystemClock.uptimeMillis();
            long given;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                reads.incrementAndGet();
                // Bytes due are the elapsed looper time at 88200 bytes per second, minus what has
                // already been given. After 100 ms with nothing given, 8820 bytes are due.
                long due = (SystemClock.uptimeMillis() - start) * BYTES_PER_SECOND / 1000 - given;
                // The smaller of the request and what is due is rounded down to an even count, so
                // no 16-bit sample is split: 8821 due becomes 8820.
                int read = (int) Math.min(size, due) & ~1;
                // When nothing is due yet, the read sleeps for one real millisecond and returns
                // zero bytes. The reader then loops without taking up a core while the test thread
                // moves the clock.
                if (read <= 0) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    return 0;
                }
                given += read;
                return read;
            }
        }));
        return reads;
    }

    /** The next screen of the class started for a result, past others (the start's update prompt). */
    private static Intent startedForResult(Activity activity, Class<?> screen) {
        // Each call takes the next queued start-for-result and drops it, so screens passed over
        // cannot be found again. It returns null once the queue is empty.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (next.intent.getComponent().getClassName().equals(screen.getName())) {
                return next.intent;
            }
        }
        return null;
    }

    /** Records for whole seconds with the microphone in step with the clock, until the timer shows them. */
    private static void recordFor(RecordAudioActivity record, AtomicInteger reads, int seconds) {
        tapAndWait(record, R.id.audio_record_start_stop);
        // Advancing the clock before the first read would happen before the source's start time,
        // and those seconds would be lost from the take.
        TestServer.idleUntil(() -> reads.get() > 0);
        idle(Duration.ofSeconds(seconds));
        // The timer can trail the clock by a looper turn, so the loop waits for the exact "00:SS"
        // text before stopping. This works only for takes under a minute.
        TestServer.idleUntil(() -> String.format("00:%02d", seconds).equals(text(record, R.id.audio_timer)));
        tapAndWait(record, R.id.audio_record_start_stop);
    }

    /** Taps a button and lets its 100 ms delay pass. */
    private static void tapAndWait(Activity activity, int id) {
        click(activity.findViewById(id));
        // Idling 100 ms runs the button's delayed action, so each tap has taken effect before the
        // caller checks anything.
        idle(Duration.ofMillis(100));
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
