package com.luck.picture.lib.config;

/**
 * Stand-in for PictureSelector 2.x's PictureMimeType (com.luck.picture.lib, not served for
 * android.support): the kinds of media to pick, with the file endings the stand-in picker lists.
 */
public final class PictureMimeType {
    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }

    public static int ofAudio() {
        return 3;
    }

    /** The kind of a file by its ending, 0 for none of them. */
    public static int fromPath(String path) {
        String name = path.toLowerCase();
        if (name.matches(".*\\.(jpg|jpeg|png|gif|webp|bmp)$")) return ofImage();
        if (name.matches(".*\\.(mp4|3gp|mkv|mov|avi|webm)$")) return ofVideo();
        if (name.matches(".*\\.(mp3|aac|m4a|wav|amr|ogg|flac)$")) return ofAudio();
        return 0;
    }
}
