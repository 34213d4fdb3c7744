package com.sina.weibocamera.ui.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar that moves to a new value over a given time.
 */
public class AnimatedProgressBar extends ProgressBar {
    private ObjectAnimator mAnimator;

    public AnimatedProgressBar(Context context) {
        this(context, null);
    }

    public AnimatedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    /**
     * Animates from the current progress to progress in duration ms; a running animation is
     * replaced.
     */
    public void animateProgress(int progress, long duration) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ObjectAnimator.ofInt(this, "progress", getProgress(), progress);
        mAnimator.setDuration(duration);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.start();
    }
}
