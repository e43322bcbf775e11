package com.cyvatro.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.cyvatro.payment.PaymentModule
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    private fun handlePayIntent(intent: Intent?) {
        val api = WXAPIFactory.createWXAPI(this, PaymentModule.getWechatAppId(), true)
        // An intent the SDK does not take gets no response, so the blank activity closes here.
        if (intent == null || !api.handleIntent(intent, this)) finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handlePayIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handlePayIntent(intent)
    }

    /**
     * Requests are ignored; a response, or an intent the SDK does not take, finishes this activity.
     */
    override fun onReq(req: BaseReq) {}

    override fun onResp(resp: BaseResp) {
        // The result goes to PaymentModule before finish(), so it is delivered before the activity
        // closes.
        PaymentModule.handleWechatResp(resp)
        finish()
    }
}
