/*
 * Holds the reply for one activity detail: the inherited status plus a data body. Helpers read the
 * comment counts and check whether the item is playable video or audio. Each helper returns 0 or
 * false when the body is missing.
 */
package com.cyvatro.response;

import android.text.TextUtils;

import com.cyvatro.ActivityConstants;
import com.cyvatro.model.ActivityComment;
import com.cyvatro.model.AdModel;
import com.cyvatro.utils.StringUtils;

import java.util.List;

public class ActivityDetailResponse extends BaseResponse {
    public DataBean data;

    /**
     * Counts the comments delivered in this reply. This can differ from the server total that
     * getCommentNum reads.
     */
    public long getCommentCount() {
        if (data != null && data.comment != null) {
            return data.comment.size();
        }
        return 0;
    }

    /**
     * comment_num arrives as text and is converted through StringUtils.toLong.
     */
    public long getCommentNum() {
        if (data != null && data.comment_num != null) {
            return StringUtils.toLong(data.comment_num);
        }
        return 0;
    }

    /**
     * True only when the status is success, the type equals the video content type, and the video
     * field is non-empty. isValidAudio makes the same check against the media field.
     */
    public boolean isValidVideo() {
        return isValid() && data != null && data.type == ActivityConstants.ContentType.video.type && !TextUtils.isEmpty(data.video);
    }

    public boolean isValidAudio() {
        return isValid() && data != null && data.type == ActivityConstants.ContentType.audio.type && !TextUtils.isEmpty(data.media);
    }

    public static class DataBean extends BaseResponse {
        public String activity_id;
        public String comment_num;
        public String content;
        public String ctime;
        public String face;
        public String user_name;
        public String level;
        public String[] attachment;
        public String like_num;
        public String is_pic;
        public String title_pic;
        public String like_users;
        public List<ActivityComment> comment;
        public String user_id;
        public String media;
        public String video;
        public AdModel ad;
        public int type;
        public int is_like;
        public int is_fav;

    }
}
