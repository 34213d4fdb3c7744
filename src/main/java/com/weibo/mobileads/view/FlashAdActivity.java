package com.weibo.mobileads.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weibo.mobileads.ads.BaseAdView;
import com.weibo.mobileads.ads.FlashAdController;
import com.weibo.mobileads.model.AdInfo;

/**
 * Shows the page a clicked flash ad leads to. The host's next screen, handed over with the
 * click, opens when the page is closed.
 */
public class FlashAdActivity extends Activity {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_NEXT = "next";

    public static void startWithMaterial(Context context, FlashAdController controller,
                                         AdInfo.AdMaterial material, Intent next) {
        startWithUrl(context, controller, material.getUrl(), next);
    }

    /** Reports the click; the skip url closes the ad, any other opens its page. */
    public static void startWithUrl(Context context, FlashAdController controller, String url, Intent next) {
        BaseAdView.defaultUrl = url;
        controller.handleClick();
        if ("wbad://closead".equalsIgnoreCase(url)) {
            controller.getAdView().closeAd(true);
            return;
        }
        Intent intent = new Intent(context, FlashAdActivity.class)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_NEXT, next)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void finish() {
        Intent next = getIntent().getParcelableExtra(EXTRA_NEXT);
        if (next != null) {
            startActivity(next);
        }
        super.finish();
    }
}
