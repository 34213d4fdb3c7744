/*
 * Builds the content part of a topic header: a horizontal list of recommended users, an expandable
 * summary text, a single/double column toggle and a two-tab bar. Taps on the summary start
 * ExpandSummaryThread or CollapseSummaryThread and flip summaryExpanded. The toggle flips
 * simpleFeed and reports the new value through FeedTypeListener. A global layout listener is
 * registered during construction, and setTopViewHeight forwards a combined height to
 * ViewHeightListener. Several package-private fields are reachable by the helper listeners and
 * threads built here with this view.
 */
package com.sina.weibocamera.ui.view.topic;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibocamera.R;
import com.sina.weibocamera.model.json.JsonTopicUser;
import com.sina.weibocamera.model.json.JsonUser;
import com.sina.weibocamera.utils.ApiConstants;
import com.sina.weibocamera.utils.DensityUtil;
import com.sina.weibocamera.utils.MainHandler;
import com.sina.weibocamera.utils.image.ImageOptionUtils;

import java.util.ArrayList;

public class TopicContentView extends LinearLayout implements View.OnClickListener {
    LinearLayout lineLayout;
    private RecyclerView headRecyclerView;
    LinearLayout usersLayout;
    TopicHeadTabView tabView;
    private HeadAdapter headAdapter;
    private ImageView usersLine;
    private ImageView feedImage;
    private TextView feedType;
    private LinearLayout feedLayout;
    private LinearLayout summaryLayout;
    TextView summaryText;
    ImageView summaryArrow;
    /**
     * Starts empty and is handed to the adapter in initView, so the adapter never holds a null
     * list.
     */
    private ArrayList<JsonTopicUser> recommendUsers = new ArrayList<>();
    ViewHeightListener viewHeightListener;
    /**
     * Read only by updateFeedTypeView and onClick; it is false until a tap or setSimpleFeed
     * changes it.
     */
    private boolean simpleFeed = false;
    String topicId;
    boolean hasSummary = false;
    /**
     * Tells onClick which thread the next summary tap starts; it is flipped only after that thread
     * is started.
     */
    private boolean summaryExpanded = false;
    /**
     * These pixel heights start at 0, so getters and getLogicTextHeight return values based on 0
     * until the fields are filled.
     */
    int tabViewHeight = 0;
    int userLayoutHeight = 0;
    int topViewHeight = 0;
    int textHeight = 0;
    int extraHeight = 0;
    int lastHeight;
    private FeedTypeListener feedTypeListener;
    final MainHandler deferredTask = new MainHandler(new DeferredUserLoadTask(this));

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

