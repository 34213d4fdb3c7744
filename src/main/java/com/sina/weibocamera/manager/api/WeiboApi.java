/*
 * Declares the app's server calls as a Retrofit interface. Every method is an HTTP GET, including
 * the ones that create, delete or change data, and each returns an RxJava Flowable that sends its
 * request only when subscribed. ApiProvider builds the implementation on ApiConfig's base URL, so
 * each relative path resolves against it. Replies are a BaseResult with no payload, a DataResult
 * or MapResult around a typed payload, or a PushResult. Paged lists share a cursor string and
 * count pair, and some calls take a QueryMap, so the caller builds every parameter.
 */
package com.sina.weibocamera.manager.api;

import com.sina.weibocamera.common.network.request.BaseResult;
import com.sina.weibocamera.common.network.request.DataResult;
import com.sina.weibocamera.common.network.request.MapResult;
import com.sina.weibocamera.manager.push.model.PushResult;
import com.sina.weibocamera.model.entity.Advertise;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.entity.NoticeNumber;
import com.sina.weibocamera.model.entity.PushSet;
import com.sina.weibocamera.model.entity.SearchUsers;
import com.sina.weibocamera.model.entity.StickerBubble;
import com.sina.weibocamera.model.entity.Video;
import com.sina.weibocamera.model.entity.story.Story;
import com.sina.weibocamera.model.entity.story.StoryCommentList;
import com.sina.weibocamera.model.response.CommentListResponse;
import com.sina.weibocamera.model.response.CommentResponse;
import com.sina.weibocamera.model.response.DiscoverResponse;
import com.sina.weibocamera.model.response.LikeListResponse;
import com.sina.weibocamera.model.response.NoticeResponse;
import com.sina.weibocamera.model.response.PrivacyResponse;
import com.sina.weibocamera.model.response.StoryResponse;
import com.sina.weibocamera.model.response.TimelineResponse;
import com.sina.weibocamera.model.response.TopicListResponse;
import com.sina.weibocamera.model.response.TopicResponse;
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

public interface WeiboApi {

    /**
     * Sends no query parameters; the reply wraps a NoticeNumber, while the mixnotice list and
     * likes come from getNotices and getLikes.
     */
    @GET("mixnotice/news")
    Flowable<DataResult<NoticeNumber>> getNoticeNumber();

    /**
     * The category argument is sent under the query name type, and the payload is a List of
     * Advertise.
     */
    @GET("ads/list")
    Flowable<DataResult<List<Advertise>>> getAdvertises(@Query("type")int category);

    /**
     * 话题详情页
     */
    @GET("topic/detail")
    Flowable<DataResult<TopicResponse>> getTopic(@Query("tid") int topicId, @Query("count") int topicCount);

    /**
     * 话题详情-视频
     */
    @GET("topic/videos")
    Flowable<DataResult<TopicResponse>> getTopicVideos(@Query("tid") int tid, @Query("cursor") String cursor, @Query("count") int count);

    /**
     * Description:删除评论
     */
    @GET("comment/destroy")
    Flowable<BaseResult> deleteComment(@Query("cid") long commentId);

    /**
     * Description:创建评论
     */
    @GET("comment/create")
    Flowable<DataResult<CommentResponse>> postComment(@Query("mid") long mid,
                                               @Query("cid") Long cid,
                                               @Query("comment") String comment);

    /**
     * 评论列表
     */
    @GET("comment/list")
    Flowable<DataResult<CommentListResponse>> getCommentList(@Query("mid") long mid,
                                                       @Query("cursor") String cursor,
                                                       @Query("count") int count);

    /**
     * Retrofit writes each boolean into the query as the text true or false, so all three switches
     * go out on every call alongside uid.
     */
    @GET("setting/push/set")
    Flowable<BaseResult> updatePushSetting(@Query("uid") long uid,
                                        @Query("re_praise") boolean re_praise,
                                        @Query("re_comment") boolean re_comment,
                                        @Query("re_remind") boolean re_remind);

    /**
     * The user id goes out as text here, unlike follow and unfollowUser, which take a long.
     */
    @GET("block/destroy")
    Flowable<BaseResult> unblockUser(@Query("ouid") String ouid);

    /**
     * Retrofit leaves a Query parameter out of the URL when its value is null, so a null cursor
     * sends only count; every cursor argument in this interface is a String and behaves this way.
     */
    @GET("block/list")
    Flowable<DataResult<UserBlackList>> getBlockList(@Query("cursor") String cursor,
                                                @Query("count") int count);

    /**
     * 首页推荐
     */
    @GET("status/timeline/recommend")
    Flowable<DataResult<TimelineResponse>> getRecommendTimeline(@Query("cursor") String cursor,
                                                           @Query("count") int count,
                                                           @Query("reset") int is_refresh);

    /**
     * 反馈
     */
    @GET("setting/feedback")
    Flowable<BaseResult> sendFeedback(@Query("content") String content,
                              @Query("model") String model);

    /**
     * pageSize is sent under the name count, the same name the other paged calls use.
     */
    @GET("search/user")
    Flowable<DataResult<SearchUsers>> searchUsers(@Query("keyword")String keyword,
                                             @Query("cursor") String cursor,
                                             @Query("count") int pageSize);

    @GET
    Flowable<PushResult> fetchByUrl(@Url String url, @QueryMap Map<String, String> query);

    /**
     * Handles the URL the same way as fetchByUrl, but each entry of tab becomes a request header
     * and each entry of map a query parameter; only a BaseResult is parsed.
     */
    @GET
    Flowable<BaseResult> fetchByUrlWithHeaders(@Url String url,
                                         @HeaderMap Map<String, String> tab,
                                         @QueryMap Map<String, String> map);

