/*
 * Exposes analytics to React Native by returning a new UmengAnalyticsModule for the given React
 * context as its only native module, with no view managers.
 */
package app.umeng

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.cyvatro.analytics.UmengAnalyticsModule

class UmengReactPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(UmengAnalyticsModule(reactContext))

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
    emptyList()
}
