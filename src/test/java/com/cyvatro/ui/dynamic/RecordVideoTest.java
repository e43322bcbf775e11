/*
 * Tests the video recorder end to end on Robolectric's camera, camcorder profile, media extractor
 * and player. `setUp` registers two cameras, a QVGA profile and the extractor samples for segments
 * 1 and 2. The merge turns those into one file, whose bytes the tests check directly. One test
 * runs the full path: grant permissions, record two six-second segments, merge, preview, publish,
 * then find the post in the feed and in the server's detail. The other checks the ten-second
 * minimum and the three-minute cap. Private fields are read by reflection to observe the camera
 * and the preview's player.
 */
package com.cyvatro.ui.dynamic;

import static com.cyvatro.ui.dynamic.PublishTest.choose;
import static com.cyvatro.ui.me.MeTesting.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.cyvatro.R;
import com.cyvatro.api.UserApi;
import com.cyvatro.recorder.CameraFactory;
import com.cyvatro.recorder.PreviewVideoActivity;
import com.cyvatro.recorder.RecordVideoActivity;
import com.cyvatro.response.ActivityDetailResponse;
import com.cyvatro.response.DiscoverResponse;
import com.cyvatro.testing.TestServer;
import com.cyvatro.ui.home.DiscoverAdapter;
import com.cyvatro.ui.home.MainActivity;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Recording a video from the Discover tab on Robolectric's camera and recorder: segments, the
 * merge, the preview, publishing, and the length limits of a recording.
 */
