/*
 * Checks the base screen's loading and error overlays, how GET pages build their URL, and
 * swipe-back, all on a CommonBrowserActivity built and set up by Robolectric. Each test opens a
 * fresh screen. The GET test builds its intent through buildIntent so that its method and extra
 * params take effect.
 */
package com.cyvatro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.cyvatro.R;
import com.cyvatro.app.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;

/** The base screen's overlay and swipe-back, through the in-app browser (a SwipeBackActivity). */
@RunWith(RobolectricTestRunner.class)
public class BaseScreenTest {

    /**
     * A minimal intent with only a url and a title is enough for setup() to bring the screen to
     * its resumed state.
     */
    private CommonBrowserActivity open() {
        Intent intent = new Intent().putExtra("url", "http://localhost/").putExtra("title", "t");
        return Robolectric.buildActivity(CommonBrowserActivity.class, intent).setup().get();
    }

    @Test
    public void overlayShowsAndHidesInAScreenThatSetNoContainer() {
        CommonBrowserActivity screen = open();

        screen.showDefaultLoading();
        LoadingView loading = screen.getLoadingView();
        // Having a parent shows that showDefaultLoading attached the overlay to the view tree,
        // even though this screen set no container of its own.
        assertNotNull(loading.getParent());
        assertEquals(View.VISIBLE, loading.getVisibility());
        screen.hideDefaultLoading();
        assertEquals(View.GONE, loading.getVisibility());
        screen.showLoadingMessage("Wait", null);
        assertEquals("Wait", ((android.widget.TextView) loading.findViewById(R.id.loading_msg)).getText().toString());

        // An IOException is shown as the server_error text in the error view.
        screen.showErrorFor(new IOException("down"));
        ErrorView error = screen.getErrorView();
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(screen.getString(R.string.server_error),
                ((android.widget.TextView) error.findViewById(R.id.error_msg)).getText().toString());
        screen.hideDefaultError();
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void aGetPageTakesTheParamsAfterItsOwnQuery() {
        Intent intent = CommonBrowserActivity.buildIntent(RuntimeEnvironment.getApplication(), CommonBrowserActivity.HttpMethod.GET,
                "http://localhost/pages/article?id=6", "t", -1, false, Collections.singletonMap("uid", "7"));
        CommonBrowserActivity screen = Robolectric.buildActivity(CommonBrowserActivity.class, intent).setup().get();
        // The version param and then the given params are appended after the page's own query with
        // "&", so id=6 stays first.
        assertEquals("http://localhost/pages/article?id=6&version=" + AppInfo.getVersionName() + "&uid=7",
                shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void swipeBackFinishesTheScreen() {
        CommonBrowserActivity screen = open();
        // scrollToFinish starts an animated scroll. Each loop turn advances the looper clock 20 ms
        // and calls computeScroll by hand to move the layout. It stops after at most 100 turns,
        // about 2 s, or as soon as the activity is finishing.
        screen.scrollToFinish();
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            screen.getSwipeBackLayout().computeScroll();
        }
        assertTrue(screen.isFinishing());
    }
}
