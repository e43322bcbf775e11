/*
 * Video variant of the shared audio/video detail, adding the video id.
 */
package com.cyvatro.model;

public class VideoDetail extends AVDetail {
    public String video_id;
}
