package com.sina.weibocamera.common.utils.task;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Threads of TaskPoolExecutor: numbered, and below the main thread's priority so background work
 * does not slow the screen.
 */
class TaskFactory implements ThreadFactory {

    private final AtomicInteger mCount = new AtomicInteger(1);

    @Override
    public Thread newThread(final Runnable runnable) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                runnable.run();
            }
        }, "TaskPool #" + mCount.getAndIncrement());
    }
}
