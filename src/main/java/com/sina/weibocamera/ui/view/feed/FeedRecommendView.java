/*
 * Shows a horizontally scrolling strip of recommended accounts, each card with an avatar, a name,
 * three pictures, a follow toggle and a dismiss button. The constructor stores the list and builds
 * the RecyclerView and adapter only when the list has at least one entry; otherwise the view is
 * hidden and no adapter exists. The inner adapter reads the shared recommendList on every count
 * and bind, so setData and the dismiss button both change that field or its contents and then call
 * notifyDataSetChanged. Follow and unfollow results update the card and are posted as
 * FeedRecommendEvent on the EventBus. Removing the last card also posts DeleteRecommendViewEvent.
 */
package com.sina.weibocamera.ui.view.feed;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlavik.library.image.ImageLoader2;
import com.garlavik.library.network.request.params.RequestParams;
import com.garlavik.library.core.network.NetworkUtils;
import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.EventLogger;
import com.sina.weibocamera.controller.api.RequestBuilder;
import com.sina.weibocamera.controller.api.request.ApiRequest;
import com.sina.weibocamera.controller.api.response.ApiResponse;
import com.sina.weibocamera.model.event.DeleteRecommendViewEvent;
import com.sina.weibocamera.model.event.FeedRecommendEvent;
import com.sina.weibocamera.model.json.JsonFeedRecommend;
import com.sina.weibocamera.model.json.JsonFeedRecommendList;
import com.sina.weibocamera.ui.activity.feed.FeedDetailActivity;
import com.sina.weibocamera.ui.activity.profile.ProfileActivity;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.sina.weibocamera.utils.ApiConfig;
import com.sina.weibocamera.utils.speeder.ToastUtils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐关注组件
 */
public class FeedRecommendView extends RelativeLayout {

    /**
     * 上下文对象
     */
    private Context context;

    /**
     * 列表控件
     */
    private AbsListView listView;

    /**
     * Shared with the adapter: the card count and order come straight from its inner list, and
     * dismissing a card removes the entry from it.
     */
    private JsonFeedRecommendList recommendList;

    private RecyclerView recyclerView;

    /**
     * Stays null when the view is built with an empty or null list.
     */
    private RecommendAdapter adapter;

    /**
     * recommendList has to be assigned before initView, which reads it to decide whether the strip
     * is shown at all.
     */
    public FeedRecommendView(Context context, JsonFeedRecommendList recommendList, AbsListView listView) {
        super(context);
        this.context = context;
        this.recommendList = recommendList;
        this.listView = listView;
        initView(context);
    }

    /**
     * The event carries no data, so subscribers can only tell that the strip has run out of cards.
     */
    private void postDeleteEvent() {
        EventBus.getDefault().post(new DeleteRecommendViewEvent());
    }

    private void initView(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // With attachToRoot true the layout is added to this view and view is this, so the lookup
        // below searches this view's children.
        View view = layoutInflater.inflate(R.layout.feed_recommend, this, true);
        recyclerView = (RecyclerView) view.findViewById(R.id.horizontal_list_view);
        // A null list, a null inner list or zero entries all hide the view and skip creating the
        // adapter.
        if (recommendList == null || recommendList.getFeedRecommends() == null || recommendList.getFeedRecommends().size() < 1) {
            this.setVisibility(GONE);
        } else {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            // A tap logs nothing. Any drag sets moved, and the following ACTION_UP logs event 1447
            // once and resets the flag.
            recyclerView.setOnTouchListener(new OnTouchListener() {
                boolean moved;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            break;
                        case MotionEvent.ACTION_MOVE:
                            moved = true;
                            break;

                        case MotionEvent.ACTION_UP:
                            // 滑动后抬起时记录一次
                            if (moved) {
                                moved = false;
                                EventLogger.onEvent(context, "1447");
                            }
                            break;
                    }
                    // Returning false lets the RecyclerView still handle the touch and scroll.
                    return false;
                }
            });
            adapter = new RecommendAdapter();
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs the view to have been built with a non-empty list, because only then does adapter
     * exist. Visibility is not changed here, so a hidden strip stays hidden.
     */
    public void setData(JsonFeedRecommendList recommendList) {
        this.recommendList = recommendList;
        adapter.notifyDataSetChanged();
    }

