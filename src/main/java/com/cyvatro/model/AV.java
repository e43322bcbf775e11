/*
 * The field names are the server's keys. The counts and the time stay Strings, as they arrive.
 */
package com.cyvatro.model;

/**
 * A video or an audio of the teaching lists, as the server sends it.
 */
public class AV extends BaseModel {
    public String id;
    public String title;
    public String title_pic;
    public String like_num;
    public String click_num;
    public String time;
}
