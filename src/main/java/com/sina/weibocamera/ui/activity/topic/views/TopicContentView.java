/*
 * The topic page's middle section holds a single/double-column feed toggle, an expandable summary
 * text, the recommended-user strip and a tab bar. onClick switches the summary between expanded
 * and collapsed through thread helpers, and it flips the feed type and reports the new value to
 * FeedTypeListener. A global-layout listener is registered at construction, and the height fields
 * are read through getters and by getLogicTextHeight. The adapter receives an empty list first, so
 * it is never queried with a null list.
 */
package com.sina.weibocamera.ui.activity.topic.views;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.model.json.JsonTopicUser;
import com.sina.weibocamera.utils.DisplayUtils2;

import java.util.ArrayList;

/**
 * 话题首页 中间的menu 显示视图
 */
public class TopicContentView extends LinearLayout implements View.OnClickListener {

    private LinearLayout lineLayout;
    TopicHeadTabView tabView;

    ViewHeightListener viewHeightListener;
    private TextView feedType;
    private ImageView feedImage;
    private LinearLayout feedLayout;
    TextView summaryText;
    ImageView summaryArrow;
    private LinearLayout summaryLayout;
    /**
     * An empty, non-null list is needed because the adapter's getItemCount reads its list as soon
     * as it is attached.
     */
    private ArrayList<JsonTopicUser> recommendUsers = new ArrayList<>();
    private LinearLayout usersLayout;
    private RecyclerView headRecyclerView;
    private ImageView usersLine;
    private TopicContentHeadAdapter headAdapter;
    private boolean simpleFeed = false;
    boolean exposed = false;
    private boolean summaryExpanded = false;
    int heightOffset;
    int tabViewHeight = 0;
    int userLayoutHeight = 0;
    int topViewHeight = 0;
    int textLayoutHeight = 0;
    int headerOffset = 0;

    String topicId;

    private FeedTypeListener feedTypeListener;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this view.
     */
    final Handler handler = new TopicContentHandler(this);

    public TopicContentView(Context context) {
        super(context);
        initView(context);
    }

