package com.cyvatro.ui.dynamic;

import static com.cyvatro.ui.dynamic.PublishTest.choose;
import static com.cyvatro.ui.dynamic.PublishTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.cyvatro.R;
import com.cyvatro.recorder.RecordAudioActivity;
import com.cyvatro.testing.TestServer;
import com.cyvatro.ui.home.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Recording audio from the Discover tab's publish dialog, on Robolectric's microphone.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordAudioTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void aRecordingStartedFromTheDiscoverDialogUnderTenSecondsIsNotPublished() {
        DiscoverFeedTest.newUser();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DiscoverFeedTest.page(main, 4);
        click(main.findViewById(R.id.btnBottomPub));
        choose(2);
        choose(0);
        RecordAudioActivity record = Robolectric.buildActivity(RecordAudioActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        click(record.findViewById(R.id.audio_record_start_stop));
        click(record.findViewById(R.id.record_audio_over));
        assertEquals(record.getString(R.string.record_audio_time_too_short), ShadowToast.getTextOfLatestToast());
        assertFalse(record.isFinishing());
    }
}
