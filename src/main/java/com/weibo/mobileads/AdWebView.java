package com.weibo.mobileads;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.weibo.mobileads.model.AdSize;

/**
 * The web view HTML5 ads play in, sized to the slot's AdSize when there is one.
 */
public class AdWebView extends WebView {

    public AdWebView(Context context) {
        this(context, null);
    }

    public AdWebView(Context context, AdSize adSize) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        if (adSize != null) {
            setLayoutParams(new ViewGroup.LayoutParams(adSize.getWidthInPixels(context),
                    adSize.getHeightInPixels(context)));
        }
    }
}
