/*
 * Helpers for the Me and music screen tests, run against TestServer. newUser registers a fresh
 * account and logs it in through UserApi. click and pull fire a view's handlers. The await helpers
 * poll through TestServer.idleUntil until a started screen or a list row shows.
 * failNextPageThenRetry stops and restarts the server, so the caller must have started it.
 */
package com.cyvatro.ui.me;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvatro.R;

import com.cyvatro.api.UserApi;
import com.cyvatro.response.LoginResponse;
import com.cyvatro.response.VerfyResponse;
import com.cyvatro.testing.TestServer;
import com.cyvatro.testing.TestServer.Reply;
import com.cyvatro.ui.AbsAppCompatActivity;


/**
 * What the Me tab's tests share: new users on the stub server, clicks, started screens.
 */
public final class MeTesting {
    /**
     * Bumped on every newUser call, so two users made within the same 10 ms still get different
     * phones.
     */
    private static int users;

    private MeTesting() {
    }

    /**
     * Registers a new user named name (password 123456) and logs them in; returns their phone.
     */
    public static String newUser(String name) {
        // The sum is cut to its last eight digits and zero-padded to eleven digits in all, so a
        // sum of 1234567890 gives "13734567890" and a sum of 12 gives "13700000012".
        String phone = "137" + String.format("%08d", (System.currentTimeMillis() / 10 + users++) % 100000000);
        Reply<VerfyResponse> sent = new Reply<>();
        UserApi.INSTANCE.sendVerifyCode(phone, "reg", sent);
        // The code request's reply is taken before register, which needs the code
        // TestServer.lastCode returns for this phone.
        sent.body();
        Reply<LoginResponse> registered = new Reply<>();
        UserApi.INSTANCE.register(phone, TestServer.PASSWORD_MD5, TestServer.lastCode(phone), name, registered);
        registered.body();
        TestServer.login(phone);
        return phone;
    }

    /**
     * Clicks the view and runs what the click posted; ButterKnife takes one click per main-loop
     * turn, and a turn that an earlier test left unrun would block every later click.
     */
    public static void click(View view) {
        TestServer.enableClicks();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Measures and lays the view out at a phone screen's size, as a frame would. */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /**
     * Pulls the layout down as a finger does: its spinner shows and its listener is told.
     */
    public static void pull(SwipeRefreshLayout layout) {
        try {
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            // setRefreshing only shows the spinner and does not call the listener, so the listener
            // is read from the private field and called by hand. A layout with no listener set
            // makes the call throw NullPointerException.
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The text of the activity's error (or empty) page while it shows, else null.
     */
    public static String shownError(AbsAppCompatActivity activity) {
        return activity.getErrorView() == null || activity.getErrorView().getVisibility() != View.VISIBLE ? null
                : ((TextView) activity.getErrorView().findViewById(R.id.error_msg)).getText().toString();
    }

    /**
     * Waits for the next screen the activity starts.
     */
    public static Intent awaitStarted(final Activity activity) {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity takes each intent off the shadow's queue, so a later call does
        // not see the one returned here. The array lets the lambda hand the intent out.
        TestServer.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Waits for the activity to start a screen of the class, passing over the others it starts.
     */
    public static Intent awaitStarted(final Activity activity, final Class<?> screen) {
        final Intent[] started = new Intent[1];
        TestServer.idleUntil(() -> {
            // Each poll drains every intent started so far. Intents for other classes or with no
            // component are dropped for good, and if several match, the last one wins.
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        });
        return started[0];
    }

    /**
     * Stops the server while the list asks for its next page, waits for the footer (the last row)
     * to offer a retry, then, with the server back, taps it: the page loads where the footer was.
     */
    public static void failNextPageThenRetry(RecyclerView list) {
        // The footer is the adapter's last row: a header, ten comments and a footer make 12 rows,
        // so the footer is at 11.
        int footer = list.getAdapter().getItemCount() - 1;
        TestServer.stop();
        try {
            list.scrollToPosition(footer);
            TestServer.idleUntil(() -> row(list, footer) != null
                    && "加载失败，点击重试".equals(((TextView) ((ViewGroup) row(list, footer)).getChildAt(1)).getText().toString()));
        } finally {
            // Restarted in finally so a timed-out wait does not leave the server down for later
            // tests. The tap comes only after this, so the retried request reaches the server.
            TestServer.restart();
        }
        row(list, footer).performClick();
        // The retried page fills the footer's place and pushes the footer down. One more comment
        // takes 12 rows to 13, which is footer + 2.
        TestServer.idleUntil(() -> list.getAdapter().getItemCount() == footer + 2 && row(list, footer) != null);
    }

    private static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }
}