    /**
     * Calls user/show with only the caller's map as query parameters, so the caller must put every
     * key the endpoint needs into that map.
     */
    @GET("user/show")
    Flowable<DataResult<UserShowResponse>> getUserTimeline(@QueryMap Map<String, String> params);

    /**
     * 搜索推荐的人
     */
    @GET("search/info")
    Flowable<DataResult<SearchUsers>> getRecommendUsers();

    /**
     * The id passed as uid is sent under the name ouid; unfollowUser does the same.
     */
    @GET("friendships/create")
    Flowable<BaseResult> follow(@Query("ouid") long uid);

    /**
     * 评论热门列表
     */
    @GET("comment/hotlist")
    Flowable<DataResult<CommentListResponse>> getHotComments(@Query("mid") long mid,
                                                        @Query("cursor") String cursor,
                                                        @Query("count") int count);

    /**
     * ouid is a String here, as in unblockUser.
     */
    @GET("block/create")
    Flowable<BaseResult> blockUser(@Query("ouid") String ouid);

    @GET("mixnotice/list")
    Flowable<DataResult<NoticeResponse>> getNotices(@Query("cursor") String cursor,
                                                  @Query("count") int count);

    /**
     * Both ids pass through as strings, and the reply is a MapResult, as with getStoryComments and
     * getStoryDetail.
     */
    @GET("video/get")
    Flowable<MapResult<Video>> getVideo(@Query("mid")String mid,
                                     @Query("object_id")String object_id);

    /**
     * Unlike getCommentList, this is keyed by a string segment_id and returns a MapResult,
     * although it is paged by the same cursor and count.
     */
    @GET("story/comment")
    Flowable<MapResult<StoryCommentList>> getStoryComments(@Query("segment_id")String segment_id,
                                               @Query("cursor")String cursor,
                                               @Query("count")int count);

    /**
     * The repost parameters come entirely from the caller's map, and only a BaseResult is read
     * back.
     */
    @GET("status/repost")
    Flowable<BaseResult> share(@QueryMap Map<String, String> params);

    /**
     * 隐私开关
     */
    @GET("setting/privacy/get")
    Flowable<DataResult<PrivacyResponse>> getPrivacy();

    @GET("friendships/destroy")
    Flowable<BaseResult> unfollowUser(@Query("ouid") long uid);

    /**
     * Followers and getFriends share one shape: ouid as a long, then cursor and count, with a
     * UserListResponse reply.
     */
    @GET("friendships/followers")
    Flowable<DataResult<UserListResponse>> getFollowers(@Query("ouid") long ouid,
                                                   @Query("cursor") String cursor,
                                                   @Query("count") int count);

    /**
     * The switch travels as a String under is_allow_comment, so the caller supplies its exact
     * text.
     */
    @GET("setting/privacy/set")
    Flowable<BaseResult> setPrivacy(@Query("is_allow_comment") String isAllowComment);

    @GET("mixnotice/likes")
    Flowable<DataResult<LikeListResponse>> getLikes(@Query("cursor")String cursor,
                                                     @Query("count")int count);
    /**
     * The caller builds the report parameters in the map; the reply carries no payload.
     */
    @GET("story/report")
    Flowable<BaseResult> reportStoryRead(@QueryMap Map<String, String> params);

    @GET("stickers/bubble")
    Flowable<DataResult<List<StickerBubble>>> getStickerBubbles();

    /**
     * like and unlike take the same long mid and read back only a BaseResult.
     */
    @GET("like/create")
    Flowable<BaseResult> like(@Query("mid") long mid);

    @GET("friendships/friends")
    Flowable<DataResult<UserListResponse>> getFriends(@Query("ouid") long ouid,
                                                   @Query("cursor") String cursor,
                                                   @Query("count") int count);
    /**
     * The push id goes out under the query name id.
     */
    @GET("push/report")
    Flowable<BaseResult> reportPush(@Query("id") String push_id);

    /**
     * 关注好友微博
     */
    @GET("status/timeline/friend")
    Flowable<DataResult<TimelineResponse>> getTimeline(@Query("cursor") String cursor,
                                                           @Query("count") int count);

    @GET("story/list")
    Flowable<DataResult<StoryResponse>> getStories();

    @GET("like/destroy")
    Flowable<BaseResult> unlike(@Query("mid") long mid);

    /**
     * Lists the users for the item given by mid, paged by cursor and count into a
     * UserListResponse.
     */
    @GET("like/list")
    Flowable<DataResult<UserListResponse>> getLikeUsers(@Query("mid") long mid,
                                                   @Query("cursor") String cursor,
                                                   @Query("count") int count);

    /**
     * story_id is a string and type an int, both passed through unchanged; the reply is a
     * MapResult of Story.
     */
    @GET("story/detail")
    Flowable<MapResult<Story>> getStoryDetail(@Query("story_id")String story_id,
                                     @Query("type")int type);

    /**
     * report and delete both act on a long mid and read back only a BaseResult.
     */
    @GET("status/accuse")
    Flowable<BaseResult> report(@Query("mid") long mid);

    @GET("topic/list")
    Flowable<DataResult<TopicListResponse>> getTopicList(@Query("cursor") String cursor, @Query("count") int count);

    @GET("status/destroy")
    Flowable<BaseResult> delete(@Query("mid") long mid);

    /**
     * 发现子页
     */
    @GET("topic/discovery")
    Flowable<DataResult<DiscoverResponse>> getDiscoverList(@Query("cursor") String cursor, @Query("count") int count);

    /**
     * 微博详情页
     */
    @GET("status/show")
    Flowable<DataResult<Feed>> getFeedDetail(@Query("mid") long mid);

    /**
     * 推送设置
     */
    @GET("setting/push/get")
    Flowable<MapResult<PushSet>> getPushSetting(@Query("uid") long uid);
}
