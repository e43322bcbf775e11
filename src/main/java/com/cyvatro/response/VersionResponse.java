/*
 * The SerializedName annotations map the JSON fields of the version payload onto Version, and a
 * field missing from the body keeps its Java default.
 */
package com.cyvatro.response;

import com.google.gson.annotations.SerializedName;

/**
 * The newest release of the app, which AppUpdater compares with the installed version code.
 */
public class VersionResponse extends BaseResponse {
    /**
     * Stays null when the body has no data.
     */
    @SerializedName("data")
    public Version data;

    public static class Version {
        @SerializedName("version_code")
        public int versionCode;
        @SerializedName("version_name")
        public String versionName;
        /**
         * The release notes; "<br>" separates lines.
         */
        @SerializedName("content")
        public String content;
        @SerializedName("download_url")
        public String downloadUrl;
        /**
         * In MB.
         */
        @SerializedName("apk_size")
        public double apkSize;
        /**
         * 1 when this version must be installed.
         */
        @SerializedName("forced")
        public int forced;
    }
}
