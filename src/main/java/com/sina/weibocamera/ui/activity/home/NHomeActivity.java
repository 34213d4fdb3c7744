/*
 * Home screen activity that inflates activity_home and binds its list, swipe-refresh layout and
 * empty-state view through ButterKnife in onCreate.
 */
package com.sina.weibocamera.ui.activity.home;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.activity.BaseActivity;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;

public class NHomeActivity extends BaseActivity {
    @BindView(R.id.list_view)
    RecyclerView mListView;
    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeLayout;
    @BindView(R.id.empty_view)
    NoDataBackgroundView mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the base class's mIsGestureBackEnable flag for this screen.
        mIsGestureBackEnable = false;

        setContentView(R.layout.activity_home);
        // This must follow setContentView, because the bound ids are looked up in the inflated
        // layout and required views that are missing make binding fail.
        ButterKnife.bind(this);
    }
}
