/*
 * Shares a local practice-card image to a WeChat chat or timeline, exposed to React Native as
 * SaxWechatShare. A worker thread checks that the image lies under an app cache or files directory
 * and is within the size limit. It then copies the image into cache/wechat-share, builds a JPEG
 * thumbnail and gets a FileProvider URI. The UI thread grants WeChat read access and sends the
 * request. An AtomicBoolean allows one share in preparation at a time, and copies older than a day
 * are swept on later calls.
 */
package com.cyvatro.share

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.core.content.FileProvider
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.UiThreadUtil
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import shareparams.stringParam
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class SaxWechatShareModule(
  private val context: ReactApplicationContext,
) : ReactContextBaseJavaModule(context) {
  /**
   * This is claimed before the worker starts and cleared on every exit: in the UI-thread finally
   * block, or in the worker's catch if preparation throws.
   */
  private val preparing = AtomicBoolean(false)

  override fun getName() = "SaxWechatShare"

  @ReactMethod
  fun isWechatInstalled(appId: String, promise: Promise) {
    try {
      promise.resolve(WXAPIFactory.createWXAPI(context, appId, true).isWXAppInstalled)
    } catch (error: Exception) {
      promise.reject("E_WECHAT_SHARE_FAILED", "暂时无法检查微信，请稍后重试。", error)
    }
  }

  @ReactMethod
  fun shareWechatImage(params: ReadableMap, promise: Promise) {
    val appId = params.stringParam("appId")
    val imageUri = params.stringParam("imageUri")
    val scene = params.stringParam("scene")
    // These checks run before the busy flag is claimed, so a rejection here never blocks later
    // calls.
    if (appId.isBlank() || imageUri.isBlank() || scene !in listOf("session", "timeline")) {
      promise.reject("E_WECHAT_SHARE_FAILED", "分享参数不完整，请重新生成练习卡。")
      return
    }
    if (!preparing.compareAndSet(false, true)) {
      promise.reject("E_WECHAT_SHARE_BUSY", "正在准备上一张练习卡，请稍候。")
      return
    }

    thread(name = "sax-wechat-share") {
      var output: File? = null
      try {
        val source = Uri.parse(imageUri)
        // A bare path has no scheme and passes, and so does a file: URI. A content: URI or any
        // other scheme is rejected.
        if (source.scheme != "file" && source.scheme != null) throw IllegalArgumentException("练习卡必须是本地图片。")
        // canonicalFile resolves .. segments and symlinks, so the prefix check sees the real
        // location.
        val file = File(source.path ?: imageUri).canonicalFile
        val allowedRoots = buildList {
          add(context.cacheDir)
          add(context.filesDir)
          addAll(context.externalCacheDirs)
        }.map { root -> root.canonicalPath + File.separator }
        if (allowedRoots.none { root -> file.path.startsWith(root) }) {
          throw IllegalArgumentException("无法读取这张练习卡，请重新生成。")
        }
        // The size must be from 1 byte up to 10 MiB (10,485,760 bytes) inclusive.
        if (!file.isFile || file.length() !in 1..MAX_IMAGE_BYTES) {
          throw IllegalArgumentException("练习卡为空或过大，请重新生成。")
        }

        val directory = File(context.cacheDir, "wechat-share").apply { mkdirs() }
        val expiresBefore = System.currentTimeMillis() - CACHE_TTL_MS
        // Each expired copy has its read grant revoked before deletion. runCatching keeps one
        // failure from stopping the sweep or the share.
        directory.listFiles()?.filter { it.isFile && it.lastModified() < expiresBefore }?.forEach { old ->
          runCatching {
            val oldUri = FileProvider.getUriForFile(context, "${context.packageName}.wechat.share", old)
            context.revokeUriPermission(oldUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            old.delete()
          }
        }

        // Any extension other than jpg or jpeg, including none, names the copy .png. The bytes are
        // copied unchanged.
        val extension = if (file.extension.lowercase() in listOf("jpg", "jpeg")) "jpg" else "png"
        val copy = File(directory, "practice-${UUID.randomUUID()}.$extension")
        output = copy
        file.copyTo(copy)
        val thumbnail = makeThumbnail(copy)
        // This authority matches the one in the sweep, so the sweep can rebuild the URI and revoke
        // its grant.
        val fileUri = FileProvider.getUriForFile(context, "${context.packageName}.wechat.share", copy)

        UiThreadUtil.runOnUiThread {
          try {
            val api = WXAPIFactory.createWXAPI(context, appId, true)
            api.registerApp(appId)
            if (!api.isWXAppInstalled) {
              copy.delete()
              promise.reject("E_WECHAT_NOT_INSTALLED", "请先安装微信，或选择保存图片。")
              return@runOnUiThread
            }
            if (scene == "timeline" && api.wxAppSupportAPI < Build.TIMELINE_SUPPORTED_SDK_INT) {
              copy.delete()
              promise.reject("E_WECHAT_UNSUPPORTED", "当前微信版本不支持朋友圈分享，请更新微信。")
              return@runOnUiThread
            }

            // The grant is revoked here only if sendReq fails. On success it remains until the
            // sweep deletes the file a day later.
            context.grantUriPermission("com.tencent.mm", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val mediaMessage = WXMediaMessage(WXImageObject().apply { imagePath = fileUri.toString() }).apply { thumbData = thumbnail }
            val request = SendMessageToWX.Req().apply {
              transaction = "practice-${UUID.randomUUID()}"
              message = mediaMessage
              this.scene = if (scene == "timeline") SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
            }
            if (api.sendReq(request)) {
              promise.resolve(Arguments.createMap().apply { putString("status", "submitted") })
            } else {
              context.revokeUriPermission(fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
              copy.delete()
              promise.reject("E_WECHAT_SHARE_FAILED", "未能打开微信，请重试或保存图片后分享。")
            }
          } catch (error: Exception) {
            copy.delete()
            promise.reject("E_WECHAT_SHARE_FAILED", "未能打开微信，请重试或保存图片后分享。", error)
          } finally {
            preparing.set(false)
          }
        }
      } catch (error: Exception) {
        output?.delete()
        preparing.set(false)
        promise.reject("E_WECHAT_SHARE_FAILED", error.message ?: "练习卡准备失败，请重试。", error)
      }
    }
  }

  private fun makeThumbnail(file: File): ByteArray {
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(file.path, bounds)
    if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw IllegalArgumentException("练习卡图片无法读取，请重新生成。")
    var sample = 1
    // Doubles the sample until the long side divided by it is at most 320. For 2000 pixels, 2000,
    // 1000 and 500 all exceed 320, so the sample is 8 and the decode comes out near 250.
    while (max(bounds.outWidth, bounds.outHeight) / sample > 320) sample *= 2
    val original = BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = sample })
      ?: throw IllegalArgumentException("Required value was null.")
    // scale never exceeds 1, so small images are not enlarged. A 250 by 188 decode gets scale 0.64
    // and becomes 160 by 120.
    val scale = min(1f, 160f / max(original.width, original.height).toFloat())
    val scaled = Bitmap.createScaledBitmap(
      original,
      (original.width * scale).roundToInt().coerceAtLeast(1),
      (original.height * scale).roundToInt().coerceAtLeast(1),
      true,
    )
    try {
      // The encoder tries quality 85, 70, 55, 40, 25 and 10. After the pass at 10, quality is -5,
      // so output still over 32 KiB throws.
      var quality = 85
      while (true) {
        val bytes = ByteArrayOutputStream().use { stream ->
          scaled.compress(Bitmap.CompressFormat.JPEG, quality, stream)
          stream.toByteArray()
        }
        quality -= 15
        if (bytes.size > 32 * 1024 && quality >= 10) continue
        if (bytes.size > 32 * 1024) throw IllegalArgumentException("练习卡缩略图过大，请重新生成。")
        return bytes
      }
    } finally {
      // createScaledBitmap may return the original when the size is unchanged, so the scaled
      // bitmap is recycled only when it is a different object.
      if (scaled !== original) scaled.recycle()
      original.recycle()
    }
  }

  companion object {
    /**
     * 24 hours, or 86,400,000 ms.
     */
    private const val CACHE_TTL_MS = 24 * 60 * 60 * 1000L
    private const val MAX_IMAGE_BYTES = 10 * 1024 * 1024L
  }
}
