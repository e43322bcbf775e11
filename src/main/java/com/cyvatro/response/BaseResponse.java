/*
 * Base for the reply classes. It turns the inherited errno code into checks for success, an empty
 * list, and a token error that needs a new login.
 */
package com.cyvatro.response;

import com.raldano.kit.api.BmbResponse;
import com.cyvatro.proguard.IKeepClass;

public class BaseResponse extends BmbResponse implements IKeepClass {

    /**
     * Example: errno 0 passes isValid, 3 passes reLogin, and 102 passes isEmpty; any other value
     * fails all three.
     */
    public static final int ERRNO_SUCCESS = 0;
    public static final int ERRNO_TOKEN_ERROR = 3;
    public static final int ERRNO_EMPTY_LSIT = 102;

    public boolean isValid() {
        return errno == ERRNO_SUCCESS;
    }

    public boolean isEmpty() {
        return errno == ERRNO_EMPTY_LSIT;
    }

    public boolean reLogin() {
        return errno == ERRNO_TOKEN_ERROR;
    }

    @Override
    public String toString() {
        // Prints the concrete class name, for example com.cyvatro.response.LoginResponse{errno=3,
        // msg='...'}.
        return getClass().getName() + "{" +
                "errno=" + errno +
                ", msg='" + msg + '\'' +
                '}';
    }
}
