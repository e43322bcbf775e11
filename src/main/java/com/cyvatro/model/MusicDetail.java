/*
 * Detail model for a music track: counts and flags, mostly as strings, an ad, the four category
 * objects (TypeScene, TypeStyle, TypeDx, TypeJx), and content as a list of strings.
 */
package com.cyvatro.model;

import java.util.List;

/**
 * 配乐详情
 */
public class MusicDetail extends BaseModel {

    public AdModel ad;//广告

    public String ctime;
    public String comment_num;
    public String title;
    public String is_pic;
    public String is_hot;
    public String music_id;
    public String like_num;
    public String fav_num;
    public int is_fav;
    public String click_num;
    public String title_pic;

    public TypeScene type_scene;//场景
    public TypeStyle type_style;//风格
    public TypeDx type_dx;//动效
    public TypeJx type_jx;//节奏
    public List<String> content;

}
