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

import e.c.f;
import e.c.j;
import e.c.t;
import e.c.u;
import e.c.x;

import io.a.d_2;

import java.util.List;
import java.util.Map;

/**
 * Server endpoints, one method per path string. Get an instance from ApiProvider.getService()
 * rather than creating one. Most lists are paged with a cursor string plus a count.
 */
public interface WeiboApi {

    @f(a = "mixnotice/news")
    d_2<DataResult<NoticeNumber>> getNoticeNumber();

    /**
     * The Java parameter is called category, but its annotation key is "type".
     */
    @f(a = "ads/list")
    d_2<DataResult<List<Advertise>>> getAdvertises(@t(a = "type")int category);

    /**
     * 话题详情页
     */
    @f(a = "topic/detail")
    d_2<DataResult<TopicResponse>> getTopicDetail(@t(a = "tid") int topicId, @t(a = "count") int topicCount);

    /**
     * 话题详情-视频
     */
    @f(a = "topic/videos")
    d_2<DataResult<TopicResponse>> getTopicVideos(@t(a = "tid") int tid, @t(a = "cursor") String cursor, @t(a = "count") int count);

    /**
     * Description:删除评论
     */
    @f(a = "comment/destroy")
    d_2<BaseResult> destroyComment(@t(a = "cid") long commentId);

    /**
     * Description:创建评论
     */
    @f(a = "comment/create")
    d_2<DataResult<CommentResponse>> createComment(@t(a = "mid") long mid,
                                               @t(a = "cid") Long cid,
                                               @t(a = "comment") String comment);

    /**
     * 评论列表
     */
    @f(a = "comment/list")
    d_2<DataResult<CommentListResponse>> getCommentList(@t(a = "mid") long mid,
                                                       @t(a = "cursor") String cursor,
                                                       @t(a = "count") int count);

    /**
     * Sends all three switches on every call, so pass the current value of any switch that is not
     * being changed.
     */
    @f(a = "setting/push/set")
    d_2<BaseResult> setPushSettings(@t(a = "uid") long uid,
                                        @t(a = "re_praise") boolean re_praise,
                                        @t(a = "re_comment") boolean re_comment,
                                        @t(a = "re_remind") boolean re_remind);

    /**
     * Takes ouid as a String, while the friendships methods take it as a long; convert before
     * calling.
     */
    @f(a = "block/destroy")
    d_2<BaseResult> destroyBlock(@t(a = "ouid") String ouid);

    @f(a = "block/list")
    d_2<DataResult<UserBlackList>> getBlockList(@t(a = "cursor") String cursor,
                                                @t(a = "count") int count);

    /**
     * 首页推荐
     */
    @f(a = "status/timeline/recommend")
    d_2<DataResult<TimelineResponse>> getRecommendTimeline(@t(a = "cursor") String cursor,
                                                           @t(a = "count") int count,
                                                           @t(a = "reset") int is_refresh);

    /**
     * 反馈
     */
    @f(a = "setting/feedback")
    d_2<BaseResult> sendFeedback(@t(a = "content") String content,
                              @t(a = "model") String model);

    @f(a = "search/user")
    d_2<DataResult<SearchUsers>> searchUsers(@t(a = "keyword")String keyword,
                                             @t(a = "cursor") String cursor,
                                             @t(a = "count") int pageSize);

    /**
     * Has no fixed path: the full address comes from url, and the entries in query are added
     * as-is.
     */
    @f
    d_2<PushResult> fetchByUrl(@x String url, @u Map<String, String> query);

    /**
     * Like fetchByUrl, but tab is attached under a different annotation from map; keep the two
     * maps apart.
     */
    @f
    d_2<BaseResult> fetchByUrlWithHeaders(@x String url,
                                         @j Map<String, String> tab,
                                         @u Map<String, String> map);

    /**
     * The caller must build every key in params; the method adds none.
     */
    @f(a = "user/show")
    d_2<DataResult<UserShowResponse>> getUserShow(@u Map<String, String> params);

    /**
     * 搜索推荐的人
     */
    @f(a = "search/info")
    d_2<DataResult<SearchUsers>> getSearchInfo();

    @f(a = "friendships/create")
    d_2<BaseResult> createFriendship(@t(a = "ouid") long uid);

    /**
     * 评论热门列表
     */
    @f(a = "comment/hotlist")
    d_2<DataResult<CommentListResponse>> getHotComments(@t(a = "mid") long mid,
                                                        @t(a = "cursor") String cursor,
                                                        @t(a = "count") int count);

