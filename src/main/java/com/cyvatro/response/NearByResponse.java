/*
 * Holds a page of NearBy rows; getCount treats a missing list as empty.
 */
package com.cyvatro.response;

import com.cyvatro.response.model.NearBy;

import java.util.List;

/**
 * One page of people near the user's uploaded location.
 */
public class NearByResponse extends BaseResponse {

    public List<NearBy> data;

    public int getCount() {
        return data == null ? 0 : data.size();
    }
}
