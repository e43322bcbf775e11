/*
 * Makes one native module available to React Native: a lookup creates a new AudioAPIModule only
 * for the exact name AudioAPIModule, and any other name returns null. The info provider lists that
 * same name so the runtime can find it.
 */
package com.swmansion.audioapi

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider
import java.util.HashMap

class AudioAPIPackage : BaseReactPackage() {
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? = if(name == "AudioAPIModule") AudioAPIModule(reactContext) else null
    

  override fun getReactModuleInfoProvider(): ReactModuleInfoProvider =
    ReactModuleInfoProvider {
      val moduleInfos: MutableMap<String, ReactModuleInfo> = HashMap()
      // The final true flag marks the module as a TurboModule.
      moduleInfos["AudioAPIModule"] = ReactModuleInfo("AudioAPIModule", "AudioAPIModule", true, false, false, true)
      moduleInfos
    }

}
