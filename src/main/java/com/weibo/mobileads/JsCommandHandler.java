/*
 * Contract for handling one command from ad web content; the boolean tells whether this handler
 * acted on it.
 */
package com.weibo.mobileads;

import android.webkit.WebView;

import com.weibo.mobileads.ads.BaseAdView;

import java.util.HashMap;

public interface JsCommandHandler {
    boolean handleCommand(BaseAdView adView, HashMap<String, String> params, WebView view);
}
