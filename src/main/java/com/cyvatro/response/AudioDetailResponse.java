package com.cyvatro.response;

import com.cyvatro.model.AudioDetail;

/**
 * Reply whose body is a single AudioDetail, read from the data field.
 */
public class AudioDetailResponse extends BaseResponse {

    public AudioDetail data;
}
