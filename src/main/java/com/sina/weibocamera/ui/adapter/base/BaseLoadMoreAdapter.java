/*
 * List adapter that adds one footer row after the data, shows a load-more control there, and fires
 * a load-more callback when the footer is tapped or when scrolling comes to rest at the end. The
 * constructor makes the adapter the list's scroll listener, so any other scroll listener must be
 * passed through setExternalScrollListener to keep getting events. loadingMore is set when a load
 * starts and cleared only by finishLoadMore, which blocks repeat callbacks in between. Subclasses
 * supply data rows through getItemView.
 */
package com.sina.weibocamera.ui.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.adapter.BaseListAdapter;
import com.sina.weibocamera.utils.speeder.ViewBinders;

public abstract class BaseLoadMoreAdapter<T> extends BaseListAdapter<T> implements AbsListView.OnScrollListener {
    private OnLoadMoreListener loadMoreListener;
    private AbsListView.OnScrollListener externalScrollListener;

    protected boolean loadMoreEnabled = false;
    protected boolean loadingMore = false;
    protected boolean autoLoadEnabled = true;

    /**
     * Set on every onScroll and read when scrolling turns idle. It is true only if the last row is
     * visible and the first visible row is not row 0, so a list that fits on one screen never
     * auto-loads.
     */
    protected boolean scrolledToEnd = false;

    public boolean showLoadMore = true;
    /**
     * Multiplier applied to the position when getView tests for the footer; with the default of 1
     * the test looks up the row's own index.
     */
    public int itemStep = 1;

    protected LoadViewHolder loadViewHolder;

    protected AbsListView listView;
    /**
     * One-pixel transparent row returned in the footer's place when load-more is disabled.
     */
    private TextView placeholderView;
    private int loadMoreTextRes;

    public BaseLoadMoreAdapter(Context context, AbsListView listView) {
        super(context);

        showLoadMore = true;
        loadViewHolder = new LoadViewHolder();

        this.listView = listView;
        this.listView.setOnScrollListener(this);

        placeholderView = new TextView(context);
        placeholderView.setBackgroundResource(R.color.transparent);
        placeholderView.setHeight(1);

        loadMoreTextRes = R.string.load_more;

        if (this.listView instanceof ListView) {
            ((ListView) this.listView).setDivider(null);
        }
    }

    /**
     * Changes state only while load-more is enabled; otherwise the call is ignored and loadingMore
     * keeps its old value. Loading shows the progress view and the loading text, and not loading
     * hides progress and restores the load-more text.
     */
    private void setLoading(boolean loading) {
        if (loadMoreEnabled) {
            loadingMore = loading;

            if (loadingMore) {
                loadViewHolder.loadProgress.setVisibility(View.VISIBLE);
                loadViewHolder.loadText.setText(R.string.loading_text);
            } else {
                loadViewHolder.loadProgress.setVisibility(View.GONE);
                loadViewHolder.loadText.setText(loadMoreTextRes);
            }
        }
    }

    class LoadViewHolder {

        @BindView(R.id.load_more_background)
        View layout;

        @BindView(R.id.load_more_layout)
        View loadView;

        @BindView(R.id.load_more_progress)
        View loadProgress;

        @BindView(R.id.load_more_text)
        TextView loadText;

        protected LoadViewHolder() {
            // Inflates the footer once with no parent, so this single holder's layout view is
            // reused as the footer row on every getView call.
            ViewBinders.bind(this, LayoutInflater.from(mContext).inflate(R.layout.vw_load_more_1, null, false));
            loadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same guards as the scroll trigger but without the auto-load and end-of-list
                    // checks, so tapping still works with auto-load off.
                    if (!loadingMore && loadMoreEnabled && null != loadMoreListener) {
                        setLoading(true);
                        loadMoreListener.onLoadMore();
                    }
                }
            });
        }
    }

    public abstract View getItemView(int position, View convertView, ViewGroup parent);

    public void setExternalScrollListener(AbsListView.OnScrollListener externalScrollListener) {
        this.externalScrollListener = externalScrollListener;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setAutoLoadEnabled(boolean autoLoadEnabled) {
        // Stored as false unless load-more is already enabled, so call setLoadMoreEnabled(true)
        // before this.
        this.autoLoadEnabled = loadMoreEnabled && autoLoadEnabled;
    }

    public void setItemStep(int step) {
        this.itemStep = step;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }

    /**
     * see {@link java.util.List#indexOf(Object)}
     */
    public int findItemIndex(T object) {
        return mData != null ? mData.indexOf(object) : -1;
    }

    @Override
    public int getCount() {
        if (mData != null) {
            // The extra slot is the footer: 10 items with showLoadMore give 11 rows, with the
            // footer at position 10.
            return showLoadMore ? mData.size() + 1 : mData.size();
        }
        return 0;
    }

    @Override
    public T getItem(int position) {
        if (mData != null && position < mData.size() && position >= 0) {
            return mData.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position == mData.size() ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // For position 10 of 11 rows with itemStep 1, getItem(10) is null and 10 >= 10, so the
        // footer is returned; data rows have a non-null item and use the subclass view.
        boolean isLast = showLoadMore && getItem(itemStep * position) == null && position >= getCount() - 1;
        if (isLast) {
            // Rebinding the footer reapplies the current loading state to its label and
            // progress.
            setLoading(loadingMore);
            return loadMoreEnabled ? loadViewHolder.layout
                    : placeholderView;
        } else {
            return getItemView(position, convertView, parent);
        }
    }

    @Override
    public boolean isEmpty() {
        return null == mData || mData.isEmpty();
    }

    public void finishLoadMore() {
        setLoading(false);
    }

    public int getDataCount() {
        return null != mData ? mData.size() : 0;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first 5, visible 6, total 11 gives 11 >= 11 with first > 0, so the end counts
        // as reached.
        scrolledToEnd = firstVisibleItem + visibleItemCount >= totalItemCount && firstVisibleItem > 0;

        if (null != externalScrollListener) {
            externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Pauses image loading while the list moves and resumes it once scrolling stops.
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                com.garlavik.library.image.ImageLoader2.resume();
                break;
            case SCROLL_STATE_FLING:
                com.garlavik.library.image.ImageLoader2.pause();
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                com.garlavik.library.image.ImageLoader2.pause();
                break;
        }

        // Fires only once scrolling stops at the end. loadingMore blocks a repeat until
        // finishLoadMore clears it.
        if (scrollState == SCROLL_STATE_IDLE && scrolledToEnd && loadMoreEnabled && autoLoadEnabled && !loadingMore && null != loadMoreListener) {
            setLoading(true);
            loadMoreListener.onLoadMore();
        }

        if (null != externalScrollListener) {
            externalScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    public interface OnLoadMoreListener {
        public void onLoadMore();
    }

}
