/*
 * Receives WeChat SDK callback intents in a blank activity. Each launch or new intent reads the
 * app id from manifest metadata, builds an API object and lets it pass the intent to this handler.
 * Every path ends in finish(): a missing or unhandled intent, any exception, or any request or
 * response, which are dropped without being read.
 */
package com.cyvatro.wxapi

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXEntryActivity : Activity(), IWXAPIEventHandler {
    private fun handleWxIntent(intent: Intent?) {
        try {
            val appInfo =
                packageManager.getApplicationInfo(
                    packageName,
                    PackageManager.GET_META_DATA,
                )
            // If the manifest has no metadata bundle, this line throws, and the catch below
            // finishes the activity.
            val appId = appInfo.metaData.getString("SAX_WECHAT_APP_ID")

            val api = WXAPIFactory.createWXAPI(this, appId ?: "", true)
            if (intent != null && api.handleIntent(intent, this)) {
                return
            }
            finish()
        } catch (_: Exception) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleWxIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent() pointing at the newest intent for later reads.
        setIntent(intent)
        handleWxIntent(intent)
    }

    override fun onReq(req: BaseReq) {
        finish()
    }

    override fun onResp(resp: BaseResp) {
        finish()
    }
}
