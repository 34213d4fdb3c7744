/*
 * Static helpers for feed and user actions started from the UI: reporting, deleting, following or
 * unfollowing, and sharing a feed to WeChat, Moments, QQ, QZone or Weibo. Server calls go through
 * ApiManager.getService(), are composed with RxUtil.io_main() and end in a ResultSubscriber whose
 * onFailed and onSuccess overrides show toasts. Delete and follow also post a DeleteFeedEvent or
 * FollowEvent through EventBusHelper. Report, delete and follow check connectivity first and
 * return with a network toast when offline. Sharing sends types 2 and 3 through ShareSDK and types
 * 4 and 5 through the Tencent SDK via QQManager, with titles that depend on Utils.isMyStatus and
 * on whether the feed has videos.
 */
package com.sina.weibocamera.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.manager.LoginManager;
import com.sina.weibocamera.common.manager.QQManager;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.ErrorCode;
import com.sina.weibocamera.common.network.request.HttpParam;
import com.sina.weibocamera.common.network.request.Result;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.RxUtil;
import com.sina.weibocamera.common.utils.EventBusHelper;
import com.sina.weibocamera.common.utils.NetworkUtil;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.utils.WeakHandler;
import com.sina.weibocamera.manager.net.ApiManager;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.entity.Status;
import com.sina.weibocamera.model.event.DeleteFeedEvent;
import com.sina.weibocamera.model.event.FollowEvent;
import com.tencent.tauth.IUiListener;

import java.util.HashMap;

public class ShareFeedUtil {

    public static final String APP_ID = "YOUR_APP_ID";


    /**
     * Reports a feed by its status mid, which is parsed as a long, so a non-numeric mid throws
     * NumberFormatException before any request is made. A null feed or status does nothing once
     * the connectivity check has passed.
     */
    public static void accuseFeed(final Feed feed) {
        if (!NetworkUtil.isConnected(CameraApplication.gContext)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            return;
        }
        if (feed != null && feed.status != null) {
            ApiManager.getService().accuseFeed(Long.parseLong(feed.status.mid))
                    .compose(RxUtil.<Result>io_main())
                    .subscribe(new ResultSubscriber<Result>() {
                        @Override
                        protected boolean onFailed(ApiException e) {
                            if (e.error == ErrorCode.DUPLICATE_OPERATION) { 	//重复举报相当于举报成功
                                ToastUtils.showToast(R.string.report_succeed, R.drawable.publish_toast_icon_success);
                            } else if (!super.onFailed(e)) {
                                if (!NetworkUtil.isConnected(CameraApplication.gContext)) {
                                    ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                                } else {
                                    ToastUtils.showToast(R.string.report_failed);
                                }
                            }

                            return true;
                        }

                        @Override
                        protected void onSuccess(Result result) {
                            ToastUtils.showToast(R.string.report_succeed, R.drawable.publish_toast_icon_success);
                        }
                    });
        }
    }

    /**
     * Deletes a feed by its parsed mid under the same connectivity and null gates as accuseFeed;
     * the feed is captured final so the success callback can put that same instance in the
     * DeleteFeedEvent.
     */
    public static void deleteFeed(final Feed feed) {
        if (!NetworkUtil.isConnected(CameraApplication.gContext)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            return;
        }
        if (feed != null && feed.status != null) {
            ApiManager.getService().deleteFeed(Long.parseLong(feed.status.mid)).compose(RxUtil.<Result>io_main()).subscribe(new ResultSubscriber<Result>() {
                @Override
                protected boolean onFailed(ApiException result) {
                    // Used only when the base handler returns false; it separates a lost
                    // connection from a server-side delete failure.
                    if (!super.onFailed(result)) {
                        if (!NetworkUtil.isConnected(CameraApplication.gContext)) {
                            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                        } else {
                            ToastUtils.showToast(R.string.del_failed);
                        }
                    }

                    return true;
                }

                @Override
                protected void onSuccess(Result result) {
                    ToastUtils.showToast(R.string.del_succeed, R.drawable.publish_toast_icon_success);

                    //发送刷消息
                    EventBusHelper.post(new DeleteFeedEvent(feed));
                }
            });
        }
    }


