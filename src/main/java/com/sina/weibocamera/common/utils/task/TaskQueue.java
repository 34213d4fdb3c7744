package com.sina.weibocamera.common.utils.task;

import java.util.HashSet;
import java.util.Set;

/**
 * The queue a Task belongs to; a Task tells it here when it has finished, before its own onFinish.
 */
public class TaskQueue {

    private final Set<Task<?>> mCurrentTasks = new HashSet<>();

    /** Drops a finished task from those this queue still runs. */
    void finish(Task<?> task) {
        synchronized (mCurrentTasks) {
            mCurrentTasks.remove(task);
        }
    }
}
