package com.cyvatro.response;

import com.google.gson.annotations.SerializedName;
import com.cyvatro.response.model.Location;

/**
 * Reply carrying a Location. It counts as valid only when the status is success and the location
 * body is present.
 */
public class UserLocationResponse extends BaseResponse {
    @SerializedName("data")
    public Location data;

    @Override
    public boolean isValid() {
        return super.isValid() && data != null;
    }

}
