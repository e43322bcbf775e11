/*
 * Reply listing message entries. Each entry names a resource and the users involved, and carries
 * read and like flags.
 */
package com.cyvatro.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessageResponse extends BaseResponse {

    @SerializedName("data")
    public List<DataBean> data;

    /**
     * Returns the list size, or 0 when the list is null; an empty list also gives 0.
     */
    public int getCount() {
        if (data != null && data.size() > 0) {
            return data.size();
        }
        return 0;
    }

    /**
     * isRead and isLike are ints, so numeric JSON values map onto them directly. replayUserId
     * keeps the key spelling replay_user_id.
     */
    public static class DataBean extends BaseResponse {
        @SerializedName("id")
        public String id;
        @SerializedName("user_id")
        public String userId;
        @SerializedName("type")
        public String type;
        @SerializedName("type_name")
        public String typeName;
        @SerializedName("resource_type")
        public String resourceType;
        @SerializedName("resource_id")
        public String resourceId;
        @SerializedName("username")
        public String username;
        @SerializedName("replay_user_id")
        public String replayUserId;
        @SerializedName("is_read")
        public int isRead;
        @SerializedName("ctime")
        public String ctime;
        @SerializedName("content")
        public String content;
        @SerializedName("is_like")
        public int isLike;
        @SerializedName("face")
        public String face;
    }
}
