package com.weibo.mobileads;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.weibo.mobileads.model.AdSize;
import com.weibo.mobileads.view.AdActivity;

/**
 * The web view HTML5 ads play in, sized to the slot's AdSize when there is one.
 */
public class AdWebView extends WebView {

    private AdActivity adActivity;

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

    /** The AdActivity the view is shown in, or null. */
    public AdActivity getAdActivity() {
        return adActivity;
    }

    public void setAdActivity(AdActivity adActivity) {
        this.adActivity = adActivity;
    }

    /** The page's "webview" command: closes the AdActivity the view is shown in. */
    public void performAction() {
        if (adActivity != null) {
            adActivity.finish();
        }
    }
}
