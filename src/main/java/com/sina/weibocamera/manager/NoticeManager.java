/*
 * Polls the server for unread notice counts on one background thread and keeps a running
 * NoticeNumber that screens can read or clear. startPolling schedules fetchNotice once: the first
 * run comes after 5 s, and each later run comes 120 s after the previous one ends. fetchNotice
 * does nothing when the user is logged out or offline. Otherwise it requests the counts and, on
 * the main thread, merges the positive values into the held totals. stopPolling shuts the executor
 * down, so the next startPolling builds a new one.
 */
package com.sina.weibocamera.manager;

import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.manager.api.ApiProvider;
import com.sina.weibocamera.model.entity.NoticeNumber;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 轮询管理类，每隔一段时间查询是否有最新的通知，并维护这些通知
 */
public class NoticeManager {

    private static NoticeManager instance;

    public static NoticeManager getInstance() {
        if (instance == null) {
            instance = new NoticeManager();
        }
        return instance;
    }

    private ScheduledThreadPoolExecutor scheduler;

    private NoticeNumber noticeNumber = new NoticeNumber();

    //定时器开始轮询
    public void startPolling() {
        // A non-null scheduler means polling is already running, so repeated calls do not add
        // extra schedules.
        if (scheduler == null) {
            scheduler = new ScheduledThreadPoolExecutor(1);
            //第一次间隔5s，之后保持每120s执行
            scheduler.scheduleWithFixedDelay(() -> {
                                                 fetchNotice();
                                             }, 5, 120, TimeUnit.SECONDS
            );
        }
    }

    private void fetchNotice() {
        if (UserSession.isLoggedIn() && NetworkUtils.isNetworkConnected(CameraApplication.instance)) {
            ApiProvider.getService().getNoticeNumber()
                       .compose(SchedulerTransformers.ioToMain())
                       .subscribe(new HttpResultSubscriber<NoticeNumber>(null) {
                            @Override
                            protected void onSuccess(NoticeNumber noticeNumber) {
                                if (noticeNumber != null) {
                                    // A count replaces the held one only when it is positive, so a
                                    // zero from the server never lowers it; only clearNotice
                                    // resets the totals. For example, a held likeNum of 3 stays 3
                                    // when the server sends 0 and becomes 5 when it sends 5.
                                    NoticeManager.this.noticeNumber.likeNum = noticeNumber.likeNum > 0 ? noticeNumber.likeNum : NoticeManager.this.noticeNumber.likeNum;
                                    NoticeManager.this.noticeNumber.fansNum = noticeNumber.fansNum > 0 ? noticeNumber.fansNum : NoticeManager.this.noticeNumber.fansNum;
                                    NoticeManager.this.noticeNumber.interactNum = noticeNumber.interactNum > 0 ? noticeNumber.interactNum : NoticeManager.this.noticeNumber.interactNum;
                                    NoticeManager.this.noticeNumber.pushNum = noticeNumber.pushNum > 0 ? noticeNumber.pushNum : NoticeManager.this.noticeNumber.pushNum;
                                    // hasNew is tested on the merged totals, but the event carries
                                    // the server's response object.
                                    if (NoticeManager.this.noticeNumber.hasNew()) {
                                        EventBusUtils.postEvent(noticeNumber);
                                    }
                                }
                            }

                            @Override
                            protected boolean showError(ApiException e) {
                                return true;
                            }
                        }
                       );
        }
    }

    //定时器停止轮询
    public boolean stopPolling() {
        if (scheduler != null) {
            // Under the executor's default policy, shutdown cancels the periodic task's later runs
            // and lets a run already in progress finish.
            scheduler.shutdown();
            scheduler = null;
        }
        return true;
    }

    public NoticeNumber getNoticeNumber() {
        return noticeNumber;
    }

    public void clearNotice () {
        noticeNumber.clear();
    }
}
