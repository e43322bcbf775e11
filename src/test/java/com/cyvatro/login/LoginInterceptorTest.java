/*
 * Checks that LoginInterceptor blocks a page and starts LoginActivity while no user is stored. It
 * also checks that once DBManager holds a user, the same call lets the page through and starts
 * nothing.
 */
package com.cyvatro.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.cyvatro.PageSource;
import com.cyvatro.dao.DBManager;
import com.cyvatro.dao.User;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginInterceptorTest {

    @Test
    public void opensTheLoginScreenOnlyWhenNobodyIsLoggedIn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertTrue(LoginInterceptor.getInstance().intercept(activity, PageSource.Disconver));
        assertEquals("com.cyvatro.ui.home.LoginActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A user carrying only a user_id is enough to count as logged in.
        DBManager.INSTANCE.saveUser(new Gson().fromJson("{\"user_id\":\"7\"}", User.class));
        assertFalse(LoginInterceptor.getInstance().intercept(activity, PageSource.Disconver));
        // Null shows that the second intercept started no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
