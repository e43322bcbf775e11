/*
 * Bound to the main looper, so every message runs on the main thread whichever thread sends it.
 */
package com.cyvatro.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A main-thread handler that passes each message to its HandlerCallback, or to onMessage when
 * a subclass overrides it.
 */
public class DelayedHandler extends Handler {
    private final HandlerCallback callback;

    public DelayedHandler() {
        this(null);
    }

    public DelayedHandler(HandlerCallback callback) {
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        // The callback runs first, then onMessage; both see each message.
        if (callback != null) {
            callback.handleMessage(msg);
        }
        onMessage(msg);
    }

    public void onMessage(Message msg) {
    }

    /**
     * The message carries only its what code.
     */
    public void sendDelayed(int what, long delayMillis) {
        sendEmptyMessageDelayed(what, delayMillis);
    }

    public void removeMessage(int what) {
        removeMessages(what);
    }
}
