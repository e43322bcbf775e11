/*
 * Hosts one SDK express ad inside a React Native view, loading it for a slot id and reporting each
 * stage to JavaScript as an event. The property setters call scheduleLoad, which collapses them
 * into one posted loadAd. loadAd destroys any earlier ad, then on a later post builds the request
 * and calls the banner or native loader. ExpressAdLoadListener stores the ad, attaches listeners
 * and calls render, and onRenderSuccess installs the returned view. The shared requesting and
 * released flags gate this path, while a Choreographer loop re-lays out the children on every
 * frame the view is attached.
 */
package com.cyvatro.ads

import android.annotation.SuppressLint
import android.app.Activity
import android.util.Log
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.facebook.react.bridge.Arguments
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.UIManagerHelper

/**
 * Fallback width in dp for the banner ratio when no width is known, which gives a 160 dp banner
 * height.
 */
private const val DEFAULT_BANNER_WIDTH_DP = 320f

@SuppressLint("ViewConstructor")
class GromoreExpressAdView(
  private val reactContext: ThemedReactContext,
) : FrameLayout(reactContext) {
  /**
   * Width and height props in dp; zero or less counts as unset.
   */
  private var adWidth = 0f
  private var adHeight = 0f
  /**
   * Always either "banner" or "feed", because setPlacement maps any other value to "feed".
   */
  private var placement = "feed"
  private var slotId = ""
  /**
   * True from a started request until an error, an empty load or a render callback for the current
   * ad; loadAd skips while it is set.
   */
  private var requesting = false
  /**
   * Set only by release; once true, loads, callbacks and events are all dropped.
   */
  private var released = false
  private var frameCallbackPosted = false
  /**
   * Lets setter calls made in the same pass share a single posted loadAd.
   */
  private var reloadPending = false
  private var expressAd: TTNativeExpressAd? = null

  /**
   * Reposts itself each frame, sizing the children to this view and firing global layout
   * listeners; it stops once the view is detached or the flag is cleared.
   */
  private val frameCallback = object : Choreographer.FrameCallback {
    override fun doFrame(frameTimeNanos: Long) {
      if (!isAttachedToWindow || !frameCallbackPosted) {
        frameCallbackPosted = false
        return
      }
      layoutChildren()
      viewTreeObserver.dispatchOnGlobalLayout()
      Choreographer.getInstance().postFrameCallback(this)
    }
  }

  init {
    // If the view is not yet attached, the first doFrame ends the loop, and onAttachedToWindow
    // starts it again.
    startFrameLoop()
  }

  fun setAdWidth(value: Float) {
    adWidth = value
    scheduleLoad()
  }

  fun setAdHeight(value: Float) {
    adHeight = value
    scheduleLoad()
  }

  fun setPlacement(value: String?) {
    placement = if (value == "banner") "banner" else "feed"
    scheduleLoad()
  }

  fun setSlotId(value: String?) {
    // Null becomes an empty id, which loadAd treats as blank and skips.
    slotId = value ?: ""
    scheduleLoad()
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    startFrameLoop()
    // Reloads on reattach only when no ad is held and none is in flight, so a kept ad survives
    // detach and reattach.
    if (expressAd == null && !requesting) {
      scheduleLoad()
    }
  }

  override fun onDetachedFromWindow() {
    // Detaching stops the loop but keeps the ad; only release destroys it.
    stopFrameLoop()
    super.onDetachedFromWindow()
  }

  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    super.onLayout(changed, left, top, right, bottom)
    layoutChildren()
  }

  fun release() {
    // Nothing clears released, so the view can never load again after this.
    released = true
    stopFrameLoop()
    releaseExpressAd()
  }

  /**
   * Forces every child to exactly this view's measured size, overriding the child's own layout
   * params, and does nothing until that size is non-zero.
   */
  private fun layoutChildren() {
    val targetWidth = measuredWidth
    val targetHeight = measuredHeight
    if (targetWidth <= 0 || targetHeight <= 0) {
      return
    }

    for (index in 0 until childCount) {
      val child = getChildAt(index)
      child.measure(
        MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(targetHeight, MeasureSpec.EXACTLY)
      )
      child.layout(0, 0, targetWidth, targetHeight)
    }
  }

  private fun scheduleLoad() {
    if (reloadPending) {
      return
    }
    // Setting width, height, placement and slotId together posts one loadAd that sees all four
    // values.
    reloadPending = true
    post {
      // Cleared before loading, so a setter called later can schedule another load.
      reloadPending = false
      loadAd()
    }
  }

  private fun loadAd() {
    if (released || !isAttachedToWindow || slotId.isBlank() || requesting) {
      return
    }
    // Leaves requesting false, so a later setter call or reattach can retry.
    if (!TTAdSdk.isSdkReady()) {
      sendEvent("notReady")
      return
    }

    requesting = true
    // Runs before the post and clears expressAd, so render callbacks from the old ad fail their
    // identity check.
    releaseExpressAd()
    post {
      if (released) {
        return@post
      }
      val activity = reactContext.currentActivity
      val adNative: TTAdNative = TTAdSdk.getAdManager().createAdNative(activity ?: reactContext)
      // Without a width prop, the measured pixels are converted to dp, for example 1080 px at
      // density 3 gives 360 dp.
      val requestedWidth = adWidth.takeIf { it > 0f } ?: measuredWidth.toFloat() / resources.displayMetrics.density
      val requestedHeight = resolveRequestedHeight(requestedWidth)
      Log.i(
        "SaxGromoreExpressAd",
        "requestAd placement=$placement slotId=$slotId width=$requestedWidth height=$requestedHeight measuredWidth=$measuredWidth"
      )
      sendEvent("requesting", width = requestedWidth, height = requestedHeight)
      // Express size is in dp; a feed request with no height prop asks for height 0.
      val adSlot = AdSlot.Builder()
        .setCodeId(slotId)
        .setSupportDeepLink(true)
        .setAdCount(1)
        .setImageAcceptedSize(640, 320)
        .setExpressViewAcceptedSize(requestedWidth, requestedHeight)
        .setMediationAdSlot(
          MediationAdSlot.Builder()
            .setExtraObject("show_adn_load_error_detail", true)
            .build()
        )
        .build()
      // The listener keeps the activity so the dislike callback can be attached after load.
      val listener = ExpressAdLoadListener(this, activity)
      if (placement == "banner") {
        adNative.loadBannerExpressAd(adSlot, listener)
      } else {
        adNative.loadNativeExpressAd(adSlot, listener)
      }
    }
  }

  private fun startFrameLoop() {
    if (frameCallbackPosted) {
      return
    }
    frameCallbackPosted = true
    Choreographer.getInstance().postFrameCallback(frameCallback)
  }

  private fun stopFrameLoop() {
    frameCallbackPosted = false
    Choreographer.getInstance().removeFrameCallback(frameCallback)
  }

  private class ExpressAdLoadListener(
    private val host: GromoreExpressAdView,
    private val activity: Activity?,
  ) : TTAdNative.NativeExpressAdListener {
    override fun onError(code: Int, message: String?) {
      if (host.released) {
        return
      }
      host.requesting = false
      host.sendEvent("loadFailed", code = code, message = message ?: "广告加载失败。")
    }

    override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
      if (host.released) {
        // Ads that arrive after release are destroyed at once, since nothing will hold them.
        ads?.forEach { it.destroy() }
        return
      }
      val ad = ads?.firstOrNull()
      if (ad == null) {
        host.requesting = false
        host.sendEvent("loadEmpty")
        return
      }

      // Stored before render so that the render callbacks pass the expressAd identity check.
      host.expressAd = ad
      host.attachListeners(activity, ad)
      host.sendEvent("loaded")
      Log.i("SaxGromoreExpressAd", "onNativeExpressAdLoad placement=${host.placement} slotId=${host.slotId}")
      // requesting stays true until onRenderSuccess or onRenderFail.
      ad.render()
    }
  }

  private fun attachListeners(activity: Activity?, ad: TTNativeExpressAd) {
    ad.setExpressInteractionListener(object : TTNativeExpressAd.AdInteractionListener {
      override fun onAdClicked(view: View?, type: Int) {
        sendEvent("clicked")
      }

      override fun onAdDismiss() {
        removeAllViews()
        sendEvent("dismissed")
      }

      override fun onAdShow(view: View?, type: Int) {
        sendEvent("shown")
      }

      override fun onRenderSuccess(view: View?, width: Float, height: Float) {
        // Ignores callbacks from an ad that has since been released or replaced.
        if (released || expressAd !== ad) {
          return
        }
        requesting = false
        val adView = view ?: ad.expressAdView
        if (adView == null) {
          sendEvent("renderFailed", message = "广告渲染成功但未返回可展示视图。")
          return
        }

        (adView.parent as? ViewGroup)?.removeView(adView)
        // The ad view is first taken from any previous parent, because a view can have only one.
        removeAllViews()
        configureWebViews(adView)
        val displayWidth = width.takeIf { it > 0f } ?: adWidth
        // For a 320 dp banner with no height prop this gives 160 dp; a feed with no height gives
        // 0, which becomes WRAP_CONTENT below.
        val displayHeight = height.takeIf { it > 0f } ?: resolveHeight(displayWidth)
        // For example, 160 dp at density 2.75 truncates to 440 px.
        val heightPx = if (displayHeight > 0f) dpToPx(displayHeight) else LayoutParams.WRAP_CONTENT
        addView(
          adView,
          LayoutParams(LayoutParams.MATCH_PARENT, heightPx)
        )
        // WRAP_CONTENT is negative, so the clamp sets the minimum height to 0 in that case.
        adView.minimumHeight = heightPx.coerceAtLeast(0)
        // Lays the children out now at the current size, then asks for a full layout pass.
        layoutChildren()
        requestLayout()
        Log.i(
          "SaxGromoreExpressAd",
          "onRenderSuccess placement=$placement slotId=$slotId width=$width height=$height " +
            "displayWidth=$displayWidth displayHeight=$displayHeight child=${adView.javaClass.name}"
        )
        sendEvent("rendered", width = displayWidth, height = displayHeight)
      }

      override fun onRenderFail(view: View?, msg: String?, code: Int) {
        if (released || expressAd !== ad) {
          return
        }
        requesting = false
        sendEvent("renderFailed", code = code, message = msg ?: "广告渲染失败。")
      }
    })

    // The SDK needs an activity for this callback, so without one no dislike events are sent.
    activity?.let {
      ad.setDislikeCallback(it, object : TTAdDislike.DislikeInteractionCallback {
        override fun onSelected(position: Int, value: String?, enforce: Boolean) {
          // Removes the views but keeps expressAd, so a reattach does not start a reload.
          removeAllViews()
          sendEvent("disliked")
        }

        override fun onCancel() {
          sendEvent("dislikeCancelled")
        }

        override fun onShow() {
          sendEvent("dislikeShown")
        }
      })
    }
  }

  /**
   * Walks the whole tree and enables DOM storage and compatible mixed content on every WebView it
   * finds.
   */
  private fun configureWebViews(view: View) {
    if (view is WebView) {
      view.settings.domStorageEnabled = true
      view.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
    }
    if (view is ViewGroup) {
      for (index in 0 until view.childCount) {
        configureWebViews(view.getChildAt(index))
      }
    }
  }

  private fun releaseExpressAd() {
    val currentAd = expressAd
    // Cleared before destroy so that no later callback matches the destroyed ad.
    expressAd = null
    currentAd?.destroy()
    removeAllViews()
  }

  // Banner height follows the 640x320 accepted image ratio.
  private fun bannerHeightForWidth(width: Float): Float {
    // For width 360 this is 180; for width 0 it falls back to 320 and gives 160.
    return (width.takeIf { it > 0f } ?: DEFAULT_BANNER_WIDTH_DP) * 320f / 640f
  }

  /**
   * Banner uses the ratio height capped by adHeight: width 360 with adHeight 100 gives 100, and
   * with 200 gives 180.
   */
  private fun resolveRequestedHeight(resolvedWidth: Float): Float {
    return when (placement) {
      "banner" -> {
        val heightFromRatio = bannerHeightForWidth(resolvedWidth)
        adHeight.takeIf { it > 0f }?.let {
          it.coerceAtMost(heightFromRatio)
        } ?: heightFromRatio
      }
      else -> {
        if (adHeight > 0f) {
          adHeight
        } else {
          0f
        }
      }
    }
  }

  /**
   * Follows resolveRequestedHeight, except that feed returns adHeight as is, even when it is zero
   * or negative.
   */
  private fun resolveHeight(resolvedWidth: Float): Float {
    if (placement != "banner") {
      return adHeight
    }
    val heightFromRatio = bannerHeightForWidth(resolvedWidth)
    return if (adHeight > 0f) adHeight.coerceAtMost(heightFromRatio) else heightFromRatio
  }

  private fun dpToPx(dp: Float): Int {
    // The conversion truncates toward zero.
    return (dp * resources.displayMetrics.density).toInt()
  }

  /**
   * Internal so that ExpressAdLoadListener can report load results.
   */
  internal fun sendEvent(
    type: String,
    code: Int? = null,
    message: String? = null,
    width: Float? = null,
    height: Float? = null,
  ) {
    if (released) {
      return
    }
    val event = Arguments.createMap().apply {
      putString("type", type)
      putString("slotId", slotId)
      putString("placement", placement)
      code?.let { putInt("code", it) }
      message?.let { putString("message", it) }
      width?.let { putDouble("width", it.toDouble()) }
      height?.let { putDouble("height", it.toDouble()) }
    }
    // Sent on this view's tag; if no dispatcher is found, the event is dropped.
    UIManagerHelper.getEventDispatcherForReactTag(reactContext, id)
      ?.dispatchEvent(AdEvent(UIManagerHelper.getSurfaceId(this), id, event))
  }
}
