/*
 * Forwards the command as a click to the ad view when that view is an AdHost and returns true;
 * otherwise it returns false, and params and the WebView go unused.
 */
package com.weibo.mobileads;

import android.webkit.WebView;

import com.weibo.mobileads.ads.AdHost;
import com.weibo.mobileads.ads.BaseAdView;

import java.util.HashMap;

public class LandingPageHandler implements JsCommandHandler {
    @Override
    public final boolean handleCommand(BaseAdView adView, HashMap<String, String> params, WebView view) {
        if (adView instanceof AdHost) {
            adView.handleClick();
            return true;
        } else {
            return false;
        }
    }
}
