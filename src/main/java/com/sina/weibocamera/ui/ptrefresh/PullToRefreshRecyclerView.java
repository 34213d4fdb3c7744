/*
 * Puts a two-column vertical staggered RecyclerView inside the pull-to-refresh base and gives it
 * its own header and footer loading layouts, which are wrapped into the adapter as list rows.
 * createRecyclerView builds the list and those layouts. setAdapter must then supply the adapter
 * before the visibility checks run, because they read item and footer counts from it. Scrolling up
 * to the adapter's reload threshold while the network is available starts a footer refresh and
 * calls the listener's pull-up load. While refreshing, the list's own rows show the loading state
 * and the base class's matching layouts are hidden, and updateUiForMode swaps them back.
 */
package com.sina.weibocamera.ui.ptrefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garlavik.library.image.ImageLoader2;
import com.garlavik.library.core.network.NetworkUtils;
import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.adapter.HomeRecommendRecyclerAdapter;

public class PullToRefreshRecyclerView extends BasePullToRefresh {
	/**
	 * Header row owned by the list, created only when the mode is 1 or 3; it is separate from the
	 * base class layout returned by getHeaderLayout.
	 */
	private LoadingLayout headerLayout;
	/**
	 * Footer row owned by the list, created only when the mode is 2 or 3; it is separate from the
	 * base class layout returned by getFooterLayout.
	 */
	private LoadingLayout footerLayout;
	private Context context;
	/**
	 * Null until setAdapter runs; isLastItemVisible and canLoadMore read it directly, and the
	 * refresh overrides below fall back to base behaviour while it is null.
	 */
	private HomeRecommendRecyclerAdapter adapter;

	public PullToRefreshRecyclerView(Context context) {
		this(context, null);
	}

	public PullToRefreshRecyclerView(Context context, int mode) {
		super(context, mode);
		// Scrolling is disabled while refreshing, and the context is kept for building the wrapper
		// frames in setAdapter.
		setDisableScrollingWhileRefreshing(true);
		this.context = context;
	}

