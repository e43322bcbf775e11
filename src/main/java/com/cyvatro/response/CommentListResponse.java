/*
 * Reply holding a list of video comments. isNotEmpty treats a null list as empty.
 */
package com.cyvatro.response;

import com.cyvatro.model.VideoComment;

import java.util.List;

public class CommentListResponse extends BaseResponse {
    public List<VideoComment> data;

    public boolean isNotEmpty() {
        return data != null && data.size() > 0;
    }

}
