/*
 * Routes a command from an ad's web content by its "a" parameter: URL opens and click-throughs go
 * to UrlHandler, while webapp, browser and every other action launch AdActivity with a matching
 * AdAction.
 */
package com.weibo.mobileads;

import android.webkit.WebView;

import com.weibo.mobileads.ads.BaseAdView;
import com.weibo.mobileads.model.AdAction;
import com.weibo.mobileads.util.UrlHandler;
import com.weibo.mobileads.view.AdActivity;

import java.util.HashMap;

public final class AdCommandHandler implements JsCommandHandler {

    @Override
    public final boolean handleCommand(BaseAdView adView, HashMap<String, String> params, WebView view) {
        // Only a missing "a" returns false; every unknown value falls through to the intent action
        // and returns true.
        String action = params.get("a");
        if (action == null) {
            return false;
        } else if (action.equals("openUrl")) {
            return UrlHandler.handleUrl(adView, params);
        } else if (action.equals("downloadAndRun")) {
            return UrlHandler.handleClickThrough(adView, params);
        } else if (action.equals("webapp")) {
            AdActivity.launch(adView, new AdAction("webapp", params));
            return true;
        } else if (action.equals("browser")) {
            AdActivity.launch(adView, new AdAction("browser", params));
            return true;
        } else {
            AdActivity.launch(adView, new AdAction("intent", params));
            return true;
        }
    }

}
