package com.sina.weibocamera.ui.activity;

import android.app.Activity;
import android.view.View;

import com.sina.weibocamera.R;
import com.sina.weibocamera.model.response.DSimpleResponse;
import com.sina.weibocamera.ui.activity.lead.LeaderActivity;
import com.sina.weibocamera.utils.speeder.BRequest;
import com.sina.weibocamera.utils.speeder.ToastUtils;
import com.sina.weibocamera.utils.task.EventBus2;

import org.json.JSONObject;

/**
 * What an older screen does with its requests' answers when it has nothing of its own to do:
 * a loading view shows while a request runs, a transport error and a refused request are told
 * with a toast, and a refusal that ends the session goes back to the lead screen. An answered
 * request goes to the listeners of the older queue as an event.
 */
public class ActivityResponseHelper {

    public static void handleStart(BRequest request, Activity activity, View loadingView) {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public static void handleSuccess(BRequest request, JSONObject response, Activity activity, View loadingView) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        EventBus2.getInstance().postEvent(request);
    }

    public static void handleError(BRequest request, Exception exception, Activity activity, View loadingView) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        ToastUtils.showShortTextToast(R.string.network_connect_fail);
    }

    public static void handleFailed(BRequest request, JSONObject response, Activity activity, View loadingView) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        DSimpleResponse failed = request.getFailedResponse();
        if (failed == null) {
            return;
        }
        if (failed.isNeedForceLogOut()) {
            LeaderActivity.launchWithErrorMsg(activity, failed.getMessage());
        } else {
            ToastUtils.showShortTextToast(failed.getMessage());
        }
    }
}
