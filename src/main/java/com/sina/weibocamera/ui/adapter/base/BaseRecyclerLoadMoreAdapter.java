/*
 * RecyclerView adapter whose positions run: an optional header, then the data items, then one
 * load-more footer, with the view type chosen by getItemViewType. The constructor adds a scroll
 * listener that adds up the vertical scroll offset, passes deltas to an extension listener, and
 * fires the load-more callback when scrolling stops at the end while auto-load and load-more are
 * both on. The footer holder is created once and shared. mIsLoadingMore is set when a load starts
 * and cleared by setLoadMoreComplete or whenever the footer is bound. Subclasses create and bind
 * data holders and bind the header.
 */
package com.sina.weibocamera.ui.adapter.base;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.R;

public abstract class BaseRecyclerLoadMoreAdapter<Model, Holder extends RecyclerView.ViewHolder> extends BaseRecyclerAdapter<Model, RecyclerView.ViewHolder> {
    /**
     * Running sum of vertical deltas since construction or the last recoveryOffset call.
     */
    private int mScrollOffset;
    protected RecyclerView mRecycleView;
    protected boolean mLoadMoreEnable = false;
    /**
     * When true, the footer is hidden (GONE) while load-more is disabled; when false it stays
     * visible at one pixel high.
     */
    private boolean mDismissEnable = true;
    protected boolean mAutoLoadEnable = false;
    protected boolean mIsLoadingMore = false;

    protected LoadViewHolder mLoadViewHolder;
    private OnRecyclerLoadMoreListener mOnLoadMoreListener;

    /**
     * Holder supplied by the caller for position 0; onCreateViewHolder returns this same instance
     * rather than inflating one.
     */
    private RecyclerView.ViewHolder mHeaderView = null;

    public static final int TYPE_ITEM = 1;

    public static final int TYPE_LOAD = 2;

    public static final int TYPE_HEADER = 3;

    private OnExtendScrollListener mExtendsScrollListener;

    public RecyclerView.ViewHolder getHeaderView() {
        return mHeaderView;
    }

    public int getHeaderViewCount() {
        if (mHeaderView != null) {
            return 1;
        }
        return 0;
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Checked only when scrolling turns idle; mIsLoadingMore stops a second callback until
            // the load is marked complete.
            if (mAutoLoadEnable && mLoadMoreEnable
                    && !mIsLoadingMore && newState == RecyclerView.SCROLL_STATE_IDLE) {
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();

                if (lm instanceof LinearLayoutManager) {
                    LinearLayoutManager llm = (LinearLayoutManager) lm;

                    int totalItemCount = llm.getItemCount();
                    int lastVisibleItemPosition = llm.findFirstVisibleItemPosition();
                    // Uses the first visible position plus the visible child count. With first 8,
                    // 4 children and 12 items, 12 >= 12 counts as the end, while a first position
                    // of 0 never does.
                    boolean scrolledToEnd = lastVisibleItemPosition + recyclerView.getChildCount() >= totalItemCount && lastVisibleItemPosition > 0;

                    if (scrolledToEnd) {
                        setLoading(true);
                        mOnLoadMoreListener.onLoadMore();
                    }
                } else if (lm instanceof GridLayoutManager) {
                    int lastVisibleItem = ((GridLayoutManager) lm).findLastVisibleItemPosition();
                    if (lm.getChildCount() > 0
                            && lastVisibleItem >= lm.getItemCount() - 1 && lm.getItemCount() > lm.getChildCount()) {
                        setLoading(true);
                        mOnLoadMoreListener.onLoadMore();
                    }
                } else if (lm instanceof StaggeredGridLayoutManager) {
                    // One slot per span; findLastVisibleItemPositions fills in the last visible
                    // position of each span, and the largest shows how far the list reaches.
                    int[] into = new int[((StaggeredGridLayoutManager) lm).getSpanCount()];
                    ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(into);
                    int lastVisibleItem = findMax(into);
                    // Requires more items than attached children, so content that fits on screen
                    // does not trigger. For example, a largest last position of 11 with 12 items
                    // and 6 children passes.
                    if (lm.getChildCount() > 0
                            && lastVisibleItem >= lm.getItemCount() - 1 && lm.getItemCount() > lm.getChildCount()) {
                        setLoading(true);
                        mOnLoadMoreListener.onLoadMore();
                    }
                } // end if
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Positive dy moves toward the end of the list, so the sum grows as the user scrolls
            // down.
            mScrollOffset += dy;
            if (null != mExtendsScrollListener) {
                mExtendsScrollListener.onExtendScroll(dx, dy);
            }
        }

    }

