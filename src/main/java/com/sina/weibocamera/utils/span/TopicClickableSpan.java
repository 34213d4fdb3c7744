/*
 * Clickable topic span drawn in white without underline; clicks reach the base class's empty
 * handler.
 */
package com.sina.weibocamera.utils.span;

import android.text.TextPaint;

public class TopicClickableSpan extends WeiboCameraClicker {

    private String mText;

    public TopicClickableSpan(String text) {
        mText = text;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(0xffFFFFFF);
        ds.setUnderlineText(false);
    }
}
