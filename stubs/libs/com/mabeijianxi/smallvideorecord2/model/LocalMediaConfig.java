package com.mabeijianxi.smallvideorecord2.model;

/**
 * Stand-in for small-video-record2's LocalMediaConfig (com.mabeijianxi, not served): what to
 * compress and how, built with its Buidler (the library's spelling).
 */
public class LocalMediaConfig {
    private String videoPath;
    /**
     * The library's class has getters for these four; here they have none, and only the video path
     * reads back.
     */
    private int captureThumbnailsTime;
    private BaseMediaBitrateConfig compressConfig;
    private int frameRate;
    private float scale;

    public String getVideoPath() {
        return videoPath;
    }

    public static class Buidler {
        private final LocalMediaConfig config = new LocalMediaConfig();

        public Buidler setVideoPath(String videoPath) {
            config.videoPath = videoPath;
            return this;
        }

        public Buidler captureThumbnailsTime(int time) {
            config.captureThumbnailsTime = time;
            return this;
        }

        public Buidler doH264Compress(BaseMediaBitrateConfig compressConfig) {
            config.compressConfig = compressConfig;
            return this;
        }

        public Buidler setFramerate(int frameRate) {
            config.frameRate = frameRate;
            return this;
        }

        public Buidler setScale(float scale) {
            config.scale = scale;
            return this;
        }

        public LocalMediaConfig build() {
            return config;
        }
    }
}
