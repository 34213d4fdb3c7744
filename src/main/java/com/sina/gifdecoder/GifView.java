/*
 * ImageView that accepts only GifDrawable through setDrawable. When the view is detached from its
 * window, it releases the shown GifDrawable, which stops decoding and recycles its bitmap.
 */
package com.sina.gifdecoder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {
    public GifView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public GifView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setDrawable(Drawable drawable) {
        if (drawable instanceof GifDrawable) {
            setImageDrawable((GifDrawable) drawable);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After this the drawable cannot be drawn again; a new GifDrawable is needed if the view
        // is attached again.
        if (getDrawable() != null && (getDrawable() instanceof GifDrawable)) {
            ((GifDrawable) getDrawable()).release();
        }
    }
}
