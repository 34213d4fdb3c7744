/*
 * Calls performAction on the WebView when it is an AdWebView and returns true; any other WebView,
 * or null, returns false, and adView and params go unused.
 */
package com.weibo.mobileads;

import android.webkit.WebView;

import com.weibo.mobileads.ads.BaseAdView;

import java.util.HashMap;

public final class WebViewHandler implements JsCommandHandler {

    @Override
    public final boolean handleCommand(BaseAdView adView, HashMap<String, String> params, WebView webView) {
        if (webView instanceof AdWebView) {
            ((AdWebView) webView).performAction();
            return true;
        } else {
            return false;
        }
    }
}
