/*
 * Bridges JavaScript calls made under the module name SaxGromoreAds to a GroMoreAdsModule built
 * with the application context and a callback. Each load or show method passes the current
 * activity, which may be null, together with the caller's promise, so results resolve through that
 * manager. Payloads the manager reports through its callback are emitted to JavaScript as
 * SaxGromoreAdsEvent device events.
 */
package com.cyvatro.ads

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

class GromoreModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

  companion object {
    const val EVENT_NAME = "SaxGromoreAdsEvent"
  }

  /**
   * The callback's first argument is ignored, so every payload goes out under the single
   * EVENT_NAME.
   */
  private val manager = GroMoreAdsModule(reactContext.applicationContext) { _, payload ->
    sendEvent(payload)
  }

  override fun getName(): String = "SaxGromoreAds"

  private fun sendEvent(payload: WritableMap) {
    // Events that arrive while no React instance is active are dropped, not queued.
    if (!reactContext.hasActiveReactInstance()) return
    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
      .emit(EVENT_NAME, payload)
  }

  @ReactMethod
  fun initialize(config: ReadableMap, promise: Promise) = manager.initialize(config, promise)

  @ReactMethod
  fun isReady(promise: Promise) = manager.isReady(promise)

  /**
   * The JavaScript NativeEventEmitter calls addListener and removeListeners. Both are no-ops here
   * because emission does not depend on listener counts.
   */
  @ReactMethod
  fun addListener(eventName: String) = Unit

  @ReactMethod
  fun removeListeners(count: Int) = Unit

  @ReactMethod
  fun preloadSplashAd(slotId: String, timeoutMs: Int, promise: Promise) =
    manager.loadSplashAd(reactContext.currentActivity, slotId, timeoutMs, promise)

  @ReactMethod
  fun showSplashAd(slotId: String, timeoutMs: Int, options: ReadableMap?, promise: Promise) =
    manager.showSplashAdForSlot(reactContext.currentActivity, slotId, timeoutMs, options, promise)

  @ReactMethod
  fun loadInterstitialAd(slotId: String, options: ReadableMap?, promise: Promise) =
    manager.loadFullScreenVideoAd(reactContext.currentActivity, slotId, options, promise)

  @ReactMethod
  fun showInterstitialAd(slotId: String, promise: Promise) =
    manager.showFullScreenVideoAd(reactContext.currentActivity, slotId, promise)

  @ReactMethod
  fun loadRewardAd(slotId: String, options: ReadableMap?, promise: Promise) =
    manager.loadRewardVideoAd(reactContext.currentActivity, slotId, options, promise)

  @ReactMethod
  fun showRewardAd(slotId: String, promise: Promise) =
    manager.showRewardVideoAd(reactContext.currentActivity, slotId, promise)

  @ReactMethod
  fun clearCache() = manager.releaseAllAds()
}
