/*
 * Reply listing MsgDetail entries. getCount returns 0 when the list is absent.
 */
package com.cyvatro.response;

import com.google.gson.annotations.SerializedName;
import com.cyvatro.response.model.MsgDetail;

import java.util.List;

public class MsgDetailResponse extends BaseResponse {

    @SerializedName("data")
    public List<MsgDetail> data;

    public int getCount() {
        return data != null ? data.size() : 0;
    }

}
