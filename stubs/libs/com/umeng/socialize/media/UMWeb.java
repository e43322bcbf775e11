package com.umeng.socialize.media;

/**
 * Stand-in for Umeng share's UMWeb (com.umeng.socialize; share services are not rebuilt): a web page
 * by URL.
 */
public class UMWeb extends BaseMediaObject {
    public UMWeb(String url) {
        super(url);
    }
}
