/*
 * Checks that SessionManager keeps a login in the database until logout, and that quitLogin clears
 * it only when the server call succeeds.
 */
package com.cyvatro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyvatro.dao.DBManager;
import com.cyvatro.dao.User;
import com.cyvatro.response.LoginResponse;
import com.cyvatro.response.QuitLoginResponse;
import com.cyvatro.testing.TestServer;
import com.cyvatro.testing.TestServer.Reply;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    @Test
    public void aLoginIsStoredUntilLogout() {
        // Parsed with Gson, as a server reply would be.
        LoginResponse login = new Gson().fromJson("{\"errno\":0,\"data\":{\"user_id\":\"7\",\"username\":\"lei\","
                + "\"level\":3,\"is_msg\":2,\"token\":\"t-7\"}}", LoginResponse.class);
        SessionManager.getInstance().saveLogin(login);

        // read back from the store, as after a restart
        User stored = DBManager.INSTANCE.getUser();
        // The stored user is a separate object from the parsed one, so the checks below prove the
        // values went through the store.
        assertNotSame(login.data, stored);
        assertEquals("7", stored.getUser_id());
        assertEquals("lei", stored.getUsername());
        assertEquals(Integer.valueOf(3), stored.getLevel());
        assertEquals(2, stored.getIs_msg());
        assertEquals("t-7", SessionManager.getInstance().getToken());

        // Logout removes the user row and the token together.
        SessionManager.getInstance().logout();
        assertNull(DBManager.INSTANCE.getUser());
        assertNull(SessionManager.getInstance().getToken());
    }

    @Test
    public void quitLoginEndsTheSessionOnlyWhenTheServerAgrees() {
        TestServer.start();
        TestServer.login("13800000003");
        // With the server stopped, the quit call fails, so the local session must survive it.
        TestServer.stop();
        Reply<QuitLoginResponse> failed = new Reply<>();
        try {
            SessionManager.getInstance().quitLogin(failed);
            // The reply must carry a failure rather than a body.
            assertNotNull(failed.await().failure);
        } finally {
            // Restarting in finally keeps the server up for later tests even when an assertion
            // above fails.
            TestServer.restart();
        }
        assertNotNull(DBManager.INSTANCE.getUser());

        Reply<QuitLoginResponse> quit = new Reply<>();
        SessionManager.getInstance().quitLogin(quit);
        // Once the server agrees, the local user and token are both gone.
        assertTrue(quit.body().isValid());
        assertNull(DBManager.INSTANCE.getUser());
        assertNull(SessionManager.getInstance().getToken());
    }
}
