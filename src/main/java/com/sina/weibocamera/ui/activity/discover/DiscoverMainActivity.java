/*
 * Shows a pull-to-refresh list of recommended topics, with an optional gallery header of interest
 * categories. onCreate binds the views and wires the refresh, load-more and retry listeners. When
 * online it requests the first page of topics; when offline it loads the cached response stored
 * under the topics URL. loadTopics starts a DiscoverTopicsRequest in mode "1" (first page,
 * since_id 0) or mode "2" (next page, stored sinceId). bindSection appends topic sections to the
 * shared topics list, and refreshAdapter pushes that list into TopicAdapter. The activity
 * registers with FeedUpdateController under key 2 while it exists, and onClickUpdate triggers a
 * refresh.
 */
package com.sina.weibocamera.ui.activity.discover;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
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
import com.sina.weibocamera.controller.FeedUpdateController;
import com.sina.weibocamera.controller.StatisticsController;
import com.sina.weibocamera.controller.request.RequestBuilder;
import com.sina.weibocamera.model.json.JsonPic;
import com.sina.weibocamera.model.json.JsonStatus;
import com.sina.weibocamera.model.json.JsonTopic;
import com.sina.weibocamera.model.json.JsonTopicext;
import com.sina.weibocamera.model.json.discover.JsonDiscoverInterestSection;
import com.sina.weibocamera.model.json.discover.JsonDiscoverSectionType;
import com.sina.weibocamera.model.json.discover.JsonDiscoverTopicSection;
import com.sina.weibocamera.model.json.discover.JsonRecommendTopicObject;
import com.sina.weibocamera.model.json.feed.JsonFeed;
import com.sina.weibocamera.ui.activity.BaseActivity;
import com.sina.weibocamera.ui.activity.search.SearchAllActivity;
import com.sina.weibocamera.ui.ptrefresh.PullToRefreshListView;
import com.sina.weibocamera.ui.view.NoDataBackgroundView;
import com.sina.weibocamera.ui.view.discover.DiscoverGalleryView;
import com.sina.weibocamera.utils.ActivityPageId;
import com.sina.weibocamera.utils.ActivityUtils;
import com.sina.weibocamera.utils.ApiConstants;
import com.sina.weibocamera.utils.speeder.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscoverMainActivity extends BaseActivity implements FeedUpdateController.FeedUpdateListener {
    private static final String TAG = DiscoverMainActivity.class
            .getSimpleName();
    /**
     * The header built for the interest section. It is kept so that a later first-page bind can
     * remove the old header before adding a new one.
     */
    private DiscoverGalleryView galleryView;

    @BindView(R.id.discover_listview)
    PullToRefreshListView listView; // 列表用pulltorefresh-->

    @BindView(R.id.background)
    NoDataBackgroundView backgroundView;

    /**
     * Created in initViews; it stays null until then, which is why loadTopics and refreshAdapter
     * check it.
     */
    TopicAdapter adapter;

    String extra;

    /**
     * Shared list that bindSection only appends to; refreshAdapter copies it into the adapter.
     */
    ArrayList<JsonRecommendTopicObject> topics = new ArrayList<JsonRecommendTopicObject>();

    /**
     * Cursor sent as since_id when loadTopics runs in mode "2".
     */
    String sinceId = "0";
    /**
     * Page size sent as count with every topics request.
     */
    private String pageCount = "10";

    final void setBackgroundVisible(boolean visible) {
        if (visible) {
            backgroundView.setVisibility(View.VISIBLE);
        } else {
            backgroundView.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the background into its loading state before requesting page one, without the header
     * spinner, so the empty list is covered while the first load runs.
     */
    final void refreshFirstPage() {
        setBackgroundVisible(true);
        backgroundView.showLoading();
        loadTopics("1", false);
    }

    /**
     * Must run after ButterKnife.bind, because it uses listView and backgroundView. When offline
     * it shows a toast and falls back to the cache instead of making a request.
     */
    public void initViews() {
        adapter = new TopicAdapter(this);

        listView.setOnRefreshListener(new DiscoverMainRefreshListener(this));
        listView.setLoadMoreListener(1, new DiscoverMainLoadMoreListener(this));

        backgroundView.setButtonLisetner(new DiscoverMainRetryListener(this));
        if (NetworkUtils.isNetworkAvailable(this)) {
            refreshFirstPage();
        } else {
            ToastUtils.showShortTextToast(R.string.network_connect_fail);
            loadSections();
        }
    }

    // 推荐topic绑定
    public void bindSection(JsonDiscoverSectionType type, String since_id) {
        // Type "4" carries topics to append, and type "5" carries interest categories for the
        // header. since_id is compared with "1" and "2", the same values loadTopics uses as its
        // mode.
        if (type.getType().trim().equals("4")) {
            if (type != null) {
                JsonDiscoverTopicSection topicSec = type.getTopicSection();
                if (topicSec != null) {
                    List<JsonRecommendTopicObject> list = topicSec.getTopicList();
                    if (list != null) {
                        // Both a first page and a further page skip null entries.
                        if (since_id.equals("1")) {
                            int i = 0;
                            while (i < list.size()) {
                                if (list.get(i) != null) {
                                    topics.add(list.get(i));
                                }
                                i++;
                            }
                        } else if (since_id.equals("2")) {
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i) != null) {
                                    topics.add(list.get(i));
                                }
                            }
                        }
                    }
                }
            }
        } else if (type.getType().trim().equals("5")) {
            // Only a "1" bind rebuilds the header; other values leave the existing gallery in
            // place.
            if (since_id.equals("1")) {
                if (type.getInterestSection() != null && type.getInterestSection().getCategories() != null && type.getInterestSection().getCategories().size() > 0) {
                    JsonDiscoverInterestSection interestSection = type.getInterestSection();
                    if (interestSection != null && interestSection.getCategories() != null) {
                        // Removes any existing header and detaches the adapter first, so repeated
                        // first-page binds don't stack galleries. On older Android versions
                        // addHeaderView must be called before setAdapter, which is why the adapter
                        // is set again afterwards.
                        int headerNum = ((ListView) listView.getRefreshableView()).getHeaderViewsCount();
                        if (headerNum > 0) {
                            ((ListView) listView.getRefreshableView()).removeHeaderView(galleryView);
                            ((ListView) listView.getRefreshableView()).setAdapter(null);
                        }
                        if (interestSection.getCategories().size() > 0) {
                            galleryView = new DiscoverGalleryView(this);
                            galleryView.bindSection(interestSection);
                            ((ListView) listView.getRefreshableView()).addHeaderView(galleryView);
                        }
                    }
                }
                ((ListView) listView.getRefreshableView()).setAdapter(adapter);
            }
        }

        // Gives the list the adapter for other section types and later pages if nothing has set
        // one yet.
        if (((ListView) listView.getRefreshableView()).getAdapter() == null) {
            ((ListView) listView.getRefreshableView()).setAdapter(adapter);
        }

    }

    // 热门topic
    public void loadTopics(String mode, boolean showProgressBar) {
        // When offline it stops the refresh indicator. Only when the list is still empty does it
        // turn the background into a retry screen; otherwise the current rows stay visible and
        // only a toast is shown.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showShortTextToast(R.string.network_connect_fail);
            listView.onRefreshComplete();
            if (adapter == null || adapter.getCount() < 1) {
                backgroundView.setTitleAndButton(getString(R.string.network_connect_fail), getString(R.string.click_retry)); // 设置标题和按钮
                backgroundView.setEmptyPicId(R.drawable.connection_icon_failed);
                backgroundView.setLoading(false);
                backgroundView.setVisibility(View.VISIBLE); // 重试按钮
            }
            return;
        }
        // The header spinner appears only when the caller asks for it, since refreshFirstPage
        // already shows its own loading state.
        if (mode.equals("1")) {
            if (showProgressBar) {
                listView.setHeaderRefreshing(true);
            }
        }
        RequestParams param = new RequestParams();
        // Mode "1" always sends since_id 0 and mode "2" sends the stored cursor. Any other mode
        // sends no since_id, only the count.
        if (mode.equals("1")) {
            param.put("since_id", 0);
        } else if (mode.equals("2")) {
            param.put("since_id", sinceId);
        }
        param.put("count", pageCount);
        String url = RequestBuilder.build(ApiConstants.DISCOVER_TOPICS, param);
        DiscoverTopicsRequest task = new DiscoverTopicsRequest(this, url, "", mode);
        task.start(this);
    }

    /**
     * An empty topics list is ignored, so the adapter keeps its old rows rather than being
     * cleared.
     */
    public void refreshAdapter() {
        if (adapter != null && topics != null && topics.size() > 0) {
            adapter.setItems(topics);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the cached response stored under the topics URL; DiscoverMainCacheCallback receives
     * whatever the cache returns.
     */
    public void loadSections() {
        CacheManager.getInstance().load(requestUrl, new DiscoverMainCacheCallback(this));
    }

    public void onActionBarRightButtonClick(View v) {
        StatisticsController.reportEvent(this, "1077", null);
        SearchAllActivity.show(this);
    }

    @Override
    public void onClickUpdate() {
        // Skipped while a refresh is already running, so two first-page requests don't overlap.
        if (!listView.isRefreshing()) {
            listView.setHeaderRefreshing(true);
            loadTopics("1", true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_new);
        ButterKnife.bind(this);
        initViews();
        // Key 2 must match the unregister call in onDestroy, or the controller keeps a reference
        // to this finished activity.
        FeedUpdateController.getInstance().register(2, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FeedUpdateController.getInstance().unregister(2);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to ActivityUtils.handleBackPressed and consumed, so the default key
        // handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityUtils.handleBackPressed(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * An instance field initialised when the activity is constructed, so it is set before onCreate
     * reaches loadSections.
     */
    final String requestUrl = ApiConstants.DISCOVER_TOPICS;

    /**
     * Keeps its own list of rows. getItem and getItemId return placeholders, so taps are handled
     * by listeners set inside each row rather than through the ListView.
     */
    public class TopicAdapter extends BaseAdapter {
        private List<JsonRecommendTopicObject> items = new ArrayList<JsonRecommendTopicObject>();
        Context context;

        public TopicAdapter(Context context) {
            this.context = context;
        }

        /**
         * Old rows are cleared only when the new list has items; an empty list appends nothing and
         * keeps the old rows. Passing topics copies its current contents, so later appends show up
         * only after setItems runs again.
         */
        public void setItems(List<JsonRecommendTopicObject> itemArray) {
            if (itemArray != null) {
                if (itemArray.size() > 0) {
                    items.clear();
                }
            }
            items.addAll(itemArray);
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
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
            TopicViewHolder holder = null;
            // A row is reused only when it carries a TopicViewHolder tag. Otherwise a new row is
            // inflated and its views are looked up once and stored in the holder.
            if (convertView == null || convertView.getTag() == null) {
                holder = new TopicViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.recommended_topic_view, null);
                holder.enterButton = (RelativeLayout) convertView.findViewById(R.id.topic_enter_btn);

                holder.themeText = (TextView) convertView.findViewById(R.id.topic_theme);
                holder.peopleScaleText = (TextView) convertView.findViewById(R.id.topic_people_scale);

                holder.images[0] = (ImageView) convertView.findViewById(R.id.topic_image1);
                holder.images[1] = (ImageView) convertView.findViewById(R.id.topic_image2);
                holder.images[2] = (ImageView) convertView.findViewById(R.id.topic_image3);

                convertView.setTag(holder);
            } else {
                holder = (TopicViewHolder) convertView.getTag();
            }
            // bind datas
            holder.bindTopic(items.get(position), position);
            return convertView;
        }

        /**
         * Holds the row's views plus the title and topicId of the topic bound last. Each listener
         * created in bindTopic receives this holder.
         */
        class TopicViewHolder {
            String title;
            String topicId;

            private RelativeLayout enterButton;
            private TextView themeText; // 主题
            private TextView peopleScaleText; // 参与度
            private ImageView[] images = new ImageView[3]; // 图片

            JsonTopicext topicDetail;

            /**
             * Sends event "1449" with the rank as a string under "rank"; the page id is taken from
             * the adapter's context.
             */
            final void reportTopicClick(int rank) {
                // statistic
                Map<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("rank", String.valueOf(rank));
                StatisticsController.reportEvent(ActivityPageId.from(context), "1449", hashMap);
            }

            public void bindTopic(JsonRecommendTopicObject topic, final int position) {
                topicDetail = topic.getTopicDetail();
                // When topicDetail is null, the text and the enter listener from the topic this
                // reused row showed before are left in place.
                if (topicDetail != null) {
                    JsonTopic tpc = topicDetail.getTopic();
                    topicId = tpc != null ? tpc.gettId() : null;

                    if (tpc != null) {
                        title = tpc.gettTitle();
                        // Wraps the title in # marks unless it already starts with an ASCII or
                        // full-width #, so "travel" is shown as "#travel#".
                        if (!title.startsWith("#") && !title.startsWith("＃")) {
                            title = "#" + title + "#";
                        }
                        themeText.setText(title);
                    }
                    // Fills the involved count into the topic_involved_count format string.
                    String tempStr = String.format(DiscoverMainActivity.this.getResources().getString(R.string.topic_involved_count), topicDetail.getInvolvedCount());

                    peopleScaleText.setText(tempStr); // 参与度

                    enterButton.setOnClickListener(new TopicEnterClickListener(this, position));

                }
                List<JsonFeed> picList = topic.getPicList();
                if (picList != null && picList.size() > 0) {
                    // Only the first three feeds fill image slots. Each slot loads the small URL
                    // of its feed's first picture; a feed without pictures blanks its slot and
                    // clears its click listener.
                    for (int i = 0; i < picList.size(); i++) {
                        JsonFeed feedTemp = picList.get(i);
                        if (feedTemp != null && feedTemp.getStatus() != null && feedTemp.getStatus().getPic_list() != null
                                && feedTemp.getStatus().getPic_list().size() > 0) {
                            JsonStatus status = feedTemp.getStatus();
                            ArrayList<JsonPic> pics = new ArrayList<JsonPic>(status.getPic_list());
                            if (i < 3) {
                                ImageLoader.getInstance().displayImage(pics.get(0).getSmall_pic(), images[i], displayOptions);
                                // The listener gets the whole feed list and this slot's index.
                                images[i].setOnClickListener(new TopicPicClickListener(this, picList, i));

                            }
                        } else if (i < 3) {
                            images[i].setImageResource(R.color.white);
                            images[i].setOnClickListener(null);
                        }
                    }
                    // Blanks the slots past the end of a short list, such as slots 1 and 2 when
                    // there is one feed, so a reused row shows no stale images.
                    for (int i = picList.size(); i < 3; i++) {
                        images[i].setImageResource(R.color.white);
                        images[i].setOnClickListener(null);
                    }
                } else {

                    // With no feeds at all, all three slots are blanked and lose their listeners.
                    images[0].setImageResource(R.color.white);
                    images[0].setOnClickListener(null);
                    images[1].setImageResource(R.color.white);
                    images[1].setOnClickListener(null);
                    images[2].setImageResource(R.color.white);
                    images[2].setOnClickListener(null);

                }
            }
        }
    }

    /**
     * Shared by every row. The default picture stands in while loading, for an empty URL and on
     * failure. Images are cached in memory and on disk and decoded as RGB_565, which uses half the
     * memory of ARGB_8888.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.discover_topic_defaultpic) //
            .showImageForEmptyUri(R.drawable.discover_topic_defaultpic) //
            .showImageOnFail(R.drawable.discover_topic_defaultpic) //
            .cacheInMemory(true) //
            .cacheOnDisk(true) //
            .imageScaleType(ImageScaleType.EXACTLY) //
            .considerExifParams(true) //
            .bitmapConfig(Bitmap.Config.RGB_565).build();

}
