package com.umeng.socialize.media;

/**
 * Stand-in for Umeng share's UMusic (com.umeng.socialize; share services are not rebuilt): a piece
 * of music by URL and the page it links to.
 */
public class UMusic extends BaseMediaObject {
    private String targetUrl;

    public UMusic(String url) {
        super(url);
    }

    public void setmTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getmTargetUrl() {
        return targetUrl;
    }
}