@RunWith(RobolectricTestRunner.class)
// the recorder times its segments by the wall clock: instrumented, it reads Robolectric's clock
@Config(instrumentedPackages = "com.cyvatro.recorder")
public class RecordVideoTest {
    /**
     * The order matters: the first test compares the permissions the recorder asks for against
     * this array element by element.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() {
        TestServer.start();
        // the device: a back and a front camera, and the camcorder profile the recorder starts from
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_QVGA, ShadowCamcorderProfile.createProfile(
                10, CamcorderProfile.QUALITY_QVGA, 2, 2, 30, 384000, 320, 240, 3, 96000, 44100, 1));
        // what Robolectric's recorder cannot write: the samples of the segments it records (one video track each)
        segment(1, new byte[]{1, 1, 1});
        segment(2, new byte[]{2, 2});
    }

    @Test
    public void segmentsRecordedFromTheDiscoverDialogAreMergedPreviewedAndPublished() throws Exception {
        DiscoverFeedTest.newUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = DiscoverFeedTest.page(main, 3);
        click(main.findViewById(R.id.btnBottomPub));
        choose(1);
        choose(0);
        Intent recordIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RecordVideoActivity.class.getName(), recordIntent.getComponent().getClassName());
        RecordVideoActivity record = Robolectric.buildActivity(RecordVideoActivity.class, recordIntent).setup().get();

        // the first start asks for the camera; the preview starts once it is granted
        surfaceReady(record);
        assertArrayEquals(PERMISSIONS, shadowOf(record).getLastRequestedPermission().requestedPermissions);
        assertFalse(previewing(record));
        // the flash, tapped before the camera is open, says so; the torch comes on with the camera
        shadowOf(record.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        click(record.findViewById(R.id.btn_flash));
        assertEquals(record.getString(R.string.camera_not_available), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        shadowOf(record.getApplication()).grantPermissions(PERMISSIONS);
        // A new int array is all zeros, and PERMISSION_GRANTED is 0, so this reports every
        // permission as granted.
        int[] granted = new int[PERMISSIONS.length];
        record.onRequestPermissionsResult(2, PERMISSIONS, granted);
        TestServer.idleUntil(() -> previewing(record));
        // The flash tap made earlier is remembered: once the camera opens, it comes up in torch
        // mode.
        assertTrue(torchOn(record));

        // after a segment the reopened camera has the torch on again
        recordFor(record, 6);
        // The camera is reopened after each segment, so the test waits for the preview again
        // before checking the torch.
        TestServer.idleUntil(() -> previewing(record));
        assertTrue(torchOn(record));
        recordFor(record, 6);
        assertFalse(ShadowToast.showedToast(record.getString(R.string.camera_not_available)));
        // After the second segment, the time label ends with the segment count in parentheses.
        assertTrue(text(record, R.id.current_record_time).endsWith(" (2)"));
        click(record.findViewById(R.id.button_done));
        // (the screens started before it: this one and the permission request)
        Intent[] started = new Intent[1];
        // Starts are drained until one names PreviewVideoActivity. The permission request's start
        // has no component, which is why the null check comes first.
        TestServer.idleUntil(() -> (started[0] = shadowOf(record).getNextStartedActivity()) != null
                && started[0].getComponent() != null && PreviewVideoActivity.class.getName().equals(started[0].getComponent().getClassName()));
        assertTrue(ShadowToast.showedToast(record.getString(R.string.video_saved)));
        // Two six-second segments give a whole length of 12, passed to the preview in seconds.
        assertEquals(12, started[0].getIntExtra("duration", 0));
        String merged = started[0].getStringExtra("VIDEO_PATH");
        // Segment 1's bytes {1,1,1} followed by segment 2's {2,2} show the merge kept both tracks
        // in recording order.
        assertArrayEquals(new byte[]{1, 1, 1, 2, 2}, Files.readAllBytes(Paths.get(merged)));

        // The shadow player needs a known length for the merged path before it can prepare and
        // play: 12000 ms, to match the 12 s extra.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(merged), new ShadowMediaPlayer.MediaInfo(12000, 0));
        ActivityController<PreviewVideoActivity> previewScreen = Robolectric.buildActivity(PreviewVideoActivity.class, started[0]).setup();
        PreviewVideoActivity preview = previewScreen.get();
        // leaving the preview (home) pauses the video; back on it, the video plays on
        MediaPlayer player = player(preview);
        // Playback starts after preparing, which takes looper turns, so the test polls rather than
        // checks once.
        TestServer.idleUntil(player::isPlaying);
        previewScreen.pause();
        assertFalse(player.isPlaying());
        previewScreen.resume();
        assertTrue(player.isPlaying());
        String text = MediaPublishTest.publishPreviewed(preview, "录的视频");
        // The recorder only finishes once it gets the preview's result code, which it then passes
        // on as its own RESULT_OK.
        shadowOf(record).receiveResult(started[0], shadowOf(preview).getResultCode(), null);
        assertTrue(record.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());

        DiscoverResponse.DataBean post = MediaPublishTest.newest(4);
        assertEquals(text, post.content);
        TestServer.Reply<ActivityDetailResponse> detail = new TestServer.Reply<>();
        UserApi.INSTANCE.getActivityDetail(post.activity_id, 0, detail);
        // The detail endpoint's video URL serves the same five merged bytes, so the upload sent
        // the merged file unchanged.
        assertArrayEquals(new byte[]{1, 1, 1, 2, 2}, PublishTest.get(detail.body().data.video));
        TestServer.idleUntil(() -> text.equals(((DiscoverAdapter) feed.getAdapter()).getData().get(0).content));
    }

    @Test
    public void aRecordingOfTenSecondsOrLessIsNotSavedAndOneStopsAtThreeMinutes() {
        // Permissions are granted before the screen is built, so the surface opens the camera
        // straight away with no request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        RecordVideoActivity record = Robolectric.buildActivity(RecordVideoActivity.class).setup().get();
        surfaceReady(record);
        TestServer.idleUntil(() -> previewing(record));

        recordFor(record, 9);
        click(record.findViewById(R.id.button_done));
        // A nine-second recording is under the minimum, so done shows the too-short notice and
        // starts nothing.
        assertEquals(record.getString(R.string.record_video_time_too_short), text(record, R.id.notice));
        assertNull(shadowOf(record).getNextStartedActivity());

        // leaving before the shortest length asks first
        record.onBackPressed();
        assertFalse(record.isFinishing());

        // The second capture joins the nine-second segment and runs until the recorder's
        // three-minute limit stops it, which also disables capture.
        click(record.findViewById(R.id.button_capture));
        TestServer.idleUntil(() -> record.findViewById(R.id.button_capture).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        TestServer.idleUntil(() -> record.getString(R.string.record_time_reach_max).equals(text(record, R.id.notice)));
        assertFalse(record.findViewById(R.id.button_capture).isEnabled());
        click(record.findViewById(R.id.button_done));
        Intent[] started = new Intent[1];
        TestServer.idleUntil(() -> (started[0] = shadowOf(record).getNextStartedActivity()) != null);
        assertEquals(PreviewVideoActivity.class.getName(), started[0].getComponent().getClassName());
        // the limit is checked on a timer thread, so the whole length ends at 3 minutes or a little past
        int duration = started[0].getIntExtra("duration", 0);
        // The whole length counts the earlier nine-second segment plus the capped one. It is at
        // least 180 s, and the bound allows up to 189 for the first segment counted on top.
        assertTrue(duration + " s", duration >= 180 && duration <= 9 + 180);
    }

    private static void segment(int index, byte[] samples) {
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240);
        // The data source is the same path CameraFactory hands the recorder for that video segment
        // index. The extractor therefore answers the merge's reads with these samples.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(CameraFactory.getOutputMediaFile(CameraFactory.MEDIA_TYPE_VIDEO, index).getPath()),
                format, samples);
    }

    /** What the system does once the TextureView has its surface. */
    private static void surfaceReady(RecordVideoActivity record) {
        TextureView view = (TextureView) record.findViewById(R.id.surface_view);
        // The listener is called with a new SurfaceTexture and a 480 × 800 size, then the looper
        // is idled so the posted camera work runs.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the screen's camera shows its preview (on the TextureView). */
    private static boolean previewing(RecordVideoActivity record) throws ReflectiveOperationException {
        Camera camera = camera(record);
        // Before the camera opens, the field is null and this returns false, so it can be polled
        // from the start.
        return camera != null && shadowOf(camera).isPreviewing();
    }

    /** Whether the screen's camera has its torch on. */
    private static boolean torchOn(RecordVideoActivity record) throws ReflectiveOperationException {
        Camera camera = camera(record);
        // The torch counts as on only when the camera's current parameters report
        // FLASH_MODE_TORCH. A null camera counts as off.
        return camera != null && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
    }

    private static Camera camera(RecordVideoActivity record) throws ReflectiveOperationException {
        // `camera` is a private field of RecordVideoActivity, read by reflection. A rename of that
        // field would make this throw NoSuchFieldException.
        Field field = RecordVideoActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(record);
    }

    /** The player the preview screen plays the video with. */
    private static MediaPlayer player(PreviewVideoActivity preview) throws ReflectiveOperationException {
        // The field is declared on GSYVideoPlayer itself, so it is looked up there and read from
        // the view with id videoView.
        Field field = GSYVideoPlayer.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(preview.findViewById(R.id.videoView));
    }

    /** Taps capture, lets the segment run for the seconds and taps capture again. */
    private static void recordFor(RecordVideoActivity record, int seconds) {
        View capture = record.findViewById(R.id.button_capture);
        click(capture);
        // The capture button turns enabled again once a start or stop has gone through. Waiting
        // here keeps the clock advance inside the segment.
        TestServer.idleUntil(capture::isEnabled);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        click(capture);
        TestServer.idleUntil(capture::isEnabled);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