    private void listenExpTextPreDraw() {
        // A pre-draw listener runs after the new text has been laid out but before it is drawn.
        // ExpTextPreDrawListener gets this view when that happens.
        ViewTreeObserver vto = summaryText.getViewTreeObserver();
        vto.addOnPreDrawListener(new ExpTextPreDrawListener(this));
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.topic_headview_content_view, this);
        headRecyclerView = (RecyclerView) root.findViewById(R.id.HRecyclerView);
        lineLayout = (LinearLayout) root.findViewById(R.id.line_layout);
        usersLayout = (LinearLayout) root.findViewById(R.id.users_layout);
        tabView = (TopicHeadTabView) root.findViewById(R.id.topic_tabview);
        usersLine = (ImageView) root.findViewById(R.id.users_line);
        feedImage = (ImageView) root.findViewById(R.id.feed_image);
        feedType = (TextView) root.findViewById(R.id.feed_type);
        feedLayout = (LinearLayout) root.findViewById(R.id.feed_layout);
        summaryLayout = (LinearLayout) root.findViewById(R.id.summary_layout);
        summaryText = (TextView) root.findViewById(R.id.summary_text);
        summaryArrow = (ImageView) root.findViewById(R.id.summary_arrow);
        // The three views share onClick, which tells them apart by identity.
        feedLayout.setOnClickListener(this);
        summaryText.setOnClickListener(this);
        summaryArrow.setOnClickListener(this);
        // A horizontal manager lays the recommended users out in one sideways-scrolling row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        headRecyclerView.setLayoutManager(linearLayoutManager);
        headAdapter = new HeadAdapter(context);
        headAdapter.setData(recommendUsers);
        headRecyclerView.setAdapter(headAdapter);
        // Called last, after every view is found and the adapter is set, so the layout listener
        // can use them once the first layout pass completes.
        getViewHeight();
    }

    /**
     * Keeps the toggle's icon and label matched to simpleFeed. It must run after every change to
     * simpleFeed, as onClick and setSimpleFeed do.
     */
    private void updateFeedTypeView() {
        if (simpleFeed) {
            feedImage.setImageResource(R.drawable.topic_feed_tworow);
            feedType.setText("切换为双列视图");
        } else {
            feedImage.setImageResource(R.drawable.topic_feed_single);
            feedType.setText("切换为单列视图");
        }
    }

    private void expandSummary() {
        // Each call starts a fresh thread that receives this view.
        new ExpandSummaryThread(this).start();
    }

    private void collapseSummary() {
        new CollapseSummaryThread(this).start();
    }

    private int getLogicTextHeight() {
        // 44 dp for the tab strip, e.g. 132 px at density 3.0.
        int tabLayoutHeight = (int) (44 * DensityUtil.getDensity(getContext()));
        // With screen height 1920, status bar 75, topViewHeight 600, textHeight 200,
        // userLayoutHeight 300 and a 132 px strip, the result is 613. It can go negative.
        // getContext() must be an Activity, or the cast throws ClassCastException.
        return DensityUtil.getScreenHeight(getContext()) - DensityUtil.getStatusBarHeight((Activity) getContext()) - topViewHeight - textHeight - userLayoutHeight - tabLayoutHeight;
    }

    public void setTabNames(String name1, String name2) {
        tabView.setTabNames(name1, name2);
    }

    public void setTabCounts(String count1, String count2) {
        tabView.setTabCounts(count1, count2);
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

    /**
     * The sum of the summary text and users section heights as last stored.
     */
    public int getTextUserLayoutHeight() {
        return textHeight + userLayoutHeight;
    }

    public int getTopViewHeight() {
        return topViewHeight;
    }

    public int getTypeTextLocation() {
        // Returns the toggle label's y position in window coordinates. Any exception yields 0,
        // which callers cannot tell apart from a view at the top of the window.
        try {
            int[] location = new int[2];
            feedType.getLocationInWindow(location);
            return location[1];
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Despite its name, this returns nothing. It adds a global layout listener built with this
     * view, and ViewTreeObserver keeps that listener until it is removed.
     */
    public void getViewHeight() {
        ViewTreeObserver vto = this.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewHeightLayoutListener(this));
    }

    @Override
    public void onClick(View v) {
        // Tapping either the text or the arrow toggles the summary.
        if (v == summaryArrow || v == summaryText) {
            if (summaryExpanded) {
                collapseSummary();
            } else {
                expandSummary();
            }
            // Flipping after the thread starts lets the branch above act on the pre-tap state. The
            // arrow then shows the new state, using the close icon when expanded.
            summaryExpanded = !summaryExpanded;
            summaryArrow.setImageResource(summaryExpanded ? R.drawable.camera_paster_list_close : R.drawable.camera_paster_list_open);
        } else if (v == feedLayout) {
            // Flipping first lets both the toggle view and the listener see the new mode.
            simpleFeed = !simpleFeed;
            updateFeedTypeView();
            if (feedTypeListener != null) {
                feedTypeListener.onFeedTypeChanged(this.simpleFeed);
            }
        }
    }

    public void setExpText(SpannableString spannableString) {
        // TextUtils.isEmpty covers both null and zero length. Either case hides the whole summary
        // row.
        if (!TextUtils.isEmpty(spannableString)) {
            summaryLayout.setVisibility(VISIBLE);
            summaryText.setVisibility(VISIBLE);
            summaryText.setText(spannableString);
            // Each non-empty call registers another pre-draw listener on the text's observer.
            listenExpTextPreDraw();
        } else {
            summaryLayout.setVisibility(GONE);
        }
    }

    public void setIFeedTypeListener(FeedTypeListener iFeedTypeListener) {
        this.feedTypeListener = iFeedTypeListener;
    }

    public void setIViewHeightListener(ViewHeightListener iViewHeightListener) {
        this.viewHeightListener = iViewHeightListener;
    }

    public void setRecommendsList(ArrayList<JsonTopicUser> recommendsList) {
        // The list must not be null. An empty list hides the users row and its divider but leaves
        // the adapter's previous data in place.
        if (recommendsList.size() < 1) {
            usersLayout.setVisibility(GONE);
            usersLine.setVisibility(GONE);
        } else {
            usersLine.setVisibility(VISIBLE);
            usersLayout.setVisibility(VISIBLE);
            // The adapter keeps this list by reference, not a copy.
            this.headAdapter.setData(recommendsList);
        }
    }

    public void setSimpleFeed(boolean simpleFeed) {
        this.simpleFeed = simpleFeed;
        updateFeedTypeView();
    }

    public void setTopViewHeight(int topViewHeight) {
        this.topViewHeight = topViewHeight;
        if (viewHeightListener != null) {
            // Forwards the header's total height: topViewHeight 600 plus a 144 px tab view and a 3
            // px line layout gives 747. The two getHeight values are 0 before the first layout
            // pass.
            viewHeightListener.onHeightChanged(this.topViewHeight +
                        tabView.getHeight() +
                        lineLayout.getHeight()
            );
        }
    }

    public void setTopicID(String topicID) {
        this.topicId = topicID;
    }

    public void setViewStatus(boolean enable) {
        // Disabling stops taps on the column toggle and on both tabs.
        feedLayout.setEnabled(enable);
        tabView.setTabEnable(enable);
    }

    /**
     * Adapter for the recommended users row. It shows at most eight users and adds a more entry to
     * the last shown cell when the list is longer.
     */
    class HeadAdapter extends RecyclerView.Adapter<HeadAdapter.MyViewHolder> {
        Context context;
        private ArrayList<JsonTopicUser> userList;

        public HeadAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // Capped at eight, so a list of 12 yields 8 cells. userList is non-null from initView
            // onward, because recommendUsers is passed there.
            return userList.size() > 8 ? 8 : userList.size();
        }

        /**
         * If getUser() is null, the holder's name, badge, avatar and click listener are cleared.
         */
        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Holders are recycled, so name, badge and avatar are set on each bind rather than
            // left over from an earlier user.
            JsonUser user = userList.get(position).getUser();
            if (user != null) {
                if (user.name != null && user.name.length() >= 1) {
                    holder.text.setText(user.name);
                } else {
                    holder.text.setText("");
                }
                // A verified value other than "0", including null, shows a badge. A verifiedType
                // of "0" picks avatar_vip, and any other value picks avatar_enterprise_vip.
                if (!"0".equals(user.getVerified())) {
                    holder.levelImg.setVisibility(View.VISIBLE);
                    if ("0".equals(user.getVerifiedType())) {
                        holder.levelImg.setImageResource(R.drawable.avatar_vip);
                    } else {
                        holder.levelImg.setImageResource(R.drawable.avatar_enterprise_vip);
                    }
                } else {
                    holder.levelImg.setVisibility(View.GONE);
                }
                ImageLoader.getInstance().displayImage(user.profile_image_url, holder.image, ImageOptionUtils.getDisplayOptions(0,ApiConstants.AVATAR_IMAGE_OPTION));
                // The last shown cell gets the trailing spacer, and gets the more button only when
                // users were left out. With 12 users, position 7 shows the button; with exactly 8,
                // it does not.
                if (position == getItemCount()-1) {
                    if (userList.size() > 8) {
                        holder.moreLayout.setVisibility(View.VISIBLE);
                        holder.moreLayout.setOnClickListener(new MoreUsersClickListener(this));
                    } else {
                        holder.moreLayout.setVisibility(View.GONE);
                    }
                    holder.emptyView.setVisibility(View.VISIBLE);
                } else {
                    holder.emptyView.setVisibility(View.GONE);
                    holder.moreLayout.setVisibility(View.GONE);
                }
                // The listener is rebuilt on each bind so it refers to this position's user.
                holder.imageLayout.setOnClickListener(new UserItemClickListener(this, user));
            } else {
                holder.text.setText("");
                holder.levelImg.setVisibility(View.GONE);
                // A null URI lets ImageLoader reset the recycled avatar according to the same
                // display options.
                ImageLoader.getInstance().displayImage(null, holder.image, ImageOptionUtils.getDisplayOptions(0,ApiConstants.AVATAR_IMAGE_OPTION));
                holder.imageLayout.setOnClickListener(null);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches item views itself.
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.topic_head_view_hscrollview_item, parent, false));
            return holder;
        }

        public void setData(ArrayList<JsonTopicUser> list) {
            // Stores the reference, not a copy, then notifies so the row rebinds.
            userList = list;
            notifyDataSetChanged();
        }
        //------------------------------------------------------inner class-----------------------------------------------------

        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            TextView text;
            View emptyView;
            LinearLayout moreLayout;
            ImageView levelImg;
            RelativeLayout imageLayout;

            public MyViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.image);
                text = (TextView) itemView.findViewById(R.id.name_text);
                emptyView = itemView.findViewById(R.id.empty_view);
                moreLayout = (LinearLayout) itemView.findViewById(R.id.more_layout);
                levelImg = (ImageView) itemView.findViewById(R.id.level_image);
                imageLayout = (RelativeLayout) itemView.findViewById(R.id.image_layout);

            }
        }
    }
}
