/*
 * Base clickable span for the app: grey text without underline, and a click handler that does
 * nothing unless overridden.
 */
package com.sina.weibocamera.utils.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public abstract class WeiboCameraClicker extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(0xff9D9D9D);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {

    }
}
