/*
 * Exposes analytics calls to JavaScript under the name returned by getName. Each method settles
 * its promise exactly once. It resolves with null or a ready map, or it rejects with a
 * method-specific error code when the SDK call throws. initialize and isReady both answer with a
 * map whose ready flag is read from UmengInitializer.isInitialized(), so isReady can be polled
 * without running setup. None of the other methods checks readiness before calling the SDK.
 */
package com.cyvatro.analytics

import app.umeng.UmengInitializer
import umeng.toMap
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.umeng.analytics.MobclickAgent

/**
 * RN 侧友盟封装。
 */
class UmengAnalyticsModule(
  private val reactContext: ReactApplicationContext,
) : ReactContextBaseJavaModule(reactContext) {
  override fun getName(): String = "SaxUmengAnalytics"

  @ReactMethod
  fun initialize(promise: Promise) {
    try {
      UmengInitializer.init(reactContext)
      // The ready flag is read after init returns, so it reports the state init actually left
      // rather than a hard-coded true.
      promise.resolve(readyResult())
    } catch (error: Exception) {
      promise.reject("UMENG_INITIALIZE_FAILED", error.message, error)
    }
  }

  @ReactMethod
  fun isReady(promise: Promise) {
    promise.resolve(readyResult())
  }

  @ReactMethod
  fun signIn(userId: String, provider: String?, promise: Promise) {
    try {
      // userId is trimmed but not checked for blank, so "  " signs in with an empty ID.
      val normalizedUserId = userId.trim()
      // A null or whitespace-only provider becomes empty and selects the single-argument sign-in;
      // for example, provider " " leads to onProfileSignIn(userId).
      val normalizedProvider = provider?.trim().orEmpty()
      if (normalizedProvider.isBlank()) {
        MobclickAgent.onProfileSignIn(normalizedUserId)
      } else {
        MobclickAgent.onProfileSignIn(normalizedProvider, normalizedUserId)
      }
      promise.resolve(null)
    } catch (error: Exception) {
      promise.reject("UMENG_SIGN_IN_FAILED", error.message, error)
    }
  }

  @ReactMethod
  fun signOff(promise: Promise) {
    try {
      MobclickAgent.onProfileSignOff()
      promise.resolve(null)
    } catch (error: Exception) {
      promise.reject("UMENG_SIGN_OFF_FAILED", error.message, error)
    }
  }

  @ReactMethod
  fun startPage(pageName: String, promise: Promise) {
    try {
      // startPage and endPage trim the name the same way, so " Home" and "Home " are treated as
      // the same page.
      MobclickAgent.onPageStart(pageName.trim())
      promise.resolve(null)
    } catch (error: Exception) {
      promise.reject("UMENG_PAGE_START_FAILED", error.message, error)
    }
  }

  @ReactMethod
  fun endPage(pageName: String, promise: Promise) {
    try {
      MobclickAgent.onPageEnd(pageName.trim())
      promise.resolve(null)
    } catch (error: Exception) {
      promise.reject("UMENG_PAGE_END_FAILED", error.message, error)
    }
  }

  @ReactMethod
  fun trackEvent(eventName: String, params: ReadableMap, promise: Promise) {
    val normalizedEvent = eventName.trim()
    // The blank check runs before the try, so an empty name rejects with UMENG_EVENT_EMPTY without
    // reaching the SDK.
    if (normalizedEvent.isBlank()) {
      promise.reject("UMENG_EVENT_EMPTY", "友盟事件名称不能为空。")
      return
    }

    try {
      val payload = params.toMap()
      // An empty params map uses the plain onEvent call instead of passing an empty map to
      // onEventObject.
      if (payload.isEmpty()) {
        MobclickAgent.onEvent(reactContext, normalizedEvent)
      } else {
        MobclickAgent.onEventObject(reactContext, normalizedEvent, payload)
      }
      promise.resolve(null)
    } catch (error: Exception) {
      promise.reject("UMENG_EVENT_FAILED", error.message, error)
    }
  }

  private fun readyResult(): WritableMap {
    return Arguments.createMap().apply {
      putBoolean("ready", UmengInitializer.isInitialized())
    }
  }
}
