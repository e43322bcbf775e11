/*
 * Describes a failed request: code, message, reload flag and error view style, with network-error
 * defaults.
 */
package com.raldano.kit.api;

import com.cyvatro.ui.ErrorView;

public class NetError {
    /**
     * 请求错误码
     */
    public int errorCode = -1000;
    /**
     * 请求错误信息
     */
    public String errorMsg;
    /**
     * 是否需要用户主动刷新
     */

    public boolean needReload;
    /**
     * 错误界面样式
     */
    public ErrorView.ErrorType style = ErrorView.ErrorType.ERROR_NETWOR;

    /**
     * Sets only the code and message; needReload stays false and style keeps ERROR_NETWOR.
     */
    public static NetError createError(int errorCode, String errorMsg) {
        NetError error = new NetError();
        error.errorCode = errorCode;
        error.errorMsg = errorMsg;
        return error;
    }
}
