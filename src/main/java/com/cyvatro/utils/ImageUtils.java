/*
 * Maps user levels to icons and loads pictures through the app's ImageLoader.
 */
package com.cyvatro.utils;

import android.content.Context;
import android.widget.ImageView;

import com.cyvatro.R;
import com.cyvatro.app.ImageLoader;

public class ImageUtils {
    /**
     * Ordered from level 1 to level 5; the array's length is the top level.
     */
    private static final int[] LEVEL_ICONS = {R.drawable.ic_level_1, R.drawable.ic_level_2,
            R.drawable.ic_level_3, R.drawable.ic_level_4, R.drawable.ic_level_5};

    /**
     * The icon of a user level; 0 (no icon) below level 1, the top icon above the top level.
     */
    public static int getLevelDrawable(Context context, int level) {
        if (level < 1) {
            return 0;
        }
        // Levels count from 1: level 3 gives index 2 (ic_level_3), and level 9 is capped to 5 and
        // gives ic_level_5.
        return LEVEL_ICONS[Math.min(level, LEVEL_ICONS.length) - 1];
    }

    /**
     * The level as the server sends it, a number in a string.
     */
    public static int getLevelDrawable(Context context, String level) {
        // A malformed string becomes 0 and so gets no icon.
        return getLevelDrawable(context, (int) StringUtils.toLong(level));
    }

    /**
     * Loads a picture, mostly a user's face: the default face shows until it loads and when it can't.
     */
    public static void loadImage(Context context, String url, ImageView imageView) {
        ImageLoader.with(context).load(url).placeholder(R.drawable.default_face).error(R.drawable.default_face).into(imageView);
    }
}
