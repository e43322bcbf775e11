/*
 * Answers one-shot location requests from JavaScript. getCurrentLocation checks foreground
 * permission and the LocationManager on the calling thread. It then posts to the main looper,
 * where requestLocationOnMainThread first returns the newest cached fix across the enabled
 * providers. Only if no cached fix exists does it register one listener on every enabled provider
 * and schedule a timeout. The listener and the timeout share a settled flag and both run on the
 * main looper, so whichever fires first settles the promise and cancels the other. Fixes are
 * converted to a map, with optional fields added only when the fix carries them.
 */
package com.cyvatro.location

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap

/**
 * React Native 侧系统定位封装。
 */
class SystemLocationModule(
  private val reactContext: ReactApplicationContext,
) : ReactContextBaseJavaModule(reactContext) {
  private val mainHandler = Handler(Looper.getMainLooper())

  override fun getName(): String = "SaxSystemLocation"

  @ReactMethod
  fun getCurrentLocation(timeoutMs: Double, promise: Promise) {
    // Either a fine or a coarse grant is enough to continue.
    if (!hasForegroundLocationPermission()) {
      promise.reject("SYSTEM_LOCATION_PERMISSION_DENIED", "定位权限未开启。")
      return
    }

    val locationManager = reactContext.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
    if (locationManager == null) {
      promise.reject("SYSTEM_LOCATION_UNAVAILABLE", "系统定位服务不可用。")
      return
    }

    // Posting to the main looper puts registration, listener callbacks and the timeout on one
    // thread, so the plain settled flag is never touched concurrently.
    mainHandler.post {
      // Worked example: 250.7 becomes 250 and is raised to 1000; NaN converts to 0 and also
      // becomes 1000.
      requestLocationOnMainThread(
        locationManager = locationManager,
        // 超时时间至少 1 秒
        timeoutMs = timeoutMs.toLong().coerceAtLeast(1_000L),
        promise = promise,
      )
    }
  }

  /**
   * 优先返回各 provider 中最新的已知位置；没有时再请求实时定位，超时则失败。
   */
  @SuppressLint("MissingPermission")
  private fun requestLocationOnMainThread(
    locationManager: LocationManager,
    timeoutMs: Long,
    promise: Promise,
  ) {
    // Providers keep the order GPS, network, passive, and a provider whose enabled check throws is
    // treated as disabled.
    val providers = listOf(
      LocationManager.GPS_PROVIDER,
      LocationManager.NETWORK_PROVIDER,
      LocationManager.PASSIVE_PROVIDER,
    ).filter { provider ->
      try {
        locationManager.isProviderEnabled(provider)
      } catch (_: Exception) {
        false
      }
    }

    if (providers.isEmpty()) {
      promise.reject("SYSTEM_LOCATION_PROVIDER_DISABLED", "系统定位 provider 未开启。")
      return
    }

    // Lookups that throw are dropped, and the fix with the largest time wins; for example, GPS at
    // 1000 and network at 2000 returns network. No age limit is applied, so a stale cached fix
    // resolves immediately.
    val latestKnownLocation = providers.mapNotNull { provider ->
      try {
        locationManager.getLastKnownLocation(provider)
      } catch (_: Exception) {
        null
      }
    }.maxByOrNull { location ->
      location.time
    }

    if (latestKnownLocation != null) {
      promise.resolve(latestKnownLocation.toWritableMap())
      return
    }

    // 保证 promise 只被结算一次
    var settled = false
    // lateinit is needed because the listener refers to the runnable before it exists; the
    // runnable is assigned before any registration, so it is initialized by the time a callback
    // can run.
    lateinit var timeoutRunnable: Runnable
    val locationListener = object : LocationListener {
      override fun onLocationChanged(location: Location) {
        // With several providers registered, every fix after the first one is ignored.
        if (settled) {
          return
        }
        settled = true
        mainHandler.removeCallbacks(timeoutRunnable)
        // The same listener was registered on every provider, so this single call unregisters all
        // of them.
        locationManager.removeUpdates(this)
        promise.resolve(location.toWritableMap())
      }

      // Status and provider changes never settle the promise; only a fix or the timeout does.
      override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit

      override fun onProviderEnabled(provider: String) = Unit

      override fun onProviderDisabled(provider: String) = Unit
    }

    timeoutRunnable = Runnable {
      if (settled) {
        return@Runnable
      }
      settled = true
      locationManager.removeUpdates(locationListener)
      promise.reject("SYSTEM_LOCATION_TIMEOUT", "系统定位超时。")
    }

    try {
      providers.forEach { provider ->
        locationManager.requestLocationUpdates(
          provider,
          0L,
          0f,
          locationListener,
          Looper.getMainLooper(),
        )
      }
      // The timeout is scheduled only after every registration succeeds, and a minimum time and
      // distance of 0 ask for the earliest possible update.
      mainHandler.postDelayed(timeoutRunnable, timeoutMs)
    } catch (error: SecurityException) {
      // Registration can fail after some providers are already registered, so this path removes
      // them and sets settled so that a late fix is ignored. A permission revoked after the
      // upfront check reports the same code as that check.
      settled = true
      mainHandler.removeCallbacks(timeoutRunnable)
      locationManager.removeUpdates(locationListener)
      promise.reject("SYSTEM_LOCATION_PERMISSION_DENIED", error.message, error)
    } catch (error: Exception) {
      settled = true
      mainHandler.removeCallbacks(timeoutRunnable)
      locationManager.removeUpdates(locationListener)
      promise.reject("SYSTEM_LOCATION_FAILED", error.message, error)
    }
  }

  private fun hasForegroundLocationPermission(): Boolean {
    val hasFine = ContextCompat.checkSelfPermission(
      reactContext,
      android.Manifest.permission.ACCESS_FINE_LOCATION,
    ) == PackageManager.PERMISSION_GRANTED
    val hasCoarse = ContextCompat.checkSelfPermission(
      reactContext,
      android.Manifest.permission.ACCESS_COARSE_LOCATION,
    ) == PackageManager.PERMISSION_GRANTED
    return hasFine || hasCoarse
  }

  private fun Location.toWritableMap(): com.facebook.react.bridge.WritableMap {
    return Arguments.createMap().apply {
      putDouble("latitude", latitude)
      putDouble("longitude", longitude)
      // time is epoch milliseconds sent as a Double, because WritableMap has no long setter.
      putDouble("timestamp", time.toDouble())
      // A null provider is sent as an empty string, so the key is always present.
      putString("provider", provider ?: "")
      // Optional keys are left out, not set to zero, when the fix lacks them; the bearing is
      // published as heading.
      if (hasAccuracy()) {
        putDouble("accuracy", accuracy.toDouble())
      }
      if (hasAltitude()) {
        putDouble("altitude", altitude)
      }
      if (hasBearing()) {
        putDouble("heading", bearing.toDouble())
      }
      if (hasSpeed()) {
        putDouble("speed", speed.toDouble())
      }
    }
  }
}
