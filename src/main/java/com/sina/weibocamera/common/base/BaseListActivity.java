/*
 * Base activity for a pull-to-refresh list screen: it inflates a fixed layout, finds the refresh
 * layout and the list, and registers itself as the refresh listener, leaving the loading itself to
 * subclasses.
 */
package com.sina.weibocamera.common.base;

import android.os.Bundle;

import com.sina.weibocamera.common.R;
import com.sina.weibocamera.common.base.adapter.OnLoadMoreListener;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.SafeHandler;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.view.ScrollListView;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;

public abstract class BaseListActivity extends BaseActivity implements OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    protected SwipeRefreshLayout mRefreshLayout;
    protected ScrollListView mListView;
    protected SafeHandler mHandler = new SafeHandler();

    /**
     * Both overrides report true, asking BaseActivity for a title bar and an error view.
     */
    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected boolean hasErrorView() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_refresh_list);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        mListView = (ScrollListView) findViewById(R.id.list_view);
        mRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Returns availability at once; when offline it also posts onNetworkBreak 200 ms later on
     * mHandler, so callers should stop loading on false.
     */
    protected boolean checkNetWork() {
        boolean isAvailable = NetworkUtils.isNetworkAvailable(this);
        if (!isAvailable) {
            mHandler.postDelayed(this::onNetworkBreak, 200L);
        }
        return isAvailable;
    }

    protected void onNetworkBreak() {
        ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
        // Stops the refresh spinner so a pull made while offline does not keep spinning.
        mRefreshLayout.setRefreshing(false);
    }
}
