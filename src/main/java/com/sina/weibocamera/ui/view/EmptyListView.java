/*
 * A list view that can show an `ErrorView` as its footer to stand for an empty or failed state.
 * `showEmptyView` sets the footer's state and click handler, and `removeEmptyView` takes it away.
 * `setHeaderHeight` sizes the footer to fill the screen space left below a header of the given
 * height.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.common.util.ScreenUtil;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.common.view.ScrollListView;

public class EmptyListView extends ScrollListView {

    private ErrorView mErrorView;

    public EmptyListView(Context context) {
        super(context);
        init(context);
    }

    public EmptyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmptyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        mErrorView = new ErrorView(context);
    }

    public void showEmptyView(int state, OnClickListener listener) {
        // Removing before adding keeps at most one copy of the footer in the list when the state
        // changes.
        removeFooterView(mErrorView);
        mErrorView.setOnClickListener(listener);
        mErrorView.setState(state);
        addFooterView(mErrorView);
    }

    public void removeEmptyView() {
        removeFooterView(mErrorView);
    }

    public void setHeaderHeight(int headerHeight) {
        // Footer height is the screen minus navigation bar, status bar, bottom bar and header; for
        // example 1920 - 0 - 72 - 150 - 600 = 1098 pixels.
        int height = ScreenUtil.getScreenHeight() - ScreenUtil.getNavigationBarHeight(getContext()) -
                ScreenUtil.getStatusBarHeight(getContext()) - getResources().getDimensionPixelSize(R.dimen.main_bottom_height)
                - headerHeight;

        int minHeight = DensityUtil.dpToPx(200);
        // A tall header can make the difference small or negative, so the height never drops below
        // 200dp.
        height = height >= minHeight ? height : minHeight;

        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, height);

        // The width given to the constructor is replaced here with the full screen width.
        lp.width = ScreenUtil.getScreenWidth();
        lp.height = height;
        mErrorView.setLayoutParams(lp);
    }
}
