package com.weibo.mobileads.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weibo.mobileads.AdTracker;
import com.weibo.mobileads.JsCommandHandler;
import com.weibo.mobileads.ads.BaseAdView;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the HTML5 page result to the slot, runs the page's command links and keeps links that
 * are not web links out of the WebView.
 */
public class AdWebViewClient extends WebViewClient {

    private BaseAdView slot;

    private Context context;

    private UrlCallback urlCallback;

    private Map<String, JsCommandHandler> commands = AdTracker.TYPE_DEFAULT;

    private boolean runCommands = true;

    private boolean interceptLinks = true;

    private OnPageFinishedListener onPageFinishedListener;

    private boolean loadFailed;

    public AdWebViewClient(Context context, BaseAdView slot) {
        this.slot = slot;
        this.context = context;
        prepare();
    }

    /**
     * A client for a page an ad opens in AdActivity. prepare() finds the slot's URL callback; a
     * set OnPageFinishedListener takes the page's load result in place of the slot.
     *
     * @param commands       the commands the page's links may run
     * @param runCommands    whether command links run
     * @param interceptLinks whether links that are not web links are kept out of the page
     */
    public AdWebViewClient(BaseAdView slot, Map<String, JsCommandHandler> commands,
                           boolean runCommands, boolean interceptLinks) {
        this.slot = slot;
        this.commands = commands;
        this.runCommands = runCommands;
        this.interceptLinks = interceptLinks;
    }

    public void prepare() {
        // Only a FlashAdLayout listener receives intercepted URLs. Otherwise they are consumed
        // with no callback.
        if (this.slot != null) {
            AdActionListener listener = slot.getAdView();
            if (listener != null && listener instanceof FlashAdLayout) {
                this.urlCallback = (FlashAdLayout) listener;
            }
        }
    }

    public void setOnPageFinishedListener(OnPageFinishedListener onPageFinishedListener) {
        this.onPageFinishedListener = onPageFinishedListener;
    }

    /** Runs a "mobileads://&lt;command&gt;?&lt;params&gt;" link with its handler. */
    private boolean runCommand(WebView view, String url) {
        Uri uri = Uri.parse(url);
        if (!"mobileads".equals(uri.getScheme())) {
            return false;
        }
        JsCommandHandler handler = commands == null ? null : commands.get(uri.getHost());
        if (handler != null) {
            HashMap<String, String> params = new HashMap<>();
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
            handler.handleCommand(slot, params, view);
        }
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean bMatched = false;
        if (!TextUtils.isEmpty(url)) {
            if (runCommands && runCommand(view, url)) {
                return true;
            }
            if (!url.startsWith("file://")) {
                view.stopLoading();
            }
            if (interceptLinks && !url.startsWith("http:") && !url.startsWith("https:")) {
                if (url.startsWith("sinaweibo")) {
                    if (urlCallback != null) {
                        urlCallback.onUrlIntercepted(url);
                    }
                }
                bMatched = true;
            }
        }
        return bMatched;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        loadFailed = true;
        if (onPageFinishedListener != null) {
            onPageFinishedListener.onPageFinished();
        } else if(slot != null) {
            slot.onLoadFinished(false);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (loadFailed) {
            loadFailed = false;
            return;
        }
        if (onPageFinishedListener != null) {
            onPageFinishedListener.onPageFinished();
        } else if(slot != null) slot.onLoadFinished(true);
    }

    public interface UrlCallback {
        public void onUrlIntercepted(String uri);
    }

    public interface OnPageFinishedListener {
        void onPageFinished();
    }
}
