/*
 * Checks how ErrorHandler maps failures to toasts. An APIException shows the server's reason text,
 * a ConnectException the network message, and anything else the server message. An errno reply
 * shows its msg; on errno 3 with a stored session, it also logs out and moves to LoginActivity.
 */
package com.cyvatro.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.cyvatro.R;
import com.cyvatro.account.SessionManager;
import com.cyvatro.dao.DBManager;
import com.cyvatro.response.BaseResponse;
import com.cyvatro.response.LoginResponse;
import com.google.gson.Gson;
import com.raldano.kit.api.APIException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ConnectException;

@RunWith(RobolectricTestRunner.class)
public class ErrorHandlerTest {
    /**
     * JUnit makes a new test instance per method, so each test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Gson gson = new Gson();

    @Test
    public void aFailureShowsTheServersMessageElseANetworkOrServerError() {
        ErrorHandler.handle(activity, new APIException(404, "Not Found"));
        // Only the reason text is shown, not the status code.
        assertEquals("Not Found", ShadowToast.getTextOfLatestToast());
        ErrorHandler.handle(activity, new ConnectException());
        assertEquals(activity.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        ErrorHandler.handle(activity, new IllegalStateException());
        assertEquals(activity.getString(R.string.error_server), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusalShowsItsMessageAndATokenErrorEndsTheSessionAndOpensLogin() {
        ErrorHandler.handleResponseError(activity, gson.fromJson("{\"errno\":1,\"msg\":\"已经收藏了\"}", BaseResponse.class));
        assertEquals("已经收藏了", ShadowToast.getTextOfLatestToast());
        // An ordinary refusal must not start any screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A null reply is treated like a server error.
        ErrorHandler.handleResponseError(activity, null);
        assertEquals(activity.getString(R.string.error_server), ShadowToast.getTextOfLatestToast());

        // A stored login comes first, so the token error has a session to end.
        SessionManager.getInstance().saveLogin(gson.fromJson("{\"errno\":0,\"data\":{\"user_id\":\"1\",\"token\":\"t\"}}", LoginResponse.class));
        ErrorHandler.handleResponseError(activity, gson.fromJson("{\"errno\":3,\"msg\":\"请先登录\"}", BaseResponse.class));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(SessionManager.getInstance().getToken());
        assertNull(DBManager.INSTANCE.getUser());
        // The started Intent targets the login screen by class name.
        assertEquals("com.cyvatro.ui.home.LoginActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
