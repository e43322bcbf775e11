package com.cyvatro.ads

import I3.c_2
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import q4.a_2

class GromoreExpressAdViewManager(private val reactContext: ReactApplicationContext) : SimpleViewManager<GromoreExpressAdView>() {

  override fun getName(): String = "SaxGromoreExpressAdView"

  /**
   * Each mounted component gets its own view; slot, size and placement arrive afterwards through
   * the prop setters below.
   */
  override fun createViewInstance(reactContext: ThemedReactContext): GromoreExpressAdView {
    return GromoreExpressAdView(reactContext)
  }

  @a_2(name = "slotId")
  fun setSlotId(view: GromoreExpressAdView, slotId: String?) {
    view.setSlotId(slotId)
  }

  @a_2(name = "adWidth", defaultFloat = 0f)
  fun setAdWidth(view: GromoreExpressAdView, adWidth: Float) {
    view.setAdWidth(adWidth)
  }

  @a_2(name = "adHeight", defaultFloat = 0f)
  fun setAdHeight(view: GromoreExpressAdView, adHeight: Float) {
    view.setAdHeight(adHeight)
  }

  @a_2(name = "placement")
  fun setPlacement(view: GromoreExpressAdView, placement: String?) {
    view.setPlacement(placement)
  }

  /**
   * The "topAdEvent" key must match AdEvent.getEventName(), and "onAdEvent" is the prop that JS
   * handlers attach to.
   */
  override fun getExportedCustomDirectEventTypeConstants(): Map<String, Any> {
    return c_2.c("topAdEvent", c_2.c("registrationName", "onAdEvent"))
  }

  /**
   * 释放视图持有的资源
   */
  override fun onDropViewInstance(view: GromoreExpressAdView) {
    view.release()
    super.onDropViewInstance(view)
  }
}
