package com.sina.weibocamera.ui.activity.topic;

import android.os.Bundle;
import android.widget.ListView;

import com.sina.weibocamera.model.request.RTopicUserRecommend;
import com.sina.weibocamera.model.response.BTopicUserRecommend;
import com.sina.weibocamera.ui.activity.ActionBarListViewActivity;
import com.sina.weibocamera.ui.activity.ActivityRequestHandler;
import com.sina.weibocamera.utils.DisplayUtils2;
import com.sina.weibocamera.utils.speeder.BRequest;

import org.json.JSONObject;

public class TopicUserActivity extends ActionBarListViewActivity {

    public TopicUserActivity$TUAdapter adapter;
    private RTopicUserRecommend recommendRequest;
    /**
     * 1 lists topic participants, 2 lists followers, and any other value lists recommended users.
     * The value comes from the "type" extra and defaults to 1.
     */
    private int listType = 1;//1、参与用户，2、关注用户，3、推荐用户
    int itemWidth = 0;
    private String topicId = "";

    private void initItemWidth() {
        int itemMarginSum = (int) (3 * 0 * DisplayUtils2.getDensity(this));
        // Four thumbnails share the screen width minus 6dp. The margin term is always 0. Example:
        // a 1080px screen at density 3 gives (1080 - 0 - 18) / 4 = 265px.
        itemWidth = (int) ((DisplayUtils2.getScreenWidth(this) - itemMarginSum - 6 * DisplayUtils2.getDensity(this)) / 4f);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.init();
        // itemWidth must be set before any row is bound, because rows and their thumbnails size
        // themselves from it.
        initItemWidth();
        // This reads listType and topicId as onParsingBundle left them. With no extras, the
        // defaults pick the participants endpoint.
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
        adapter = new TopicUserActivity$TUAdapter(this, this);
        ((ListView) pullToRefreshListView.getRefreshableView()).setAdapter(adapter);

        // The first load is posted to the handler, so it runs after onCreate returns.
        getHandler().post(new LoadTopicUsersTask(this));
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        // Another page is requested only when the last response reported one. Otherwise the footer
        // is released so it does not keep spinning.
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
        listType = b.getInt("type", 1);
        // Bundle.getString returns null when "topic_id" is absent, so topicId can become null
        // here.
        topicId = b.getString("topic_id");
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        recommendRequest.setToRefresh();
        getModel().performRequest(recommendRequest);
    }

    @Override
    public void onRequestStart(BRequest request) {
        super.onRequestStart(request);

        if (request instanceof RTopicUserRecommend) {

            recommendRequest.setToRefresh();
        } else {

            ActivityRequestHandler.handleRequestStart(request, this, null);
        }
    }

    @Override
    public void onResponseError(BRequest request, Exception error) {
        super.onResponseError(request, error);
        // For this list, an error only ends the refresh animation. Other requests go to the shared
        // handler.
        if (request instanceof RTopicUserRecommend) {
            pullToRefreshListView.onRefreshComplete();
        } else {

            ActivityRequestHandler.handleResponseError(request, error, this, null);
        }
    }

    @Override
    public void onResponseFailed(BRequest request, JSONObject errorJson) {
        super.onResponseFailed(request, errorJson);
        if (request instanceof RTopicUserRecommend) {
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
            // setUsers replaces the whole list, so a loaded next page replaces the rows instead of
            // appending to them.
            adapter.setUsers(response.users);

            // canLoadMore follows the server's next-page flag on every response, including
            // refreshes.
            if (response.isHaveNextPage()) {
                pullToRefreshListView.canLoadMore = true;
            } else {
                pullToRefreshListView.canLoadMore = false;
            }
        } else {

            ActivityRequestHandler.handleResponseSuccess(request, successJson, this, null);
        }
    }
}
