/*
 * Adds nothing to ImageView; both constructors pass their arguments straight to the base class.
 */
package com.sina.weibocamera.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view of a sticker package's cover.
 */
public class RectImageView extends ImageView {

    public RectImageView(Context context) {
        super(context);
    }

    public RectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
