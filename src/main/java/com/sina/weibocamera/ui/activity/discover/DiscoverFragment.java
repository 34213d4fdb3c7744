/*
 * Shows one discover tab as a pull-to-refresh list, headed by an auto-cycling banner. Rows come
 * from a cache task on the first view creation and from a delayed network request for the first
 * page on refresh, retry or an empty resume. setDataShow takes one section at a time, with the
 * page id it belongs to, and either appends rows to mDataShow or rebuilds the banner header.
 * updateView then hands the rows to the list adapter. Banner paging drives the dot indicators
 * through PageChangeListener, which reads the shared indicator array.
 */
package com.sina.weibocamera.ui.activity.discover;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.model.json.discover.JsonDiscoverBannerSection;
import com.sina.weibocamera.model.json.discover.JsonDiscoverSectionType;
import com.sina.weibocamera.model.json.discover.JsonDiscoverTopicSection;
import com.sina.weibocamera.model.json.discover.JsonRecommendBannerObject;
import com.sina.weibocamera.ui.activity.BaseFragment;
import com.sina.weibocamera.ui.activity.ClickUpdateListener;
import com.sina.weibocamera.ui.ptrefresh.OnRefreshListener;
import com.sina.weibocamera.ui.ptrefresh.PullToRefreshListView;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;
import com.sina.weibocamera.utils.DeviceNameUtils;
import com.sina.weibocamera.utils.LogUtils;
import com.sina.weibocamera.utils.speeder.DisplayUtils;
import com.sina.weibocamera.utils.statistics.StatisticsUtils;
import com.sina.weibocamera.utils.task.TaskPriority;
import com.sina.weibocamera.utils.task.TaskScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

// 发现栏目的推荐
public class DiscoverFragment extends BaseFragment implements ClickUpdateListener ,OnRefreshListener{
	// 图片框
	private LinearLayout container;
	private LinearLayout bannerContainer;
	private LinearLayout indicatorGroup;
	private View view;
	private ImageView point;
	private View bannerView;

	PullToRefreshListView listView;
	ViewPager bannerPager;
	private DiscoverListAdapter mListAdapter;
	// banner
	private BannerAdapter viewPagerAdapter;
	/**
	 * Mixes section objects and single topic items; its emptiness decides whether the cache is
	 * read and whether onResume fetches.
	 */
	ArrayList<Object> mDataShow = new ArrayList<>();

	// banner的图片展示
	ImageView[] indicator;
	int indicatorNum = 0;
	boolean isContinue = true;
	/**
	 * Starts true so the first multi-entry banner starts the loop; it is cleared when looping
	 * starts or when there is a single banner, and nothing here sets it back.
	 */
	private boolean isBannerNumChange = true;
	String bannerEvent = "Banner";
	private int tabIndex = 0;
	String tabId;
	Boolean isFromNet;
	String count = "10";
	String since_id;
	String haveNextPage;
	Boolean isNeedLoadDataFromNet = true;

	private JsonDiscoverBannerSection bannerSection;


	private void initCirclePoint() {

		int num=bannerSection.getBannerList().size();
		// The array is allocated even for zero or one banner, but then it holds no views and no
		// dots are added.
		indicator = new ImageView[num];

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Each dot is 8dp square, with 4dp side margins and 5dp vertical margins; the first dot is
		// shown as selected.
		params.setMargins(DeviceNameUtils.dipToPixel(getActivity(), 4), DeviceNameUtils.dipToPixel(getActivity(), 5), DeviceNameUtils.dipToPixel(getActivity(), 4), DeviceNameUtils.dipToPixel(getActivity(), 5));
		params.height = (int) DisplayUtils.convertDipToPixel(8);
		params.width = (int) DisplayUtils.convertDipToPixel(8);

		if(num>1){
			for (int i = 0; i < num; i++) {
				point = new ImageView(getActivity());
				point.setLayoutParams(params);
				indicator[i] = point;

				indicatorGroup.setPadding(0, 0, 0, (int) DisplayUtils.convertDipToPixel(5));
				indicatorGroup.addView((ImageView) indicator[i]);

				if (i == 0) {
					indicator[i].setBackgroundResource(R.drawable.feed_banner_selected);
				} else {
					indicator[i].setBackgroundResource(R.drawable.feed_banner_unselected);
				}
			}
		}
		else {
			isBannerNumChange=false;
		}
	}

