/*
 * Bridges Alipay and WeChat Pay to React Native as SaxPayment, with each call settling a
 * JavaScript promise. Alipay runs its blocking pay call on a worker thread. WeChat Pay is
 * asynchronous: payWechat parks the promise in a static slot and sends the request, and
 * handleWechatResp later takes the promise and settles it from the response code. The send-failure
 * path and the response path both take the promise through takePendingPromise, so it is settled
 * once.
 */
package com.cyvatro.payment

import com.alipay.sdk.app.PayTask
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlin.concurrent.thread
import reactparams.optionalString
import reactparams.requireString
import reactparams.toWritableMap

class PaymentModule(
  private val reactContext: ReactApplicationContext,
) : ReactContextBaseJavaModule(reactContext) {

  override fun getName(): String = "SaxPayment"

  @ReactMethod
  fun isWechatInstalled(appId: String, promise: Promise) {
    try {
      val api = WXAPIFactory.createWXAPI(reactContext, appId, true)
      promise.resolve(api.isWXAppInstalled)
    } catch (error: Exception) {
      promise.reject("WECHAT_CHECK_FAILED", error.message, error)
    }
  }

  @ReactMethod
  fun payAlipay(orderInfo: String, scheme: String, promise: Promise) {
    // PayTask needs an Activity, so a call made with no activity in front is rejected before any
    // work starts.
    val activity = reactApplicationContext.currentActivity
    if (activity == null) {
      promise.reject("ALIPAY_NO_ACTIVITY", "当前页面暂时不能调起支付宝支付。")
      return
    }
    if (orderInfo.isBlank()) {
      promise.reject("ALIPAY_EMPTY_ORDER", "缺少支付宝支付参数。")
      return
    }

    // payV2 blocks until the Alipay flow ends, so it runs off the bridge thread and the promise is
    // settled from this worker.
    thread(name = "sax-alipay") {
      try {
        val result = PayTask(activity).payV2(orderInfo, true).toWritableMap()
        promise.resolve(result)
      } catch (error: Exception) {
        promise.reject("ALIPAY_PAY_FAILED", error.message, error)
      }
    }
  }

  @ReactMethod
  fun payWechat(params: ReadableMap, promise: Promise) {
    // Each required key goes through requireString with the promise. A null result ends the call
    // at the first missing key, before any SDK object is made.
    val appId = params.requireString("appId", promise) ?: return
    val partnerId = params.requireString("partnerId", promise) ?: return
    val prepayId = params.requireString("prepayId", promise) ?: return
    val nonceStr = params.requireString("nonceStr", promise) ?: return
    val openId = params.optionalString("openId", "")
    val timestamp = params.requireString("timeStamp", promise) ?: return
    val packageValue = params.optionalString("packageValue", "Sign=WXPay")
    val sign = params.requireString("sign", promise) ?: return

    val api = WXAPIFactory.createWXAPI(reactContext, appId, true)
    api.registerApp(appId)

    if (!api.isWXAppInstalled) {
      promise.reject("WECHAT_NOT_INSTALLED", "请先安装微信后再支付。")
      return
    }

    // This and the install check reject before the slot is claimed, so they leave no pending
    // promise behind.
    if (api.wxAppSupportAPI < Build.PAY_SUPPORTED_SDK_INT) {
      promise.reject("WECHAT_UNSUPPORTED", "当前微信版本过低，暂不支持支付。")
      return
    }

    // The slot is static and shared with handleWechatResp, and both sides lock the class object.
    // Only one WeChat payment can be in flight at once.
    synchronized(PaymentModule::class.java) {
      if (pendingWechatPromise != null) {
        promise.reject("WECHAT_PAY_BUSY", "已有一笔微信支付正在处理中。")
        return
      }
      // The appId stays stored for getWechatAppId after the promise is taken.
      currentWechatAppId = appId
      pendingWechatPromise = promise
    }

    val request = PayReq().apply {
      this.appId = appId
      if (!openId.isBlank()) {
        this.openId = openId
      }
      this.partnerId = partnerId
      this.prepayId = prepayId
      this.packageValue = packageValue
      this.nonceStr = nonceStr
      this.timeStamp = timestamp
      this.sign = sign
    }

    // The promise is parked before sendReq so that a response arriving after launch finds it. A
    // failed launch takes it back and rejects it, which frees the slot.
    val sent = api.sendReq(request)
    if (!sent) {
      takePendingPromise()?.reject("WECHAT_PAY_LAUNCH_FAILED", "微信支付调起失败。")
    }
  }

  companion object WechatPayResultHandler {
    @Volatile
    private var pendingWechatPromise: Promise? = null

    @Volatile
    private var currentWechatAppId: String = ""

    /**
     * Returns the empty string until a payWechat call has claimed the slot.
     */
    fun getWechatAppId(): String = currentWechatAppId

    fun handleWechatResp(resp: BaseResp) {
      // Other command types leave the pending promise in place.
      if (resp.type != ConstantsAPI.COMMAND_PAY_BY_WX) {
        return
      }

      // Whichever of handleWechatResp or the sendReq failure takes the promise first settles it.
      // A second response finds null and is dropped.
      val promise = takePendingPromise() ?: return
      val result = Arguments.createMap().apply {
        putInt("errCode", resp.errCode)
        putString("errStr", resp.errStr.orEmpty())
        putInt("type", resp.type)
      }

      // Only ERR_OK resolves. Every rejection carries the errCode, errStr and type map, and a null
      // errStr falls back to the default text.
      when (resp.errCode) {
        BaseResp.ErrCode.ERR_OK -> promise.resolve(result)
        BaseResp.ErrCode.ERR_USER_CANCEL -> {
          promise.reject("WECHAT_PAY_CANCELLED", "已取消微信支付。", result)
        }
        else -> {
          promise.reject("WECHAT_PAY_FAILED", resp.errStr ?: "微信支付失败。", result)
        }
      }
    }

    /**
     * Reading and clearing happen in one locked step, so only one of two racing callers gets the
     * promise and the other gets null.
     */
    private fun takePendingPromise(): Promise? {
      synchronized(PaymentModule::class.java) {
        val pending = pendingWechatPromise
        pendingWechatPromise = null
        return pending
      }
    }
  }
}