	public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDisableScrollingWhileRefreshing(true);
		this.context = context;
	}

	@Override
	protected boolean isFirstItemVisible() {
		// True when the smallest first-visible position across spans is 0, or -1 when a span has
		// nothing visible.
		return getFirstVisiblePosition() < 1;
	}

	@Override
	protected boolean isLastItemVisible() {
		// Example: 21 items including one footer row gives 20, so this holds once the footer row
		// at index 20 is laid out.
		return getLastVisiblePosition() >= adapter.getItemCount()
				- adapter.getFooterSize();
	}

	/**
	 * Gates automatic load-more: the furthest visible position must reach the adapter's threshold
	 * and the network must be up; the scroll listener in createRecyclerView calls this on every
	 * scroll callback.
	 */
	final boolean canLoadMore() {
		return getLastVisiblePosition() >= adapter.getReLoadThreshold()
				&& NetworkUtils.isNetworkAvailable(getContext());
	}

	/**
	 * Each span reports its own first visible item, so the loop keeps the minimum; spans reporting
	 * [4, 3] yield 3. The casts rely on the layout manager installed in createRecyclerView.
	 */
	private int getFirstVisiblePosition() {
		RecyclerView.LayoutManager mLayoutManager = ((RecyclerView) refreshableView)
				.getLayoutManager();
		int[] firstPositions = new int[((StaggeredGridLayoutManager) mLayoutManager)
				.getSpanCount()];
		((StaggeredGridLayoutManager) mLayoutManager)
				.findFirstVisibleItemPositions(firstPositions);
		int firstPos = firstPositions[0];
		for (int pos : firstPositions) {
			firstPos = pos >= firstPos ? firstPos : pos;
		}
		return firstPos;
	}

	/**
	 * Mirror of the method above keeping the maximum instead; spans reporting [10, 11] yield 11.
	 */
	private int getLastVisiblePosition() {
		RecyclerView.LayoutManager mLayoutManager = ((RecyclerView) refreshableView)
				.getLayoutManager();
		int[] lastPositions = new int[((StaggeredGridLayoutManager) mLayoutManager)
				.getSpanCount()];
		((StaggeredGridLayoutManager) mLayoutManager)
				.findLastVisibleItemPositions(lastPositions);
		int lastPos = lastPositions[0];
		for (int pos : lastPositions) {
			lastPos = pos <= lastPos ? lastPos : pos;
		}
		return lastPos;
	}

	@Override
	public LoadingLayout createLoadingLayout(Context context, int mode,
			String pullLabel, String refreshingLabel, String releaseLabel,
			TypedArray attrs, LoadingType type) {
		// The new layout is attached to this view before it is returned.
		PullLoadingLayout layout = new PullLoadingLayout(context, mode, pullLabel,
				refreshingLabel, releaseLabel, attrs, type);
		layout.attach(this);
		return layout;
	}

	@Override
	protected View createRefreshableView(Context context, AttributeSet attrs) {
		return createRecyclerView(context, attrs);
	}

	public void addItemDecoration2(RecyclerView.ItemDecoration decor) {
		((RecyclerView) refreshableView)
				.addItemDecoration(decor);
	}

	/**
	 * Vertical grid with two spans; moving items between spans lets the manager close gaps that
	 * open up when item heights differ.
	 */
	protected RecyclerView createRecyclerView(Context context, AttributeSet attrs) {
		final RecyclerView recyclerView = new RecyclerView(context, attrs);
		StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(
				2, StaggeredGridLayoutManager.VERTICAL);
		layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
		recyclerView.setLayoutManager(layoutManager);
		String pullLabel = context
				.getString(R.string.pull_to_refresh_pull_label);
		String refreshingLabel = context
				.getString(R.string.pull_to_refresh_refreshing_label);
		String releaseLabel = context
				.getString(R.string.pull_to_refresh_release_label);
		String pullUpLabel = context
				.getString(R.string.pull_to_loadmore_pull_label);
		String reseaseLabel = context
				.getString(R.string.pull_to_loadmore_release_label);
		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.PullToRefresh);
		// 1 = pull down, 2 = pull up, 3 = both
		final int mode = getMode();
		// Which rows exist depends on the mode; a layout not created here stays null.
		if (mode == 1 || mode == 3) {
			headerLayout = createLoadingLayout(context,
					1, releaseLabel,
					pullLabel, refreshingLabel, a, LoadingType.TYPE_REFRESH);
		}
		if (mode == 2 || mode == 3) {
			footerLayout = createLoadingLayout(context,
					2, reseaseLabel,
					pullUpLabel, refreshingLabel, a, LoadingType.TYPE_REFRESH);
		}
		// Image loading is paused while the user drags or the list settles after a fling, and
		// resumed once scrolling stops.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
											 int newState) {
				switch (newState) {
				case RecyclerView.SCROLL_STATE_IDLE:
					ImageLoader2.resume();
					break;
				case RecyclerView.SCROLL_STATE_DRAGGING:
					ImageLoader2.pause();
					break;
				case RecyclerView.SCROLL_STATE_SETTLING:
					ImageLoader2.pause();
					break;
				default:
					break;
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Skipped while isRefreshing reports true, so scroll callbacks during a refresh do
				// not request another load.
				if (canLoadMore() && !PullToRefreshRecyclerView.this.isRefreshing()) {
					setRefreshingFooterInternal(true);
					PullToRefreshRecyclerView.this.refreshListener
							.onPullUpToLoadMore();
				}
			}
		});
		return recyclerView;
	}

	/**
	 * Each loading layout is wrapped in a full-width, wrap-height FrameLayout and hidden with GONE
	 * so it takes no space until a refresh shows it. The header goes in at index 0 and the footer
	 * after the items, and only then is the adapter set on the list.
	 */
	public void setAdapter(HomeRecommendRecyclerAdapter adapter) {
		this.adapter = adapter;
		FrameLayout headerFrame = new FrameLayout(context);
		headerFrame.addView((View)headerLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		((View) headerLayout).setVisibility(View.GONE);
		this.adapter.addHeaderView(headerFrame, 0);
		FrameLayout footerFrame = new FrameLayout(context);
		footerFrame.addView((View)footerLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		((View) footerLayout).setVisibility(View.GONE);
		this.adapter.addFooterView(footerFrame);
		((RecyclerView) refreshableView).setAdapter(this.adapter);
	}

	@Override
	protected void setRefreshingFooterInternal(boolean doScroll) {
		// The base class is told not to scroll. Its footer is then made INVISIBLE, which keeps its
		// space, so only the list's footer row shows the refreshing state.
		super.setRefreshingFooterInternal(false);

		((View) this.footerLayout).setVisibility(View.VISIBLE);
		this.footerLayout.startRefreshing(this);

		((View) this.getFooterLayout()).setVisibility(View.INVISIBLE);

		if (doScroll) {
			smoothScrollTo(0);
		}
	}

	@Override
	protected void updateUiForMode() {
		// Without the show-while-refreshing option, or before setAdapter, only the base behaviour
		// runs.
		if (!getShowViewWhileRefreshing() || adapter == null) {
			super.updateUiForMode();
			return;
		}

		final int lpHeight = getLayoutHeight();
		int smoothPosition = 0;

		final LoadingLayout originLayout, oldLayout;
		// Mode 2 swaps the footers back; every other mode swaps the headers.
		switch (getCurrentMode()) {
			case 2:
				originLayout = getFooterLayout();
				oldLayout = footerLayout;
				smoothPosition = adapter.getItemCount() - 1;
				break;
			default:
				originLayout = getHeaderLayout();
				oldLayout = headerLayout;
				break;
		}

		((View) originLayout).setVisibility(View.VISIBLE);

		// In mode 1 with the top of the list showing, the list is scrolled to position 0 and the
		// header scroll is set to minus the layout height.
		if (getCurrentMode() == 1 && isFirstItemVisible()) {
			((RecyclerView) refreshableView).smoothScrollToPosition(smoothPosition);
			setHeaderScroll(-lpHeight);
		}

		((View) oldLayout).setVisibility(View.GONE);

		super.updateUiForMode();
	}

	@Override
	protected void setRefreshingInternal(boolean doScroll) {

		// Same fallback as in updateUiForMode.
		if (!getShowViewWhileRefreshing() || adapter == null) {
			super.setRefreshingInternal(doScroll);
			return;
		}
		// The base refresh runs without scrolling, so the scroll below, if requested, is the only
		// one.
		super.setRefreshingInternal(false);
		int scrollToY = 0;
		final LoadingLayout originalLoadingLayout, oldLoadingLayout;

		// The list's own row for the current mode is shown with its refreshing animation, while
		// the matching base layout is made INVISIBLE so it still reserves its space.
		switch (getCurrentMode()) {
			case 2:
				originalLoadingLayout = getFooterLayout();
				oldLoadingLayout = footerLayout;
				((View) oldLoadingLayout).setVisibility(View.VISIBLE);
				oldLoadingLayout.startRefreshing(this);
				// The scroll target equals the item count, for example 21 for 21 items.
				scrollToY = adapter.getItemCount();
				break;
			default:
				originalLoadingLayout = getHeaderLayout();
				oldLoadingLayout = headerLayout;
				((View) oldLoadingLayout).setVisibility(View.VISIBLE);
				oldLoadingLayout.startRefreshing(this);
				break;
		}
		((View) originalLoadingLayout).setVisibility(View.INVISIBLE);

		// With doScroll set, the list moves toward the refreshing row (position 0 for the header)
		// and the base scroll returns to 0.
		if (doScroll) {
			((RecyclerView) refreshableView).smoothScrollToPosition(scrollToY);
			smoothScrollTo(0);
		}
	}
}
