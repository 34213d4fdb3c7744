/*
 * Task base whose notifyFinished asks the shared scheduler to start the next task.
 */
package com.sina.weibocamera.common.task;

/**
 * 基类，扩展此类方便调用notifyFinished
 */

public abstract class BaseTask implements Task {
    //当前任务结束，通知任务调度器调度执行下一个
    public void notifyFinished() {
        TaskScheduler.getInstance().dispatch();
    }
}
