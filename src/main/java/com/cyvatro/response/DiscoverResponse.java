/*
 * Reply for a page of discover feed items, each carrying its own nested comment list. getLastId
 * returns the activity id of the last item, or "0" when no items arrived. getCount returns how
 * many items arrived.
 */
package com.cyvatro.response;

import java.util.Arrays;
import java.util.List;

public class DiscoverResponse extends BaseResponse {
    public List<DataBean> data;

    public static class DataBean extends BaseResponse {
        public String activity_id;
        public String user_id;
        public String username;
        public String like_num;
        /**
         * Unlike the activity detail body, comment_num here is a number, not text.
         */
        public long comment_num;
        public String is_pic;
        public int is_like;
        public int type;
        public String title_pic;
        public String content;
        public String ctime;
        public String face;
        public String level;
        public String[] attachment;
        public String[] like_users;
        public List<CommentBean> comment;

        /**
         * The comment list is printed through each CommentBean's inherited BaseResponse.toString.
         * That shows only the class name, errno and msg, not the comment text.
         */
        @Override
        public String toString() {
            return "DataBean{" +
                    "activity_id='" + activity_id + '\'' +
                    ", user_id='" + user_id + '\'' +
                    ", like_num='" + like_num + '\'' +
                    ", comment_num=" + comment_num +
                    ", is_pic='" + is_pic + '\'' +
                    ", is_like=" + is_like +
                    ", type=" + type +
                    ", title_pic='" + title_pic + '\'' +
                    ", content='" + content + '\'' +
                    ", ctime='" + ctime + '\'' +
                    ", face='" + face + '\'' +
                    ", username='" + username + '\'' +
                    ", attachment=" + Arrays.toString(attachment) +
                    ", like_users=" + Arrays.toString(like_users) +
                    ", comment=" + comment +
                    '}';
        }
    }

    public static class CommentBean extends BaseResponse {
        public String face;
        public String username;
        public String content;
        public String ctime;
    }

    /**
     * Example: if three items arrive and the last has activity_id "57", this returns "57". A null
     * or empty list returns "0".
     */
    public String getLastId() {
        if (data != null && data.size() > 0) {
            return data.get(data.size() - 1).activity_id;
        }
        return "0";
    }

    /**
     * Returns 0 when the list is null.
     */
    public int getCount() {
        if (data != null) {
            return data.size();
        }
        return 0;
    }
}
