package com.weibo.mobileads;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The commands an ad page gives through its links, "mobileads://&lt;command&gt;?&lt;params&gt;",
 * each with the handler that runs it, and the ad web views an AdActivity shows full screen.
 */
public final class AdTracker {

    /** The commands every ad web view runs. */
    public static final Map<String, JsCommandHandler> TYPE_DEFAULT;

    static {
        Map<String, JsCommandHandler> commands = new HashMap<>();
        commands.put("ad", new AdCommandHandler());
        commands.put("landingpage", new LandingPageHandler());
        commands.put("webview", new WebViewHandler());
        TYPE_DEFAULT = Collections.unmodifiableMap(commands);
    }

    private static final Set<AdWebView> shown = new HashSet<>();

    private AdTracker() {
    }

    public static synchronized void register(AdWebView webView) {
        shown.add(webView);
    }

    public static synchronized void unregister(AdWebView webView) {
        shown.remove(webView);
    }
}
