/*
 * Adds no behavior of its own. Each of the three constructors passes its arguments unchanged to
 * RecyclerViewExt.
 */
package com.sina.weibocamera.common.view.recycler;

import android.content.Context;
import android.util.AttributeSet;

/**
 * RecyclerViewExt under the name the screens use.
 */
public class RecyclerViewEx extends RecyclerViewExt {

    public RecyclerViewEx(Context context) {
        super(context);
    }

    public RecyclerViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
