/*
 * Base activity for a pull-to-refresh RecyclerView screen. onCreate inflates a fixed layout, sets
 * up a vertical LinearLayoutManager, adds the divider from getItemDecoration and registers itself
 * as the refresh listener. Subclasses implement the refresh and load-more callbacks, while
 * checkNetWork and onNetworkBreak handle the offline case.
 */
package com.sina.weibocamera.common.base;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.sina.weibocamera.common.R;
import com.sina.weibocamera.common.base.adapter.OnLoadMoreListener;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.SafeHandler;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.common.view.recycler.ListItemDecoration;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;

public abstract class BaseRecycleActivity extends BaseActivity implements OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    protected SwipeRefreshLayout mRefreshLayout;
    protected RecyclerViewEx mRecyclerView;
    /**
     * Kept so subclasses can reach the same manager the recycler uses.
     */
    protected LinearLayoutManager mLayoutManager;
    protected SafeHandler mHandler = new SafeHandler();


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
        setContentView(R.layout.page_refresh_recycle);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        mRecyclerView = (RecyclerViewEx) findViewById(R.id.recycler_view);
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Subclasses may override getItemDecoration to return null, and then no decoration is
        // added.
        RecyclerView.ItemDecoration decoration = getItemDecoration();
        if (decoration != null) {
            mRecyclerView.addItemDecoration(decoration);
        }
        mRefreshLayout.setOnRefreshListener(this);
    }

    protected RecyclerView.ItemDecoration getItemDecoration() {
        // Default divider painted in the background color, with 2 passed as ListItemDecoration's
        // second argument.
        return new ListItemDecoration(new ColorDrawable(ContextCompat.getColor(this,
                R.color.background)), 2);
    }

    /**
     * Returns availability immediately; when offline it also posts onNetworkBreak on mHandler
     * after 200 ms, so a false result should end the load attempt.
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
        // Clears the refresh spinner that a pull started.
        mRefreshLayout.setRefreshing(false);
    }
}
