/*
 * Called by the scheduler once no task is pending or running.
 */
package com.sina.weibocamera.common.task;

/**
 * 队列空的回调
 */

public interface OnQueueEmpty {
    void onQueueEmpty();
}
