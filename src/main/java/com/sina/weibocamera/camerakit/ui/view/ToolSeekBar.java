package com.sina.weibocamera.camerakit.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

/**
 * Seek bar of the editor's strength bars; it tells where its thumb is, so a value label can
 * follow it.
 */
public class ToolSeekBar extends AppCompatSeekBar {

    public ToolSeekBar(Context context) {
        super(context);
    }

    public ToolSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The thumb's centre, from this view's left edge.
     */
    public float getThumbX() {
        Drawable thumb = getThumb();
        if (thumb != null && thumb.getBounds().width() > 0) {
            return getPaddingLeft() - getThumbOffset() + thumb.getBounds().exactCenterX();
        }
        int track = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + (getMax() == 0 ? 0 : track * getProgress() / (float) getMax());
    }
}
