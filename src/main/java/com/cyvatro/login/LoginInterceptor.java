/*
 * Before a protected screen opens, the caller asks intercept(). Login state is read from
 * DBManager, so this holds no state of its own beyond the singleton.
 */
package com.cyvatro.login;

import android.content.Context;
import android.content.Intent;

import com.cyvatro.PageSource;
import com.cyvatro.dao.DBManager;
import com.cyvatro.log.Logger;

/**
 * Guards the screens that need a logged-in user.
 */
public class LoginInterceptor {
    private static final String TAG = "LoginInterceptor";
    /** The login screen (LoginActivity), named as the manifest declares it. */
    private static final String LOGIN_ACTIVITY = "com.cyvatro.ui.home.LoginActivity";
    private static final LoginInterceptor instance = new LoginInterceptor();

    public static LoginInterceptor getInstance() {
        return instance;
    }

    /**
     * With nobody logged in, opens the login screen and returns true: the caller then does not
     * open its screen.
     */
    public boolean intercept(Context context, PageSource source) {
        // A stored user counts as logged in. The token is not checked here.
        if (DBManager.INSTANCE.getUser() != null) {
            return false;
        }
        Logger.info(TAG, "login first, opened from ", source);
        // The login screen is started by its class name, so the string has to match the manifest
        // entry exactly.
        context.startActivity(new Intent().setClassName(context, LOGIN_ACTIVITY));
        return true;
    }
}