    class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // With a null parent, the layout_ attributes on the item root are not applied, and the
            // RecyclerView supplies default layout params instead.
            View view = LayoutInflater.from(context).inflate(R.layout.feed_recommend_item, null);
            return new RecommendViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // A null list or null inner list gives zero cards.
            int itemCount = 0;
            if (recommendList != null && recommendList.getFeedRecommends() != null) {
                itemCount = recommendList.getFeedRecommends().size();
            }
            return itemCount;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final RecommendViewHolder recommendViewHolder = (RecommendViewHolder) holder;
            final JsonFeedRecommend feedRecommend = recommendList.getFeedRecommends().get(position);
            recommendViewHolder.mUserName.setText(feedRecommend.getNickname());
            recommendViewHolder.mHeader.setImageUrl(feedRecommend.getProfile_url());
            // Each recommendation must have at least three pictures, since indexes 0 to 2 are read
            // without a size check.
            ImageLoader2.load(feedRecommend.getPic_list().get(0).img_url).animate(false).maxSize(600).placeholder(R.drawable.a_home_card_img_default_1).mode(2).into(recommendViewHolder.mPic1);
            ImageLoader2.load(feedRecommend.getPic_list().get(1).img_url).animate(false).maxSize(600).placeholder(R.drawable.a_home_card_img_default_1).mode(2).into(recommendViewHolder.mPic2);
            ImageLoader2.load(feedRecommend.getPic_list().get(2).img_url).animate(false).maxSize(600).placeholder(R.drawable.a_home_card_img_default_1).mode(2).into(recommendViewHolder.mPic3);
            // The button image reflects the follow flag at bind time; the click handler updates it
            // again after a successful request.
            if (feedRecommend.isHasAttention()) {
                recommendViewHolder.mAttention.setImageResource(R.drawable.recommend_card_button_attentioned);
            } else {
                recommendViewHolder.mAttention.setImageResource(R.drawable.selector_feed_recommend_attention);
            }

            recommendViewHolder.mAttention.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is read at tap time, so the same button follows when the flag is
                    // false and unfollows when it is true.
                    if (!feedRecommend.isHasAttention()) {

                        // Only the follow path logs an event.
                        EventLogger.onEvent(context, "847");
                        String url = RequestBuilder.buildUrl(ApiConfig.BASE_URL + "/friendships/create", null);
                        final RequestParams params = new RequestParams();
                        // The target account's uid goes in as ouid; getParams below returns these
                        // text params for the request.
                        params.put("ouid", feedRecommend.getUid());
                        ApiRequest<String> request = new ApiRequest<String>(1, url, null) {

                            @Override
                            protected String parseResponse(final String json, JSONObject jsonObject) throws
                                    JSONException {
                                // Shows the offline toast if there is no network, then always
                                // returns null.
                                if (!NetworkUtils.isNetworkAvailable(CameraApplication.instance)) {
                                    ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);
                                }
                                return null;
                            }

                            @Override
                            protected void onResponse(ApiResponse<String> response) {
                                // Success needs both code 0 and a result of exactly "ok". The
                                // event's second argument is true here and false on unfollow, and
                                // its third is true only when a card is dismissed.
                                if (response.code == 0 && "ok".equals(response.result)) {
                                    //关注成功
                                    recommendViewHolder.mAttention.setImageResource(R.drawable.recommend_card_button_attentioned);
                                    feedRecommend.setHasAttention(true);
                                    EventBus.getDefault().post(new FeedRecommendEvent(feedRecommend.getUid(), true, false));
                                } else {
                                    // A non-empty result text is shown as the toast. Otherwise the
                                    // offline toast appears only when there is no network, so an
                                    // empty failure while online shows nothing.
                                    if (!TextUtils.isEmpty(response.result)) {
                                        ToastUtils.showShortIconToast(response.result,
                                                R.drawable.toest_img_network);
                                    } else if (!NetworkUtils.isNetworkAvailable(CameraApplication.instance)) {
                                        ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);
                                    }
                                }
                            }

