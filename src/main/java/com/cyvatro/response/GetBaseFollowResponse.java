/*
 * Reply listing MyFollowModel entries. getCount returns the list size, or 0 when the list is
 * absent.
 */
package com.cyvatro.response;

import com.google.gson.annotations.SerializedName;
import com.cyvatro.response.model.MyFollowModel;

import java.util.List;

public class GetBaseFollowResponse extends BaseResponse {
    @SerializedName("data")
    public List<MyFollowModel> data;

    public int getCount() {
        return data != null ? data.size() : 0;
    }
}
