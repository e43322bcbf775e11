package com.mabeijianxi.smallvideorecord2.model;

/**
 * Stand-in for small-video-record2's VBRMode (com.mabeijianxi, not served): variable bit rate with a
 * maximum and a target.
 */
public class VBRMode extends BaseMediaBitrateConfig {
    public VBRMode(int maxBitrate, int bitrate) {
        this.maxBitrate = maxBitrate;
        this.bitrate = bitrate;
    }
}
