/*
 * String and size helpers for file paths; the path helpers split on '/' only.
 */
package com.cyvatro.utils;

import java.io.File;

public class FileUtils {

    /**
     * The part after the last dot of the name, without the dot; "" when there is none.
     */
    public static String getExtension(String path) {
        String name = getFileName(path);
        // Searched in the name only, so a dot in a folder name is ignored; "a/b.tar.gz" gives
        // "gz".
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * The last part of the path.
     */
    public static String getFileName(String path) {
        // Without a slash, lastIndexOf gives -1, so the whole path is returned; a path ending in
        // '/' gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The file's size in whole megabytes (MiB, rounded down).
     */
    public static int getFileSizeMB(File file) {
        return (int) (file.length() / (1024 * 1024));
    }
}
