/*
 * Gives React Native GromoreModule and GromoreExpressAdViewManager, building one new instance of
 * each for every call with the given context.
 */
package com.cyvatro.ads

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class GromorePackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
    return listOf(GromoreModule(reactContext))
  }

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
    return listOf(GromoreExpressAdViewManager(reactContext))
  }
}
