/*
 * State holder for the scheduler: a first-in-first-out ArrayDeque of pending tasks, the task now
 * running and the empty-queue callback. It makes no scheduling decisions itself.
 */
package com.sina.weibocamera.common.task;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * 任务队列
 */

public class TaskQueue {
    //任务队列
    private Queue<Task> queue = new ArrayDeque<>();
    //当前任务
    private Task current;
    //队列空的回调
    private OnQueueEmpty callback;

    public void enqueue(Task task) {
        // ArrayDeque rejects null, so enqueuing a null task throws NullPointerException.
        queue.add(task);
    }

    public OnQueueEmpty getCallback() {
        return callback;
    }

    public void setCallback(OnQueueEmpty callback) {
        this.callback = callback;
    }

    public Task getCurrent() {
        return current;
    }

    public void setCurrent(Task current) {
        this.current = current;
    }

    public boolean hasPending() {
        return !queue.isEmpty();
    }

    public Task poll() {
        return hasPending() ? queue.poll() : null;
    }

    public void clear() {
        queue.clear();
        current = null;
        callback = null;
    }
}
