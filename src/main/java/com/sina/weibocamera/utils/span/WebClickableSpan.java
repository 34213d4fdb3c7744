package com.sina.weibocamera.utils.span;

import android.content.Context;
import android.view.View;

import com.sina.weibocamera.ui.activity.SimpleWebViewActivity;

/**
 * A web address in a text; a tap opens it in the in-app web page.
 */
public class WebClickableSpan extends WeiboCameraClicker {
    private final Context mContext;
    private final String mUrl;

    public WebClickableSpan(Context context, String url) {
        mContext = context;
        mUrl = url;
    }

    @Override
    public void onClick(View widget) {
        SimpleWebViewActivity.launch(mContext, mUrl);
    }
}
