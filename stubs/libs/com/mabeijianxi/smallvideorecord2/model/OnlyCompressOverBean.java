package com.mabeijianxi.smallvideorecord2.model;

/**
 * Stand-in for small-video-record2's OnlyCompressOverBean (com.mabeijianxi, not served): the result
 * of a compression.
 */
public class OnlyCompressOverBean {
    private String videoPath;
    private boolean succeed;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public boolean isSucceed() {
        return succeed;
    }

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }
}
