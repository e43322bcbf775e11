package com.cyvatro.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvatro.app.App;
import com.cyvatro.dao.DBManager;
import com.cyvatro.response.LoginResponse;

/**
 * The login session: the current user (kept by DBManager) and the login token that every request
 * carries.
 */
public class SessionManager {
    private static final String PREFS = "session";
    private static final String KEY_TOKEN = "token";

    private static final SessionManager instance = new SessionManager();

    public static SessionManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The token of the logged-in user, or null.
     */
    public String getToken() {
        return prefs().getString(KEY_TOKEN, null);
    }

    public void saveLogin(LoginResponse response) {
        DBManager.INSTANCE.saveUser(response.data);
        prefs().edit().putString(KEY_TOKEN, response.data.getToken()).commit();
    }

    public void logout() {
        DBManager.INSTANCE.saveUser(null);
        prefs().edit().remove(KEY_TOKEN).commit();
    }
}