    /**
     * ouid is a String here, as in destroyBlock.
     */
    @f(a = "block/create")
    d_2<BaseResult> createBlock(@t(a = "ouid") String ouid);

    @f(a = "mixnotice/list")
    d_2<DataResult<NoticeResponse>> getNoticeList(@t(a = "cursor") String cursor,
                                                  @t(a = "count") int count);

    /**
     * Both ids are Strings here, unlike the long mid used elsewhere, and the result is a MapResult
     * rather than a DataResult.
     */
    @f(a = "video/get")
    d_2<MapResult<Video>> getVideo(@t(a = "mid")String mid,
                                     @t(a = "object_id")String object_id);

    @f(a = "story/comment")
    d_2<MapResult<StoryCommentList>> getStoryComments(@t(a = "segment_id")String segment_id,
                                               @t(a = "cursor")String cursor,
                                               @t(a = "count")int count);

    /**
     * Like getUserShow, all request keys come from the caller's map.
     */
    @f(a = "status/repost")
    d_2<BaseResult> repostStatus(@u Map<String, String> params);

    /**
     * 隐私开关
     */
    @f(a = "setting/privacy/get")
    d_2<DataResult<PrivacyResponse>> getPrivacySettings();

    @f(a = "friendships/destroy")
    d_2<BaseResult> destroyFriendship(@t(a = "ouid") long uid);

    @f(a = "friendships/followers")
    d_2<DataResult<UserListResponse>> getFollowers(@t(a = "ouid") long ouid,
                                                   @t(a = "cursor") String cursor,
                                                   @t(a = "count") int count);

    /**
     * The switch is passed as a String, not a boolean.
     */
    @f(a = "setting/privacy/set")
    d_2<BaseResult> setPrivacySettings(@t(a = "is_allow_comment") String isAllowComment);

    @f(a = "mixnotice/likes")
    d_2<DataResult<LikeListResponse>> getLikeNotices(@t(a = "cursor")String cursor,
                                                     @t(a = "count")int count);
    /**
     * Request keys come only from params.
     */
    @f(a = "story/report")
    d_2<BaseResult> reportStory(@u Map<String, String> params);

    @f(a = "stickers/bubble")
    d_2<DataResult<List<StickerBubble>>> getStickerBubbles();

    @f(a = "like/create")
    d_2<BaseResult> createLike(@t(a = "mid") long mid);

    @f(a = "friendships/friends")
    d_2<DataResult<UserListResponse>> getFriends(@t(a = "ouid") long ouid,
                                                   @t(a = "cursor") String cursor,
                                                   @t(a = "count") int count);
    @f(a = "push/report")
    d_2<BaseResult> reportPush(@t(a = "id") String push_id);

    /**
     * 关注好友微博
     */
    @f(a = "status/timeline/friend")
    d_2<DataResult<TimelineResponse>> getFriendTimeline(@t(a = "cursor") String cursor,
                                                           @t(a = "count") int count);

    @f(a = "story/list")
    d_2<DataResult<StoryResponse>> getStories();

    @f(a = "like/destroy")
    d_2<BaseResult> destroyLike(@t(a = "mid") long mid);

    @f(a = "like/list")
    d_2<DataResult<UserListResponse>> getLikes(@t(a = "mid") long mid,
                                                   @t(a = "cursor") String cursor,
                                                   @t(a = "count") int count);

    /**
     * Returns a MapResult; type is passed through unchanged.
     */
    @f(a = "story/detail")
    d_2<MapResult<Story>> getStoryDetail(@t(a = "story_id")String story_id,
                                     @t(a = "type")int type);

    @f(a = "status/accuse")
    d_2<BaseResult> accuseStatus(@t(a = "mid") long mid);

    @f(a = "topic/list")
    d_2<DataResult<TopicListResponse>> getTopicList(@t(a = "cursor") String cursor, @t(a = "count") int count);

    @f(a= "status/destroy")
    d_2<BaseResult> destroyStatus(@t(a = "mid") long mid);

    /**
     * 发现子页
     */
    @f(a = "topic/discovery")
    d_2<DataResult<DiscoverResponse>> getTopicDiscovery(@t(a = "cursor") String cursor, @t(a = "count") int count);

    /**
     * 微博详情页
     */
    @f(a = "status/show")
    d_2<DataResult<Feed>> getStatus(@t(a = "mid") long mid);

    /**
     * 推送设置
     */
    @f(a = "setting/push/get")
    d_2<MapResult<PushSet>> getPushSettings(@t(a = "uid") long uid);
}
