/*
 * Base API response with a project return code and message; isSuccessful compares errno with the
 * CODE_SUCCESS list.
 */
package com.raldano.kit.api;

import com.raldano.kit.proguard.IKeepClass;

public class BmbResponse implements IKeepClass {
    /**
     * errno 项目约定的返回码
     */
    public int errno = -100;

    public String msg;

    /**
     * This array is static and mutable, so changing it changes isSuccessful for every response.
     * The errno default of -100 is not in it.
     */
    public static int CODE_SUCCESS[] = {20000};

    /**
     * 是否请求成功
     */
    public boolean isSuccessful() {
        for (int code : CODE_SUCCESS) {
            if (errno == code) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return new StringBuilder(getClass().getName()).append("{").append("errno=").append(errno).append(", msg='")
                .append(msg).append('\'')
                .append('}')
                .toString();
    }
}
