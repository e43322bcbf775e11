package com.umeng.socialize.media;

/**
 * Stand-in for Umeng share's UMVideo (com.umeng.socialize; share services are not rebuilt): a video
 * by URL.
 */
public class UMVideo extends BaseMediaObject {
    public UMVideo(String url) {
        super(url);
    }
}
