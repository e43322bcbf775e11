/*
 * Bridges a React Native app to the TTAdSdk ad SDK: it initializes the SDK, loads reward,
 * full-screen and splash ads per slot id, shows them, and reports each step as a settled Promise
 * and as an event passed to eventSink. Initialization runs on the main thread. initialize queues
 * promises, calls TTAdSdk.init and posts startSdk, and the SDK start callback races a 15-second
 * timeout; the first to finish settles every queued promise through notifyInitialized or
 * handleInitFailure. Loaded ads wait in per-slot maps until a show call removes them, so each ad
 * is shown at most once. Load and show calls reject early when no Activity is given or the SDK is
 * not yet available.
 */
package com.cyvatro.ads

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTCustomController
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref

/**
 * Holds ad objects and init state for the life of the module. appContext is used for SDK init and
 * system services. eventSink receives each event type together with its payload map, which already
 * contains that type under the "type" key.
 */
class GroMoreAdsModule(
  private val appContext: Context,
  private val eventSink: (String, WritableMap) -> Unit,
) {
  /**
   * SDK calls and callbacks that touch pendingPromises or views are routed onto this main-thread
   * handler through runOnMainThread, which lets pendingPromises be a plain list.
   */
  private val mainHandler = Handler(Looper.getMainLooper())
  /**
   * Each of the three maps holds at most one loaded, not yet shown ad per slot id. A newer load
   * for the same slot destroys the older ad's mediation manager before replacing it.
   */
  private val rewardVideoAds = ConcurrentHashMap<String, TTRewardVideoAd>()
  private val fullScreenVideoAds = ConcurrentHashMap<String, TTFullScreenVideoAd>()
  /**
   * Splash ads enter this map only through loadSplashAd. showSplashAdForSlot takes from it and
   * falls back to a fresh load when the slot is empty.
   */
  private val splashAds = ConcurrentHashMap<String, CSJSplashAd>()
  /**
   * Promises from initialize calls that are waiting on the single in-flight start. It is filled
   * only while starting is true and emptied all at once by drainPendingPromises.
   */
  private val pendingPromises = mutableListOf<Promise>()

  /**
   * Set true whenever the SDK is seen as usable and false on init failure. Apart from that it is
   * only printed by describeSdkStatus and does not gate any call.
   */
  @Volatile
  private var initialized = false

  /**
   * True from the moment init begins until success, failure or timeout. It makes later initialize
   * calls queue instead of re-running init, and it lets startSdk and the timeout runnable see that
   * the attempt was already settled.
   */
  @Volatile
  private var starting = false

  /**
   * The pending timeout task, kept so it can be removed when start settles first.
   */
  private var timeoutRunnable: Runnable? = null

  /**
   * Starts SDK initialization and resolves the promise with {ready: true} on success; concurrent
   * calls share one attempt. The appId check runs on the caller's thread and everything else on
   * the main thread.
   */
  fun initialize(config: ReadableMap, promise: Promise) {
    val appId = config.getStringOrEmpty("appId")
    val appName = config.getStringOrDefault("appName", "萨克斯大师")
    val useMediation = config.getBoolean("useMediation", true)
    // The context is built before validation so the reject log also carries the masked appId,
    // network state and calling thread.
    val initContext = buildInitContext(appId, appName, config)

    if (appId.isBlank()) {
      Log.e(TAG, "GroMore initialize rejected: missing appId. $initContext")
      promise.reject("GROMORE_APP_ID_MISSING", "缺少穿山甲 GroMore appId。")
      return
    }

    runOnMainThread {
      Log.i(TAG, "GroMore initialize requested. $initContext ${describeSdkStatus()}")
      // An SDK that is already ready, for example after an earlier successful call, resolves at
      // once without re-running init.
      if (TTAdSdk.isSdkReady()) {
        initialized = true
        Log.i(TAG, "GroMore initialize skipped because SDK is already ready. $initContext ${describeSdkStatus()}")
        promise.resolve(createReadyMap(true))
        return@runOnMainThread
      }
      if (starting) {
        pendingPromises.add(promise)
        Log.w(TAG, "GroMore initialize is already running; queued promise. pendingPromises=${pendingPromises.size} $initContext ${describeSdkStatus()}")
        return@runOnMainThread
      }

      // The order matters. starting is set and the promise is queued before the timeout is
      // scheduled and init is called, so every failure path below finds this promise in the queue
      // and rejects it.
      starting = true
      pendingPromises.add(promise)
      scheduleInitTimeout(useMediation, initContext)

      try {
        Log.i(TAG, "TTAdSdk.init begin. $initContext ${describeSdkStatus()}")
        val accepted = TTAdSdk.init(appContext, buildSdkConfig(appId, appName, config))
        Log.i(TAG, "TTAdSdk.init finished accepted=$accepted $initContext ${describeSdkStatus()}")
        // A false return from init counts as failure only when the SDK also reports neither init
        // success nor readiness.
        if (!accepted && !TTAdSdk.isInitSuccess() && !TTAdSdk.isSdkReady()) {
          handleInitFailure(
            NATIVE_INIT_INVALID,
            "GroMore SDK 初始化请求未被接受。",
            detail = "TTAdSdk.init accepted=false. officialCode=none localCode=$NATIVE_INIT_INVALID $initContext",
            localCode = NATIVE_INIT_INVALID,
          )
          return@runOnMainThread
        }
        Log.i(TAG, "TTAdSdk.start scheduled delayMs=0. $initContext ${describeSdkStatus()}")
        // start is posted rather than called inline, so even with a 0 ms delay it runs on a later
        // main-loop turn after init returns.
        mainHandler.postDelayed({
          startSdk(initContext)
        }, SDK_START_DELAY_MS)
      } catch (e: Throwable) {
        // Exceptions from init become NATIVE_INIT_ERROR (-1) failures, so queued promises are
        // rejected now instead of waiting for the timeout.
        val detail = "TTAdSdk.init/start exception. officialCode=none localCode=$NATIVE_INIT_ERROR type=${e.javaClass.name} message=${e.message.orEmpty()} $initContext"
        Log.e(TAG, detail, e)
        handleInitFailure(
          NATIVE_INIT_ERROR,
          e.message ?: "GroMore SDK 初始化异常。",
          detail = detail,
          localCode = NATIVE_INIT_ERROR,
        )
      }
    }
  }

  /**
   * Reads readiness straight from the SDK, so it also reports true when the SDK was started
   * without this module's initialize. It never starts init itself.
   */
  fun isReady(promise: Promise) {
    val ready = isSdkAvailable()
    if (ready) {
      initialized = true
    }
    promise.resolve(createReadyMap(ready))
  }

  /**
   * Destroys the mediation manager of every cached ad before clearing the maps. Ads already
   * removed for showing are no longer in the maps; their close callbacks release them.
   */
  fun releaseAllAds() {
    rewardVideoAds.values.forEach { ad -> releaseRewardAd(ad) }
    fullScreenVideoAds.values.forEach { ad -> releaseFullScreenAd(ad) }
    splashAds.values.forEach { ad -> releaseSplashManager(ad) }
    rewardVideoAds.clear()
    fullScreenVideoAds.clear()
    splashAds.clear()
  }

  /**
   * Loads a reward video for slotId and caches it. The promise resolves on load with {slotId}; the
   * later cached callback only emits rewardCached.
   */
  fun loadRewardVideoAd(activity: Activity?, slotId: String, options: ReadableMap?, promise: Promise) {
    val currentActivity = requireActivity(activity, promise) ?: return
    if (!ensureSdkReady(promise)) return

    runOnMainThread {
      // createAdNative is given the caller's Activity, so each load is bound to that Activity
      // rather than to appContext.
      val adNative = TTAdSdk.getAdManager().createAdNative(currentActivity)
      adNative.loadRewardVideoAd(
        AdSlot.Builder()
          .setCodeId(slotId)
          .setOrientation(resolveOrientation(options))
          .setMediationAdSlot(createMediationSlot())
          .build(),
        object : TTAdNative.RewardVideoAdListener {
          override fun onError(code: Int, message: String?) {
            emitEvent("rewardLoadFailed", createErrorMap(code, message ?: "加载失败", slotId))
            promise.reject("GROMORE_REWARD_LOAD_FAILED", "激励视频广告加载失败：$code ${message.orEmpty()}")
          }

          override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
            // Any ad already stored for the slot has its mediation manager destroyed first, so
            // only the newest ad per slot stays alive.
            rewardVideoAds.remove(slotId)?.let { releaseRewardAd(it) }
            rewardVideoAds[slotId] = ad
            // Separate maps are built for the event and the promise, so the two handoffs never
            // share an instance.
            emitEvent("rewardLoaded", createSlotMap(slotId))
            promise.resolve(createSlotMap(slotId))
          }

          override fun onRewardVideoCached() {
            emitEvent("rewardCached", createSlotMap(slotId))
          }

          // The overload that carries the ad does nothing; only the overload without arguments
          // emits rewardCached.
          override fun onRewardVideoCached(ad: TTRewardVideoAd?) = Unit
        },
      )
    }
  }

  /**
   * Same flow as loadRewardVideoAd for full-screen video ads, emitting interstitial* events. The
   * slot is built without a mediation slot object.
   */
  fun loadFullScreenVideoAd(activity: Activity?, slotId: String, options: ReadableMap?, promise: Promise) {
    val currentActivity = requireActivity(activity, promise) ?: return
    if (!ensureSdkReady(promise)) return

    runOnMainThread {
      val adNative = TTAdSdk.getAdManager().createAdNative(currentActivity)
      adNative.loadFullScreenVideoAd(
        AdSlot.Builder()
          .setCodeId(slotId)
          .setOrientation(resolveOrientation(options))
          .build(),
        object : TTAdNative.FullScreenVideoAdListener {
          override fun onError(code: Int, message: String?) {
            emitEvent("interstitialLoadFailed", createErrorMap(code, message ?: "加载失败", slotId))
            promise.reject("GROMORE_INTERSTITIAL_LOAD_FAILED", "插全屏广告加载失败：$code ${message.orEmpty()}")
          }

          override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd) {
            fullScreenVideoAds.remove(slotId)?.let { releaseFullScreenAd(it) }
            fullScreenVideoAds[slotId] = ad
            emitEvent("interstitialLoaded", createSlotMap(slotId))
            promise.resolve(createSlotMap(slotId))
          }

          override fun onFullScreenVideoCached() {
            emitEvent("interstitialCached", createSlotMap(slotId))
          }

          override fun onFullScreenVideoCached(ad: TTFullScreenVideoAd?) = Unit
        },
      )
    }
  }

  /**
   * Loads and renders a splash ad ahead of time and caches it under slotId. The promise resolves
   * only once rendering succeeds, because loadSplashSlot reports success from the render callback.
   * put returns any ad already cached for the slot, and that ad is then destroyed.
   */
  fun loadSplashAd(activity: Activity?, slotId: String, timeoutMs: Int, promise: Promise) {
    val currentActivity = requireActivity(activity, promise) ?: return
    if (!ensureSdkReady(promise)) return

    runOnMainThread {
      loadSplashSlot(
        activity = currentActivity,
        slotId = slotId,
        timeoutMs = timeoutMs,
        onLoaded = { ad ->
          splashAds.put(slotId, ad)?.let { releaseSplashManager(it) }
          emitEvent("splashLoaded", createSlotMap(slotId))
          promise.resolve(createSlotMap(slotId))
        },
        onError = { code, message ->
          emitEvent("splashLoadFailed", createErrorMap(code, message, slotId))
          promise.reject("GROMORE_SPLASH_LOAD_FAILED", "开屏广告加载失败：$code $message")
        },
      )
    }
  }

  /**
   * Shows a splash ad for slotId. It uses the ad cached by loadSplashAd when there is one;
   * otherwise it loads one with timeoutMs and shows it as soon as it renders. The promise resolves
   * with {slotId, closeType} when the ad closes.
   */
  fun showSplashAdForSlot(
    activity: Activity?,
    slotId: String,
    timeoutMs: Int,
    options: ReadableMap?,
    promise: Promise,
  ) {
    val currentActivity = requireActivity(activity, promise) ?: return
    if (!ensureSdkReady(promise)) return

    runOnMainThread {
      // The brand footer is on unless options sets showBrandFooter to false; a null options map
      // also means on.
      val showFooter = options?.getBoolean("showBrandFooter", true) ?: true
      // remove is used instead of get, so a cached splash is handed to at most one show call.
      val cached = splashAds.remove(slotId)
      if (cached != null) {
        showSplashAd(currentActivity, slotId, cached, showFooter, promise)
        return@runOnMainThread
      }

      loadSplashSlot(
        activity = currentActivity,
        slotId = slotId,
        timeoutMs = timeoutMs,
        onLoaded = { ad ->
          showSplashAd(currentActivity, slotId, ad, showFooter, promise)
        },
        onError = { code, message ->
          emitEvent("splashLoadFailed", createErrorMap(code, message, slotId))
          promise.reject("GROMORE_SPLASH_LOAD_FAILED", "开屏广告加载失败：$code $message")
        },
      )
    }
  }

  /**
   * Shows the cached reward ad for slotId and resolves with the reward state when the ad closes.
   * The ad leaves the cache up front, so a second call for the same slot rejects with
   * GROMORE_REWARD_NOT_READY until the slot is loaded again.
   */
  fun showRewardVideoAd(activity: Activity?, slotId: String, promise: Promise) {
    val currentActivity = requireActivity(activity, promise) ?: return
    if (!ensureSdkReady(promise)) return

    runOnMainThread {
      val ad = rewardVideoAds.remove(slotId)
      if (ad == null) {
        promise.reject("GROMORE_REWARD_NOT_READY", "激励视频广告尚未加载完成。")
        return@runOnMainThread
      }
      // Collects completion, skip and reward verification across callbacks. Its closed flag makes
      // the promise settle once, through whichever of close or video error comes first.
      val state = RewardShowResult(slotId = slotId)
      ad.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
        override fun onAdShow() {
          emitEvent("rewardShown", createSlotMap(slotId))
        }

        override fun onAdVideoBarClick() {
          emitEvent("rewardClicked", createSlotMap(slotId))
        }

        override fun onAdClose() {
          emitEvent("rewardClosed", createSlotMap(slotId))
          // The mediation manager is destroyed on close even when onVideoError has already
          // rejected the promise.
          releaseRewardAd(ad)
          if (!state.closed) {
            state.closed = true
            promise.resolve(state.toWritableMap())
          }
        }

        override fun onVideoComplete() {
          state.videoCompleted = true
          emitEvent("rewardCompleted", state.toWritableMap())
        }

        // A playback error rejects the promise. A later onAdClose still emits rewardClosed and
        // releases the ad, but no longer resolves.
        override fun onVideoError() {
          emitEvent("rewardError", state.toWritableMap())
          if (!state.closed) {
            state.closed = true
            promise.reject("GROMORE_REWARD_ERROR", "激励视频播放失败。")
          }
        }

        override fun onRewardVerify(
          rewardVerify: Boolean,
          rewardAmount: Int,
          rewardName: String?,
          errorCode: Int,
          errorMessage: String?,
        ) {
          // Reward fields are stored even when verification fails, so the final map on close
          // reports them. The error code and message are recorded only for a failed verification.
          state.rewardVerified = rewardVerify
          state.rewardAmount = rewardAmount
          state.rewardName = rewardName
          if (!rewardVerify) {
            state.errorCode = errorCode
            state.errorMessage = errorMessage
            emitEvent("rewardVerifyFailed", state.toWritableMap())
          }
        }

        // Reward arrival is not tracked; the result relies only on onRewardVerify.
        override fun onRewardArrived(isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) = Unit

        override fun onSkippedVideo() {
          state.videoSkipped = true
          emitEvent("rewardSkipped", state.toWritableMap())
        }
      })
      ad.showRewardVideoAd(currentActivity)
    }
  }

  /**
   * Full-screen counterpart of showRewardVideoAd without reward verification; the promise resolves
   * when the ad closes.
   */
  fun showFullScreenVideoAd(activity: Activity?, slotId: String, promise: Promise) {
    val currentActivity = requireActivity(activity, promise) ?: return
    if (!ensureSdkReady(promise)) return

    runOnMainThread {
      val ad = fullScreenVideoAds.remove(slotId)
      if (ad == null) {
        promise.reject("GROMORE_INTERSTITIAL_NOT_READY", "插全屏广告尚未加载完成。")
        return@runOnMainThread
      }
      val state = InterstitialShowResult(slotId = slotId)
      ad.setFullScreenVideoAdInteractionListener(object : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
        override fun onAdShow() {
          emitEvent("interstitialShown", createSlotMap(slotId))
        }

        override fun onAdVideoBarClick() {
          emitEvent("interstitialClicked", createSlotMap(slotId))
        }

        override fun onAdClose() {
          emitEvent("interstitialClosed", createSlotMap(slotId))
          releaseFullScreenAd(ad)
          if (!state.closed) {
            state.closed = true
            promise.resolve(state.toWritableMap())
          }
        }

        override fun onVideoComplete() {
          state.videoCompleted = true
          emitEvent("interstitialCompleted", state.toWritableMap())
        }

        override fun onSkippedVideo() {
          state.videoSkipped = true
          emitEvent("interstitialSkipped", state.toWritableMap())
        }
      })
      ad.showFullScreenVideoAd(currentActivity)
    }
  }

  /**
   * Second half of initialization, run from the main handler after init. It returns early when a
   * failure or timeout has already settled the attempt in between.
   */
  private fun startSdk(initContext: String) {
    if (!starting) {
      Log.w(TAG, "TTAdSdk.start skipped because initialize is no longer active. $initContext ${describeSdkStatus()}")
      return
    }
    try {
      Log.i(TAG, "TTAdSdk.start begin. $initContext ${describeSdkStatus()}")
      // Both callbacks re-enter through runOnMainThread, so state changes and promise settling
      // stay on the main thread whichever thread the SDK calls from.
      TTAdSdk.start(object : TTAdSdk.Callback {
        override fun success() {
          runOnMainThread {
            Log.i(TAG, "TTAdSdk.start callback success. initSuccess=${TTAdSdk.isInitSuccess()} sdkReady=${TTAdSdk.isSdkReady()} $initContext ${describeSdkStatus()}")
            notifyInitialized()
          }
        }

        override fun fail(code: Int, message: String?) {
          runOnMainThread {
            val detail = "TTAdSdk.start callback fail. officialCode=$code localCode=none message=${message.orEmpty()} $initContext"
            Log.e(TAG, detail)
            // The SDK's code is passed both as code and as officialCode, so JS can tell it apart
            // from the local codes.
            handleInitFailure(
              code,
              "GroMore SDK 启动失败：$code ${message.orEmpty()}",
              detail = detail,
              officialCode = code,
            )
          }
        }
      })
    } catch (e: Throwable) {
      val detail = "TTAdSdk.start exception. officialCode=none localCode=$NATIVE_INIT_ERROR type=${e.javaClass.name} message=${e.message.orEmpty()} $initContext"
      Log.e(TAG, detail, e)
      handleInitFailure(
        NATIVE_INIT_ERROR,
        e.message ?: "GroMore SDK 启动异常。",
        detail = detail,
        localCode = NATIVE_INIT_ERROR,
      )
    }
  }

  /**
   * Success path shared by the start callback and the timeout check. It clears starting, cancels
   * the timeout, emits one initialized event and then resolves every queued promise with {ready:
   * true}.
   */
  private fun notifyInitialized() {
    initialized = true
    starting = false
    cancelInitTimeout()
    // The queue is copied and cleared before any promise is settled, so each queued promise is
    // settled exactly once.
    val promises = drainPendingPromises()
    emitEvent("initialized", createReadyMap(true))
    promises.forEach { it.resolve(createReadyMap(true)) }
  }

  /**
   * Failure path for every init stage. It resets initialized and starting so the next initialize
   * call retries from scratch, cancels the timeout, emits initFailed with the detail string and
   * rejects every queued promise with GROMORE_INIT_FAILED.
   */
  private fun handleInitFailure(
    code: Int,
    message: String,
    detail: String,
    officialCode: Int? = null,
    localCode: Int? = null,
  ) {
    initialized = false
    starting = false
    cancelInitTimeout()
    val promises = drainPendingPromises()
    Log.e(
      TAG,
      "GroMore initialize failed. code=$code officialCode=${officialCode ?: "none"} localCode=${localCode ?: "none"} message=$message pendingPromises=${promises.size} detail=[$detail] ${describeSdkStatus()}",
    )
    emitEvent("initFailed", createErrorMap(code, message, detail = detail, officialCode = officialCode, localCode = localCode))
    promises.forEach { it.reject("GROMORE_INIT_FAILED", "GroMore SDK 初始化失败：$code $message") }
  }

  /**
   * Arms a single 15 000 ms watchdog for the current attempt and first removes any earlier one, so
   * only one can fire.
   */
  private fun scheduleInitTimeout(useMediation: Boolean, initContext: String) {
    timeoutRunnable?.let(mainHandler::removeCallbacks)
    Log.i(TAG, "GroMore initialize timeout scheduled timeoutMs=$INIT_TIMEOUT_MS. $initContext")
    timeoutRunnable = Runnable {
      // If starting is false, success or failure has already settled this attempt, so a late run
      // does nothing.
      if (!starting) {
        return@Runnable
      }
      Log.e(TAG, "TTAdSdk.start timeout after ${INIT_TIMEOUT_MS}ms. pendingPromises=${pendingPromises.size} $initContext ${describeSdkStatus()}")
      // If the SDK became usable without the start callback arriving, the timeout counts as
      // success instead of failure.
      if (isSdkAvailable()) {
        notifyInitialized()
        return@Runnable
      }
      // In mediation mode the message points at the appId, the slot configuration and the device
      // network; otherwise it is a generic retry message.
      val message = if (useMediation) {
        "GroMore 聚合 SDK 初始化超时，请确认 appId 和广告位是 GroMore 聚合配置，并检查设备网络。"
      } else {
        "GroMore SDK 初始化超时，请稍后重试。"
      }
      handleInitFailure(
        NATIVE_INIT_TIMEOUT,
        message,
        detail = "TTAdSdk.start timeout after ${INIT_TIMEOUT_MS}ms. officialCode=none localCode=$NATIVE_INIT_TIMEOUT $initContext",
        localCode = NATIVE_INIT_TIMEOUT,
      )
    }
    mainHandler.postDelayed(timeoutRunnable!!, INIT_TIMEOUT_MS)
  }

  /**
   * With no task pending, this only resets the field.
   */
  private fun cancelInitTimeout() {
    timeoutRunnable?.let(mainHandler::removeCallbacks)
    timeoutRunnable = null
  }

  private fun drainPendingPromises(): List<Promise> {
    val promises = pendingPromises.toList()
    pendingPromises.clear()
    return promises
  }

  /**
   * Builds the SDK config from the JS options: useMediation defaults to true and debug to false,
   * multi-process support is off, and the privacy controller comes from buildCustomController.
   */
  private fun buildSdkConfig(appId: String, appName: String, options: ReadableMap): TTAdConfig {
    val useMediation = options.getBoolean("useMediation", true)
    return TTAdConfig.Builder()
      .appId(appId)
      .appName(appName)
      .titleBarTheme(TTAdConstant.TITLE_BAR_THEME_DARK)
      .allowShowNotify(true)
      .debug(options.getBoolean("debug", false))
      .directDownloadNetworkType()
      .supportMultiProcess(false)
      .useMediation(useMediation)
      .customController(buildCustomController(options))
      .build()
  }

  /**
   * Privacy gate handed to the SDK. With limitPersonalAds at its default of true, every
   * device-data answer below is false; setting it to false allows them all together. The same
   * flags feed the mediation privacy config.
   */
  private fun buildCustomController(options: ReadableMap): TTCustomController {
    val limitPersonalAds = options.getBoolean("limitPersonalAds", true)
    val programmaticRecommend = options.getBoolean("programmaticRecommend", true)

    return object : TTCustomController() {
      override fun isCanUseLocation(): Boolean = !limitPersonalAds

      override fun isCanUsePhoneState(): Boolean = !limitPersonalAds

      override fun isCanUseWifiState(): Boolean = !limitPersonalAds

      override fun isCanUseWriteExternal(): Boolean = !limitPersonalAds

      override fun isCanUseAndroidId(): Boolean = !limitPersonalAds

      override fun isCanUsePermissionRecordAudio(): Boolean = !limitPersonalAds

      override fun getMediationPrivacyConfig(): IMediationPrivacyConfig = object : MediationPrivacyConfig() {
        override fun isLimitPersonalAds(): Boolean = limitPersonalAds

        override fun isProgrammaticRecommend(): Boolean = programmaticRecommend
      }
    }
  }

  /**
   * Attached to reward and splash slots; sets the show_adn_load_error_detail extra to true on the
   * mediation slot.
   */
  private fun createMediationSlot(): MediationAdSlot =
    MediationAdSlot.Builder()
      .setExtraObject("show_adn_load_error_detail", true)
      .build()

  /**
   * Places a full-window white container on top of the Activity's decor view and renders the
   * splash into it. The container stays until handleSplashClosed removes it.
   */
  private fun showSplashAd(
    activity: Activity,
    slotId: String,
    ad: CSJSplashAd,
    showFooter: Boolean,
    promise: Promise,
  ) {
    // Without a ViewGroup decor view the ad cannot be attached, so its mediation manager is
    // destroyed at once and the promise is rejected.
    val decorView = activity.window.decorView as? ViewGroup
    if (decorView == null) {
      releaseSplashManager(ad)
      promise.reject("GROMORE_SPLASH_NO_DECOR", "当前页面暂时不能承载开屏广告。")
      return
    }

    val splashContainer = FrameLayout(activity).apply {
      setBackgroundColor(Color.WHITE)
      layoutParams = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT,
      )
    }
    // Once-only flag shared with handleSplashClosed, so the promise resolves a single time even if
    // close is reported twice.
    val state = Ref.BooleanRef()

    ad.setSplashAdListener(object : CSJSplashAd.SplashAdListener {
      override fun onSplashAdShow(splashAd: CSJSplashAd) {
        emitEvent("splashShown", createSlotMap(slotId))
      }

      override fun onSplashAdClose(splashAd: CSJSplashAd, closeType: Int) {
        // this@GroMoreAdsModule names the module, because inside the listener object plain this is
        // the listener.
        handleSplashClosed(splashContainer, this@GroMoreAdsModule, ad, slotId, state, promise, closeType)
      }

      override fun onSplashAdClick(splashAd: CSJSplashAd) {
        emitEvent("splashClicked", createSlotMap(slotId))
      }
    })

    // The container is attached before showSplashView. If showing throws, the container is
    // detached again and the ad destroyed before the promise is rejected.
    decorView.addView(splashContainer)
    try {
      ad.showSplashView(wrapWithFooter(activity, splashContainer, showFooter))
    } catch (e: Throwable) {
      if (splashContainer.parent != null) {
        decorView.removeView(splashContainer)
      }
      releaseSplashManager(ad)
      promise.reject("GROMORE_SPLASH_SHOW_FAILED", e.message ?: "开屏广告展示失败。")
    }
  }

  /**
   * Shared loader for both splash entry points. It calls onLoaded only after a successful render;
   * load and render failures both reach onError with the SDK code and message, using an empty
   * message when it is null.
   */
  private fun loadSplashSlot(
    activity: Activity,
    slotId: String,
    timeoutMs: Int,
    onLoaded: (CSJSplashAd) -> Unit,
    onError: (Int, String) -> Unit,
  ) {
    val adNative = TTAdSdk.getAdManager().createAdNative(activity)
    // Requests a 1080x1920 image size with deep links enabled and passes timeoutMs as the SDK load
    // timeout.
    adNative.loadSplashAd(
      AdSlot.Builder()
        .setCodeId(slotId)
        .setSupportDeepLink(true)
        .setImageAcceptedSize(1080, 1920)
        .setMediationAdSlot(createMediationSlot())
        .build(),
      object : TTAdNative.CSJSplashAdListener {
        // Load success on its own is ignored; callers wait for onSplashRenderSuccess.
        override fun onSplashLoadSuccess(ad: CSJSplashAd?) = Unit

        override fun onSplashLoadFail(error: CSJAdError) {
          onError(error.code, error.msg.orEmpty())
        }

        override fun onSplashRenderSuccess(ad: CSJSplashAd) {
          onLoaded(ad)
        }

        override fun onSplashRenderFail(ad: CSJSplashAd?, error: CSJAdError) {
          onError(error.code, error.msg.orEmpty())
        }
      },
      timeoutMs,
    )
  }

  /**
   * Tears down a shown splash. It detaches the container if it is still attached, destroys the ad,
   * emits splashClosed with closeType, then resolves the promise once, guarded by state.
   */
  private fun handleSplashClosed(
    splashContainer: FrameLayout,
    module: GroMoreAdsModule,
    ad: CSJSplashAd,
    slotId: String,
    state: Ref.BooleanRef,
    promise: Promise,
    closeType: Int,
  ) {
    if (splashContainer.parent != null) {
      (splashContainer.parent as ViewGroup).removeView(splashContainer)
    }
    module.releaseSplashManager(ad)
    val payload = module.createSlotMap(slotId).apply {
      putInt("closeType", closeType)
    }
    module.emitEvent("splashClosed", payload)
    if (!state.element) {
      state.element = true
      // The promise gets its own map with the same fields as the event payload, minus type.
      promise.resolve(Arguments.createMap().apply {
        putString("slotId", slotId)
        putInt("closeType", closeType)
      })
    }
  }

  /**
   * Splits the splash container into an ad area and a bottom brand footer, and returns the ad area
   * that showSplashView renders into. With showFooter false the container itself is returned.
   * Example: at density 2.75 the 92 dp footer is 253 px, and a 66 px navigation bar inset raises
   * the ad area's bottom margin and the footer height to 319 px.
   */
  private fun wrapWithFooter(activity: Activity, content: FrameLayout, showFooter: Boolean): ViewGroup {
    if (!showFooter) {
      return content
    }

    val footerHeight = activity.dpToPx(92)

    val paddedContent = FrameLayout(activity).apply {
      layoutParams = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT,
      ).also { params ->
        params.bottomMargin = footerHeight
      }
    }

    val footer = createFooterView(activity).apply {
      layoutParams = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        footerHeight,
        Gravity.BOTTOM,
      )
    }

    // The ad area is added before the footer, so the footer draws on top of it.
    content.addView(paddedContent)
    content.addView(footer)
    applyBottomInsets(content, paddedContent, footer, footerHeight)
    return paddedContent
  }

  /**
   * Footer row: a 44 dp square logo with the bold app name 12 dp to its right, centred on white.
   * The row takes no clicks or focus.
   */
  private fun createFooterView(activity: Activity): LinearLayout {
    val logoSize = activity.dpToPx(44)
    val gap = activity.dpToPx(12)

    return LinearLayout(activity).apply {
      orientation = LinearLayout.HORIZONTAL
      gravity = Gravity.CENTER
      setBackgroundColor(Color.WHITE)
      isClickable = false
      isFocusable = false

      addView(
        ImageView(activity).apply {
          setImageResource(R.drawable.sax_brand_logo)
          scaleType = ImageView.ScaleType.CENTER_CROP
        },
        LinearLayout.LayoutParams(logoSize, logoSize),
      )

      addView(
        TextView(activity).apply {
          text = activity.getString(R.string.sax_brand_name)
          setTextColor(Color.rgb(24, 31, 42))
          textSize = 17f
          typeface = Typeface.DEFAULT_BOLD
          includeFontPadding = false
        },
        LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT,
          LinearLayout.LayoutParams.WRAP_CONTENT,
        ).apply {
          marginStart = gap
        },
      )
    }
  }

  /**
   * Each release helper destroys only the ad's mediation manager, and only when the ad has one.
   */
  private fun releaseRewardAd(ad: TTRewardVideoAd) {
    ad.mediationManager?.destroy()
  }

  private fun releaseFullScreenAd(ad: TTFullScreenVideoAd) {
    ad.mediationManager?.destroy()
  }

  private fun releaseSplashManager(ad: CSJSplashAd) {
    ad.mediationManager?.destroy()
  }

  // The footer grows by the system bar inset so the brand stays above the navigation bar.
  private fun applyBottomInsets(content: FrameLayout, padded: View, footer: View, minBottomPx: Int) {
    // Sizes are recomputed on every insets dispatch. The footer height and the ad area's margin
    // both become minBottomPx plus the bar inset, and the inset becomes the footer's bottom
    // padding, so the logo and text stay centred in the part above the bar. The insets are
    // returned unconsumed.
    ViewCompat.setOnApplyWindowInsetsListener(content) { _, insets ->
      val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
      val bottomInset = minBottomPx + bars.bottom
      val paddedParams = padded.layoutParams as? FrameLayout.LayoutParams
      if (paddedParams != null) {
        paddedParams.bottomMargin = bottomInset
        padded.layoutParams = paddedParams
      }

      val footerParams = footer.layoutParams as? FrameLayout.LayoutParams
      if (footerParams != null) {
        footerParams.height = bottomInset
        footer.layoutParams = footerParams
      }

      footer.updatePadding(bottom = bars.bottom)
      insets
    }
    // Requests a dispatch so the listener runs for the newly built views.
    ViewCompat.requestApplyInsets(content)
  }

  /**
   * Truncates instead of rounding: 44 dp at density 1.5 is 66 px, and at 2.625 it is 115.5, which
   * gives 115.
   */
  private fun Context.dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

  /**
   * Only the exact lowercase value horizontal selects HORIZONTAL. A missing map, a missing key or
   * any other string, including Horizontal, gives VERTICAL.
   */
  private fun resolveOrientation(options: ReadableMap?): Int {
    val orientation = options?.getStringOrDefault("orientation", "vertical") ?: "vertical"
    return if (orientation == "horizontal") TTAdConstant.HORIZONTAL else TTAdConstant.VERTICAL
  }

  /**
   * Rejects with GROMORE_NO_ACTIVITY and returns null, so callers can stop with ?: return.
   */
  private fun requireActivity(activity: Activity?, promise: Promise): Activity? {
    if (activity == null) {
      promise.reject("GROMORE_NO_ACTIVITY", "当前页面暂时不能展示广告。")
      return null
    }
    return activity
  }

  /**
   * Gate for every load and show call. It checks the SDK itself rather than the initialized flag,
   * and it marks initialized when the SDK is usable.
   */
  private fun ensureSdkReady(promise: Promise): Boolean {
    if (isSdkAvailable()) {
      initialized = true
      return true
    }
    promise.reject("GROMORE_NOT_READY", "GroMore SDK 尚未初始化完成。")
    return false
  }

  /**
   * Either SDK flag is enough to count the SDK as usable.
   */
  private fun isSdkAvailable(): Boolean = TTAdSdk.isSdkReady() || TTAdSdk.isInitSuccess()

  /**
   * Runs inline when already on the main looper, which keeps the order of calls made there; from
   * other threads it posts to the main queue.
   */
  private fun runOnMainThread(action: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      action()
    } else {
      mainHandler.post(action)
    }
  }

  /**
   * Adds the type field to payload before handing it to eventSink, so a map is changed by being
   * emitted.
   */
  private fun emitEvent(type: String, payload: WritableMap) {
    payload.putString("type", type)
    eventSink(type, payload)
  }

  private fun createReadyMap(ready: Boolean): WritableMap {
    return Arguments.createMap().apply {
      putBoolean("ready", ready)
    }
  }

  private fun createSlotMap(slotId: String): WritableMap {
    return Arguments.createMap().apply {
      putString("slotId", slotId)
    }
  }

  /**
   * Optional fields are written only when present, and detail is skipped when blank.
   */
  private fun createErrorMap(
    code: Int,
    message: String,
    slotId: String? = null,
    detail: String? = null,
    officialCode: Int? = null,
    localCode: Int? = null,
  ): WritableMap {
    return Arguments.createMap().apply {
      putInt("code", code)
      putString("message", message)
      if (officialCode != null) {
        putInt("officialCode", officialCode)
      }
      if (localCode != null) {
        putInt("localCode", localCode)
      }
      if (slotId != null) {
        putString("slotId", slotId)
      }
      if (!detail.isNullOrBlank()) {
        putString("detail", detail)
      }
    }
  }

  /**
   * One-line log context for init. The appId is masked, and the network and current thread name
   * are captured at the moment of the call.
   */
  private fun buildInitContext(appId: String, appName: String, options: ReadableMap): String {
    val useMediation = options.getBoolean("useMediation", true)
    return listOf(
      "package=${appContext.packageName}",
      "appId=${maskAppId(appId)}",
      "appName=$appName",
      "useMediation=$useMediation",
      "debug=${options.getBoolean("debug", false)}",
      "customController=true",
      "network=${describeNetwork()}",
      "timeoutMs=$INIT_TIMEOUT_MS",
      "thread=${Thread.currentThread().name}",
    ).joinToString(prefix = "initContext(", postfix = ")")
  }

  /**
   * Log snapshot of SDK and module state. The manager lookups are wrapped in runCatching so that
   * logging before or during init cannot throw into the caller.
   */
  private fun describeSdkStatus(): String {
    val adManager = runCatching {
      TTAdSdk.getAdManager()
    }.getOrNull()

    return buildString {
      append("sdkStatus(")
      append("initSuccess=")
      append(TTAdSdk.isInitSuccess())
      append(", sdkReady=")
      append(TTAdSdk.isSdkReady())
      append(", hasAdManager=")
      append(adManager != null)
      append(", sdkVersion=")
      // SDK version bundled with this build
      append(runCatching { "7.6.1.1" }.getOrDefault("unknown"))
      append(", managerSdkVersion=")
      append(runCatching { adManager?.getSDKVersion().orEmpty() }.getOrDefault(""))
      append(", pluginVersion=")
      append(runCatching { adManager?.getPluginVersion().orEmpty() }.getOrDefault(""))
      append(", initialized=")
      append(initialized)
      append(", starting=")
      append(starting)
      append(")")
    }
  }

  /**
   * Describes the active network for logs without throwing. A missing service, network or
   * capabilities returns a short marker, and any exception becomes error=Type:message. Example:
   * Wi-Fi with a VPN gives transports=wifi|vpn followed by the internet and validated flags.
   */
  private fun describeNetwork(): String {
    val connectivityManager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
      ?: return "connectivityManager=null"

    return runCatching {
      // These returns exit describeNetwork directly, because runCatching is inline.
      val network = connectivityManager.activeNetwork ?: return "activeNetwork=null"
      val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return "capabilities=null"
      val transports = listOfNotNull(
        "wifi".takeIf { capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) },
        "cellular".takeIf { capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) },
        "ethernet".takeIf { capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) },
        "vpn".takeIf { capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) },
      ).joinToString("|")
      "transports=${transports.ifBlank { "unknown" }},internet=${capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)},validated=${capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)}"
    }.getOrElse { error ->
      "error=${error.javaClass.simpleName}:${error.message.orEmpty()}"
    }
  }

  /**
   * Keeps only the first and last two characters, so abcdef becomes ab****ef. Any id of four
   * characters or fewer becomes just ****.
   */
  private fun maskAppId(appId: String): String {
    if (appId.length <= 4) {
      return "****"
    }
    return "${appId.take(2)}****${appId.takeLast(2)}"
  }

  companion object {
    private const val TAG = "SaxGromoreAds"
    /**
     * Local error codes, reported as localCode, kept apart from the officialCode values that come
     * from the SDK start callback.
     */
    private const val NATIVE_INIT_ERROR = -1
    private const val NATIVE_INIT_INVALID = -2
    private const val NATIVE_INIT_TIMEOUT = -10001
    /**
     * Delay before startSdk runs after init; 0 still defers it to a later loop turn.
     */
    private const val SDK_START_DELAY_MS = 0L
    /**
     * Watchdog duration for one init attempt, also printed in the log context.
     */
    private const val INIT_TIMEOUT_MS = 15_000L
  }
}
