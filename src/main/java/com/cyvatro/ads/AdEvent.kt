/*
 * Carries a prebuilt payload map to React Native as a "topAdEvent" on the view with the given tag.
 */
package com.cyvatro.ads

import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event

internal class AdEvent(surfaceId: Int, viewTag: Int, private val payload: WritableMap) : Event<AdEvent>(surfaceId, viewTag) {

  override fun getEventName(): String = "topAdEvent"

  override fun getEventData(): WritableMap? = payload
}
