/*
 * Reply whose body is a single MusicDetail, read from the data field.
 */
package com.cyvatro.response;

import com.cyvatro.model.MusicDetail;

public class MusicDetailResponse extends BaseResponse {
    public MusicDetail data;
}
