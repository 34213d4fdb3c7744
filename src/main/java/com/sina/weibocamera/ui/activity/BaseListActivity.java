/*
 * Base activity for list screens that inflates a layout holding a SwipeRefreshLayout and a
 * ListView, and registers itself as the pull-to-refresh listener. Subclasses call checkNetWork
 * before loading. When the device is offline, it schedules onNetworkBreak, which shows a network
 * toast and stops the refresh spinner.
 */
package com.sina.weibocamera.ui.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.adapter.OnLoadMoreListener;
import com.sina.weibocamera.common.utils.NetworkUtil;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.utils.WeakHandler;
import com.sina.weibocamera.ui.view.SwipeRefreshLayout;

public abstract class BaseListActivity extends BaseActivity implements OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    protected WeakHandler mHandler = new WeakHandler();

    protected SwipeRefreshLayout mRefreshLayout;
    protected ListView mListView;

    protected boolean checkNetWork() {
        boolean connected = NetworkUtil.isConnected(this);
        if (!connected) {
            // Deferred by 200 ms, so the error handling runs after the current call has returned;
            // the false result is returned at once.
            mHandler.postDelayed(() -> onNetworkBreak(), 200);
        }
        return connected;
    }

    protected void onNetworkBreak() {
        ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
        // Needs onCreate to have run, since mRefreshLayout is only assigned there.
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    protected boolean hasErrorView() {
        return true;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        mListView = (ListView) findViewById(R.id.listview);
        mRefreshLayout.setOnRefreshListener(this);
    }
}
