/*
 * Turns a failed call or a refused reply into one toast; a token error also ends the session and
 * opens the login screen. Both methods return at once, showing nothing, for a null context.
 */
package com.cyvatro.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cyvatro.R;
import com.cyvatro.account.SessionManager;
import com.cyvatro.response.BaseResponse;
import com.cyvatro.utils.ToastUtils;
import com.raldano.kit.api.APIException;

import java.io.IOException;

/**
 * Shows the user why a server call did not work.
 */
public class ErrorHandler {

    /**
     * A call that failed: the server's message when it refused the request, otherwise a network
     * error (no connection) or a server error.
     */
    public static void handle(Context context, Throwable t) {
        if (context == null) {
            return;
        }
        // Only an APIException carries a server message; an empty one, like any other throwable,
        // falls back to a resource string, so a timeout (an IOException) shows error_network.
        String msg = t instanceof APIException ? ((APIException) t).getMsg() : null;
        if (TextUtils.isEmpty(msg)) {
            msg = context.getString(t instanceof IOException ? R.string.error_network : R.string.error_server);
        }
        ToastUtils.show(context, msg);
    }

    /**
     * A reply whose errno is not success: shows its msg; a token error (errno 3) also ends the
     * session and opens login.
     */
    public static void handleResponseError(Context context, BaseResponse response) {
        if (context == null) {
            return;
        }
        if (response != null && response.reLogin()) {
            SessionManager.getInstance().logout();
            // The screen is named by a string, so renaming or moving LoginActivity is not caught
            // at compile time.
            Intent intent = new Intent().setClassName(context, "com.cyvatro.ui.home.LoginActivity");
            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is
            // not an activity.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        String msg = response == null ? null : response.msg;
        ToastUtils.show(context, TextUtils.isEmpty(msg) ? context.getString(R.string.error_server) : msg);
    }
}
