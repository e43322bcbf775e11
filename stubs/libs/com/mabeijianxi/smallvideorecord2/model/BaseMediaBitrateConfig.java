package com.mabeijianxi.smallvideorecord2.model;

/**
 * Stand-in for small-video-record2's BaseMediaBitrateConfig (com.mabeijianxi, not served): the
 * encoder's bit rates and speed preset.
 */
public abstract class BaseMediaBitrateConfig {
    protected int maxBitrate;
    protected int bitrate;
    protected String velocity;

    public BaseMediaBitrateConfig setVelocity(String velocity) {
        this.velocity = velocity;
        return this;
    }
}
