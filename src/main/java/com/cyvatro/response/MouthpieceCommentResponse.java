/*
 * Reply holding BaseComment entries. isNotEmpty treats a null list as empty.
 */
package com.cyvatro.response;

import com.cyvatro.model.BaseComment;

import java.util.List;

public class MouthpieceCommentResponse extends BaseResponse {
    public List<BaseComment> data;

    public boolean isNotEmpty() {
        return data != null && data.size() > 0;
    }

}
