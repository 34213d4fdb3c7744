package com.sina.weibocamera.ui.activity.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavik.library.image.ImageLoader2;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.adapter.ListAdapter;
import com.sina.weibocamera.common.model.response.ListResponse;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.BaseResult;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.util.LayoutUtils;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.manager.api.ApiProvider;
import com.sina.weibocamera.model.entity.Black;
import com.sina.weibocamera.model.response.UserBlackList;

import java.util.ArrayList;
import java.util.List;

/**
 * The users the current user has blocked, a page at a time from block/list; each row's button
 * unblocks its user and takes the row away.
 */
public class BlacklistActivity extends BaseActivity {

    private final List<Black> mBlacks = new ArrayList<>();
    private BlackAdapter mAdapter;
    private String mCursor = ListResponse.FIRST_CURSOR;
    private boolean mHasMore;
    private boolean mLoading;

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
        setContentView(R.layout.activity_blacklist);
        setTitle(R.string.blacklist);

        ListView listView = findViewById(R.id.list_view);
        mAdapter = new BlackAdapter(this);
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
                if (mHasMore && !mLoading && totalCount > 0 && firstVisible + visibleCount >= totalCount) {
                    loadBlackList();
                }
            }
        });
        mErrorView.getRetryView().setOnClickListener(v -> loadBlackList());
        loadBlackList();
    }

    private void loadBlackList() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            if (mAdapter.isEmpty()) {
                mErrorView.setState(1);
            }
            return;
        }
        mLoading = true;
        ApiProvider
            .getService()
            .getBlockList(mCursor, ListResponse.PAGE_COUNT)
            .compose(SchedulerTransformers.ioToMain())
            .subscribe(new HttpResultSubscriber<UserBlackList>(this) {
                @Override
                protected void onSuccess(UserBlackList result) {
                    mLoading = false;
                    if (result != null) {
                        mCursor = result.cursor;
                        mHasMore = result.hasMore();
                        if (result.users != null) {
                            mBlacks.addAll(result.users);
                            mAdapter.setItems(mBlacks);
                        }
                    }
                    showEmptyState();
                }

                @Override
                protected boolean showError(ApiException e) {
                    mLoading = false;
                    if (mAdapter.isEmpty()) {
                        mErrorView.setState(1);
                    }
                    return super.showError(e);
                }
            });
    }

    private void unblock(Black black) {
        ApiProvider
            .getService()
            .unblockUser(black.user.id)
            .compose(SchedulerTransformers.ioToMain())
            .subscribe(new ResultSubscriber(this) {
                @Override
                protected void onSuccess(BaseResult result) {
                    mBlacks.remove(black);
                    mAdapter.setItems(mBlacks);
                    showEmptyState();
                }
            });
    }

    private void showEmptyState() {
        if (mAdapter.isEmpty()) {
            mErrorView.setState(3).setMessage(R.string.black_no_data);
        } else {
            mErrorView.setState(0);
        }
    }

    private class BlackAdapter extends ListAdapter<Black> {

        BlackAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutUtils.inflate(context, R.layout.item_blacklist, parent, false);
            Black black = getItem(position);
            ImageLoader2.load(black.user.profileImageUrl).mode(ImageLoader2.MODE_CIRCLE)
                    .into((ImageView) view.findViewById(R.id.user_head));
            ((TextView) view.findViewById(R.id.name)).setText(black.user.screenName);
            view.findViewById(R.id.unblack).setOnClickListener(v -> unblock(black));
            return view;
        }
    }
}
