/*
 * Builds each page link once, when the class is first used, by appending "pages/" and a page name
 * to the base URL read through ResourceUtils.
 */
package com.cyvatro;

import com.cyvatro.utils.ResourceUtils;

/**
 * The web pages the app opens or shares, all on the server of the base URL setting
 * (R.string.api_base_url). The share and article pages take "?id=".
 */
public class AppConstants {
    /**
     * The base URL must end with a slash: "<base>/" gives "<base>/pages/activity" for SHARE_URL,
     * while a base without one would run "pages" into its last path segment.
     */
    private static final String PAGES_URL = ResourceUtils.getString(R.string.api_base_url) + "pages/";

    public static final String SHARE_URL = PAGES_URL + "activity";
    public static final String VIDEO_SHARE_URL = PAGES_URL + "video";
    public static final String AUDIO_SHARE_URL = PAGES_URL + "audio";
    public static final String ARTICLE_URL = PAGES_URL + "article";
    public static final String LOTTERY_URL = PAGES_URL + "lottery";
    public static final String HELP_URL = PAGES_URL + "help";
    public static final String ABOUT_URL = PAGES_URL + "about";
}
