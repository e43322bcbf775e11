package com.cyvatro.ads

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

/**
 * Records one interstitial show for a slot; completed and skipped can change after creation, and
 * toWritableMap copies all three for React Native.
 */
private data class InterstitialShowResult(
  private val slotId: String,
  var completed: Boolean = false,
  var skipped: Boolean = false,
) {
  fun toWritableMap(): WritableMap {
    return Arguments.createMap().apply {
      putString("slotId", slotId)
      putBoolean("completed", completed)
      putBoolean("skipped", skipped)
    }
  }
}
