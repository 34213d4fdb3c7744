/*
 * A LinearLayout loading layout whose label follows the pull states and whose spinner shows only
 * while refreshing. BasePullToRefresh drives it through the LoadingLayout calls. pullToRefresh and
 * releaseToRefresh change only the label, refreshing shows the refreshing label with the spinner,
 * and reset returns to the pull label with the spinner gone.
 */
package com.sina.weibocamera.ui.ptrefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sina.weibocamera.R;

/**
 * The loading layout of the pull-to-refresh lists: a label that follows the pull (pull, release,
 * refreshing) and a spinner while refreshing.
 */
public class PullToRefreshHeader extends LinearLayout implements LoadingLayout {

    private final TextView mLabel;
    private final ProgressBar mProgress;
    private String mPullLabel;
    private String mReleaseLabel;
    private String mRefreshingLabel;

    public PullToRefreshHeader(Context context, int mode, String releaseLabel, String pullLabel,
                               String refreshingLabel, TypedArray attrs, BasePullToRefresh.LoadingType type) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this);
        mLabel = (TextView) findViewById(R.id.pull_to_refresh_text);
        mProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
        mReleaseLabel = releaseLabel;
        mPullLabel = pullLabel;
        mRefreshingLabel = refreshingLabel;
        // It starts in the reset state, so the header shows the pull label and no spinner before
        // any pull.
        resetLoading(null);
    }

    public void startLoading(BasePullToRefresh<?> view) {
        mLabel.setText(mRefreshingLabel);
        mProgress.setVisibility(View.VISIBLE);
    }

    public void resetLoading(BasePullToRefresh<?> view) {
        mLabel.setText(mPullLabel);
        mProgress.setVisibility(View.GONE);
    }

    /**
     * Only the label changes here, so a spinner shown by refreshing stays visible until reset is
     * called.
     */
    @Override
    public void pullToRefresh(BasePullToRefresh<?> view) {
        mLabel.setText(mPullLabel);
    }

    @Override
    public void releaseToRefresh(BasePullToRefresh<?> view) {
        mLabel.setText(mReleaseLabel);
    }

    @Override
    public void refreshing(BasePullToRefresh<?> view) {
        startLoading(view);
    }

    @Override
    public void reset(BasePullToRefresh<?> view) {
        resetLoading(view);
    }

    @Override
    public int getLoadingLayoutHeight() {
        // The measured height is zero until the view has been measured, so callers need to ask for
        // it after a layout pass.
        return getMeasuredHeight();
    }

    /**
     * The label setters only store the text; the label on screen changes at the next state call.
     */
    @Override
    public void setPullLabel(String pullLabel) {
        mPullLabel = pullLabel;
    }

    @Override
    public void setRefreshingLabel(String refreshingLabel) {
        mRefreshingLabel = refreshingLabel;
    }

    @Override
    public void setReleaseLabel(String releaseLabel) {
        mReleaseLabel = releaseLabel;
    }
}
