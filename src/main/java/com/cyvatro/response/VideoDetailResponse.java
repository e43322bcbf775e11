/*
 * Reply whose body is a single VideoDetail, read from the data field.
 */
package com.cyvatro.response;

import com.cyvatro.model.VideoDetail;

public class VideoDetailResponse extends BaseResponse {

    public VideoDetail data;
}
