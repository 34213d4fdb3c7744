/*
 * Shows one tab of a hot discover screen as a pull-to-refresh list, with a header on top and an
 * empty-state background behind it. onCreate reads the tab id and name from the arguments, and
 * onCreateView inflates the layout once and keeps it. onActivityCreated wires the listeners,
 * header and adapter, then fetches from the network, or loads the cached copy when offline.
 * getDataTask builds the paged request and starts a HotDiscoverRequest, while setHeaderViewData
 * and setHotPicsData sort a response's entries into the header and into picList or mTopicList. The
 * adapter draws either feed rows or ranked topic rows, as isTopicListFragment selects.
 */
package com.sina.weibocamera.ui.activity.discover;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlavik.library.core.cache.CacheManager;
import com.garlavik.library.network.request.params.RequestParams;
import com.garlavik.library.core.network.NetworkUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.StatisticsController;
import com.sina.weibocamera.controller.api.RequestBuilder;
import com.sina.weibocamera.model.json.JsonHotDiscover;
import com.sina.weibocamera.model.json.JsonHotDiscoverList;
import com.sina.weibocamera.model.json.JsonPic;
import com.sina.weibocamera.model.json.JsonStatus;
import com.sina.weibocamera.model.json.JsonTopic;
import com.sina.weibocamera.model.json.JsonTopicext;
import com.sina.weibocamera.model.json.discover.JsonRecommendTopicObject;
import com.sina.weibocamera.model.json.feed.JsonFeed;
import com.sina.weibocamera.ui.activity.BaseFragment;
import com.sina.weibocamera.ui.ptrefresh.BasePullToRefresh;
import com.sina.weibocamera.ui.ptrefresh.PullToRefreshListView;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;
import com.sina.weibocamera.ui.view.feed.FeedItemView;
import com.sina.weibocamera.utils.ActivityPageId;
import com.sina.weibocamera.utils.ApiConstants;
import com.sina.weibocamera.utils.LogUtil;
import com.sina.weibocamera.utils.speeder.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotDiscoverFragment extends BaseFragment implements
		BasePullToRefresh.RefreshListener,
		PullToRefreshListView.LoadMoreListener {
	@BindView(R.id.listView)
	PullToRefreshListView listView;
	@BindView(R.id.background)
	NoDataBackgroundView backgroundView;
	HotDiscoverAdapter mListAdapter;
	String tabId;
	String tabName = "";
	/**
	 * Paging cursor sent as since_id on load-more requests; refreshes send an empty string
	 * instead.
	 */
	String sinceID = "";
	boolean haveNextPage = false;
	private TopicHeaderView headerView;
	/**
	 * Page size sent as count on every request.
	 */
	private static final int REQUEST_COUNT = 20;
	public static final int REQUEST_CODE = 13712;
	/**
	 * Root view kept across onCreateView calls, so the same layout, header and adapter are reused
	 * when the view is created again.
	 */
	private View view;
	/**
	 * Feeds taken from entries of type "2"; setHotPicsData appends to it, and onActivityCreated
	 * runs its full setup only while it is empty.
	 */
	ArrayList<JsonFeed> picList = new ArrayList<JsonFeed>();
	/**
	 * Topics taken from entries of type "6"; setHotPicsData appends to it across calls.
	 */
	ArrayList<JsonRecommendTopicObject> mTopicList = new ArrayList<JsonRecommendTopicObject>();
	List<JsonFeed> feeds = new ArrayList<JsonFeed>();
	JsonFeed curFeed = new JsonFeed();
	/**
	 * Picks the adapter's row kind; setHotPicsData sets it to true when a response holds an entry
	 * of type "6", and nothing in this class sets it back.
	 */
	boolean isTopicListFragment = false;
	/**
	 * Shared options for topic thumbnails: one default picture for loading, an empty URL and
	 * failure, with memory and disk caching and RGB_565 decoding at the exact size.
	 */
	private DisplayImageOptions mOptions=new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.discover_topic_defaultpic)
			.showImageForEmptyUri(R.drawable.discover_topic_defaultpic)
			.showImageOnFail(R.drawable.discover_topic_defaultpic)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Once feeds are held, a later call leaves the list, header and adapter as they are and
		// fetches nothing.
		if (picList.size() <= 0) {
			headerView.setTabInfo(tabId, REQUEST_CODE);
			headerView.setTabName(tabName);
			listView.setOnRefreshListener(HotDiscoverFragment.this);
			// Removing the header before adding it means that running this setup again on the kept
			// view still leaves a single header.
			listView.setOnLoadMoreListener(1, HotDiscoverFragment.this);
			((ListView) listView.getRefreshableView()).removeHeaderView(headerView);
			((ListView) listView.getRefreshableView()).addHeaderView(headerView);
			((ListView) listView.getRefreshableView()).setAdapter(mListAdapter);
			backgroundView.setButtonLisetner(new RetryClickListener(this));
			// When online, the tab shows a loading state and requests its first page; when
			// offline, it falls back to the copy cached under this tab's key.
			if (NetworkUtils.isNetworkAvailable(getContext())) {
				onInitData();
			} else {
				getDataFromDB();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must be set and carry TAB_ID and TAB_NAME; feeds and curFeed replace the
		// field defaults and become null when their keys are absent.
		Bundle b = getArguments();
		tabId = b.getString("TAB_ID");
		tabName = b.getString("TAB_NAME");
		feeds = (List<JsonFeed>) b.getSerializable("feeds");
		curFeed = (JsonFeed) b.getSerializable("curFeed");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation happens only on the first call; later calls return the same view after binding
		// its fields again.
		if (view == null) {
			mListAdapter = new HotDiscoverAdapter();
			headerView = new TopicHeaderView(getActivity());
			view = inflater.inflate(R.layout.activity_hot_discover_fragment,
					null);
		}
		ButterKnife.bind(this, view);
		return view;
	}

	/**
	 * Serves one of two row kinds from whichever list isTopicListFragment selects; each setter
	 * replaces the list reference and redraws.
	 */
	public class HotDiscoverAdapter extends BaseAdapter {
		/**
		 * Ranking tags for the first three topic rows, indexed by row position.
		 */
		private int[] tagDrawables = { R.drawable.feed_ranking_tag1,
				R.drawable.feed_ranking_tag2, R.drawable.feed_ranking_tag3 };
		private ArrayList<JsonFeed> feedList = new ArrayList<JsonFeed>();
		private ArrayList<JsonRecommendTopicObject> topicList = new ArrayList<JsonRecommendTopicObject>();

		public void setFeedList(ArrayList<JsonFeed> feedList) {
			this.feedList = feedList;
			notifyDataSetChanged();
		}

		public void setTopicList(
				ArrayList<JsonRecommendTopicObject> topicList) {
			this.topicList = topicList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the list shows no rows instead of failing.
			int size = 0;
			if (isTopicListFragment) {
				if (topicList != null) {
					size = topicList.size();
				}
			} else {
				if (feedList != null) {
					size = feedList.size();
				}
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (isTopicListFragment){
				TopicViewHolder holder = null;
				// Reuses the holder cached in the row's tag; a recycled view without a tag is
				// replaced by a fresh inflation, and the new holder is stored in its tag.
				if (convertView != null && convertView.getTag() != null) {
					holder = (TopicViewHolder) convertView.getTag();
				} else {
					holder = new TopicViewHolder();
					convertView = LayoutInflater.from(
							HotDiscoverFragment.this.mContext).inflate(
							R.layout.recommended_rank_topic_view, null);
					holder.enterButton = (RelativeLayout) convertView
							.findViewById(R.id.topic_enter_btn);
					holder.themeText = (TextView) convertView
							.findViewById(R.id.topic_theme);
					holder.peopleScaleText = (TextView) convertView
							.findViewById(R.id.topic_people_scale);
					holder.topicImages[0] = (ImageView) convertView
							.findViewById(R.id.topic_image1);
					holder.topicImages[1] = (ImageView) convertView
							.findViewById(R.id.topic_image2);
					holder.topicImages[2] = (ImageView) convertView
							.findViewById(R.id.topic_image3);
					holder.rankImage = (ImageView) convertView
							.findViewById(R.id.rank);
					convertView.setTag(holder);
				}
				holder.bind(topicList.get(position), position);
			}else{
				// Feed rows reuse a recycled FeedItemView and only swap its feed; any other view
				// is replaced by a new FeedItemView.
				if (convertView != null && convertView instanceof FeedItemView) {
					((FeedItemView) convertView).setFeed(feedList.get(position));
				} else {
					convertView = new FeedItemView(getActivity());
					((FeedItemView) convertView).setFeed(feedList.get(position));
				}
			}

			return convertView;
		}

		/**
		 * Caches the subviews of one topic row and the topic id, title and detail from the last
		 * bind; the click listeners created in bind are given this holder.
		 */
		class TopicViewHolder {
			private RelativeLayout enterButton;
			private TextView themeText;
			private TextView peopleScaleText;
			private ImageView rankImage;
			private ImageView[] topicImages = new ImageView[3];
			String topicId;
			String topicTitle;
			JsonTopicext topicDetail;

			/**
			 * Reports a click on a ranked topic with its rank, under a fixed event id for the
			 * current page.
			 */
			final void trackRankClick(int rank) {
				Map<String, String> data = new HashMap<String, String>();
				data.put("rank", String.valueOf(rank));
				StatisticsController.trackEvent(
						ActivityPageId.getPageId(HotDiscoverFragment.this.mContext),
						"1449",
						data);
			}

			public void bind(JsonRecommendTopicObject recommendobject, int p) {
				topicDetail = (JsonTopicext) recommendobject.getTopicDetail();
				if (topicDetail != null) {
					JsonTopic topic = (JsonTopic) topicDetail.getTopic();
					if (topic != null) {
						topicId = topic.gettId();
						topicTitle = topic.gettTitle();
						// Titles that do not already start with an ASCII or full-width '#' are
						// wrapped, so "Sunset" becomes "#Sunset#" while "#Sunset" stays as it is.
						if (!topicTitle.startsWith("#")
								&& !topicTitle.startsWith("＃"))
							topicTitle = "#" + topicTitle + "#";
						this.themeText.setText(topicTitle);
					}
					// The involved count is formatted into a string resource, and the enter button
					// gets a listener that carries this holder and the row position.
					String strInvolvedCount = String
							.format(HotDiscoverFragment.this.getResources()
									.getString(R.string.topic_involved_count),
									topicDetail.getInvolvedCount());
					this.peopleScaleText.setText(strInvolvedCount);
					this.enterButton
							.setOnClickListener(new TopicEnterClickListener(
									this, p));
				}
				List<JsonFeed> feeds = recommendobject.getPicList();
				// A missing feed or a feed without a status or pictures gets a white slot with no
				// click. Otherwise slot i shows the small image of the feed's first picture.
				if ((feeds != null) && (feeds.size() > 0)) {
					// Always visits three slots: with two feeds, slots 0 and 1 show pictures and
					// slot 2 is cleared to white with its click removed, so a recycled row does
					// not keep an earlier image there.
					for (int i = 0; i < 3; i++) {
						JsonFeed picFeed = i < feeds.size() ? (JsonFeed)feeds.get(i) : null;
						if ((picFeed == null)
								|| (picFeed.getStatus() == null)
								|| (picFeed.getStatus().getPic_list() == null)
								|| (picFeed.getStatus().getPic_list().size() <= 0)) {
							this.topicImages[i].setImageResource(R.color.white);
							this.topicImages[i].setOnClickListener(null);
						} else {
							JsonStatus status = (JsonStatus)picFeed.getStatus();
							List<JsonPic> pics = status.getPic_list();
							ArrayList picList = new ArrayList(pics);
							if (i < 3) {
								ImageLoader.getInstance().displayImage(((JsonPic)picList.get(0)).getSmall_pic(),
										this.topicImages[i],
										HotDiscoverFragment.this.mOptions);
								// The listener receives the whole feed list together with the slot
								// index.
								this.topicImages[i]
										.setOnClickListener(new TopicImageClickListener(
												this, feeds, i));
							}
						}
					}
				} else{
					// With no feeds at all, every slot is cleared, so a recycled row shows no
					// stale pictures.
					for (int i = 0; i < 3; i++) {
						this.topicImages[i].setImageResource(R.color.white);
						this.topicImages[i].setOnClickListener(null);
					}
				}
				// only the first three ranks get a ranking tag
				if (p < 3) {
					this.rankImage.setVisibility(View.VISIBLE);
					this.rankImage
							.setImageResource(HotDiscoverAdapter.this.tagDrawables[p]);
				} else {
					// Hiding matters for recycled rows: a row reused at position 5 would otherwise
					// keep the tag from its earlier top-three position.
					this.rankImage.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		// A pull refresh starts again from the first page and logs a tab event with the tab name.
		getDataTask(true);
		wbAgentFun();
	}

	@Override
	public void onLoadMore() {
		// When offline, load-more only shows a toast and sends no request.
		if (!NetworkUtils.isNetworkAvailable(getContext())) {
			ToastUtils.showShortTextToast(R.string.network_connect_fail);
		} else {
			getDataTask(false);
		}
	}

	private void getDataTask(boolean isRefresh) {
		// Only refreshes put the list into its refreshing state.
		if (isRefresh) {
			listView.setRefreshing();
		}
		LogUtil.d("Hot", "getDataTask:" + isRefresh);
		RequestParams params = new RequestParams();
		params.put("tid", tabId);
		// A refresh sends an empty since_id to start over, while load-more continues from sinceID;
		// both ask for 20 items of this tab.
		params.put("since_id", isRefresh ? "" : sinceID);
		params.put("count", REQUEST_COUNT);
		String url = RequestBuilder.buildUrl(ApiConstants.HOT_DISCOVER_API, params);
		HotDiscoverRequest request = new HotDiscoverRequest(this,
				url, isRefresh);
		request.start(this);
	}

	/**
	 * Cache entries are keyed per tab, so a tab id of "12" gives "hot_discover12".
	 */
	private static final String CACHE_KEY_NAME = "hot_discover";

	final void getDataFromDB() {
		CacheManager.getInstance().load(CACHE_KEY_NAME + tabId, new DbLoadCallback(this));
	}

	final void onInitData() {
		// Shows the background in its loading state while the first page is fetched.
		showNoDataView(true);
		backgroundView.showLoading();
		getDataTask(true);
	}

	/**
	 * Stores a response under the same per-tab key that getDataFromDB reads, passing no completion
	 * callback.
	 */
	final void saveDataToDB(JsonHotDiscover data) {
		CacheManager.getInstance().save(CACHE_KEY_NAME + tabId, data, null);
	}

	final void setHeaderViewData(boolean isRefresh, JsonHotDiscover data){
		// Scans every entry: type "3" supplies the section name and user list, type "4" the topic
		// list, and a later entry of the same type overrides an earlier one. With no matching
		// entry, the header still receives an empty name and empty lists.
		if (data != null){
			String sectionName = "";
			ArrayList users = new ArrayList();
			ArrayList topicL = new ArrayList();
			ArrayList lists = data.getDataList();
			for (int i = 0; i < lists.size(); i++) {
				if (((JsonHotDiscoverList)lists.get(i)).getType().equals("3")) {
					sectionName = ((JsonHotDiscoverList)lists.get(i)).getObj().getSectionName();
					users = ((JsonHotDiscoverList)lists.get(i)).getObj().getUserList();
				} else if (((JsonHotDiscoverList)lists.get(i)).getType().equals("4")) {
					topicL = ((JsonHotDiscoverList)lists.get(i)).getObj().getTopicList();
				}
			}
			headerView.updateHeader(isRefresh, sectionName, users);
			headerView.updateTopics(isRefresh, topicL);
		}
	}
	/**
	 * Appends rather than replaces: type "2" entries add feeds to picList, and type "6" entries
	 * add topics to mTopicList and switch the adapter to topic rows. A null response changes
	 * nothing.
	 */
	final void setHotPicsData(JsonHotDiscover data){
		if (data != null) {
			ArrayList lists = data.getDataList();
			for (int i = 0; i < lists.size(); i++) {
				if (((JsonHotDiscoverList)lists.get(i)).getType().equals("2")) {
					this.picList.addAll(((JsonHotDiscoverList)lists.get(i)).getObj().getPicList());
				} else if (((JsonHotDiscoverList)lists.get(i)).getType().equals("6")) {
					// a topic list switches the adapter to topic ranking rows
					isTopicListFragment = true;
					mTopicList.addAll(((JsonHotDiscoverList)lists.get(i)).getObj().getTopicList());
				}
			}
		}
	}

	private void wbAgentFun() {
		Map data = new HashMap();
		data.put("cat_name", tabName);
		StatisticsController.trackEvent(
					ActivityPageId.getPageId(this.getContext()),
					"1095", data);
	}

	/**
	 * Exactly one of the list and the background is visible: true shows the background, false
	 * shows the list.
	 */
	final void showNoDataView(boolean isError) {
		if (isError) {
			listView.setVisibility(View.GONE);
			backgroundView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			backgroundView.setVisibility(View.GONE);
		}
	}
}