	private void loopPlay() {
		// Clearing the flag first keeps a later getBannerView call from starting a second loop
		// thread.
		isBannerNumChange=false;
		new Thread(new BannerLoopTask(this)).start();
	}

	final Handler viewHandler = new DiscoverViewHandler(this);

	final void onInitData(){ //无数据时调用的方法，去获取第一页的数据

		// Swaps the list for the background view in its loading state while the first page is
		// requested.
		showNoDataView(true);
		backgroundView.showLoading();
		getDataFromNet("1");
	}

	NoDataBackgroundView backgroundView;

	final void showNoDataView(boolean show){
		if(show){
			listView.setVisibility(View.GONE);
			backgroundView.setVisibility(View.VISIBLE);
		}
		else {
			listView.setVisibility(View.VISIBLE);
			backgroundView.setVisibility(View.GONE);
		}
	}

	public void dealTabData() {

	}

	public View getBannerView(JsonDiscoverBannerSection bannerSection) {

		// Builds a fresh header on each call: the container, a new ViewPager over a copy of the
		// banner list, the dots, and the loop if it has not yet started.
		container = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.recommended_banner, null);
		bannerContainer = (LinearLayout) container.findViewById(R.id.banner_container);
		indicatorGroup = (LinearLayout) container.findViewById(R.id.indicator_group);
		indicatorGroup.setOrientation(LinearLayout.HORIZONTAL);
		indicatorGroup.setGravity(Gravity.CENTER);

		viewPagerAdapter = new BannerAdapter(this);
		bannerPager = new ViewPager(getActivity());
		bannerPager.setId(R.id.viewpager);
		bannerPager.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		ArrayList<JsonRecommendBannerObject> bannerData = new ArrayList<JsonRecommendBannerObject>(bannerSection.getBannerList());
		viewPagerAdapter.setData(bannerData);
		bannerPager.setAdapter(viewPagerAdapter);


		initCirclePoint();
		if (isBannerNumChange) {
			loopPlay(); //进行banner循环播放
		}

		bannerPager.setOnPageChangeListener(new PageChangeListener(this));
		bannerContainer.addView(bannerPager);

