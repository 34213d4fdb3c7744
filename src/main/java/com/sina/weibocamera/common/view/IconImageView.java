/*
 * Image view that draws an optional icon centered over its image and keeps its drawable's visible
 * flag in step with its own visibility. The icon comes from the iivIcon attribute or from setIcon
 * and is painted in onDraw. Attach, detach, temporary detach and visibility changes all call
 * maybeOverrideVisibilityHandling, and visibility changes are also passed to an optional
 * VisibilityListener.
 */
package com.sina.weibocamera.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.sina.weibocamera.common.R;

/**
 * 带 icon 的 ImageView
 */

public class IconImageView extends AppCompatImageView {

    public interface VisibilityListener {
        void onVisibilityChange(View view, int visibility);
    }

    private VisibilityListener mVisibilityChangeListener;
    private Drawable mIcon;

    public IconImageView(Context context) {
        // No attributes are read here, so the icon stays null until setIcon is called.
        super(context);
    }

    public IconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public IconImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconImageView);
        mIcon = a.getDrawable(R.styleable.IconImageView_iivIcon);
        // A missing iivIcon attribute leaves mIcon null, which onDraw skips.
        a.recycle();
    }

    public void setIcon(Drawable icon) {
        // Takes effect on the next draw; no invalidate is requested here.
        mIcon = icon;
    }

    public void setIcon(int drawable) {
        mIcon = getResources().getDrawable(drawable);
    }

    public void setBackground(int color) {
        // Takes a color resource id, which is resolved to a color value before use.
        setBackgroundColor(getContext().getResources().getColor(color));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIcon != null) {
            // Centered at intrinsic size: a 100x80 view with a 24x24 icon gets bounds 38,28 to
            // 62,52.
            mIcon.setBounds(getWidth() / 2 - mIcon.getIntrinsicWidth() / 2,
                    getHeight() / 2 - mIcon.getIntrinsicHeight() / 2,
                    getWidth() / 2 + mIcon.getIntrinsicWidth() / 2,
                    getHeight() / 2 + mIcon.getIntrinsicHeight() / 2);
            mIcon.draw(canvas);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        maybeOverrideVisibilityHandling();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        maybeOverrideVisibilityHandling();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        maybeOverrideVisibilityHandling();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        maybeOverrideVisibilityHandling();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        maybeOverrideVisibilityHandling();
        if (mVisibilityChangeListener != null) {
            // The listener receives the view whose visibility changed, which may be an ancestor
            // rather than this view.
            mVisibilityChangeListener.onVisibilityChange(changedView, visibility);
        }
    }

    /**
     * Propagates the view's visibility to its drawable.
     */
    private void maybeOverrideVisibilityHandling() {
        final Drawable drawable = getDrawable();
        if (drawable != null) {
            // Only this view's own visibility counts, not that of an ancestor named by
            // changedView; false asks the drawable not to restart.
            drawable.setVisible(getVisibility() == VISIBLE, false);
        }
    }

    public void setVisibilityChangeListener(VisibilityListener listener) {
        mVisibilityChangeListener = listener;
    }
}
