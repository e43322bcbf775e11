/*
 * Reply whose data body is a single MsgDetail, mapped from the data key.
 */
package com.cyvatro.response;

import com.google.gson.annotations.SerializedName;
import com.cyvatro.response.model.MsgDetail;

public class AddMsgDetailResponse extends BaseResponse {
    @SerializedName("data")
    public MsgDetail data;
}
