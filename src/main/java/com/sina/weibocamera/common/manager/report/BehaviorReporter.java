/*
 * Sends user-behaviour reports to the report endpoint. reportStart throttles "start" events and
 * builds empty action and item parts. sendReport then adds the current user id and device id and
 * fires the request without looking at its result.
 */
package com.sina.weibocamera.common.manager.report;

import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.manager.user.UserApiHolder;
import com.sina.weibocamera.common.network.request.HttpParam;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.util.AppUtil;
import com.sina.weibocamera.common.util.json.JsonUtils;

public class BehaviorReporter {

    private static long lastReportTime = 0;

    /**
     * Each of the three parts is turned into its own JSON string and sent under the query keys
     * "user", "bhv" and "item".
     */
    public static void sendReport(ActionInfo actionInfo, ItemInfo itemInfo) {
        HttpParam param = new HttpParam();

        UserInfo userInfo = new UserInfo();
        userInfo.uid = UserSession.getCurrentUserId();
        userInfo.devid = AppUtil.getUniqueId();

        param.put("user", JsonUtils.toJson(userInfo));
        param.put("bhv", JsonUtils.toJson(actionInfo));
        param.put("item", JsonUtils.toJson(itemInfo));

        // The request runs on an IO thread and is observed on the main thread; the empty
        // subscriber discards both the result and any error.
        UserApiHolder.getService().reportAction(param)
                .compose(SchedulerTransformers.ioToMain())
                .subscribe(ResultSubscriber.emptySubscriber());
    }

    public static void reportStart() {
        long currentTime = System.currentTimeMillis();
        // This is a 30-second throttle window. Because lastReportTime starts at 0, the first call
        // always sends; a call 20 s after a send returns here, while one 31 s after goes through.
        if (currentTime - lastReportTime < 30 * 1000) {
            return;
        }
        // The time is stamped only when a report is actually sent, so skipped calls do not extend
        // the window.
        lastReportTime = currentTime;

        ActionInfo actionInfo = new ActionInfo();
        actionInfo.type = "start";
        actionInfo.param = "";
        ItemInfo itemInfo = new ItemInfo();
        itemInfo.id = "";
        itemInfo.source = "";

        sendReport(actionInfo, itemInfo);
    }
}
