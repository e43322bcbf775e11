package com.mabeijianxi.smallvideorecord2;

/**
 * Stand-in for small-video-record2's JianXiCamera (com.mabeijianxi, not served): holds the folder
 * that compressed videos are written to.
 */
public class JianXiCamera {
    private static String videoCachePath;

    public static void setVideoCachePath(String path) {
        videoCachePath = path;
    }

    public static String getVideoCachePath() {
        return videoCachePath;
    }

    /** The native FFmpeg engine needs no set-up in the stand-in. */
    public static void initialize(boolean isDebug, String logPath) {
    }
}