    /**
     * Follows or unfollows the user depending on user.isFollowing(); user must be non-null and
     * user.id must parse as a long.
     */
    public static void setToFollow(final User user) {
        if (!NetworkUtil.isConnected(CameraApplication.gContext)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            return;
        }
        // One subscriber serves both the follow and the unfollow request, so its success branch
        // has to work out which action just finished.
        ResultSubscriber<Result> subscriber = new ResultSubscriber<Result>() {
            @Override
            protected boolean onFailed(ApiException e) {
                if (!super.onFailed(e)) {
                    if (!NetworkUtil.isConnected(CameraApplication.gContext)) {
                        ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                    }
                }
                return true;
            }

            @Override
            protected void onSuccess(Result result) {
                // The flag still holds the value that chose the request below, so success flips
                // it. Example: following=true sends cancelFollow, then onSuccess sets it to false
                // and shows the cancel-attention toast.
                if (user.isFollowing()) {
                    user.setFollowing(false);
                    ToastUtils.showToast(CameraApplication.gContext.getString(R.string.cancel_attention_success));
                } else {
                    user.setFollowing(true);
                    ToastUtils.showToast(CameraApplication.gContext.getString(R.string.add_attention_success));
                }
                // The event carries the same mutated User object, already holding its new
                // following state.
                EventBusHelper.post(new FollowEvent(user, false));
            }
        };

        // Reads the flag before any request, so it picks the endpoint that the subscriber later
        // inverts.
        if (user.isFollowing()) {
            ApiManager.getService().cancelFollow(Long.parseLong(user.id)).compose(RxUtil.<Result>io_main()).subscribe(subscriber);
        } else {
            ApiManager.getService().addFollow(Long.parseLong(user.id)).compose(RxUtil.<Result>io_main()).subscribe(subscriber);
        }
    }


    /**
     * <p>分享到QQQQZONE或Wechat或WechatMoments</p>
     *
     * @param activity  对从QQ给我发消息，点分享按钮需要activity
     * @param feed      feed，用来获取分享信息的数据
     * @param shareType 2:wechat 3:wechatmoments 4:qq 5:qzone
     */

    public static void shareFeed(Activity activity, Feed feed, int shareType) {
        // feed and feed.status must be non-null; nothing here checks them.
        Status status = feed.status;
        // Any type other than 4 or 5 enters the ShareSDK path; only 2 and 3 match a platform
        // there.
        if (shareType != 4 && shareType != 5) {  //wechat shareSdk分享
            String title = status.title;
            String imageUrl = "";
            String text = "";
            String shareTitle = "";
            // A feed with at least one video is shared as a video using the first video's cover
            // image. Otherwise it is treated as photos and reads pics.get(0).bmiddlePic, so pics
            // must be non-empty.
            if (status.videos != null && status.videos.size() > 0) {
                if (!Utils.isMyStatus(feed)) {
                    shareTitle = "我分享了@" + status.user.name + "的视频";
                } else {
                    shareTitle = "我在随手拍发布了视频";
                }
                text = title;
                imageUrl = status.videos.get(0).imageUrl;
            } else {
                if (!Utils.isMyStatus(feed)) {
                    shareTitle = "我分享了@" + feed.status.user.name + "的照片";
                } else {
                    shareTitle = "我在随手拍发布了照片";
                }
                text = title;
                imageUrl = status.pics.get(0).bmiddlePic;
            }

            // ShareParams are filled per platform below; fields a case does not set stay at
            // ShareSDK defaults.
            Platform.ShareParams sp = new Platform.ShareParams();
            Platform platform = null;
            switch (shareType) {
                case 2:  //分享到微信
                    sp.setTitle(shareTitle);
                    sp.setText(text);
                    // The page link is the mobile status address built from the owner's user id
                    // and the mid; cases 3, 4 and 5 build the same link.
                    sp.setUrl("http://m.weibo.cn/" + status.user.id + "/" + status.mid);
                    platform = ShareSDK.getPlatform(Wechat.NAME);
                    sp.setShareType(Platform.SHARE_WEBPAGE);
                    break;
                case 3: //分享到朋友圈
                    sp.setTitle(shareTitle);
                    sp.setText(text);
                    sp.setUrl("http://m.weibo.cn/" + status.user.id + "/" + status.mid);
                    platform = ShareSDK.getPlatform(WechatMoments.NAME);
                    sp.setShareType(Platform.SHARE_WEBPAGE);
                    break;
                // The QQ case sets only the image and the title link, not the title or text
                // computed above.
                case 4: {
                    platform = ShareSDK.getPlatform(QQ.NAME);
                    String titleUrl = "http://m.weibo.cn/" + status.user.id + "/" + status.mid;
                    sp.setImageUrl(imageUrl);
                    sp.setTitleUrl(titleUrl);
                    break;
                }
                // For QZone the link is appended directly to the title to form the text, with no
                // separator.
                case 5: {
                    platform = ShareSDK.getPlatform(QZone.NAME);
                    sp.setTitle(shareTitle);
                    String titleUrl = "http://m.weibo.cn/" + status.user.id + "/" + status.mid;
                    sp.setText(shareTitle + titleUrl);
                    break;
                }
                // Unknown types leave platform null, so the block below is skipped and nothing is
                // shared or toasted.
                default:
                    platform = null;
                    break;
            }

            if (platform != null) {
                // The listener is set on the platform instance before share() so that complete,
                // error and cancel each map to their own toast.
                platform.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        ToastUtils.showToast(R.string.share_success);
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        ToastUtils.showToast(R.string.share_failed);
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        ToastUtils.showToast(R.string.share_cancel);
                    }
                });

