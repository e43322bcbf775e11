/*
 * Holds a page of MsgListItem rows; getCount treats a missing list as empty.
 */
package com.cyvatro.response;

import com.cyvatro.response.model.MsgListItem;

import java.util.List;

/**
 * One page of private-letter conversations.
 */
public class MsgListResponse extends BaseResponse {

    public List<MsgListItem> data;

    public int getCount() {
        return data == null ? 0 : data.size();
    }
}
