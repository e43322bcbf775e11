/*
 * Hands the session token to the app's web pages by setting a cookie in the process-wide
 * CookieManager for the API base URL.
 */
package com.cyvatro.web;

import android.app.Activity;
import android.webkit.CookieManager;

import com.cyvatro.R;
import com.cyvatro.account.SessionManager;

/**
 * Prepares the in-app browser: the pages of the app's server get the login token as the cookie
 * "token" (an empty one when logged out), so they know who is reading.
 */
public class WebHelper {
    private static final WebHelper INSTANCE = new WebHelper();

    public static WebHelper getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String token = SessionManager.getInstance().getToken();
        // The token is read once here, so the cookie keeps this value until init runs again after
        // a login or logout.
        cookieManager.setCookie(activity.getString(R.string.api_base_url), "token=" + (token == null ? "" : token));
    }
}