		return container;
	}

	public void getDataFromNet(final String gid) {

		// The request runs after a 200 ms delay on the high-priority I/O queue named net_api; gid
		// "1" asks for the first page.
		TaskScheduler.getInstance().schedule(new NetDataTask(this,gid),200, TimeUnit.MILLISECONDS,TaskPriority.HIGH_IO, "net_api");
	}

	public void initFromIntent() {
		// Expects the fragment to be created with an arguments bundle carrying tab_id, tab_index
		// and is_from_net.
		Bundle args = getArguments();
		tabId = args.getString("tab_id");
		tabIndex = args.getInt("tab_index");
		isFromNet = args.getBoolean("is_from_net");
	}

	public void loadDataFromCache() {
		TaskScheduler.getInstance().execute(new CacheLoadTask(this), TaskPriority.HIGH_IO, "data_base");
	}

	@Override
	public void onClickUpdate() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mListAdapter = new DiscoverListAdapter(this);
		initFromIntent();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The inflated view is kept in a field, so a recreated fragment view returns the same
		// hierarchy and listeners.
		if (view == null) {

			view = inflater.inflate(R.layout.activity_discover_recommended_fragment, null);

			listView = (PullToRefreshListView) view.findViewById(R.id.discover_recommended_listview);
			listView.setOnRefreshListener(this);
			listView.setScrollListener(1,new ListScrollListener(this));

			backgroundView = (NoDataBackgroundView) view.findViewById(R.id.background);
			backgroundView.setButtonLisetner(new RetryClickListener(this));
		}

		if (mDataShow.size() < 1) {
			loadDataFromCache();
		}

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRefresh() {
		getDataFromNet("1");
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mListAdapter != null && mDataShow != null) {

			// With rows present, only the list is redrawn; otherwise the first page is fetched, so
			// on a first start this can run alongside the cache load.
			if (mDataShow.size() > 0) {
				mListAdapter.notifyDataSetChanged();
			} else {
				getDataFromNet("1");
			}
		}
	}

	public void setDataShow(JsonDiscoverSectionType discoverList, String currentGid){
		// Types are compared after trimming whitespace; an unmatched type adds no rows.
		if (discoverList.getType().trim().equals("1")) { //banner
			if(currentGid.equals("1")){

				bannerSection=discoverList.getBannerSection();

				if(bannerSection!=null&&bannerSection.getBannerList()!=null){
					// The old header is removed and the adapter detached first, because older
					// Android releases accept a ListView header only before an adapter is set.
					if(((ListView)listView.getRefreshableView()).getHeaderViewsCount()>0){
						((ListView)listView.getRefreshableView()).removeHeaderView(bannerView);
						((ListView)listView.getRefreshableView()).setAdapter(null);
					}

					if(bannerSection.getBannerList().size()>0){
						bannerView = getBannerView(bannerSection);
						((ListView)listView.getRefreshableView()).addHeaderView(bannerView);
					}
				}
				((ListView)listView.getRefreshableView()).setAdapter(mListAdapter);
			}
		}
		else if(discoverList.getType().trim().equals("2")){ //pic

			// Picture and user sections each become one row, and only when their lists are
			// non-empty.
			if(discoverList.getPicSection()!=null&&discoverList.getPicSection().getPicList()!=null&&discoverList.getPicSection().getPicList().size()>0){
				mDataShow.add(discoverList.getPicSection());
			}
		}
		else if(discoverList.getType().trim().equals("3")){ //user

			if(discoverList.getUsersSection()!=null&&discoverList.getUsersSection().getUserList()!=null&&discoverList.getUsersSection().getUserList().size()>0){
				mDataShow.add(discoverList.getUsersSection());
			}
		}
		else if(discoverList.getType().trim().equals("4")){ //topic

			if(discoverList!=null){
				JsonDiscoverTopicSection topicBean=discoverList.getTopicSection();
				if(topicBean!=null){
					List list=topicBean.getTopicList();
					if(list!=null){
						int listNum=list.size();
						// On page "1" the section object becomes one row, followed by topics from
						// the second onward; on page "2" every non-null topic becomes its own row.
						if(currentGid.equals("1")){

							if(listNum>0){
								mDataShow.add(discoverList.getTopicSection());
								for(int i=1;i<list.size();i++){
									mDataShow.add(list.get(i));
								}
							}
						}
						else if (currentGid.equals("2")){
							for(int i=0;i<listNum;i++){
								if(list.get(i)!=null){
									Object topicBeans=list.get(i);
									mDataShow.add(topicBeans);
								}
							}
						}

						// An event is logged only when the tab list is known. Tabs 0 and 1 send
						// 1082 and 1087 with the tab id, and any other tab sends 1092 with its
						// category name. For tab 3 with 12 topics, that is event 1092 with
						// topic_num "12".
						if(DiscoverActivity.tabIdList!=null&&DiscoverActivity.tabIdList.size()>0){
							String eventId="1082";
							HashMap map=new HashMap();
							LogUtils.d("tabIndex :"+tabIndex);
							if(tabIndex==0||tabIndex==1){
								if(tabIndex==0){
									eventId="1082";
								}
								else if(tabIndex==1){
									eventId="1087";
								}

								map.put("tab_id", DiscoverActivity.tabIdList.get(tabIndex));
							}
							else{
								eventId="1092";
								// A failed category lookup is ignored, so the event is still sent
								// without cate_name.
								try {
									map.put("cate_name", DiscoverActivity.tabItemTextList.get(tabIndex));

								}catch(Exception e){
								}
							}

							map.put("topic_num",""+listNum);


							StatisticsUtils.onEvent(getActivity(),
									eventId, map);
						}
					}
				}
			}
		}

		// Attaches the adapter when the banner path did not, such as when the first section is not
		// a banner.
		if(((ListView)listView.getRefreshableView()).getAdapter()==null){
			((ListView)listView.getRefreshableView()).setAdapter(mListAdapter);
		}
	}

	public void updateView(){
		if(mListAdapter !=null && mDataShow !=null){
			// Hands the accumulated rows to the adapter and redraws the list.
			mListAdapter.setData(mDataShow);
			mListAdapter.notifyDataSetChanged();
		}

	}

}
