/*
 * Polls the number of new messages. start schedules a Timer task that calls doPull after 5 seconds
 * and then every 2 minutes; stop cancels it. BackOrForegroundManager calls these when the app
 * changes state. doPull only sends the request when a user is logged in and the network is
 * connected. A result that differs from the stored counts replaces them and is posted through
 * EventBusHelper.
 */
package com.sina.weibocamera.manager;

import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.common.manager.LoginManager;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.RxUtil;
import com.sina.weibocamera.common.utils.EventBusHelper;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.manager.net.ApiManager;
import com.sina.weibocamera.model.entity.NoticeNumbers;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Description : 消息数量定时拉取管理器
 */
public class NoticeNumberManager {
    public static NoticeNumberManager sInst = new NoticeNumberManager();
    private static final int DEFAULT_PERIOD = 2 * 60 * 1000;
    private static final long DELAY = 5 * 1000;
    private Timer mTimer;
    private TimerTask mPullTask;
    /**
     * Starts as an empty object, so the equals check in doPull always has a non-null receiver.
     */
    private NoticeNumbers mNumbers = new NoticeNumbers();

    public synchronized void doPull() {
        if (LoginManager.hasLogin() && NetworkUtils.isConnected(CameraApplication.gContext)) {
            ApiManager.getService().getNewMessageNumbers().compose(RxUtil.io_main()).subscribe(new HttpResultSubscriber<NoticeNumbers>() {
                @Override
                protected void onSuccess(NoticeNumbers noticeNumbers) {
                    // Counts that have not changed are not stored or posted again.
                    if(!mNumbers.equals(noticeNumbers)){
                        mNumbers = noticeNumbers;
                        EventBusHelper.post(mNumbers);
                    }
                }
            });
        }
    }

    public NoticeNumbers getNumbers() {
        return mNumbers;
    }

    public boolean start() {
        // Calling start while a task and timer exist does nothing, so only one timer polls.
        if (mPullTask == null || mTimer == null) {
            mPullTask = new TimerTask() {
                @Override
                public void run() {
                    doPull();
                }
            };

            mTimer = new Timer();
            // The first pull comes after 5000 ms, then one every 120000 ms.
            mTimer.schedule(mPullTask, DELAY, DEFAULT_PERIOD);
        }

        return true;
    }

    public boolean stop() {
        if (mPullTask != null) {
            mPullTask.cancel();
            mPullTask = null;
        }

        if (mTimer != null) {
            // A cancelled Timer cannot schedule tasks again, so it is dropped and start builds a
            // new one.
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
        }

        return true;
    }
}
