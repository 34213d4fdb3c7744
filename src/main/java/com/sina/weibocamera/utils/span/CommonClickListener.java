/*
 * Single-method callback that receives a View when a span click is reported.
 */
package com.sina.weibocamera.utils.span;

import android.view.View;

public interface CommonClickListener {
    void onSpanClick(View span);
}
