/*
 * Covers media posts. The Discover tab's publish dialog picks a file, and the size limit rejects
 * an oversized one. An accepted file goes on to compression and preview, or to the audio screen,
 * and then to PublishActivity, after which newest reads the post back from the server. Robolectric
 * only records started services and activities, so each step takes the started intent from a
 * shadow and builds the next component with it. The helpers also reuse PublishTest's file, pick
 * and publishText.
 */
package com.cyvatro.ui.dynamic;

import static com.cyvatro.ui.dynamic.PublishTest.choose;
import static com.cyvatro.ui.me.MeTesting.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.cyvatro.R;
import com.cyvatro.api.UserApi;
import com.cyvatro.recorder.PreviewVideoActivity;
import com.cyvatro.recorder.RecordAudioActivity;
import com.cyvatro.response.DiscoverResponse;
import com.cyvatro.service.BackgroudService;
import com.cyvatro.testing.TestServer;
import com.cyvatro.ui.home.MainActivity;
import com.cyvatro.ui.home.StartTest;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Publishing a video or an audio file picked on the Discover tab, and a music score: the size
 * limits of the server's config, the compression service, the preview, the upload and the feed.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPublishTest {

    @Before
    public void setUp() {
        // Starts the stub server that the uploads and feed fetches use.
        TestServer.start();
    }

    @Test
    public void aPickedVideoWithinTheLimitIsCompressedPreviewedAndPublished() throws IOException {
        DiscoverFeedTest.newUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = DiscoverFeedTest.page(main, 3);
        // sized gives 61 MB plus one byte, above the 60 MB limit the toast names, so picking it
        // only shows that toast.
        pickOnDiscover(main, 1, sized("big.mp4", 61));
        assertEquals(main.getString(R.string.err_upload_max_audio_size_limit, 60), ShadowToast.getTextOfLatestToast());
        File video = PublishTest.file("clip.mp4", 4);
        pickOnDiscover(main, 1, video);

        // The accepted video starts BackgroudService, which the test builds from that intent
        // before running its first command.
        Intent compress = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<BackgroudService> service = Robolectric.buildService(BackgroudService.class, compress).create().startCommand(0, 1);
        Notification[] done = new Notification[1];
        // Compression is done once the foreground notification carries a content intent. That
        // intent's saved intent holds the compressed file's path.
        TestServer.idleUntil(() -> (done[0] = shadowOf(service.get()).getLastForegroundNotification()) != null && done[0].contentIntent != null);
        Intent complete = shadowOf(done[0].contentIntent).getSavedIntent();
        // what Robolectric's MediaPlayer knows of the compressed file: 12.5 s long
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(complete.getStringExtra("extra_file_path")), new ShadowMediaPlayer.MediaInfo(12500, 0));
        // Starting the service again with that intent, as start id 2, makes it open
        // PreviewVideoActivity.
        service.withIntent(complete).startCommand(0, 2);
        Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PreviewVideoActivity.class.getName(), preview.getComponent().getClassName());
        // killed and restarted by the system, the sticky service gets no intent
        assertEquals(Service.START_STICKY, Robolectric.buildService(BackgroudService.class).create().get().onStartCommand(null, 0, 3));
        PreviewVideoActivity previewScreen = Robolectric.buildActivity(PreviewVideoActivity.class, preview).setup().get();
        String text = publishPreviewed(previewScreen, "视频");
        assertEquals(Activity.RESULT_OK, shadowOf(previewScreen).getResultCode());

        // Video posts are read back as kind 4, and the feed on page 3 must show the same text on
        // top.
        DiscoverResponse.DataBean post = newest(4);
        assertEquals(text, post.content);
        TestServer.idleUntil(() -> text.equals(((com.cyvatro.ui.home.DiscoverAdapter) feed.getAdapter()).getData().get(0).content));
    }

    @Test
    public void aPickedAudioFileWithinTheLimitIsPublished() throws IOException {
        DiscoverFeedTest.newUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DiscoverFeedTest.page(main, 4);
        // 21 MB plus one byte, above the 20 MB audio limit.
        File tooLong = sized("long.mp3", 21);
        pickOnDiscover(main, 2, tooLong);
        // Picking audio opens RecordAudioActivity for a result. It is built from that intent, and
        // its finish button checks the size.
        RecordAudioActivity tooBig = Robolectric.buildActivity(RecordAudioActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        click(tooBig.findViewById(R.id.record_audio_over));
        assertEquals(main.getString(R.string.err_upload_max_audio_size_limit, 20), ShadowToast.getTextOfLatestToast());
        // giving up on it leaves the user's file where it was
        tooBig.onBackPressed();
        // Confirms the leave dialog with its OK button; the screen finishes and the picked file is
        // left in place.
        StartTest.button(ShadowDialog.getLatestDialog(), main.getString(R.string.ok)).performClick();
        assertTrue(tooBig.isFinishing());
        assertTrue(tooLong.exists());

        File audio = PublishTest.file("song.mp3", 5);
        // A one-byte file passes. The finish button uploads it and then starts PublishActivity,
        // which the test polls for.
        pickOnDiscover(main, 2, audio);
        RecordAudioActivity upload = Robolectric.buildActivity(RecordAudioActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        click(upload.findViewById(R.id.record_audio_over));
        Intent[] started = new Intent[1];
        TestServer.idleUntil(() -> (started[0] = shadowOf(upload).getNextStartedActivity()) != null);
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, started[0]).setup().get();
        String text = "音频 " + System.nanoTime();
        PublishTest.publishText(publish, text);
        TestServer.idleUntil(publish::isFinishing);

        // Audio posts are read back as kind 5.
        DiscoverResponse.DataBean post = newest(5);
        assertEquals(text, post.content);
    }

    @Test
    public void aMusicScoreIsPublishedWithItsPictures() throws IOException {
        DiscoverFeedTest.newUser();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PublishActivity.startMusic(host, 10);
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The single picture holds the byte 6, so its stored attachment must download as exactly
        // that byte.
        PublishTest.pick(publish, PublishTest.file("score.png", 6));
        String text = "乐谱 " + System.nanoTime();
        PublishTest.publishText(publish, text);
        TestServer.idleUntil(publish::isFinishing);

        // Score posts are read back as kind 1.
        DiscoverResponse.DataBean post = newest(1);
        assertEquals(text, post.content);
        assertArrayEquals(new byte[]{6}, PublishTest.get(post.attachment[0]));
    }

    /**
     * Confirms the preview of a 12 s video, publishes it with a new text and hands the publish
     * screen's result back to the preview; returns the text.
     */
    static String publishPreviewed(PreviewVideoActivity preview, String words) {
        // Confirm starts PublishActivity for a result with the duration in whole seconds, so the
        // 12500 ms registered for the file arrives as 12.
        click(preview.findViewById(R.id.confirm));
        Intent toPublish = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(12, toPublish.getIntExtra("extra_video_file_duration", 0));
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, toPublish).setup().get();
        String text = words + " " + System.nanoTime();
        PublishTest.publishText(publish, text);
        TestServer.idleUntil(publish::isFinishing);
        // Hands RESULT_OK back to the preview as the publish screen would, which lets the caller
        // check the preview's own RESULT_OK.
        shadowOf(preview).receiveResult(toPublish, Activity.RESULT_OK, null);
        return text;
    }

    /** Opens the publish dialog's kind (1 video, 2 music), then its upload item, and picks the file in the selector. */
    static void pickOnDiscover(MainActivity main, int kind, File file) {
        // The bottom publish button opens a dialog of kinds, and the chosen kind opens a second
        // dialog whose item 1 is upload.
        click(main.findViewById(R.id.btnBottomPub));
        choose(kind);
        choose(1);
        Intent selector = shadowOf(main).getNextStartedActivityForResult().intent;
        // Fakes the selector's result: one LocalMedia with the file's path, typed as video for
        // kind 1 and as audio otherwise.
        ArrayList<LocalMedia> picked = new ArrayList<>(Collections.singletonList(
                new LocalMedia(file.getPath(), kind == 1 ? PictureMimeType.ofVideo() : PictureMimeType.ofAudio())));
        shadowOf(main).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, picked));
    }

    /** A file of the size in MB (sparse). */
    static File sized(String name, int mb) throws IOException {
        // nanoTime in the name keeps files from different tests apart in the shared cache
        // directory.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), System.nanoTime() + name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength makes the file mb MB plus one byte without writing data. For example, 61
            // gives 63963137 bytes, just over 61 MB.
            out.setLength(mb * 1024L * 1024 + 1);
        }
        return file;
    }

    static DiscoverResponse.DataBean newest(int type) {
        TestServer.Reply<DiscoverResponse> feed = new TestServer.Reply<>();
        // Takes the first entry the feed API returns for the kind, which is the newest post of
        // that kind.
        UserApi.INSTANCE.getDiscoverList(type, "0", 0, false, feed);
        return feed.body().data.get(0);
    }
}