                            @Override
                            protected void onError(Exception error) {
                                // Errors are shown only when the device is offline; other failures
                                // are silent.
                                if (!NetworkUtils.isNetworkAvailable(CameraApplication.instance)) {
                                    ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);
                                }
                            }

                            @Override
                            protected Map<String, String> getParams() {
                                return params.getTextParams();
                            }
                        };
                        request.execute();
                    } else {

                        // Unfollow uses the same request shape as follow but logs no event.
                        String url = RequestBuilder.buildUrl(ApiConfig.BASE_URL + "/friendships/destroy", null);
                        final RequestParams params = new RequestParams();
                        params.put("ouid", feedRecommend.getUid());
                        ApiRequest<String> request = new ApiRequest<String>(1, url, null) {
                            @Override
                            protected String parseResponse(final String json, JSONObject jsonObject) throws
                                    JSONException {
                                if (!NetworkUtils.isNetworkAvailable(CameraApplication.instance)) {
                                    ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);
                                }
                                return null;
                            }

                            @Override
                            protected void onResponse(ApiResponse<String> response) {
                                if (response.code == 0 && "ok".equals(response.result)) {
                                    //取消关注成功
                                    recommendViewHolder.mAttention.setImageResource(R.drawable.selector_feed_recommend_attention);
                                    feedRecommend.setHasAttention(false);
                                    EventBus.getDefault().post(new FeedRecommendEvent(feedRecommend.getUid(), false, false));
                                } else {
                                    // Unlike follow, a failed unfollow never shows the server's
                                    // result text, only the offline toast.
                                    if (!NetworkUtils.isNetworkAvailable(CameraApplication.instance)) {
                                        ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);
                                    }
                                }
                            }

                            @Override
                            protected void onError(Exception error) {
                                if (!NetworkUtils.isNetworkAvailable(CameraApplication.instance)) {
                                    ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);
                                }
                            }

                            @Override
                            protected Map<String, String> getParams() {
                                return params.getTextParams();
                            }
                        };
                        request.execute();
                    }
                }
            });
            recommendViewHolder.mCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventLogger.onEvent(context, "814");
                    // The entry is removed from the shared list by object, and
                    // notifyDataSetChanged rebinds every card so positions match the shorter list.
                    recommendList.getFeedRecommends().remove(feedRecommend);
                    RecommendAdapter.this.notifyDataSetChanged();
                    // DeleteRecommendViewEvent is posted before the FeedRecommendEvent that marks
                    // the dismissal.
                    if (recommendList.getFeedRecommends().size() < 1) {
                        postDeleteEvent();
                    }
                    EventBus.getDefault().post(new FeedRecommendEvent(feedRecommend.getUid(), false, true));
                }
            });

            recommendViewHolder.mUserName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name and the avatar both open the profile by uid rather than by a user
                    // object.
                    ProfileActivity.jumpToThisById((Activity) context, null, feedRecommend.getUid());
                }
            });

            recommendViewHolder.mHeader.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileActivity.jumpToThisById((Activity) context, null, feedRecommend.getUid());
                }
            });

            recommendViewHolder.mPic1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each picture opens the feed detail for the mid of the picture at the same
                    // index, 0 to 2.
                    FeedDetailActivity.jumpToThis((Activity) context, null, feedRecommend.getPic_list().get(0).mid);
                }
            });

            recommendViewHolder.mPic2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedDetailActivity.jumpToThis((Activity) context, null, feedRecommend.getPic_list().get(1).mid);
                }
            });

            recommendViewHolder.mPic3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedDetailActivity.jumpToThis((Activity) context, null, feedRecommend.getPic_list().get(2).mid);
                }
            });
        }

        class RecommendViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.user_name)
            TextView mUserName;

            @BindView(R.id.pic1)
            ImageView mPic1;

            @BindView(R.id.pic2)
            ImageView mPic2;

            @BindView(R.id.pic3)
            ImageView mPic3;

            @BindView(R.id.attention)
            ImageView mAttention;

            @BindView(R.id.user_avatar)
            UserHeadRoundedImageView mHeader;

            @BindView(R.id.cancel)
            ImageView mCancel;

            /**
             * Binding in the constructor means all seven fields are set before onBindViewHolder
             * first uses the holder.
             */
            public RecommendViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }

}
