/*
 * Exposes one promise-based JavaScript call, under the name SaxNativeSplash, that passes the
 * current activity to SplashOverlay.hide and resolves with null once hide runs its callback.
 */
package com.cyvatro.splash

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import splash.SplashOverlay

class NativeSplashModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    override fun getName() = "SaxNativeSplash"

    @ReactMethod
    fun hide(promise: Promise) {
        SplashOverlay.hide(reactContext.currentActivity) {
            promise.resolve(null)
        }
    }
}
