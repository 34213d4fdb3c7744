/*
 * One shared scheduler runs queued tasks one at a time. Nothing runs until dispatch is called.
 * dispatch starts the next task only when there is no current task or the current one is finished.
 * Once nothing is pending, a set callback fires and reset clears everything.
 */
package com.sina.weibocamera.common.task;

/**
 * 任务调度器
 */

public class TaskScheduler {

    private static TaskScheduler instance;

    public static TaskScheduler getInstance() {
        if (instance == null) {
            instance = new TaskScheduler();
        }
        return instance;
    }

    //任务队列
    private TaskQueue queue;

    private TaskScheduler() {
        queue = new TaskQueue();
    }

    //清空
    public TaskScheduler reset() {
        queue.clear();
        return this;
    }

    //队列空时的回调
    public TaskScheduler setCallback(OnQueueEmpty callback) {
        queue.setCallback(callback);
        return this;
    }

    //添加未结束的任务
    public TaskScheduler enqueue(Task task) {
        // Tasks that are already finished are dropped instead of queued.
        if (!task.isFinished()) {
            queue.enqueue(task);
        }
        return this;
    }

    //调度执行任务
    public void dispatch() {
        Task current = queue.getCurrent();
        if (current == null || current.isFinished()) {
            //当前任务已经结束，继续调度其他任务
            if (queue.hasPending()) {
                Task next = queue.poll();
                queue.setCurrent(next);
                // run is called synchronously, so a task that finishes and dispatches inside run
                // starts the next task on the same call stack.
                next.run();
            } else {
                //已经结束
                OnQueueEmpty callback = queue.getCallback();
                if (callback != null) {
                    callback.onQueueEmpty();
                    reset();
                }
            }
        }
    }
}
