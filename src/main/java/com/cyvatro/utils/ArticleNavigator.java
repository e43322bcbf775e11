/*
 * The first three helpers build a web address from AppConstants and open it in
 * CommonBrowserActivity with a title. The rest answer small questions for lists, pickers and
 * permission prompts. Media checks go through FileUtils.getExtension, and formatCount shortens
 * large counts with the ten-thousand suffix from the resources.
 */
package com.cyvatro.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

import com.cyvatro.AppConstants;
import com.cyvatro.R;
import com.cyvatro.dao.DBManager;
import com.cyvatro.ui.CommonBrowserActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The server's web pages (articles, lottery, guide) in the in-app browser, and the small rules
 * the lists and pickers share.
 */
public class ArticleNavigator {
    private static final List<String> VIDEO_TYPES = Arrays.asList("mp4");
    private static final List<String> AUDIO_TYPES = Arrays.asList("mp3", "m4a", "aac", "wav");

    public static void openArticle(Context context, String id, String title) {
        // The id is appended as given, e.g. id 42 gives ARTICLE_URL?id=42.
        CommonBrowserActivity.launch(context, AppConstants.ARTICLE_URL + "?id=" + id, title);
    }

    public static void openLottery(Activity activity, String name) {
        CommonBrowserActivity.launch(activity, AppConstants.LOTTERY_URL, name);
    }

    /**
     * The user guide: the help page.
     */
    public static void showGuide(Activity activity) {
        CommonBrowserActivity.launch(activity, AppConstants.HELP_URL, activity.getString(R.string.me_help));
    }

    public static boolean isLoggedIn() {
        // A user counts as logged in exactly when the local database holds one.
        return DBManager.INSTANCE.getUser() != null;
    }

    public static boolean isSupportedVideo(String path) {
        // Case-insensitive, so "clip.MP4" matches; a name without a dot has the extension "" and
        // never matches. Locale.US keeps lower-casing independent of the device language.
        return VIDEO_TYPES.contains(FileUtils.getExtension(path).toLowerCase(Locale.US));
    }

    public static boolean isSupportedAudio(String path) {
        return AUDIO_TYPES.contains(FileUtils.getExtension(path).toLowerCase(Locale.US));
    }

    /**
     * Asks for the location permissions; the answer comes to the activity's
     * onRequestPermissionsResult with this request code.
     */
    public static void requestPermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
    }

    /**
     * A count as the lists show it: as it is below 10000, else in ten thousands with one decimal
     * (rounded down), e.g. 12345 as "1.2万" and 20000 as "2万".
     */
    public static String formatCount(long count) {
        // Negative counts also take this branch and are returned unchanged.
        if (count < 10000) {
            return String.valueOf(count);
        }
        // Whole thousands, cut down: 105999 gives 105, shown as "10.5"; 99999 gives 99, shown as
        // "9.9".
        long tenths = count / 1000;
        String number = tenths % 10 == 0 ? String.valueOf(tenths / 10) : tenths / 10 + "." + tenths % 10;
        return number + ResourceUtils.getString(R.string.ten_thousand);
    }

    /**
     * The count as the server sends it, a number in a string (0 when missing).
     */
    public static String formatCount(String count) {
        // Text such as "abc" parses to 0 and shows as "0".
        return formatCount(StringUtils.toLong(count));
    }
}
