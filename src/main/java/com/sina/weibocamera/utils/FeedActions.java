/*
 * Static helpers that run user actions on a feed item and filter video feed lists. The actions are
 * report, delete, follow toggle, reposting with text, and link sharing to WeChat, Moments, QQ or
 * Qzone. The network actions check connectivity first and show a toast when it is missing. They
 * then call ApiProvider's service, with SchedulerTransformers.ioToMain moving the work to io and
 * results to main. A ResultSubscriber shows its own toast whenever the base showError returns
 * false. A successful delete or follow change is posted on EventBusUtils as a DeleteFeedEvent or
 * FollowEvent. share picks a description, link and thumbnail from the feed's first video or
 * picture, then dispatches on the share target id.
 */
package com.sina.weibocamera.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.ActivityCallback;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.manager.QqShareManager;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.manager.WeChatShareManager;
import com.sina.weibocamera.common.model.entity.ShareItem;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.BaseResult;
import com.sina.weibocamera.common.network.request.ErrorCode;
import com.sina.weibocamera.common.network.request.HttpParam;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.NumberUtil2;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.manager.api.ApiProvider;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.entity.Status;
import com.sina.weibocamera.model.entity.Video;
import com.sina.weibocamera.model.event.DeleteFeedEvent;
import com.sina.weibocamera.model.event.FollowEvent;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.List;

public class FeedActions {
    /**
     * Reports the status by its mid, parsed to a long. The network check comes before the null
     * check, so when offline even a null feed shows the network toast.
     */
    public static void report(final Feed feed) {
        if (!NetworkUtils.isNetworkAvailable(CameraApplication.instance)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            return;
        }

        if (feed == null || feed.status == null) {
            return;
        }
        // A null feed or status returns above without a request; feed.status.mid goes through
        // NumberUtil2.parseLong before being sent.
        ApiProvider.getService().report(NumberUtil2.parseLong(feed.status.mid))
                .compose(SchedulerTransformers.ioToMain()).subscribe(new ResultSubscriber(null) {
                     @Override
                     protected void onSuccess(BaseResult result) {
                           ToastUtils.showToast(R.string.report_succeed, R.drawable.publish_toast_icon_success);
                     }
                     @Override
                     protected boolean showError(ApiException e) {
                           // A DUPLICATE_OPERATION error gets the same success toast as onSuccess
                           // instead of a failure message.
                           if(e.error == ErrorCode.DUPLICATE_OPERATION){
                               ToastUtils.showToast(R.string.report_succeed, R.drawable.publish_toast_icon_success);
                           }else {
                               // The own toast appears only when super.showError returns false:
                               // the network toast if connectivity is gone by now, otherwise the
                               // generic report-failed toast.
                               if (!super.showError(e)) {
                                   if (!NetworkUtils.isNetworkAvailable(CameraApplication.instance)) {
                                      ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                                   } else {
                                       ToastUtils.showToast(R.string.report_failed);
                                   }
                              }
                           }
                           return true;
              }
        });
    }

