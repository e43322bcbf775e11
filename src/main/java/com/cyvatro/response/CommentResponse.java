/*
 * Reply to posting a comment, carrying the new comment_id. hasCommentId is false when the data
 * body is missing or StringUtils reports the id empty.
 */
package com.cyvatro.response;

import com.google.gson.annotations.SerializedName;
import com.cyvatro.utils.StringUtils;

public class CommentResponse extends BaseResponse {

    @SerializedName("data")
    public Data data;

    public static class Data {
        @SerializedName("comment_id")
        public String commentId;
    }

    public boolean hasCommentId() {
        return data != null && StringUtils.isNotEmpty(data.commentId);
    }
}
