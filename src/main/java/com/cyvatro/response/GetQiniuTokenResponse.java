/*
 * Reply whose body holds one string field named qiniu, for that upload service.
 */
package com.cyvatro.response;

public class GetQiniuTokenResponse extends BaseResponse {


    public DataBean data;

    public static class DataBean extends BaseResponse {
        public String qiniu;
    }
}
