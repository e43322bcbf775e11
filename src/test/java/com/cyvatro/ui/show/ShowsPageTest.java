/*
 * Opens the shows page in CommonBrowserActivity with a POST and records every POST load through
 * the PostedWebView shadow, so a reload after adding a show appears as one more entry. The add
 * test picks a poster by feeding a made-up picker result into AddConsultationActivity and submits
 * the filled form. It then fetches the page over HTTP to find the new title and an uploaded image
 * path. The other tests cover the form's refusals, local and from the server, and the page's
 * JavaScript share bridge, with an account logged in before each test.
 */
package com.cyvatro.ui.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.cyvatro.R;
import com.cyvatro.account.SessionManager;
import com.cyvatro.testing.TestServer;
import com.cyvatro.ui.CommonBrowserActivity;
import com.cyvatro.ui.widget.TitleBar;
import com.cyvatro.web.WebAppInterface;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.raldano.kit.umeng.UmengUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The shows page in the in-app browser: its share bridge, and adding a show notice (with a poster
 * uploaded through Qiniu) that the page then lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShowsPageTest.PostedWebView.class)
public class ShowsPageTest {
    /**
     * Both the browser and the later OkHttp fetch use this URL; the recorded POSTs must start with
     * it.
     */
    private final String showsUrl = RuntimeEnvironment.getApplication().getString(R.string.api_base_url) + "pages/shows";

    /** Keeps the POSTs that Robolectric's WebView drops. */
    @Implements(WebView.class)
    public static class PostedWebView extends ShadowWebView {
        /**
         * Each entry is the URL, a "?" and the POST body as text, so a test can match the URL and
         * its parameters in one string.
         */
        final List<String> posts = new ArrayList<>();

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            // The body bytes are decoded with the platform's default charset.
            posts.add(url + "?" + new String(postData));
        }
    }

    @Before
    public void setUp() {
        TestServer.start();
        // Adding a show needs a session; the refusal test logs out to get a server-side refusal.
        TestServer.login("13800000002");
    }

    @Test
    public void aShowAddedWithAPosterIsListedOnTheShowsPageWhichReloads() throws Exception {
        CommonBrowserActivity browser = openShowsPage();
        PostedWebView webView = Shadow.extract(browser.findViewById(R.id.webview));
        // Opening the page makes exactly one POST, and its body starts with a version parameter.
        assertEquals(1, webView.posts.size());
        assertTrue(webView.posts.get(0).startsWith(showsUrl + "?version="));

        ((TitleBar) browser.findViewById(R.id.browser_titlebar)).getRightImage().performClick();
        // The title bar's right image starts the form for result with request code 1, and that
        // same intent is reused to build the form.
        ShadowActivity.IntentForResult add = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(1, add.requestCode);
        AddConsultationActivity form = Robolectric.buildActivity(AddConsultationActivity.class, add.intent).setup().get();
        // Tapping the poster starts the picture picker; the test writes a three-byte file to the
        // cache dir and returns it as the picker's selection.
        form.findViewById(R.id.poster).performClick();
        File poster = new File(form.getCacheDir(), "poster.png");
        try (FileOutputStream out = new FileOutputStream(poster)) {
            out.write(new byte[]{1, 2, 3});
        }
        ArrayList<LocalMedia> picked = new ArrayList<>(Collections.singletonList(new LocalMedia(poster.getPath(), PictureMimeType.ofImage())));
        // receiveResult hands the selection to the form as if the picker returned RESULT_OK.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, picked));
        // The nanoTime suffix keeps the title unique, so finding it on the page can't match an
        // earlier show.
        String title = "小号独奏会 " + System.nanoTime();
        fill(form, title);
        ((TitleBar) form.findViewById(R.id.titlebar)).getRightText().performClick();
        // Submitting is asynchronous; the form finishes only after the server accepts it.
        TestServer.idleUntil(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // The page is fetched with a plain GET outside the WebView to see what the server now
        // lists.
        String page = new OkHttpClient().newCall(new Request.Builder().url(showsUrl).build()).execute().body().string();
        assertTrue(page.contains(title));
        assertTrue(page.contains("files/images/2_consulation_"));
        // Delivering the form's RESULT_OK to the browser makes it reload the page, which is
        // recorded as a second POST.
        shadowOf(browser).receiveResult(add.intent, Activity.RESULT_OK, null);
        assertEquals(2, webView.posts.size());
    }

    @Test
    public void aShowTheServerRefusesKeepsTheFormOpen() {
        AddConsultationActivity form = Robolectric.buildActivity(AddConsultationActivity.class).setup().get();
        // the submit text sits at the right, clear of the back arrow
        assertTrue(((TitleBar) form.findViewById(R.id.titlebar)).getRightText().getLeft() >= form.findViewById(R.id.title_back).getRight());
        // An empty title is refused locally, with a please_input toast naming the title field.
        fill(form, "");
        ((TitleBar) form.findViewById(R.id.titlebar)).getRightText().performClick();
        assertEquals(form.getString(R.string.please_input, form.getString(R.string.consulation_title)), ShadowToast.getTextOfLatestToast());

        // Logged out, the filled form reaches the server and is refused there.
        SessionManager.getInstance().logout();
        fill(form, "无人之夜");
        ((TitleBar) form.findViewById(R.id.titlebar)).getRightText().performClick();
        // More than one toast means a second toast came after the earlier please_input one, and
        // the form must still be open.
        TestServer.idleUntil(() -> ShadowToast.shownToastCount() > 1);
        assertFalse(form.isFinishing());
    }

    @Test
    public void thePageSharesThroughItsAppBridge() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(UmengUtils.PERMISSION_LIST);
        CommonBrowserActivity browser = openShowsPage();
        PostedWebView webView = Shadow.extract(browser.findViewById(R.id.webview));
        ((WebAppInterface) webView.getJavascriptInterface("App")).share("演出动态", "", showsUrl, "");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(browser.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }

    /** As the home tab "yanchu" opens it. */
    private CommonBrowserActivity openShowsPage() {
        // POST method and title as the home tab passes them.
        Intent intent = CommonBrowserActivity.buildIntent(RuntimeEnvironment.getApplication(),
                CommonBrowserActivity.HttpMethod.POST, showsUrl, "演出动态", 1, false, null);
        return Robolectric.buildActivity(CommonBrowserActivity.class, intent).setup().get();
    }

    private static void fill(Activity form, String title) {
        // The ids and texts are paired by index; only the title varies between calls.
        int[] ids = {R.id.title, R.id.stime, R.id.city, R.id.address, R.id.description};
        String[] texts = {title, "2025-05-01 19:30", "北京", "国家大剧院", "小号与钢琴"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) form.findViewById(ids[i])).setText(texts[i]);
        }
    }
}
