/*
 * Declares the Retrofit endpoints that ApiManager turns into its service instance. Each method
 * issues a GET relative to the v2 host and returns a Flowable carrying the decoded body. Reads
 * come back in HttpResult or HttpResultExt wrappers around model types, while actions that only
 * report success or failure return a bare Result. Paged lists take a cursor plus a count, and
 * endpoints with many or variable parameters take a QueryMap that the caller fills.
 */
package com.sina.weibocamera.manager.net;

import com.sina.weibocamera.common.network.request.HttpResult;
import com.sina.weibocamera.common.network.request.HttpResultExt;
import com.sina.weibocamera.common.network.request.Result;
import com.sina.weibocamera.model.entity.Advertise;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.entity.NoticeNumbers;
import com.sina.weibocamera.model.entity.SearchUsers;
import com.sina.weibocamera.model.entity.StickerBubble;
import com.sina.weibocamera.model.entity.Video;
import com.sina.weibocamera.model.entity.story.Story;
import com.sina.weibocamera.model.entity.story.StoryCommentList;
import com.sina.weibocamera.model.response.CommentListResponse;
import com.sina.weibocamera.model.response.MessageListResponse;
import com.sina.weibocamera.model.response.NoticeListResponse;
import com.sina.weibocamera.model.response.PrivacyResponse;
import com.sina.weibocamera.model.response.StoryResponse;
import com.sina.weibocamera.model.response.TimelineResponse;
import com.sina.weibocamera.model.response.UserBlackList;
import com.sina.weibocamera.model.response.UserListResponse;
import com.sina.weibocamera.model.response.UserShowResponse;

import io.reactivex.Flowable;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import java.util.List;
import java.util.Map;

public interface ApiService {

    /* video */
    @GET("video/get")
    Flowable<HttpResultExt<Video>> getVideo(@Query("mid") String mid, @Query("object_id") String objids);

    /* status */
    @GET("status/show")
    Flowable<HttpResult<Feed>> getStatus(@Query("mid") long mid);

    /**
     * The friend timeline pages by a String cursor, unlike the numeric cursors of most other
     * lists.
     */
    @GET("status/timeline/friend")
    Flowable<HttpResult<TimelineResponse>> getFriendTimeline(@Query("cursor") String cursor, @Query("count") int count);

    /**
     * Uses the same String-cursor paging as the friend timeline, plus an int reset value sent as
     * given.
     */
    @GET("status/timeline/recommend")
    Flowable<HttpResult<TimelineResponse>> getRecommend(@Query("cursor") String cursor,
                                                   @Query("count") int count,
                                                   @Query("reset") int reset);

    /**
     * Changes such as deleting or reporting a post also go out as GET requests, carrying the post
     * id as the mid query value.
     */
    @GET("status/destroy")
    Flowable<Result> deleteFeed(@Query("mid") long id);

    @GET("status/accuse")
    Flowable<Result> accuseFeed(@Query("mid") long id);

    /**
     * All repost parameters come from the caller's map, and each entry becomes one query pair.
     */
    @GET("status/repost")
    Flowable<Result> repostWeibo(@QueryMap Map<String, String> paramMap);

    /* like */
    @GET("like/list")
    Flowable<HttpResult<UserListResponse>> getLikes(@Query("mid") long id, @Query("cursor") long cursor, @Query("count") int count);

    /**
     * Like and unlike take only the post id; the returned Result tells whether the server accepted
     * the change.
     */
    @GET("like/create")
    Flowable<Result> addToLike(@Query("mid") long id);

    @GET("like/destroy")
    Flowable<Result> cancelLike(@Query("mid") long id);

    /* comment */
    @GET("comment/list")
    Flowable<HttpResult<CommentListResponse>> getCommentList(@Query("mid") long id, @Query("cursor") long cursor,
                                                        @Query("count") int count);

    /**
     * Hot comments share the parameters and response type of comment/list, so callers can page
     * both the same way.
     */
    @GET("comment/hotlist")
    Flowable<HttpResult<CommentListResponse>> getCommentHotList(@Query("mid") long id, @Query("cursor") long cursor,
                                                           @Query("count") int count);

