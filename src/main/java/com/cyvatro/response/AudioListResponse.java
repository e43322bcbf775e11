/*
 * Holds a server page of AV rows, with null-safe helpers for the row count and the paging cursor.
 */
package com.cyvatro.response;

import com.cyvatro.model.AV;

import java.util.List;

/**
 * One page of videos or audios.
 */
public class AudioListResponse extends BaseResponse {

    public List<AV> data;

    public int getCount() {
        // data is null when the body has none, and that counts as 0.
        return data == null ? 0 : data.size();
    }

    /**
     * The id of the last row, the cursor of the next page; "0" without rows.
     */
    public String getLastId() {
        if (data != null && data.size() > 0) {
            return data.get(data.size() - 1).id;
        }
        return "0";
    }
}
