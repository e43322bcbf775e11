/*
 * Lets a DelayedHandler's owner handle messages without subclassing it.
 */
package com.cyvatro.utils;

import android.os.Message;

/**
 * Receives the messages of a DelayedHandler.
 */
public interface HandlerCallback {
    void handleMessage(Message msg);
}
