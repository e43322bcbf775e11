/*
 * Wraps the hosting activity so a web page can open the share sheet, and drops the reference when
 * the browser ends.
 */
package com.cyvatro.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.cyvatro.share.ShareHelper;

/**
 * The JavaScript bridge of the in-app browser, "App" to the pages: a page shares itself (or a link
 * it names) through the app's share sheet.
 */
public class WebAppInterface {
    /**
     * Not final: onDestory clears it while share reads it on another thread.
     */
    private Activity activity;

    public WebAppInterface(Activity activity) {
        this.activity = activity;
    }

    /**
     * Called from the page (on the browser's JavaScript thread); the share sheet opens on the UI
     * thread.
     */
    @JavascriptInterface
    public void share(final String title, final String text, final String url, final String imageUrl) {
        // Read once into a local, so a concurrent onDestory cannot null it between the check and
        // the post.
        final Activity host = activity;
        if (host == null) {
            return;
        }
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again here, because the activity may start finishing before the UI
                // thread runs this.
                if (!host.isFinishing()) {
                    ShareHelper.getInstance().share(ShareHelper.ShareType.LINK, host, title, text, url, imageUrl);
                }
            }
        });
    }

    /**
     * The browser is gone: later calls from the page do nothing.
     */
    public void onDestory() {
        // Without @JavascriptInterface, pages on API 17 and later cannot call this method.
        activity = null;
    }
}