    public TopicContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TopicContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void listenPreDraw() {
        // Registers a pre-draw listener on the summary text, so work on the text runs just before
        // it is drawn.
        summaryText.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this));
    }

    private void initView(Context context) {
        View layout = LayoutInflater.from(context).inflate(R.layout.topic_headview_content_view, this);
        headRecyclerView = (RecyclerView) layout.findViewById(R.id.HRecyclerView);
        lineLayout = (LinearLayout) layout.findViewById(R.id.line_layout);
        usersLayout = (LinearLayout) layout.findViewById(R.id.users_layout);
        tabView = (TopicHeadTabView) layout.findViewById(R.id.topic_tabview);
        usersLine = (ImageView) layout.findViewById(R.id.users_line);

        feedImage = (ImageView) layout.findViewById(R.id.feed_image);
        feedType = (TextView) layout.findViewById(R.id.feed_type);
        feedLayout = (LinearLayout) layout.findViewById(R.id.feed_layout);
        summaryLayout = (LinearLayout) layout.findViewById(R.id.summary_layout);
        summaryText = (TextView) layout.findViewById(R.id.summary_text);
        summaryArrow = (ImageView) layout.findViewById(R.id.summary_arrow);

        feedLayout.setOnClickListener(this);
        summaryText.setOnClickListener(this);
        summaryArrow.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        headRecyclerView.setLayoutManager(linearLayoutManager);
        headAdapter = new TopicContentHeadAdapter(this, context);
        headAdapter.setData(recommendUsers);
        headRecyclerView.setAdapter(headAdapter);

        // Registered here so the listener runs only after this view has been laid out.
        getViewHeight();
    }

    private void updateFeedType() {
        if (simpleFeed) {
            feedImage.setImageResource(R.mipmap.topic_feed_single);
            feedType.setText("单列");
        } else {
            feedImage.setImageResource(R.mipmap.topic_feed_tworow);
            feedType.setText("双列");
        }
    }

    private void expandSummary() {
        ExpandSummaryThread update = new ExpandSummaryThread(this);
        update.start();
    }

    private void collapseSummary() {
        CollapseSummaryThread update = new CollapseSummaryThread(this);
        update.start();
    }

    /**
     * The result is screen height minus the status bar, the three stored section heights and 44dp.
     * Example: screen 1920, status bar 75, top 600, text 200, users 300 and density 3 (132px) give
     * 613. The context must be an Activity, or the cast throws.
     */
    private int getLogicTextHeight() {
        int bottomTextHeight = (int) (44 * DisplayUtils2.getDensity(getContext()));
        return DisplayUtils2.getScreenHeight(getContext())
                - DisplayUtils2.getStatusBarHeight((Activity) getContext())
                - topViewHeight
                - textLayoutHeight
                - userLayoutHeight
                - bottomTextHeight;
    }

    public void setTabTitles(String tab1, String tab2) {
        tabView.setTabTitles(tab1, tab2);
    }

    public void setTabLabels(String label1, String label2) {
        tabView.setTabLabels(label1, label2);
    }

    public TextView getExpText() {
        return summaryText;
    }

    public TopicHeadTabView getTabView() {
        return tabView;
    }

    public int getTabViewHeight() {
        return tabViewHeight;
    }

    public int getTextUserLayoutHeight() {
        return textLayoutHeight + userLayoutHeight;
    }

    public int getTopViewHeight() {
        return topViewHeight;
    }

    /**
     * Gives the feed-type label's y position in the window, or 0 if the lookup throws.
     * TopicMaskView.setKnowImageLocation also does nothing on 0.
     */
    public int getTypeTextLocation() {
        try {
            int[] locations = new int[2];
            feedType.getLocationInWindow(locations);
            return locations[1];
        } catch (Exception e) {
            return 0;
        }
    }

    public void getViewHeight() {
        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new GlobalLayoutListener(this));
    }

    @Override
    public void onClick(View v) {
        // The expanded flag is read before it is flipped, so an expanded summary collapses, and
        // the arrow icon then matches the new state.
        if (v == summaryArrow || v == summaryText) {
            if (summaryExpanded) {
                collapseSummary();
            } else {
                expandSummary();
            }
            summaryExpanded = !summaryExpanded;
            summaryArrow.setImageResource(summaryExpanded ? R.drawable.camera_paster_list_close : R.drawable.camera_paster_list_open);
        } else if (v == feedLayout) {
            // setSimpleFeed updates the icon and label; the listener receives the value after the
            // flip.
            simpleFeed = !simpleFeed;
            setSimpleFeed(simpleFeed);
            if (feedTypeListener != null) {
                feedTypeListener.onFeedTypeChanged(simpleFeed);
            }
        }
    }

    /**
     * 设置描述文字
     */
    public void setExpText(SpannableString expText) {
        // TextUtils.isEmpty treats null and "" alike; either one hides the whole summary block.
        if (!TextUtils.isEmpty(expText)) {
            summaryLayout.setVisibility(View.VISIBLE);
            summaryText.setVisibility(VISIBLE);
            summaryText.setText(expText);
            listenPreDraw();
        } else {
            summaryLayout.setVisibility(View.GONE);
        }
    }

    public void setIFeedTypeListener(FeedTypeListener listener) {
        feedTypeListener = listener;
    }

    public void setIViewHeightListener(ViewHeightListener listener) {
        viewHeightListener = listener;
    }

    /**
     * 设置推荐用户
     */
    public void setRecommendsList(ArrayList<JsonTopicUser> users) {
        // users must be non-null. An empty list hides the strip and its divider but leaves the
        // adapter's previous data in place.
        if (users.size() < 1) {
            usersLayout.setVisibility(View.GONE);
            usersLine.setVisibility(View.GONE);
        } else {
            usersLine.setVisibility(View.VISIBLE);
            usersLayout.setVisibility(View.VISIBLE);
            headAdapter.setData(users);
        }
    }

    public void setSimpleFeed(boolean flag) {
        simpleFeed = flag;
        updateFeedType();
    }

    /**
     * 设置View高度
     */
    public void setTopViewHeight(int height) {
        topViewHeight = height;
        if (viewHeightListener != null) {
            // The reported height adds the tab and line views' current heights, which are 0 before
            // their first layout.
            viewHeightListener.onHeightChanged(topViewHeight + tabView.getHeight() + lineLayout.getHeight());
        }
    }

    /**
     * 设置话题ID
     */
    public void setTopicID(String topicId) {
        this.topicId = topicId;
    }

    /**
     * Turns the feed toggle and both tabs on or off together.
     */
    public void setViewStatus(boolean flag) {
        feedLayout.setEnabled(flag);
        tabView.setTabEnable(flag);
    }
}
