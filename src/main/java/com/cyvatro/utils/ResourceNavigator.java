/*
 * Dispatches on the exact type string to that resource's screen, passing the page source where the
 * screen takes it.
 */
package com.cyvatro.utils;

import android.content.Context;

import com.cyvatro.PageSource;
import com.cyvatro.ui.dynamic.PersonDynamicDetailActivity;
import com.cyvatro.ui.music.MusicDetailActivity;
import com.cyvatro.ui.player.PlayerActivity;

/**
 * Opens a resource of a list row (home list, footprints, messages, favourites) by its type:
 * a post, an article, a video, an audio or a music score. Any other type does nothing.
 */
public class ResourceNavigator {

    public static void open(Context context, String type, String id, String title, PageSource pageSource) {
        // Comparisons are case-sensitive and null-safe: "video" or a null type opens nothing.
        if ("Activity".equals(type)) {
            PersonDynamicDetailActivity.start(context, id, pageSource);
        } else if ("Article".equals(type)) {
            ArticleNavigator.openArticle(context, id, title);
        } else if ("Video".equals(type)) {
            // Video and audio share PlayerActivity and differ only in the boolean argument.
            PlayerActivity.start(context, id, true, pageSource);
        } else if ("Audio".equals(type)) {
            PlayerActivity.start(context, id, false, pageSource);
        } else if ("Music".equals(type)) {
            MusicDetailActivity.start(context, id);
        }
    }
}
