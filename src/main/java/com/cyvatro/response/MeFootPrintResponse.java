/*
 * Reply for the MeFootPrint list. Each entry names a resource, its title, the replying user, the
 * day and the time. getCount returns the list size, or 0 when the list is absent.
 */
package com.cyvatro.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MeFootPrintResponse extends BaseResponse {
    @SerializedName("data")
    public List<DataBean> data;

    public int getCount() {
        if (data != null) {
            return data.size();
        }
        return 0;
    }

    /**
     * SerializedName maps snake_case JSON keys such as reply_uid and title_pic onto camelCase
     * fields. day and ctime are kept as raw strings.
     */
    public static class DataBean extends BaseResponse {
        @SerializedName("type")
        public String type;
        @SerializedName("resource_id")
        public String resourceId;
        @SerializedName("title")
        public String title;
        @SerializedName("username")
        public String username;
        @SerializedName("reply_uid")
        public String replyUid;
        @SerializedName("reply_username")
        public String replyUsername;
        @SerializedName("day")
        public String day;
        @SerializedName("ctime")
        public String ctime;
        @SerializedName("content")
        public String content;
        @SerializedName("title_pic")
        public String titlePic;
        @SerializedName("brief")
        public String brief;
    }

}