                platform.share(sp);
            }
        } else {
            //不要用shareSdk分享，用qq自己的sdk分享
            if (status.videos != null && status.videos.size() > 0) {
                // Video content goes to the video helpers and anything else to the picture
                // helpers; passing a null listener makes the QQ friend helpers fall back to
                // QQManager.BaseUiListener.
                if (shareType == 4) {
                    shareVideoLinkToQQFriend(activity, feed, null);
                } else {
                    shareVideoLinkToQQZone(activity, feed, null);
                }
            } else {
                if (shareType == 4) {
                    sharePicLinkToQQFriend(activity, feed, null);
                } else {
                    sharePicLinkToQQZone(activity, feed, null);
                }
            }
        }
    }

    /**
     * <p>分享到微博</p>
     */

    public static void shareFeedToWeiBo(Context context, Feed feed) {
        // Reposts the feed to Weibo with comment text built as des_1 + owner name + a space +
        // des_3 (video) or des_2 (photo) + the status share_url, and toasts on the outcome; it has
        // no connectivity pre-check.
        String localName = feed.status.user.name;
        String desp = "";
        if (feed.status.videos != null && feed.status.videos.size() > 0) {
            desp = context.getString(R.string.share_to_weibo_des_3);
        } else {
            desp = context.getString(R.string.share_to_weibo_des_2);
        }
        String status = context.getString(R.string.share_to_weibo_des_1) + localName + " " + desp + feed.status.share_url;
        HttpParam param = new HttpParam();
        // The server receives the composed text under "status" and the original post id under
        // "mid".
        param.put("status", status);
        param.put("mid", feed.status.mid);
        ApiManager.getService().repostWeibo(param).compose(RxUtil.<Result>io_main()).subscribe(new ResultSubscriber<Result>() {
            @Override
            protected boolean onFailed(ApiException e) {
                // share_failed appears only when the base handler returns false.
                if (!super.onFailed(e)) {
                    ToastUtils.showToast(R.string.share_failed);
                }
                return true;
            }

            @Override
            protected void onSuccess(Result result) {
                ToastUtils.showToast(R.string.share_success);
            }
        });
    }

    /**
     * Shares a photo feed to a QQ friend as a link card through Tencent.shareToQQ; with no
     * pictures the image URL stays empty.
     */
    public static void sharePicLinkToQQFriend(final Activity activity, Feed feed, IUiListener listener) {
        final Status status = feed.status;
        String imageUrl = "";
        if (status.pics != null && status.pics.size() > 0) {
            imageUrl = status.pics.get(0).thumbnailPic;
        }
        String summary = status.title;
        // The link starts with the logged-in user's id and is replaced by the owner's id for other
        // people's feeds; for one's own feed the two ids match, because isMyStatus compares them.
        String targetUrl = "http://m.weibo.cn/" + LoginManager.getUserId() + "/" + status.mid;
        String title = "";
        if (!Utils.isMyStatus(feed)) {
            title = "我分享了@" + feed.status.user.name + "的照片";
            targetUrl = "http://m.weibo.cn/" + feed.status.user.id + "/" + status.mid;
        } else {
            title = "我在随手拍发布了照片";
        }
        // A caller may pass null and get a default QQManager.BaseUiListener.
        if (listener == null) {
            listener = new QQManager.BaseUiListener();
        }

        // The Bundle keys are the field names the Tencent share call reads; req_type is passed as
        // 1.
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        params.putString("imageUrl", imageUrl);
        QQManager.getInstance().getTencent().shareToQQ(activity, params, listener);

        // A WeakHandler posts the share-success toast 2000 ms after shareToQQ returns, apart from
        // the listener callbacks.
        WeakHandler weakHandler = new WeakHandler();
        weakHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(R.string.share_success);

            }
        }, 2000);

    }

    /**
     * Picture share to QZone; unlike the friend variant it links to status.share_url instead of
     * building the mobile status link.
     */
    public static void sharePicLinkToQQZone(final Activity activity, Feed feed, IUiListener listener) {
        final Status status = feed.status;
        String imageUrl = "";
        if (status.pics != null && status.pics.size() > 0) {
            imageUrl = status.pics.get(0).thumbnailPic;
        }
        String summary = status.title;
        String title = "";
        if (!Utils.isMyStatus(feed)) {
            title = "我分享了@" + feed.status.user.name + "的照片";
        } else {
            title = "我在随手拍发布了照片";
        }
        if (listener == null) {
            listener = new QQManager.BaseUiListener();
        }

        String targetUrl = status.share_url;
        QQManager.shareToQzone(activity, title, summary, imageUrl, targetUrl, listener);
    }

    /**
     * Same flow as sharePicLinkToQQFriend, but it takes the cover of the first video and uses
     * video wording in the title.
     */
    public static void shareVideoLinkToQQFriend(final Activity activity, Feed feed, IUiListener listener) {
        final Status status = feed.status;
        String imageUrl = "";
        if (status.videos != null && status.videos.size() > 0) {
            imageUrl = status.videos.get(0).imageUrl;
        }
        String summary = status.title;
        String targetUrl = "http://m.weibo.cn/" + LoginManager.getUserId() + "/" + status.mid;
        String title = "";
        if (!Utils.isMyStatus(feed)) {
            title = "我分享了@" + feed.status.user.name + "的视频";
            targetUrl = "http://m.weibo.cn/" + feed.status.user.id + "/" + status.mid;
        } else {
            title = "我在随手拍发布了视频";
        }
        if (listener == null) {
            listener = new QQManager.BaseUiListener();
        }

        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        params.putString("imageUrl", imageUrl);
        QQManager.getInstance().getTencent().shareToQQ(activity, params, listener);

        WeakHandler weakHandler = new WeakHandler();
        weakHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(R.string.share_success);
            }
        }, 2000);

    }


    /**
     * Builds the same title and link as the video-to-friend variant and passes them to
     * QQManager.shareToQzone with the listener as received.
     */
    public static void shareVideoLinkToQQZone(final Activity activity, Feed feed, IUiListener listener) {
        final Status status = feed.status;
        String imageUrl = "";
        if (status.videos != null && status.videos.size() > 0) {
            imageUrl = status.videos.get(0).imageUrl;
        }
        String summary = status.title;
        String targetUrl = "http://m.weibo.cn/" + LoginManager.getUserId() + "/" + status.mid;
        String title = "";
        if (!Utils.isMyStatus(feed)) {
            title = "我分享了@" + feed.status.user.name + "的视频";
            targetUrl = "http://m.weibo.cn/" + feed.status.user.id + "/" + status.mid;
        } else {
            title = "我在随手拍发布了视频";
        }
        QQManager.shareToQzone(activity, title, summary, imageUrl, targetUrl, listener);
    }

}
