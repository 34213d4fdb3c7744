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

import d.c.f;
import d.c.j;
import d.c.t;
import d.c.u;
import d.c.x;

import io.reactivex.d_2;

import java.util.List;
import java.util.Map;

/**
 * Request declarations. The annotation strings, not the Java parameter names, carry each path and
 * key, so renaming a parameter changes nothing sent.
 */
public interface ApiService {

    /* video */
    @f(a = "video/get")
    d_2<HttpResultExt<Video>> getVideo(@t(a = "mid") String mid, @t(a = "object_id") String objids);

    /* status */
    @f(a = "status/show")
    d_2<HttpResult<Feed>> getStatus(@t(a = "mid") long mid);

    /**
     * The cursor here is a String, unlike the long cursors of most list calls. It is passed
     * through as given.
     */
    @f(a = "status/timeline/friend")
    d_2<HttpResult<TimelineResponse>> getFriendTimeline(@t(a = "cursor") String cursor, @t(a = "count") int count);

    /**
     * reset is an int, not a boolean.
     */
    @f(a = "status/timeline/recommend")
    d_2<HttpResult<TimelineResponse>> getRecommend(@t(a = "cursor") String cursor,
                                                   @t(a = "count") int count,
                                                   @t(a = "reset") int reset);

    /**
     * The id goes under the key "mid".
     */
    @f(a = "status/destroy")
    d_2<Result> deleteFeed(@t(a = "mid") long id);

    @f(a = "status/accuse")
    d_2<Result> accuseFeed(@t(a = "mid") long id);

    /**
     * Keys come entirely from the caller's map; this declaration fixes no parameter names.
     */
    @f(a = "status/repost")
    d_2<Result> repostWeibo(@u Map<String, String> paramMap);

    /* like */
    @f(a = "like/list")
    d_2<HttpResult<UserListResponse>> getLikes(@t(a = "mid") long id, @t(a = "cursor") long cursor, @t(a = "count") int count);

    @f(a = "like/create")
    d_2<Result> addToLike(@t(a = "mid") long id);

    @f(a = "like/destroy")
    d_2<Result> cancelLike(@t(a = "mid") long id);

    /* comment */
    @f(a = "comment/list")
    d_2<HttpResult<CommentListResponse>> getCommentList(@t(a = "mid") long id, @t(a = "cursor") long cursor,
                                                        @t(a = "count") int count);

    @f(a = "comment/hotlist")
    d_2<HttpResult<CommentListResponse>> getCommentHotList(@t(a = "mid") long id, @t(a = "cursor") long cursor,
                                                           @t(a = "count") int count);

    /**
     * cid is a boxed Long, the only nullable id in this interface. The other ids are primitives
     * and always carry a value.
     */
    @f(a = "comment/create")
    d_2<Result> addComment(@t(a = "mid") long id, @t(a = "cid") Long cid, @t(a = "comment") String comment);

    /**
     * Here "cid" holds the comment's own id, not a feed id.
     */
    @f(a = "comment/destroy")
    d_2<Result> delComment(@t(a = "cid") long id);

    /* block */
    @f(a = "block/list")
    d_2<HttpResult<UserBlackList>> getBlackList(@t(a = "cursor") long cursor, @t(a = "count") int count);

    /**
     * Block calls take ouid as a String, while friendship calls take it as a long.
     */
    @f(a = "block/create")
    d_2<Result> createBlack(@t(a = "ouid") String ouid);

    @f(a = "block/destroy")
    d_2<Result> destroyBlack(@t(a = "ouid") String ouid);

    /* setting */
    @f(a = "setting/privacy/get")
    d_2<HttpResult<PrivacyResponse>> getPrivacy();

    /**
     * The parameter named open is sent under "is_allow_comment" as a String.
     */
    @f(a = "setting/privacy/set")
    d_2<Result> setPrivacy(@t(a = "is_allow_comment") String open);

    @f(a = "setting/feedback")
    d_2<Result> feedBack(@t(a = "content") String content);

    /* follow */
    @f(a = "friendships/friends")
    d_2<HttpResult<UserListResponse>> getFriends(@t(a = "ouid") long ouid, @t(a = "cursor") long cursor, @t(a = "count") int count);

    @f(a = "friendships/followers")
    d_2<HttpResult<UserListResponse>> getFollowers(@t(a = "ouid") long ouid, @t(a = "cursor") long cursor,
                                                   @t(a = "count") int count);

    @f(a = "friendships/create")
    d_2<Result> addFollow(@t(a = "ouid") long ouid);

    @f(a = "friendships/destroy")
    d_2<Result> cancelFollow(@t(a = "ouid") long ouid);

    /* push */
    @f(a = "push/list")
    d_2<HttpResult<MessageListResponse>> getMessages(@t(a = "cursor") long cursor, @t(a = "count") int count);

    /* notice */
    @f(a = "notice/news")
    d_2<HttpResult<NoticeNumbers>> getNewMessageNumbers();

    /**
     * Paged with a long cursor and an int count, like most list calls.
     */
    @f(a = "notice/list")
    d_2<HttpResult<NoticeListResponse>> getNotices(@t(a = "cursor") long cursor, @t(a = "count") int count);

    @f(a = "notice/destroy")
    d_2<Result> delNotice(@t(a = "msgid") long msgid);

    /* user */
    @f(a = "user/show")
    d_2<HttpResult<UserShowResponse>> getUserInfo(@u Map<String, String> queryMap);

    /* report */
    @f(a = "report/action")
    d_2<Result> reportAction(@u Map<String, String> queryMap);

    /* search */
    @f(a = "search/user")
    d_2<HttpResult<SearchUsers>> searchUsers(@t(a = "keyword") String keyword, @t(a = "cursor") long cursor,
                                             @t(a = "count") int count);

    /* story */
    @f(a = "story/list")
    d_2<HttpResult<StoryResponse>> getStorys();

    /**
     * shotId goes under "story_id"; type is an int.
     */
    @f(a = "story/detail")
    d_2<HttpResultExt<Story>> getStoryDetail(@t(a = "story_id") String shotId, @t(a = "type") int type);

    /**
     * slideId goes under "segment_id", and this cursor is a String.
     */
    @f(a = "story/comment")
    d_2<HttpResultExt<StoryCommentList>> getStoryComment(@t(a = "segment_id") String slideId, @t(a = "cursor") String cursor, @t(a = "count") int count);

    /**
     * A free-form map; the caller chooses every key.
     */
    @f(a = "story/report")
    d_2<Result> reportStoryRead(@u Map<String, String> map);

    /**
     * The payload is a List rather than a single entity.
     */
    @f(a = "stickers/bubble")
    d_2<HttpResult<List<StickerBubble>>> getStickersBubble();

    @f(a = "ads/list")
    d_2<HttpResult<List<Advertise>>> getAds(@t(a = "type") int type);

    /**
     * Generic call with a full URL plus caller-supplied headers and query map. No fixed path from
     * above applies.
     */
    @f
    d_2<Result> get(@x String url, @j Map<String, String> headerMap, @u Map<String, String> queryMap);


}
