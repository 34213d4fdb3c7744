package com.weibo.mobileads.view;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weibo.mobileads.ads.BaseAdView;

/**
 * Reports the HTML5 page result to the slot and keeps links that are not web links out of the
 * WebView.
 */
public class AdWebViewClient extends WebViewClient {

    private BaseAdView slot;

    private Context context;

    private UrlCallback urlCallback;

    public AdWebViewClient(Context context, BaseAdView slot) {
        this.slot = slot;
        this.context = context;
        // Only a FlashAdLayout listener receives intercepted URLs. Otherwise they are consumed
        // with no callback.
        if (this.slot != null) {
            AdActionListener listener = slot.getAdView();
            if (listener != null && listener instanceof FlashAdLayout) {
                this.urlCallback = (FlashAdLayout) listener;
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean bMatched = false;
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("file://")) {
                view.stopLoading();
            }
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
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
        if(slot != null) {
            slot.onLoadFinished(false);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if(slot != null) slot.onLoadFinished(true);
    }

    public interface UrlCallback {
        public void onUrlIntercepted(String uri);
    }
}
