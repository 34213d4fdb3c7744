package com.sina.weibocamera.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sina.weibocamera.camerakit.ui.activity.camera.CameraActivity;
import com.sina.weibocamera.camerakit.ui.activity.video.VideoEditActivity;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.util.LogUtil2;
import com.sina.weibocamera.common.util.NumberUtil2;
import com.sina.weibocamera.model.entity.Topic;
import com.sina.weibocamera.ui.activity.SimpleWebViewActivity;
import com.sina.weibocamera.ui.activity.SplashActivity;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.sina.weibocamera.ui.activity.topic.TopicActivity;
import com.sina.weibocamera.ui.activity.user.UserActivity;
import com.sina.weibocamera.ui.activity.video.VideoListActivity;

public class SchemeRouter {

    /**
     * Opens the page that the given scheme uri points to.
     *
     * @param context activity context
     * @param uri     scheme uri
     * @return true if the host is recognized, false otherwise
     */
    public static boolean handleSchemeUri(Context context, Uri uri) {
        // Stays false for a null URI, another scheme, a missing host or an unknown host.
        boolean isDeal = false;
        if (uri != null) {
            String scheme = uri.getScheme();
            String host = uri.getHost();
            LogUtil2.logDebug("SchemeUtils", "The scheme: " + uri);
            if ("weibocamera".equals(scheme) && host != null) {
                switch (host) {
                    case "takephoto":
                        // The close event is posted before either camera route is opened.
                        EventBusUtils.postEvent("event_weibo_close_activity");
                        // Only the exact value "1" opens the picture-edit route, with from set to
                        // 1. Any other value, or none, opens the camera route marked as coming
                        // from Weibo. Both routes receive the full URI.
                        if ("1".equals(uri.getQueryParameter("isprocess"))) {
                            ARouter.getInstance().build("/camera/picture_edit")
                                    .withInt("from", 1)
                                    .withParcelable("key_uri", uri)
                                    .navigation(context);
                        } else {
                            ARouter.getInstance().build("/camera/camera")
                                    .withBoolean("key_from_weibo", true)
                                    .withParcelable("key_uri", uri)
                                    .navigation(context);
                        }
                        isDeal = true;
                        break;
                    case "h5":
                        String url = uri.getQueryParameter("address");
                        String title = uri.getQueryParameter("title");
                        // An empty or missing address opens nothing, yet the host still counts as
                        // handled and true is returned. The same holds for topic, feed and profile
                        // below.
                        if (!TextUtils.isEmpty(url)) {
                            SimpleWebViewActivity.launch(context, url, title);
                        }
                        isDeal = true;
                        break;
                    case "topic":
                        String tId = uri.getQueryParameter("tid");
                        // With 0 as the default, only an id that parses above 0 opens a topic:
                        // tid=42 opens topic 42, while a missing tid opens nothing.
                        int topicID = NumberUtil2.parseIntOrDefault(tId, 0);
                        if (topicID > 0) {
                            TopicActivity.launch(context, topicID);
                        }
                        isDeal = true;
                        break;
                    case "feed":
                        String feed = uri.getQueryParameter("feedid");
                        if (!TextUtils.isEmpty(feed)) {
                            VideoListActivity.launch(context, feed);
                        }
                        isDeal = true;
                        break;
                    case "notice":
                        launchMainTab(context);
                        isDeal = true;
                        break;
                    case "profile":
                        String uid = uri.getQueryParameter("uid");
                        if (!TextUtils.isEmpty(uid)) {
                            UserActivity.launchById(context, uid);
                        }
                        isDeal = true;
                        break;
                    case "startapp":
                        // The splash screen starts only when the app has no live activities; if
                        // the app is already running, nothing is launched.
                        if (!BaseApplication.sInstance.hasActivities()) {
                            Intent intent = new Intent(context, SplashActivity.class);
                            context.startActivity(intent);
                        }
                        isDeal = true;
                        break;
                }
            }
        }
        return isDeal;
    }