    /**
     * Returns the largest entry, so [7, 9, 8] gives 9; the array needs at least one element
     * because entry 0 seeds the maximum.
     */
    private int findMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    public interface OnRecyclerLoadMoreListener {
        void onLoadMore();
    }

    public BaseRecyclerLoadMoreAdapter(Context context, RecyclerView recyclerView) {
        super(context);

        mRecycleView = recyclerView;
        mRecycleView.addOnScrollListener(new ScrollListener());
    }

    /**
     * Ignored until the footer holder exists and load-more is enabled, so a load started before
     * the footer is first created does not set mIsLoadingMore.
     */
    private void setLoading(boolean loading) {
        if (mLoadMoreEnable && mLoadViewHolder != null) {
            mIsLoadingMore = loading;

            if (mIsLoadingMore) {
                mLoadViewHolder.loadProgress.setVisibility(View.VISIBLE);
                mLoadViewHolder.loadText.setText(R.string.loading_text);
            } else {
                mLoadViewHolder.loadProgress.setVisibility(View.GONE);
                mLoadViewHolder.loadText.setText(R.string.load_more);
            }
        }
    }

    static class LoadViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.load_more_layout)
        View layout;

        @BindView(R.id.load_more_progress)
        View loadProgress;

        @BindView(R.id.load_more_text)
        TextView loadText;

        protected LoadViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            onBindHeaderHolder(holder);
        } else if (TYPE_LOAD == type) {
            // Binding the footer resets it to the idle label and clears mIsLoadingMore, even if a
            // load is still running.
            setLoading(false);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams
                    (RecyclerView.LayoutParams.MATCH_PARENT, mLoadMoreEnable ? (int) mContext.getResources().getDimension(R.dimen.load_more_height) : 1);
            mLoadViewHolder.itemView.setLayoutParams(params);
            if (mDismissEnable) {
                mLoadViewHolder.itemView.setVisibility(mLoadMoreEnable ? View.VISIBLE : View.GONE);
            } else {
                mLoadViewHolder.itemView.setVisibility(View.VISIBLE);
            }
        } else {
            // Data positions are shifted down by one when a header is present, so subclasses
            // receive indexes into mData.
            onBindHolder(holder, mHeaderView != null ? position - getHeaderViewCount() : position);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return mHeaderView;
        } else {
            if (TYPE_LOAD == viewType) {
                // The footer is inflated only once; later requests for TYPE_LOAD return the same
                // holder.
                if (null == mLoadViewHolder) {
                    View view = LayoutInflater.from(mContext).inflate(R.layout.vw_load_more, parent, false);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!mIsLoadingMore && mLoadMoreEnable && null != mOnLoadMoreListener) {
                                setLoading(true);
                                mOnLoadMoreListener.onLoadMore();
                            }
                        }
                    });
                    mLoadViewHolder = new LoadViewHolder(view);
                }
                return mLoadViewHolder;
            } else {
                return onCreateHolder(parent);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // In a staggered grid the header and footer span all columns; other layout managers leave
        // their params unchanged.
        if (lp != null
                && (getItemViewType(holder.getLayoutPosition()) == TYPE_HEADER
                || getItemViewType(holder.getLayoutPosition()) == TYPE_LOAD)
                && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }
    }

    public abstract void onBindHeaderHolder(RecyclerView.ViewHolder holder);

    public abstract void onBindHolder(RecyclerView.ViewHolder holder, int position);

    public abstract Holder onCreateHolder(ViewGroup parent);

    public void recoveryOffset() {
        mScrollOffset = 0;
    }

    public void removeHeaderView() {
        mHeaderView = null;
        notifyDataSetChanged();
    }

    public void setAutoLoadEnable(boolean enable) {
        mAutoLoadEnable = enable;
    }

    public void setExtendScrollListener(OnExtendScrollListener listener) {
        mExtendsScrollListener = listener;
    }

    public void setHeaderView(RecyclerView.ViewHolder headerView) {
        // A full refresh is needed because every later position shifts by one when the header
        // appears or disappears.
        mHeaderView = headerView;
        notifyDataSetChanged();
    }

    /**
     * The footer setters here do nothing until onCreateViewHolder has created the footer holder.
     * Binding the footer while load-more is enabled resets its text to the load-more string.
     */
    public void setLoadMoreBackground(int id) {
        if (mLoadViewHolder != null) {
            mLoadViewHolder.layout.setBackgroundResource(id);
        }
    }

    public void setLoadMoreComplete() {
        setLoading(false);
    }

    public void setLoadMoreEnable(boolean enable) {
        mLoadMoreEnable = enable;
    }

    /**
     * 用于控制没有更多数据时loadmore项是否消失
     *
     * @param enable      是否可以加载更多
     * @param dismissable 没有更多数据时是否消失
     */
    public void setLoadMoreEnable(boolean enable, boolean dismissable) {
        mLoadMoreEnable = enable;
        mDismissEnable = dismissable;
    }

    public void setLoadMoreText(int id) {
        if (mLoadViewHolder != null) {
            mLoadViewHolder.loadText.setText(id);
        }
    }

    public void setLoadMoreText(String text) {
        if (mLoadViewHolder != null) {
            mLoadViewHolder.loadText.setText(text);
        }
    }

    public void setOnLoadMoreListener(OnRecyclerLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void setProgressVisible(int visible) {
        if (mLoadViewHolder != null) {
            mLoadViewHolder.loadProgress.setVisibility(visible);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return TYPE_HEADER;
        } else if (position >= mData.size() + getHeaderViewCount()) {
            return TYPE_LOAD;
        }
        return TYPE_ITEM;
    }

    public boolean isHeader(int position) {
        return mHeaderView != null && position == 0;
    }

    @Override
    public Model getItem(int position) {
        // Indexes mData directly without the header shift, so callers pass data indexes, not
        // adapter positions.
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position == mData.size() ? 0 : position;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (mData != null && !mData.isEmpty()) {
            // The footer row is counted only when there is data; an empty list shows neither items
            // nor footer, though a header still counts.
            count = mData.size() + 1;
        }
        return count + getHeaderViewCount();
    }

    public int getScrollOffset() {
        return mScrollOffset;
    }

    public interface OnExtendScrollListener {
        void onExtendScroll(int dx, int dy);
    }

    public static class WaterPullRecyclerItemDecoration extends RecyclerView.ItemDecoration {

        private int mHorizontalSpace;
        private int mVerticalSpace;

        public WaterPullRecyclerItemDecoration(int verticalSpace, int horizontalSpace) {
            mVerticalSpace = verticalSpace;
            mHorizontalSpace = horizontalSpace;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int type = parent.getAdapter().getItemViewType(position);
            int verticalSpace = mVerticalSpace;

            // Only TYPE_ITEM rows get spacing: half the horizontal gap on each side and the
            // vertical gap below, while header and footer rows keep zero offsets. With
            // horizontalSpace 20, each item gets 10 left and 10 right, so neighbours sit 20 apart.
            if (type == TYPE_ITEM) {
                outRect.set(mHorizontalSpace / 2, 0, mHorizontalSpace / 2, verticalSpace);
            }
        }
    }
}
