/*
 * Base screen with an action bar, a pull-to-refresh list and an empty-state view. Subclasses
 * implement onRefresh and onLoadMore and fill mListView.
 */
package com.sina.weibocamera.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.adapter.base.BaseLoadMoreAdapter;
import com.sina.weibocamera.ui.view.ActionBar;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;

public abstract class ActionBarListViewActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, BaseLoadMoreAdapter.OnLoadMoreListener {

    protected ActionBar mActionBar;
    protected ListView mListView;
    protected SwipeRefreshLayout mRefreshLayout;
    protected NoDataBackgroundView mEmptyView;


    /**
     * A subclass may return another layout, but it must contain the actionbar, refresh_layout,
     * listview and empty_view ids, since onCreate looks them up and calls mRefreshLayout directly.
     */
    protected int getLayoutId() {
        return R.layout.activity_com_actionbar_listview;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        mListView = (ListView) findViewById(R.id.listview);
        mRefreshLayout.setColorSchemeResources(R.color.refresh_color);
        // Swipes on the refresh layout then call this activity's onRefresh.
        mRefreshLayout.setOnRefreshListener(this);
        mEmptyView = (NoDataBackgroundView) findViewById(R.id.empty_view);
    }

    /**
     * Closes this screen from the action bar's left button.
     */
    public void onActionBarLeftButtonClick(View view) {
        this.finish();
    }


}
