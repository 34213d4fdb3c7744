package com.sina.weibocamera.manager.push;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.model.event.LoginEvent;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.util.AppUtil;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.manager.api.ApiProvider;

import org.greenrobot.eventbus.Subscribe;

import java.util.Map;

/**
 * Keeps the app's push server up to date: the ids of this device's push channels
 * (register/update), its tags (tag/batch, and tag/replace of the uid tag on login and logout),
 * and which pushes were opened (push/report). The device is named by AppUtil.getUniqueId().
 */
public class PushHelper2 {
    private static PushHelper2 sInstance;

    private PushHelper2() {
        EventBusUtils.registerSafely(this);
    }

    public static synchronized PushHelper2 getInstance() {
        if (sInstance == null) {
            sInstance = new PushHelper2();
        }
        return sInstance;
    }

    /**
     * The push SDK's channel: its gdid and aid.
     */
    public void updateClientId(String gdid, String aid) {
        Map<String, String> params = buildParams();
        params.put("client_id", gdid);
        params.put("aid", aid);
        send(PushUrls.registerUpdateUrl, params);
    }

    /**
     * A phone maker's channel: its reg id and the channel's type ("105" Xiaomi, "106" Huawei).
     */
    public void bindRegId(String regId, String type) {
        Map<String, String> params = buildParams();
        params.put("reg_id", regId);
        params.put("type", type);
        send(PushUrls.registerUpdateUrl, params);
    }

    /**
     * Replaces all tags of this device ("type:value" pairs, comma-separated): the signed-in user.
     */
    public void updateAllTags() {
        Map<String, String> params = buildParams();
        params.put("tags", "uid:" + UserSession.getCurrentUserId());
        send(PushUrls.tagBatchUrl, params);
    }

    /**
     * Reports that the push with this id was opened; pushes without an id are not reported.
     */
    public void unbind(String pushId) {
        if (!TextUtils.isEmpty(pushId)) {
            ApiProvider.getService().reportPush(pushId)
                    .compose(SchedulerTransformers.ioToMain())
                    .subscribe(ResultSubscriber.emptySubscriber());
        }
    }

    /**
     * The uid tag follows the user: the new uid on login, empty on logout.
     */
    @Subscribe
    public void onEvent(LoginEvent event) {
        Map<String, String> params = buildParams();
        params.put("tag_type", "uid");
        params.put("tag", UserSession.getCurrentUserId());
        send(PushUrls.tagReplaceUrl, params);
    }

    private Map<String, String> buildParams() {
        Map<String, String> params = new ArrayMap<>();
        params.put("cuid", AppUtil.getUniqueId());
        params.put("uid", UserSession.getCurrentUserId());
        return params;
    }

    private void send(String url, Map<String, String> params) {
        ApiProvider.getService().fetchByUrl(url, params)
                .compose(SchedulerTransformers.ioToMain())
                .subscribe(ResultSubscriber.emptySubscriber());
    }
}
