/*
 * Keeps the login in two places: the user record through DBManager, and the token in the private
 * "session" preferences, which UserApi reads on every request. saveLogin and logout change both
 * together, and quitLogin asks the server first and clears them only after a valid reply.
 */
package com.cyvatro.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvatro.api.UserApi;
import com.cyvatro.app.App;
import com.cyvatro.dao.DBManager;
import com.cyvatro.response.LoginResponse;
import com.cyvatro.response.QuitLoginResponse;
import com.raldano.kit.api.cache.Callback;

import retrofit2.Call;
import retrofit2.Response;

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

    /**
     * Looked up again on every call through App.getInstance(), so the application object must
     * already exist.
     */
    private SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The token of the logged-in user, or null.
     */
    public String getToken() {
        return prefs().getString(KEY_TOKEN, null);
    }

    /**
     * response.data must not be null, since its token is read; commit writes synchronously, so the
     * next request already carries the new token.
     */
    public void saveLogin(LoginResponse response) {
        DBManager.INSTANCE.saveUser(response.data);
        prefs().edit().putString(KEY_TOKEN, response.data.getToken()).commit();
    }

    public void logout() {
        DBManager.INSTANCE.saveUser(null);
        prefs().edit().remove(KEY_TOKEN).commit();
    }

    /**
     * Logs out on the server; once it agrees, the session here ends too. The callback then gets
     * the server's reply.
     */
    public void quitLogin(final Callback<QuitLoginResponse> callback) {
        UserApi.INSTANCE.quitLogin(new Callback<QuitLoginResponse>() {
            @Override
            public void onResponse(Call<QuitLoginResponse> call, Response<QuitLoginResponse> response, boolean fromCache) {
                QuitLoginResponse body = response.body();
                // A null body or an invalid reply keeps the local session, so a logout that fails
                // leaves the user logged in here.
                if (body != null && body.isValid()) {
                    logout();
                }
                // Runs after logout, so the caller's callback already sees the session ended.
                callback.onResponse(call, response, fromCache);
            }

            @Override
            public void onFailure(Call<QuitLoginResponse> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }
}
