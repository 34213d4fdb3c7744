/*
 * Abstraction for a pool that accepts Runnable work through addTask.
 */
package com.sina.weibocamera.common.utils.task;

public interface TaskPool {
    void addTask(Runnable task);
}
