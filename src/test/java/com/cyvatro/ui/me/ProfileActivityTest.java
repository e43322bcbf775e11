/*
 * Tests for the profile screen, run against TestServer. Each test registers a user with
 * MeTesting.newUser, opens ProfileActivity, waits for the nickname to load, edits fields and taps
 * the title bar's right text to save. Saved values are checked both in the local DBManager user
 * and on the server through serverUser. The photo test plays the picker and crop screens by
 * feeding their results back by hand.
 */
package com.cyvatro.ui.me;

import static com.cyvatro.ui.me.MeTesting.click;
import static com.cyvatro.ui.me.MeTesting.newUser;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.cyvatro.R;
import com.cyvatro.api.UserApi;
import com.cyvatro.dao.DBManager;
import com.cyvatro.dao.User;
import com.cyvatro.response.GetUserInfoReponse;
import com.cyvatro.testing.TestServer;
import com.cyvatro.testing.TestServer.Reply;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.config.PictureMimeType;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Before
    public void setUp() {
        // Each test starts with the server running; the tests that stop it restart it themselves.
        TestServer.start();
    }

    private static ProfileActivity openProfile(String name) {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        EditText nickName = profile.nick_name_text;
        // The nickname field holds the given name only once the screen has loaded the profile, so
        // the test waits for it before editing.
        TestServer.idleUntil(() -> name.equals(nickName.getText().toString()));
        return profile;
    }

    private static User serverUser() {
        Reply<GetUserInfoReponse> info = new Reply<>();
        // Asks the server rather than the local database for the logged-in user, so the asserts
        // see what was really stored.
        UserApi.INSTANCE.getUserInfo(info);
        return info.body().data;
    }

    @Test
    public void nicknameEmailAndSexAreSavedOnTheServerAndKept() {
        newUser("改名前");
        ProfileActivity profile = openProfile("改名前");
        profile.nick_name_text.setText("改名后");
        profile.emailEt.setText("new@example.com");
        click(profile.findViewById(R.id.sex));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        // Position 2 of the sex dialog was clicked; it shows as 女 and is saved as sex 2.
        assertEquals("女", profile.sexTv.getText().toString());

        click(profile.titleBar.getRightText());
        TestServer.idleUntil(profile::isFinishing);
        // The same values must hold in the local copy and on the server.
        for (User user : new User[]{DBManager.INSTANCE.getUser(), serverUser()}) {
            assertEquals("改名后", user.getUsername());
            assertEquals("new@example.com", user.getEmail());
            assertEquals(2, user.getSex().intValue());
        }
    }

    @Test
    public void aPickedAndCroppedPhotoIsUploadedAsTheFace() throws Exception {
        newUser("换头像");
        ProfileActivity profile = openProfile("换头像");
        click(profile.findViewById(R.id.user_face));
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(PictureSelectorActivity.class.getName(), pick.getComponent().getClassName());
        File photo = new File(profile.getCacheDir(), "photo.jpg");
        write(photo, new byte[]{1, 2, 3});
        // Feeds back the picker's answer: one image, the file just written. The screen responds by
        // starting the crop screen.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION,
                new ArrayList<>(Collections.singletonList(new LocalMedia(photo.getPath(), PictureMimeType.ofImage())))));

        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // the crop screen writes the square avatar where it was asked to
        byte[] avatar = new byte[2048];
        avatar[0] = 7;
        // The file is written at the path the screen passed in EXTRA_OUTPUT, and these are the
        // bytes the save must upload.
        write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), avatar);
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());

        click(profile.titleBar.getRightText());
        TestServer.idleUntil(profile::isFinishing);
        String face = DBManager.INSTANCE.getUser().getFace();
        assertEquals(serverUser().getFace(), face);
        // The stored face URL names the file after the user id. The bytes that URL serves are
        // compared below with what was written.
        assertTrue(face.endsWith("avatar_" + DBManager.INSTANCE.getUser().getUser_id() + ".jpg"));
        try (InputStream in = new URL(face).openStream()) {
            byte[] served = new byte[avatar.length];
            int n = 0;
            // Reads until the buffer is full or the stream ends, since one read may return fewer
            // bytes than asked.
            for (int r; n < served.length && (r = in.read(served, n, served.length - n)) > 0; n += r) {
            }
            // A -1 here shows the served file has nothing past the 2048 bytes read.
            assertEquals(-1, in.read());
            assertArrayEquals(avatar, served);
        }
    }

    private static void write(File file, byte[] data) throws Exception {
        // Creates the parent folder, for paths such as the crop output.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    @Test
    public void aBadEmailOrAFailedSaveKeepsTheScreenOpen() {
        newUser("邮箱");
        ProfileActivity profile = openProfile("邮箱");
        EditText email = profile.emailEt;
        email.setText("not-an-email");
        click(profile.titleBar.getRightText());
        // The save is refused with this toast while the email is invalid.
        assertEquals(profile.getString(R.string.please_input_valid_email), ShadowToast.getTextOfLatestToast());

        email.setText("ok@example.com");
        // With the server stopped, the save request fails with a network error.
        TestServer.stop();
        try {
            click(profile.titleBar.getRightText());
            String networkError = profile.getString(R.string.error_network);
            TestServer.idleUntil(() -> networkError.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restarted in finally so that even a timed-out wait leaves the server up for
            // serverUser below.
            TestServer.restart();
        }
        assertFalse(profile.isFinishing());
        // The failed save left the new user's email empty on the server.
        assertEquals("", serverUser().getEmail());
    }
}
