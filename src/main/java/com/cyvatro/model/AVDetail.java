/*
 * Shared detail model for an audio or video item: author, time, counts, cover image, content, like
 * and favourite flags, and an attached ad.
 */
package com.cyvatro.model;

/**
 * 音频/视频 详情
 */
public class AVDetail extends BaseModel {

    /**
     * Writing 16 / 9f forces float division, giving about 1.778, whereas 16 / 9 in integers would
     * be 1.
     */
    public static final float RATIO_DEFAULT = 16 / 9f;// 拓视宽高比 16：9
    public static final float AUDIO_RATIO_DEFAULT = 16 / 9f;// 音频宽高比 16：9

    public String auther;
    public String ctime;
    public String like_num;
    public String click_num;
    public String title_pic;
    public String content;
    public String title;
    public String fav_num;
    public int is_like;
    public int is_fav;
    public AdModel ad;

}