    /**
     * Deletes the status on the server. A DeleteFeedEvent carrying the same Feed object is posted
     * only after success, never on error.
     */
    public static void delete(final Feed feed) {
        if (!NetworkUtils.isNetworkAvailable(CameraApplication.instance)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            return;
        }

        if (feed == null || feed.status == null) {
            return;
        }
        ApiProvider.getService().delete(NumberUtil2.parseLong(feed.status.mid))
                .compose(SchedulerTransformers.ioToMain()).subscribe(new ResultSubscriber(null) {
            @Override
            protected void onSuccess(BaseResult result) {
                ToastUtils.showToast(R.string.del_succeed, R.drawable.publish_toast_icon_success);
                EventBusUtils.postEvent(new DeleteFeedEvent(feed));
            }

            @Override
            protected boolean showError(ApiException e) {
                if (!super.showError(e)) {
                    if (!NetworkUtils.isNetworkAvailable(CameraApplication.instance)) {
                        ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                    } else {
                        ToastUtils.showToast(R.string.del_failed);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Picks unfollowUser or follow from user.isFollowing() at call time, and onSuccess flips that
     * same flag. For example, a followed user triggers unfollowUser, then setFollowing(false) and
     * the cancel toast. onSuccess reads the flag again, so it must not change between request and
     * response, or the opposite branch runs.
     */
    public static void toggleFollow(final User user) {
        if (!NetworkUtils.isNetworkAvailable(CameraApplication.instance)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
            return;
        }

        ResultSubscriber resultSubscriber = new ResultSubscriber(null) {
            @Override
            protected void onSuccess(BaseResult result) {
                if (user.isFollowing()) {
                    user.setFollowing(false);
                    ToastUtils.showToast(CameraApplication.instance.getString(R.string.cancel_attention_success));
                } else {
                    user.setFollowing(true);
                    ToastUtils.showToast(CameraApplication.instance.getString(R.string.add_attention_success));
                }
                // The FollowEvent is posted after the flag has been updated, so receivers see the
                // new value.
                EventBusUtils.postEvent(new FollowEvent(user, false));

            }

            @Override
            protected boolean showError(ApiException e) {
                // When the base handler did not show the error and the network is still up,
                // nothing further is shown.
                if (!super.showError(e)) {
                    if (!NetworkUtils.isNetworkAvailable(CameraApplication.instance)) {
                        ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
                    }
                }
                return true;
            }
        };
        // Both requests share the one subscriber built above, so success and error handling are
        // identical for follow and unfollow.
        if (user.isFollowing()) {
            ApiProvider.getService().unfollowUser(NumberUtil2.parseLong(user.id)).compose(SchedulerTransformers.ioToMain()).subscribe(resultSubscriber);
        } else {
            ApiProvider.getService().follow(NumberUtil2.parseLong(user.id)).compose(SchedulerTransformers.ioToMain()).subscribe(resultSubscriber);
        }
    }

    public static void shareToWeibo(final Context ctx, Feed feed) {
        shareToWeiboWithText(ctx, feed, null);
    }

    /**
     * Builds the repost text. For a status with at least one video, it uses the caller's text, or
     * a default string when that is null or empty. For any other status the typed text is ignored.
     * feed and feed.status must be non-null, since both are dereferenced directly.
     */
    public static void shareToWeiboWithText(final Context ctx, Feed feed, String inputWeibo) {
        String shareText;
        if (feed.status.videos != null && feed.status.videos.size() > 0) {
            if (TextUtils.isEmpty(inputWeibo)) { //没有文字，使用默认
                shareText = ctx.getString(R.string.share_video_to_weibo);
            }
            else {
                shareText = inputWeibo;
            }
        }
        else {
            // Non-video text is a fixed prefix, the author's name, a space, a second fixed string
            // and the status share_url; status.user must therefore be non-null here.
            shareText = ctx.getString(R.string.share_to_weibo_des_1) + feed.status.user.name + " "
                    + ctx.getString(R.string.share_to_weibo_des_2) + feed.status.share_url;
        }

        // The request sends the text as "status" and the shared feed's mid as "mid".
        HttpParam httpParam = new HttpParam();
        httpParam.put("status", shareText);
        httpParam.put("mid", feed.status.mid);
        ApiProvider.getService().share(httpParam)
                .compose(SchedulerTransformers.ioToMain()).subscribe(new ResultSubscriber(null) {
            @Override
            protected void onSuccess(BaseResult result) {
                ToastUtils.showToast(R.string.share_success);
            }

            @Override
            protected boolean showError(ApiException e) {
                if (!super.showError(e)) {
                    ToastUtils.showToast(R.string.share_failed);
                }
                return true;
            }
        });
    }

    /**
     * url, des and streamUrl start empty, so a status with neither videos nor pics is still
     * dispatched, with empty strings. For another user's feed, the link uses the author's id and
     * the description names the author. For one's own feed, the link uses the session's current
     * user id.
     */
    public static void share(BaseActivity ctx, Feed feed, int shareAppId) {
        String url = "";
        String des = "";

        Status status = feed.status;
        String title = status.title;
        String streamUrl = "";

        if (ListUtils.isNotEmpty(status.videos)) {
            if (!isOwnFeed(feed)) {
                des = "我分享了@" + status.user.name + "的视频";
                url = "http://m.weibo.cn/" + feed.status.user.id + "/" + status.mid;
            } else {
                url = "http://m.weibo.cn/" + UserSession.getCurrentUserId() + "/" + status.mid;
                des = "我在随手拍发布了视频";
            }

            // Only the first video is used, and its imageUrl, not its video url, becomes the
            // thumbnail source.
            Video video = status.videos.get(0);
            streamUrl = video.imageUrl;
        } else if (ListUtils.isNotEmpty(status.pics)) {
            if (!isOwnFeed(feed)) {
                des = "我分享了@" + feed.status.user.name + "的照片";
                url = "http://m.weibo.cn/" + feed.status.user.id + "/" + status.mid;
            } else {
                url = "http://m.weibo.cn/" + UserSession.getCurrentUserId() + "/" + status.mid;
                des = "我在随手拍发布了照片";
            }
            // For pictures, the first pic's thumbnailPic is the thumbnail source.
            streamUrl = status.pics.get(0).thumbnailPic;
        }

        // WeChat friend and Moments both go through shareBitmap, which differs only by shareAppId;
        // any other id does nothing.
        switch (shareAppId) {

            case ShareItem.TYPE_WECHAT:
            case ShareItem.TYPE_PYQ:
                shareBitmap(ctx, des, title, url, streamUrl, shareAppId);
                break;
            case ShareItem.TYPE_QQ:
                shareToQq(ctx, des, url, title, streamUrl);
                break;
            case ShareItem.TYPE_QZONE:
                shareToQzone(ctx, des, url, title, streamUrl);
                break;
            default:
                break;
        }
    }

    /**
     * Loads the thumbnail synchronously at 150x150, compressed by WeChatShareManager.compressThumb
     * as a post-processor, then shares a link card with that bitmap. TYPE_PYQ sends it to Moments,
     * any other id to a friend. A progress dialog is shown on subscribe and dismissed on both
     * success and error. A load error also shows the data-error toast.
     */
    private static void shareBitmap(final BaseActivity ctx, final String des, final String title,
                                    final String url, String streamUrl, final int shareAppId) {
        // The blocking loadImageSync runs inside the Flowable body, which ioToMain places on the
        // io scheduler; the result is delivered on main.
        io.reactivex.Flowable.create((io.reactivex.FlowableOnSubscribe<Bitmap>) e -> {
            Bitmap bitmap = com.garlavik.library.image.ImageLoader2.loadImageSync(streamUrl, new ImageSize(150, 150), new DisplayImageOptions.Builder().
                    postProcessor(bitmap1 -> bitmap1 = WeChatShareManager.compressThumb(bitmap1)).build());
            e.onNext(bitmap);
            e.onComplete();
        }, io.reactivex.BackpressureStrategy.DROP).compose(SchedulerTransformers.ioToMain()).doOnSubscribe(c -> {
            ctx.showProgressDialog(R.string.prepare_data,true);
        }).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(bitmap -> {
            if (ShareItem.TYPE_PYQ == shareAppId) {
                WeChatShareManager.getInstance().shareLinkToMoments(des, title, url, bitmap);
            } else {
                WeChatShareManager.getInstance().shareLinkToFriend(des, title, url, bitmap);
            }
            ctx.dismissProgressDialog();
        }, e -> {
            ctx.dismissProgressDialog();
            ToastUtils.showToast(R.string.data_error);
        });

    }

    /**
     * Registers an activity-result callback before starting the share. The Tencent SDK result for
     * request code 10103 thereby reaches the same listener handed to shareWebToQq. The callback
     * removes itself after handling that code, or when the activity calls release.
     */
    private static void shareToQq(final BaseActivity ctx, String des, String url, String title, String streamUrl) {
        final IUiListener listener = new QqShareManager.ShareListener();
        ctx.addLifecycleListener(new ActivityCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Results for other request codes are ignored and keep the callback registered.
                if (requestCode == 10103) {
                    Tencent.onActivityResultData(requestCode, resultCode, data, listener);
                    ctx.removeLifecycleListener(this);
                }
            }

            @Override
            public void release() {
                ctx.removeLifecycleListener(this);
            }
        });
        QqShareManager.getInstance().shareWebToQq(ctx, des, title, url, streamUrl, listener);
    }

    /**
     * Same flow as shareToQq, but for Qzone, matching request code 10104 instead.
     */
    private static void shareToQzone(final BaseActivity ctx, String des, String url, String title, String streamUrl) {
        final IUiListener listener = new QqShareManager.ShareListener();
        ctx.addLifecycleListener(new ActivityCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == 10104) {
                    Tencent.onActivityResultData(requestCode, resultCode, data, listener);
                    ctx.removeLifecycleListener(this);
                }
            }

            @Override
            public void release() {
                ctx.removeLifecycleListener(this);
            }
        });
        QqShareManager.getInstance().shareWebToQzone(ctx, des, title, url, streamUrl, listener);
    }

    /**
     * True only when the status author's id is non-empty and equals UserSession's current user id;
     * a null feed, status or user gives false.
     */
    private static boolean isOwnFeed(Feed feed) {
        if (feed != null && feed.status != null && feed.status.user != null) {
            String userId = feed.status.user.id;
            if (!TextUtils.isEmpty(userId) && userId.equals(UserSession.getCurrentUserId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans every feed without stopping early; the trailing "|| contains" keeps a true once found.
     * Entries with a null status or empty mid never match. status itself must be non-null, since
     * status.mid is read whenever an entry has a mid.
     */
    private static boolean containsStatus(List<Feed> feeds, Status status) {
        boolean contains = false;
        if (ListUtils.isNotEmpty(feeds)) {
            for (Feed feed : feeds) {
                contains = feed != null && feed.status != null
                        && !TextUtils.isEmpty(feed.status.mid) && feed.status.mid.equals(status.mid) || contains;
            }
        }
        return contains;
    }

    public static void filterVideoFeeds(List<Feed> feeds, List<Feed> todo, long timeStamp) {
        if (timeStamp > 0) {
            Feed feed;
            Status status;
            Video video;
            // Walking backwards lets remove(i) run without shifting the indices still to be
            // visited.
            for (int i = feeds.size() -1; i >= 0 ; i--) {
                feed = feeds.get(i);
                if (feed == null) {
                    feeds.remove(i);
                    continue;
                }

                status = feed.status;
                if (status == null) {
                    feeds.remove(i);
                    continue;
                }

                if (status.videos == null || status.videos.size() < 1) {
                    feeds.remove(i);
                    continue;
                }

                video = status.videos.get(0);
                if (video != null && !TextUtils.isEmpty(video.getVideoUrl())) {
                    if (containsStatus(todo, status)) {
                        feeds.remove(i);
                        continue;
                    }

                    // Kept feeds have their cover image preloaded with no listener, and are
                    // stamped with the caller's timestamp.
                    com.garlavik.library.image.ImageLoader2.loadImage(video.imageUrl, (ImageLoadingListener) null);
                    video.setTimeStamp(timeStamp);
                    if(!UserSession.isLoggedIn()){
                        // Without a login, the follow, like and follows-me flags are reset to
                        // false; status.user must be non-null at this point.
                        feed.status.user.setFollowing(false);
                        feed.status.setLike(false);
                        feed.status.user.setFollowingMe(false);
                    }
                } else {
                    feeds.remove(i);
                }

            }

        }
    }

    /**
     * Applies the same video filter, with no list of existing feeds to check duplicates against.
     */
    public static void filterFeeds(List<Feed> feeds, long timeStamp) {
        filterVideoFeeds(feeds, null, timeStamp);
    }

}
