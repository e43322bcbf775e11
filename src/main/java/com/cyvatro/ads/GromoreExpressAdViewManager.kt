/*
 * Exposes a native ad view to React Native under the name SaxGromoreExpressAdView and forwards the
 * slotId, adWidth, adHeight and placement props to the view's setters. Events the view dispatches
 * as topAdEvent reach JavaScript through the onAdEvent prop. Dropping a view calls its release
 * method before the base cleanup runs.
 */
package com.cyvatro.ads

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp

class GromoreExpressAdViewManager(private val reactContext: ReactApplicationContext) : SimpleViewManager<GromoreExpressAdView>() {

  override fun getName(): String = "SaxGromoreExpressAdView"

  override fun createViewInstance(reactContext: ThemedReactContext): GromoreExpressAdView {
    return GromoreExpressAdView(reactContext)
  }

  @ReactProp(name = "slotId")
  fun setSlotId(view: GromoreExpressAdView, slotId: String?) {
    view.setSlotId(slotId)
  }

  /**
   * When the prop is unset or removed, the setter receives the declared default of 0.
   */
  @ReactProp(name = "adWidth", defaultFloat = 0f)
  fun setAdWidth(view: GromoreExpressAdView, adWidth: Float) {
    view.setAdWidth(adWidth)
  }

  @ReactProp(name = "adHeight", defaultFloat = 0f)
  fun setAdHeight(view: GromoreExpressAdView, adHeight: Float) {
    view.setAdHeight(adHeight)
  }

  @ReactProp(name = "placement")
  fun setPlacement(view: GromoreExpressAdView, placement: String?) {
    view.setPlacement(placement)
  }

  override fun getExportedCustomDirectEventTypeConstants(): Map<String, Any> {
    // Maps the native name topAdEvent, which AdEvent also uses, to the JavaScript prop onAdEvent,
    // so the two names must stay in sync.
    return MapBuilder.of("topAdEvent", MapBuilder.of("registrationName", "onAdEvent"))
  }

  /**
   * 释放视图持有的资源
   */
  override fun onDropViewInstance(view: GromoreExpressAdView) {
    view.release()
    super.onDropViewInstance(view)
  }
}
