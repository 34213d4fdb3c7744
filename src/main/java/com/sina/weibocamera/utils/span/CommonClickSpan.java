package com.sina.weibocamera.utils.span;

import android.text.TextPaint;
import android.view.View;

/**
 * Makes plain text clickable for a listener without changing how the text looks.
 */
public class CommonClickSpan extends WeiboCameraClicker {
    private final CommonClickListener mListener;

    public CommonClickSpan(CommonClickListener listener) {
        mListener = listener;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
    }

    @Override
    public void onClick(View widget) {
        if (mListener != null) {
            mListener.onSpanClick(widget);
        }
    }
}
