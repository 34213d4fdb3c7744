/*
 * Shows the users tied to one topic (joiners, followers or recommended users) in a pull-to-refresh
 * list, where each row carries a horizontal strip of up to four image thumbnails. The bundle
 * supplies the list type and topic id, and onCreate turns them into a title and a request path.
 * Refresh, load-more and the initially posted task all send that one shared request object through
 * the model. Responses to it end the refresh indicator, hand the users to TUAdapter and set
 * whether more pages can load, while responses to any other request go to ActivityRequestHandler.
 */
package com.sina.weibocamera.ui.activity.topic;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.model.request.RTopicUserRecommend;
import com.sina.weibocamera.model.response.BTopicUserRecommend;
import com.sina.weibocamera.ui.activity.ActionBarListViewActivity;
import com.sina.weibocamera.ui.activity.ActivityRequestHandler;
import com.sina.weibocamera.ui.view.FocusButton;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.sina.weibocamera.utils.DeviceNameUtils;
import com.sina.weibocamera.utils.DisplayUtils2;
import com.sina.weibocamera.utils.speeder.BRequest;
import com.sina.weibocamera.utils.speeder.ImageDownloader;

import org.json.JSONObject;

import java.util.ArrayList;

public class TopicUserActivity extends ActionBarListViewActivity {

    public TUAdapter adapter;
    private RTopicUserRecommend recommendRequest;
    private int listType = 1;//1、参与用户，2、关注用户，3、推荐用户
    /**
     * Side length in pixels of each square thumbnail, about a quarter of the screen width;
     * computed in onCreate and read by every row and thumbnail holder, so it stays 0 until then.
     */
    int itemWidth = 0;
    private String topicId = "";

    private void initItemWidth() {
        int itemMarginSum = (int) (3 * 0 * DisplayUtils2.getDensity(this));
        // Example: a 1080-pixel screen at density 3 gives (1080 - 0 - 18) / 4 = 265.5, truncated
        // to 265; the margin term is zero as written, so only the density-scaled 6-unit allowance
        // is taken off before splitting among four cells.
        itemWidth = (int) ((DisplayUtils2.getScreenWidth(this) - itemMarginSum - 6 * DisplayUtils2.getDensity(this)) / 4f);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.init();
        initItemWidth();
        // listType and topicId come from onParsingBundle; any type other than 1 or 2 falls to the
        // recommended-users path, and if the bundle was not parsed before this point the defaults
        // give the joiners list with an empty topic id.
        if (listType == 1) {
            actionBar.setTitle("参与用户");
            recommendRequest = RTopicUserRecommend.build(topicId, "/topic/joiners");
        } else if (listType == 2) {
            actionBar.setTitle("关注用户");
            recommendRequest = RTopicUserRecommend.build(topicId, "/topic/followers");
        } else {
            actionBar.setTitle("推荐用户");
            recommendRequest = RTopicUserRecommend.build(topicId, "/topic/user/recommends");
        }

        pullToRefreshListView.setOnRefreshListener(this);
        adapter = new TUAdapter(this);
        ((ListView) pullToRefreshListView.getRefreshableView()).setAdapter(adapter);

        // Posting defers the first load until the handler runs it after onCreate returns, by which
        // point the adapter is already attached to the list.
        getHandler().post(new LoadTopicUsersTask(this));
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        // Requests the next page only when the last response said one exists; otherwise the
        // spinner is stopped at once so the list does not stay in a loading state.
        if (recommendRequest.isResponseHaveNextPage()) {
            recommendRequest.setToLoadMore();
            getModel().performRequest(recommendRequest);
        } else {
            pullToRefreshListView.onRefreshComplete();
        }
    }

    @Override
    protected void onParsingBundle(Bundle b) {
        super.onParsingBundle(b);
        // A missing type key falls back to 1 (joiners); a missing topic_id leaves topicId null,
        // replacing the empty-string default.
        listType = b.getInt("type", 1);
        topicId = b.getString("topic_id");
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Resets the shared request to its first page before sending it again.
        recommendRequest.setToRefresh();
        getModel().performRequest(recommendRequest);
    }

    @Override
    public void onRequestStart(BRequest request) {
        super.onRequestStart(request);

        // Only the topic-user request is handled here; every other request gets the shared start
        // handling.
        if (request instanceof RTopicUserRecommend) {

            recommendRequest.setToRefresh();
        } else {

            ActivityRequestHandler.handleRequestStart(request, this, null);
        }
    }

    @Override
    public void onResponseError(BRequest request, Exception error) {
        super.onResponseError(request, error);
        if (request instanceof RTopicUserRecommend) {
            // Stops the pull or load-more spinner on a network error so the list can be pulled
            // again; the rows already shown are left as they were.
            pullToRefreshListView.onRefreshComplete();
        } else {

            ActivityRequestHandler.handleResponseError(request, error, this, null);
        }
    }

    @Override
    public void onResponseFailed(BRequest request, JSONObject errorJson) {
        super.onResponseFailed(request, errorJson);
        if (request instanceof RTopicUserRecommend) {
            // A rejected topic-user request is handled like an error: only the spinner is ended.
            pullToRefreshListView.onRefreshComplete();
        } else {
            ActivityRequestHandler.handleResponseFailed(request, errorJson, this, null);
        }
    }

    @Override
    public void onResponseSuccess(BRequest request, JSONObject successJson) {
        super.onResponseSuccess(request, successJson);
        if (request instanceof RTopicUserRecommend) {

            BTopicUserRecommend response = (BTopicUserRecommend) request.getSuccessResponse();
            pullToRefreshListView.onRefreshComplete();//释放刷新
            // setUsers clears and refills the adapter, so each response replaces the shown rows
            // rather than appending to them.
            adapter.setUsers(response.users);

            // canLoadMore mirrors the response's next-page flag, which onLoadMore also checks
            // through the request.
            if (response.isHaveNextPage()) {
                pullToRefreshListView.canLoadMore = true;
            } else {
                pullToRefreshListView.canLoadMore = false;
            }
        } else {

            ActivityRequestHandler.handleResponseSuccess(request, successJson, this, null);
        }
    }

