/*
 * Switches a list's load-more footer among four states: a spinner while a page loads, a tappable
 * load-more row, an end-of-list row, or hidden. Each show method makes the outer layout visible
 * and then picks which inner row shows. The spinner's rotation is started only by showLoading and
 * is cleared by each of the other three methods, so the endless animation stops whenever the
 * footer stops loading.
 */
package com.sina.weibocamera.common.base.adapter;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import butterknife.ButterKnife;

/**
 * The load-more footer of a recycler list: a spinner while loading, a "load more" row to tap, or
 * an end-of-list row.
 */
public class LoadViewHolder extends ViewHolder {
    View mLayout;
    View mLoadLayout;
    ImageView mLoadProgress;
    View mEndLayout;

    public LoadViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    void showLoading() {
        mLayout.setVisibility(View.VISIBLE);
        mLoadLayout.setVisibility(View.VISIBLE);
        mEndLayout.setVisibility(View.GONE);
        mLoadProgress.setVisibility(View.VISIBLE);
        // One full turn about the image's own centre every 800 ms, repeated until clearAnimation;
        // each call builds a fresh animation.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(800);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        mLoadProgress.startAnimation(rotate);
    }

    void showLoadMore() {
        mLayout.setVisibility(View.VISIBLE);
        mLoadLayout.setVisibility(View.VISIBLE);
        mEndLayout.setVisibility(View.GONE);
        mLoadProgress.clearAnimation();
        mLoadProgress.setVisibility(View.GONE);
    }

    void showLoadEnd() {
        mLayout.setVisibility(View.VISIBLE);
        mLoadLayout.setVisibility(View.GONE);
        mEndLayout.setVisibility(View.VISIBLE);
        mLoadProgress.clearAnimation();
    }

    void hide() {
        mLoadProgress.clearAnimation();
        mLayout.setVisibility(View.GONE);
    }
}
