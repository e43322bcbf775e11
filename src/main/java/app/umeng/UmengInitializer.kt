/*
 * Starts Umeng analytics once from manifest metadata and forwards activity pause and resume to it
 * only after that start has finished. init is synchronized and sets the volatile flag last, so a
 * failed start, such as a missing key, leaves the flag false and a later call tries again.
 */
package app.umeng

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

object UmengInitializer {
  @Volatile
  private var initialized = false

  @Synchronized
  fun init(context: Context) {
    if (initialized) return

    val appContext = context.applicationContext
    val config = readConfig(appContext)
    setWrapperType()
    UMConfigure.setLogEnabled(false)
    UMConfigure.preInit(appContext, config.appKey, config.channel)
    UMConfigure.init(appContext, config.appKey, config.channel, UMConfigure.DEVICE_TYPE_PHONE, "")
    // Automatic page collection is off, so only manually reported pages are recorded.
    MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL)
    initialized = true
  }

  fun isInitialized(): Boolean = initialized

  /**
   * Before init succeeds, this and onResume do nothing.
   */
  fun onPause(activity: Activity) {
    if (initialized) {
      MobclickAgent.onPause(activity)
    }
  }

  fun onResume(activity: Activity) {
    if (initialized) {
      MobclickAgent.onResume(activity)
    }
  }

  private fun readConfig(context: Context): UmengConfig {
    val applicationInfo = context.packageManager.getApplicationInfo(
      context.packageName,
      PackageManager.GET_META_DATA,
    )
    val metaData = applicationInfo.metaData ?: Bundle.EMPTY

    val appKey = metaData.getString("UMENG_APPKEY", "").trim()
    // A missing or blank channel falls back to "dev", while a blank key makes require throw
    // IllegalArgumentException.
    val channel = metaData.getString("UMENG_CHANNEL", "dev").trim().ifBlank { "dev" }

    require(appKey.isNotBlank()) {
      "UMENG_APPKEY is missing from AndroidManifest metadata."
    }

    return UmengConfig(appKey = appKey, channel = channel)
  }

  // Reports the wrapper type through a non-public UMConfigure method; failures are ignored.
  private fun setWrapperType() {
    try {
      val method = UMConfigure::class.java.getDeclaredMethod(
        "setWraperType",
        String::class.java,
        String::class.java,
      )
      method.isAccessible = true
      method.invoke(null, "react-native", "expo-dev-client")
    } catch (e: Exception) {
    }
  }
}
