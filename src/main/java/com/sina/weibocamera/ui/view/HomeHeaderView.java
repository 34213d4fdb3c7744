/*
 * Builds a header with a search bar, an auto-turning banner, a "more" button and a horizontal row
 * of topic images. init inflates the layout into this view, looks up the children and wires click
 * handlers. Those handlers open search, the hot topic list or a topic page, and log an event for
 * each. setData fills the banner and the topic row afterwards. BannerItemView renders and handles
 * banner pages, and TopicAdapter supplies topic images to the HorizontalListView. The same topics
 * list object is held here and by the adapter, so a position reported by the row indexes the item
 * that was tapped.
 */
package com.sina.weibocamera.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.EventLogger;
import com.sina.weibocamera.model.json.JsonBanner;
import com.sina.weibocamera.model.json.JsonHomeTopic;
import com.sina.weibocamera.ui.activity.search.MainSearchActivity;
import com.sina.weibocamera.ui.activity.topic.HotTopicListActivity;
import com.sina.weibocamera.ui.activity.topic.TopicActivity;
import com.sina.weibocamera.ui.view.widget.banner.Banner;
import com.sina.weibocamera.ui.view.widget.banner.BannerIndicator;
import com.sina.weibocamera.ui.view.widget.banner.BannerViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeHeaderView extends LinearLayout {

    /**
     * Stored from the constructor and cast to Activity by the search and topic click handlers.
     * Those clicks therefore need the view to be created with an Activity context.
     */
    private Context context;
    private Banner<JsonBanner> banner;
    private RelativeLayout searchBar;
    private TextView moreButton;
    private LinearLayout mask;
    private HorizontalListView hotList;
    /**
     * Holds the exact list passed to setData, which is also given to the adapter, so item click
     * positions index into it directly.
     */
    private ArrayList<JsonHomeTopic> topics = new ArrayList<JsonHomeTopic>();
    private ArrayList<JsonBanner> banners = new ArrayList<JsonBanner>();
    private TopicAdapter topicAdapter;

    public HomeHeaderView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public HomeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public HomeHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        // Passing this as the root attaches the layout's views as children of this LinearLayout,
        // and inflate then returns this view. The lookups below therefore search this view's own
        // children.
        View root = LayoutInflater.from(context).inflate(R.layout.home_header, this);
        searchBar = (RelativeLayout) root.findViewById(R.id.search_bar);
        banner = (Banner) root.findViewById(R.id.banner);
        moreButton = (TextView) root.findViewById(R.id.more);
        mask = (LinearLayout) root.findViewById(R.id.mask);
        hotList = (HorizontalListView) root.findViewById(R.id.horizontal_list_view);
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HotTopicListActivity.class);
                context.startActivity(intent);
                EventLogger.onEvent(context, "856");
            }
        });
        hotList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // HorizontalListView reports firstVisibleIndex + 1 + child index, which is the
                // adapter position of the tapped item.
                JsonHomeTopic element = topics.get(position);
                TopicActivity.show((Activity) context, element.getTitle(), element.getId());
                EventLogger.onEvent(context, "1091");
            }
        });
        // 搜索
        searchBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 用户进入广场搜索入口
                MainSearchActivity.show((Activity) context);
                EventLogger.onEvent(context, "1077");
            }
        });

        // Indicator drawables are given in the order unselected, then selected, and the dots are
        // centred horizontally.
        banner
                .setPageIndicator(new int[]{R.drawable.feed_banner_unselected, R.drawable.feed_banner_selected})
                .setPageIndicatorAlign(Banner.PageIndicatorAlign.CENTER_HORIZONTAL);
    }

    /**
     * Each part changes only when its list is non-null and non-empty, so null or empty input
     * leaves the earlier banner or topics showing. Banner pages turn every 4000 ms. A new
     * TopicAdapter is built on each update, and setting it on the list resets that list to scroll
     * position 0.
     */
    public void setData(ArrayList<JsonBanner> banners, ArrayList<JsonHomeTopic> topics) {
        if (banners != null && banners.size() > 0) {
            this.banners = banners;
            banner.setPages(new BannerItemView(), this.banners);
            banner.startTurning(4000L);
        }
        if (topics != null && topics.size() > 0) {
            this.topics = topics;
            topicAdapter = new TopicAdapter(getContext(), this.topics);
            hotList.setAdapter(topicAdapter);
        }
    }

    public Banner getBanner() {
        return banner;
    }

    public HorizontalListView getHotList() {
        return hotList;
    }

    /**
     * Renders banner pages. createView inflates the page layout and keeps its views in fields.
     * bindView then fills those fields for one JsonBanner and sets the click handler, so bindView
     * needs createView to have run first on the same instance. getData returns the holder itself.
     */
    class BannerItemView implements BannerViewHolder<JsonBanner>, BannerIndicator {

        private RoundedImageView bannerImage;
        private TextView topicName;
        private TextView topicSize;
        private View itemView;

        @Override
        public View createView(Context context) {
            // 返回页面布局
            itemView = View.inflate(context, R.layout.recommended_banner_item_view, null);
            bannerImage = (RoundedImageView) itemView.findViewById(R.id.banner_image);
            topicName = (TextView) itemView.findViewById(R.id.topic_name);
            topicSize = (TextView) itemView.findViewById(R.id.topic_size);

            return itemView;
        }

        @Override
        public Object getData() {
            return this;
        }

        @Override
        public void bindView(final Context context, final int position, final JsonBanner data) {
            // 绑定数据
            com.garlavik.library.image.ImageLoader2.display(data.getPicUrl(), bannerImage, R.drawable.a_home_banner_img_defaul);
            topicSize.setText(data.getSubtitle());
            topicName.setText(data.getTitle());

            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventLogger.onEvent(context, EventLogger.EVENT_BANNER_CLICK);
                    HashMap<String, String> paramsMap = new HashMap<String, String>();
                    // The page position is sent as its decimal string under the key "Banner".
                    paramsMap.put("Banner", position + "");
                    EventLogger.onEventWithParams(HomeHeaderView.this.context, "1079", paramsMap);
                    // Only a banner with a non-empty schema navigates; other banners just log the
                    // click.
                    if (!TextUtils.isEmpty(data.getSchema())) {
                        Uri uri = null;
                        if (!TextUtils.isEmpty(data.getTitle())) {
                            // When a title exists, every '#' and space is removed and the rest is
                            // URL-encoded, e.g. "#Summer Trip#" becomes "&title=SummerTrip". The
                            // text is joined with '&', so it forms a further query parameter only
                            // when the schema already has a '?' part.
                            uri = Uri.parse(data.getSchema() + "&title=" + Uri.encode(data.getTitle().replaceAll("#", "").replaceAll(" ", "")));
                        } else {
                            uri = Uri.parse(data.getSchema());
                        }
                        // An ACTION_VIEW intent lets the system pick the activity registered for
                        // the schema's URI.
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        HomeHeaderView.this.context.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Supplies one rounded topic image per item to the horizontal row; item ids are simply
     * positions.
     */
    class TopicAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        private ArrayList<JsonHomeTopic> topics = new ArrayList<JsonHomeTopic>();

        public TopicAdapter(Context context, ArrayList<JsonHomeTopic> topics) {
            super();
            this.context = context;
            this.topics = topics;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return topics.size();
        }

        @Override
        public Object getItem(int position) {
            return topics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled view that has no tag is not reused; a new row is inflated and its
            // ViewHolder is stored as the tag for later reuse.
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.home_topic_view_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The placeholder shows in the reused image view until the topic picture at this
            // position loads.
            com.garlavik.library.image.ImageLoader2.load(topics.get(position).getPicUrl()).placeholder(R.drawable.topic_default).into(holder.mTopicView);
            return convertView;
        }

        class ViewHolder {
            @BindView(R.id.topic_view)
            RoundedImageView mTopicView;

            /**
             * ButterKnife.bind fills mTopicView from the row view through this holder's binder
             * class.
             */
            ViewHolder(View v) {
                ButterKnife.bind(this, v);
            }
        }
    }

}