    /**
     * Binds each user to a row with name, creation time, description, follow button and avatar,
     * plus a horizontal RecyclerView of that user's latest statuses.
     */
    public class TUAdapter extends BaseAdapter {
        private ArrayList<BTopicUserRecommend.JsonUsers> users = new ArrayList<>();
        private Context context;
        private LayoutInflater inflater;

        public TUAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final BTopicUserRecommend.JsonUsers user = (BTopicUserRecommend.JsonUsers) getItem(position);

            UserItemHolder holder;
            // Inflates and looks up child views only for a new row; recycled rows reuse the holder
            // kept in the tag, so every field below must be set on each call to overwrite the
            // previous user's data.
            if (convertView == null) {
                holder = new UserItemHolder(this);
                convertView = inflater.inflate(R.layout.topic_users_item, null);
                holder.headImg = (UserHeadRoundedImageView) convertView.findViewById(R.id.head_img);
                holder.focusButton = (FocusButton) convertView.findViewById(R.id.focus_button);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.contentText = (TextView) convertView.findViewById(R.id.content);
                holder.timeLayout = (LinearLayout) convertView.findViewById(R.id.time_layout);
                holder.recyclerView = (RecyclerView) convertView.findViewById(R.id.recyclerView);
                convertView.setTag(holder);
            } else {
                holder = (UserItemHolder) convertView.getTag();
            }
            holder.focusButton.setUser(user.user);
            holder.nameText.setText(user.user.name);
            holder.timeText.setText(DeviceNameUtils.formatCreatedAt(context, user.user.created_at));
            holder.contentText.setText(user.user.description);
            holder.headImg.setUser(user.user);
            holder.headImg.setOnClickListener(new UserClickListener(this, user));

            // The strip's height equals one thumbnail side, so exactly one row of square images
            // fits.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.recyclerView.getLayoutParams();
            layoutParams.height = itemWidth;
            holder.recyclerView.setLayoutParams(layoutParams);

            // A fresh layout manager and adapter are built on each bind, so a recycled row shows
            // only the current user's statuses.
            LinearLayoutManager ms = new LinearLayoutManager(context);
            ms.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.recyclerView.setLayoutManager(ms);
            recyclerAdapter adapter = new recyclerAdapter(context);
            adapter.setData(user.latest_statuses);
            holder.recyclerView.setAdapter(adapter);
            return convertView;
        }

        /**
         * Copies the elements into the adapter's own list, so later changes to the caller's list
         * are not seen until setUsers is called again.
         */
        public void setUsers(ArrayList<BTopicUserRecommend.JsonUsers> users) {
            this.users.clear();
            this.users.addAll(users);
            notifyDataSetChanged();
        }

        /**
         * Fills the four fixed thumbnail cells of one row from the user's latest statuses.
         */
        class recyclerAdapter extends RecyclerView.Adapter<recyclerAdapter.MyViewHolder> {
            private ArrayList<BTopicUserRecommend.JsonLatestStatuses> list = new ArrayList<>();
            Context context;

            public recyclerAdapter(Context context) {
                this.context = context;
            }

            // 每个用户固定显示四张图，不足的位置以灰色占位
            @Override
            public int getItemCount() {
                return 4;
            }

            @Override
            public void onBindViewHolder(MyViewHolder holder, int position) {
                try {
                    // A cell gets an image only when a status exists at that position and has at
                    // least one picture, and only its first picture is shown; with two statuses,
                    // positions 2 and 3 get the gray placeholder.
                    if (list.size() > position) {
                        if (list.get(position).pics.size() > 0) {
                            ImageDownloader.getInstance().download(holder.image, list.get(position).pics.get(0).original_pic);
                            holder.image.setOnClickListener(new ImageClickListener(this));
                        } else {
                            // The listener is cleared on placeholders because a recycled holder
                            // may still carry the click handler from an earlier image.
                            holder.image.setOnClickListener(null);
                            holder.image.setImageResource(R.color.common_gray_line_E6E6E6);
                        }
                    } else {
                        holder.image.setOnClickListener(null);
                        holder.image.setImageResource(R.color.common_gray_line_E6E6E6);
                    }
                } catch (Exception e) {
                    // Any exception while binding, such as a null list or picture list, falls back
                    // to the same gray placeholder instead of breaking the row.
                    holder.image.setOnClickListener(null);
                    holder.image.setImageResource(R.color.common_gray_line_E6E6E6);
                    e.printStackTrace();
                }
            }

            @Override
            public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new MyViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.topic_user_item_user_item, parent, false));
            }

            public void setData(ArrayList<BTopicUserRecommend.JsonLatestStatuses> statuses) {
                // Keeps the caller's list itself rather than a copy.
                this.list = statuses;
                notifyDataSetChanged();
            }

            class MyViewHolder extends RecyclerView.ViewHolder {
                ImageView image;

                public MyViewHolder(View itemView) {
                    super(itemView);

                    image = (ImageView) itemView.findViewById(R.id.image);
                    // Each thumbnail is itemWidth square, with a density-scaled 2-unit left margin
                    // as the gap between cells.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth,
                            itemWidth);
                    layoutParams.setMargins((int) (2 * DisplayUtils2.getDensity(context)), 0, 0, 0);
                    image.setLayoutParams(layoutParams);
                }
            }
        }
    }
}