    /**
     * launch main activity, unless a camera or video edit page is open
     *
     * @param context context
     */
    public static void launchMainTab(Context context) {
        // Opens the main route on tab index 3 unless a CameraActivity or VideoEditActivity is
        // among the live activities, in which case nothing opens. With no live activities the main
        // route always opens.
        boolean isLaunchSplash = true;
        if (BaseApplication.sInstance.hasActivities()) {
            for (BaseActivity activity : BaseApplication.sInstance.getActivities()) {
                if (activity instanceof CameraActivity
                        || activity instanceof VideoEditActivity) {
                    isLaunchSplash = false;
                    break;
                }
            }
        }

        if (isLaunchSplash) {
            ARouter.getInstance().build("/main/main")
                    .withInt("key_tab_index", 3)
                    .navigation(context);
        }
    }

    /**
     * get intent by scheme
     *
     * @param context context
     * @param scheme  scheme
     * @return intent
     */

    public static Intent parseUriToIntent(Context context, String scheme) {
        // The whole URI string arrives as scheme. Any other scheme, or a host without a case here
        // (takephoto included), gives null. The builders below also give null when their parameter
        // is missing, so callers must check the result.
        Uri uri = Uri.parse(scheme);
        Intent intent = null;
        String s = uri.getScheme();
        String host = uri.getHost();
        if ("weibocamera".equals(s) && host != null) {
            switch (host) {
                case "h5":
                    intent = createH5Intent(context, uri);
                    break;
                case "feed":
                    intent = createFeedIntent(context, uri);
                    break;
                case "profile":
                    intent = createProfileIntent(context, uri);
                    break;
                case "topic":
                    intent = createTopicIntent(context, uri);
                    break;
                case "notice":
                    intent = createNoticeIntent(context);
                    break;
                case "startapp":
                    intent = createLauncherIntent(context);
                    break;
            }

        }
        return intent;
    }

    private static Intent createLauncherIntent(Context context) {
        // Keeps the MAIN action and LAUNCHER category but targets SplashActivity explicitly.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // With live activities, FLAG_ACTIVITY_RESET_TASK_IF_NEEDED is added next to NEW_TASK, so
        // the existing task may be reset when it is brought forward. Without live activities, only
        // NEW_TASK is set.
        if (BaseApplication.sInstance.hasActivities()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setClass(context, SplashActivity.class);
        return intent;
    }

    private static Intent createH5Intent(Context context, Uri uri) {
        Intent intent = null;
        String url = uri.getQueryParameter("address");
        String title = uri.getQueryParameter("title");
        // Only the URL is required; the title may be null and is still put as an extra.
        if (!TextUtils.isEmpty(url)) {
            intent = new Intent(context, SimpleWebViewActivity.class);
            intent.putExtra("key_url", url);
            intent.putExtra("key_title", title);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private static Intent createFeedIntent(Context context, Uri uri) {
        Intent intent = null;
        String feed = uri.getQueryParameter("feedid");
        if (!TextUtils.isEmpty(feed)) {
            intent = new Intent(context, VideoListActivity.class);
            intent.putExtra("key_feed_id", feed);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private static Intent createProfileIntent(Context context, Uri uri) {
        Intent intent = null;
        String uid = uri.getQueryParameter("uid");
        if (!TextUtils.isEmpty(uid)) {
            intent = new Intent(context, UserActivity.class);
            User user = new User();
            user.id = uid;
            // UserActivity receives a User object holding only the id, not a separate id extra.
            intent.putExtra("key_user", user);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private static Intent createTopicIntent(Context context, Uri uri) {
        Intent intent = null;
        String tId = uri.getQueryParameter("tid");
        int topicID = NumberUtil2.parseIntOrDefault(tId, 0);
        // Same rule as in handleSchemeUri: only a tid that parses above 0 builds an intent. The id
        // travels inside a Topic with just tid set.
        if (topicID > 0) {
            intent = new Intent(context, TopicActivity.class);
            Topic topic = new Topic();
            topic.tid = topicID;
            intent.putExtra("key_topic", topic);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private static Intent createNoticeIntent(Context context) {
        // Always built with tab index 3. Unlike launchMainTab, it does not check for an open
        // camera or video edit screen.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("key_tab_index", 3);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

}