    @GET("comment/create")
    Flowable<Result> addComment(@Query("mid") long id, @Query("cid") Long cid, @Query("comment") String comment);

    @GET("comment/destroy")
    Flowable<Result> delComment(@Query("cid") long id);

    /* block */
    @GET("block/list")
    Flowable<HttpResult<UserBlackList>> getBlackList(@Query("cursor") long cursor, @Query("count") int count);

    /**
     * Block and unblock identify the other user by a String ouid, whereas the friendship calls use
     * a long.
     */
    @GET("block/create")
    Flowable<Result> createBlack(@Query("ouid") String ouid);

    @GET("block/destroy")
    Flowable<Result> destroyBlack(@Query("ouid") String ouid);

    /* setting */
    @GET("setting/privacy/get")
    Flowable<HttpResult<PrivacyResponse>> getPrivacy();

    /**
     * The privacy flag is sent as a String, so the caller supplies the exact value to put in the
     * query.
     */
    @GET("setting/privacy/set")
    Flowable<Result> setPrivacy(@Query("is_allow_comment") String open);

    @GET("setting/feedback")
    Flowable<Result> feedBack(@Query("content") String content);

    /* follow */
    @GET("friendships/friends")
    Flowable<HttpResult<UserListResponse>> getFriends(@Query("ouid") long ouid, @Query("cursor") long cursor, @Query("count") int count);

    @GET("friendships/followers")
    Flowable<HttpResult<UserListResponse>> getFollowers(@Query("ouid") long ouid, @Query("cursor") long cursor,
                                                   @Query("count") int count);

    @GET("friendships/create")
    Flowable<Result> addFollow(@Query("ouid") long ouid);

    @GET("friendships/destroy")
    Flowable<Result> cancelFollow(@Query("ouid") long ouid);

    /* push */
    @GET("push/list")
    Flowable<HttpResult<MessageListResponse>> getMessages(@Query("cursor") long cursor, @Query("count") int count);

    /* notice */
    @GET("notice/news")
    Flowable<HttpResult<NoticeNumbers>> getNewMessageNumbers();

    @GET("notice/list")
    Flowable<HttpResult<NoticeListResponse>> getNotices(@Query("cursor") long cursor, @Query("count") int count);

    @GET("notice/destroy")
    Flowable<Result> delNotice(@Query("msgid") long msgid);

    /* user */
    @GET("user/show")
    Flowable<HttpResult<UserShowResponse>> getUserInfo(@QueryMap Map<String, String> queryMap);

    /* report */
    @GET("report/action")
    Flowable<Result> reportAction(@QueryMap Map<String, String> queryMap);

    /* search */
    @GET("search/user")
    Flowable<HttpResult<SearchUsers>> searchUsers(@Query("keyword") String keyword, @Query("cursor") long cursor,
                                             @Query("count") int count);

    /* story */
    @GET("story/list")
    Flowable<HttpResult<StoryResponse>> getStorys();

    /**
     * Story endpoints answer with HttpResultExt rather than HttpResult and take String ids.
     */
    @GET("story/detail")
    Flowable<HttpResultExt<Story>> getStoryDetail(@Query("story_id") String shotId, @Query("type") int type);

    /**
     * Story comments page by a String cursor within a single segment_id.
     */
    @GET("story/comment")
    Flowable<HttpResultExt<StoryCommentList>> getStoryComment(@Query("segment_id") String slideId, @Query("cursor") String cursor, @Query("count") int count);

    @GET("story/report")
    Flowable<Result> reportStoryRead(@QueryMap Map<String, String> map);

    /**
     * The response body is a bare list inside the HttpResult wrapper.
     */
    @GET("stickers/bubble")
    Flowable<HttpResult<List<StickerBubble>>> getStickersBubble();

    @GET("ads/list")
    Flowable<HttpResult<List<Advertise>>> getAds(@Query("type") int type);

    @GET
    Flowable<Result> get(@Url String url, @HeaderMap Map<String, String> headerMap, @QueryMap Map<String, String> queryMap);


}
