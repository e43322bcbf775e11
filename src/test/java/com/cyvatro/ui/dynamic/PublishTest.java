/*
 * Publishes posts through PublishActivity as a freshly registered user, then checks the server and
 * the feed. The static helpers drive the screen for the other publish tests too. file makes a
 * one-byte file whose byte identifies it after download, and pick fakes the picture selector's
 * result. publishText types and sends, choose taps an item of the last support dialog, and
 * awaitStarted polls for the next started activity.
 */
package com.cyvatro.ui.dynamic;

import static com.cyvatro.ui.me.MeTesting.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvatro.R;
import com.cyvatro.account.SessionManager;
import com.cyvatro.response.DiscoverResponse;
import com.cyvatro.testing.TestServer;
import com.cyvatro.ui.home.DiscoverAdapter;
import com.cyvatro.ui.home.LoginActivity;
import com.cyvatro.ui.home.MainActivity;
import com.cyvatro.ui.widget.TitleBar;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Publishing from the Discover tab: files go up through the Qiniu SDK to the stub server, the post
 * is stored and the feed shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void picturesPickedOnTheDiscoverTabArePublishedAndTheFeedShowsThem() throws IOException {
        DiscoverFeedTest.newUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = DiscoverFeedTest.page(main, 1);
        // Item 0 of the publish dialog opens PublishActivity for a result, and type_2 picks the
        // kind that is stored as type 2.
        click(main.findViewById(R.id.btnBottomPub));
        choose(0);
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        click(publish.findViewById(R.id.type_2));
        File a = file("a.png", 1);
        pick(publish, a);
        // the picker comes back with the picture picked before and the new ones
        pick(publish, a, file("b.png", 2), file("c.png", 4), file("d.png", 8));
        String text = "四张图 " + System.nanoTime();
        publishText(publish, text);
        TestServer.idleUntil(publish::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
        assertEquals(publish.getString(R.string.publish_success), ShadowToast.getTextOfLatestToast());

        DiscoverAdapter adapter = (DiscoverAdapter) feed.getAdapter();
        TestServer.idleUntil(() -> text.equals(adapter.getData().get(0).content));
        DiscoverResponse.DataBean post = adapter.getData().get(0);
        assertEquals(2, post.type);
        assertEquals(4, post.attachment.length);
        // the pictures are listed in the order their uploads finished
        int sum = 0;
        // Each file holds one distinct bit, 1, 2, 4 and 8. Among four such values only 1+2+4+8
        // makes 15, so the sum shows every picture was stored exactly once, whatever the order.
        for (String url : post.attachment) {
            sum += get(url)[0];
        }
        assertEquals(15, sum);
    }

    @Test
    public void aFileThatDoesNotUploadOrARefusedTokenPublishesNothing() {
        DiscoverFeedTest.newUser();
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PublishActivity.class).putExtra("extra_type", PublishActivity.PublishType.PIC)).setup().get();
        // gone.png is never written, so its upload fails; the screen shows the upload error and
        // stays open.
        pick(publish, new File(publish.getCacheDir(), "gone.png"));
        publishText(publish, "上传失败");
        TestServer.idleUntil(() -> publish.getString(R.string.upload_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(publish.isFinishing());

        // Once logged out, sending starts LoginActivity instead of uploading, and the screen stays
        // open.
        SessionManager.getInstance().logout();
        publishText(publish, "没有登录");
        Intent login = awaitStarted(publish);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(publish.isFinishing());
    }

    static File file(String name, int content) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), System.nanoTime() + name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds one byte equal to content, which get reads back from the stored URL.
            out.write(new byte[]{(byte) content});
        }
        return file;
    }

    /** Taps the grid's add cell and picks the files in the picture selector. */
    static void pick(PublishActivity publish, File... files) {
        RecyclerView grid = (RecyclerView) publish.findViewById(R.id.recycle_list);
        // Idling lets the grid lay out, so the last holder, the add cell, can be found.
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.pic_img).performClick();
        ArrayList<LocalMedia> picked = new ArrayList<>();
        for (File f : files) {
            picked.add(new LocalMedia(f.getPath(), PictureMimeType.ofImage()));
        }
        // The next started activity is the selector the add cell opened. The faked result lists
        // every file as an image LocalMedia.
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, picked));
    }

    /**
     * Sets the text and taps the title bar's right text, which sends. It returns without waiting,
     * so callers poll for the outcome.
     */
    static void publishText(Activity publish, String text) {
        ((EditText) publish.findViewById(R.id.edit_content)).setText(text);
        ((TitleBar) publish.findViewById(R.id.titlebar)).getRightText().performClick();
    }

    static byte[] get(String url) throws IOException {
        // Downloads the URL synchronously with a new OkHttpClient and returns the whole body.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    /** Picks the item of the dialog last shown (a support AlertDialog, which Robolectric does not track as an alert). */
    static void choose(int item) {
        // Casting to the support AlertDialog gives its ListView. performItemClick with a null view
        // passes the item as both position and id, and idling then runs what the click posted.
        ListView items = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent awaitStarted(Activity activity) {
        // The one-element array lets the lambda keep the intent it found; idleUntil repeats until
        // an activity has been started.
        Intent[] started = new Intent[1];
        TestServer.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }
}
