/*
 * Reply to uploading a face image; the body holds the face string.
 */
package com.cyvatro.response;

public class UploadFaceResponse extends BaseResponse {
    public DataBean data;

    public static class DataBean extends BaseResponse{
        public String face;
    }
}
