/*
 * Drives the app's start-up flow under Robolectric against the test server and prints the visible
 * texts of each screen. Each next screen is built from the Intent the previous one started, so the
 * run follows the app's own navigation. Looper idling between steps lets posted work and replies
 * land before printing.
 */
package com.cyvatro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvatro.testing.TestServer;
import com.cyvatro.ui.home.GuideActivity;
import com.cyvatro.ui.home.MainPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's start: the stub server, then the app as Android starts it (App, then the manifest's
 * launcher), going Guide, Splash, Main and through Main's tabs, printing what each screen shows.
 * Run: mvn -B -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        TestServer.start();
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pages = guide.findViewById(R.id.guide_view_page);
        for (int page = 0; page < pages.getAdapter().getCount(); page++) {
            pages.setCurrentItem(page, false);
            ShadowLooper.idleMainLooper();
            print(guide, "page " + (page + 1) + " of " + pages.getAdapter().getCount());
        }
        // The last child view's image is clicked to leave the guide, and the resulting
        // startActivity call is what next picks up.
        pages.getChildAt(pages.getChildCount() - 1).findViewById(R.id.img).performClick();
        ShadowLooper.idleMainLooper();

        Activity splash = next(guide);
        print(splash, "");
        // Blocks until the splash screen calls finish, so the Intent it started is in place.
        TestServer.idleUntil(splash::isFinishing);

        Activity main = next(splash);
        ViewPager tabs = main.findViewById(R.id.vp_main);
        for (int tab = 0; tab < tabs.getAdapter().getCount(); tab++) {
            tabs.setCurrentItem(tab, false);
            // Twenty steps of 100 ms advance the main looper by two seconds, running delayed posts
            // due in that time before printing.
            for (int i = 0; i < 20; i++) {
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
            // Prints only the tab fragment's view, since the pager keeps neighbouring tabs
            // attached and visible too.
            print(main, ((MainPagerAdapter) tabs.getAdapter()).getFragment(tab).getView(), "tab " + tabs.getAdapter().getPageTitle(tab));
        }
    }

    private static Activity next(Activity from) {
        // Pops the next recorded started Intent; starts from every Activity are recorded on the
        // application.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity activity, String where) {
        print(activity, activity.getWindow().getDecorView(), where);
    }

    private static void print(Activity activity, View shown, String where) {
        List<String> texts = new ArrayList<>();
        collect(shown, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + " " + where);
        System.out.println("   " + String.join(" | ", texts));
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false for a hidden view or any view under a hidden parent, so whole hidden
        // subtrees are skipped.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels are collected; empty texts
        // are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces, so each screen prints on one line.
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
