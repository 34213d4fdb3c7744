/*
 * Lazily creates one process-wide thread pool, sized from the processor count and fed from an
 * unbounded queue, that SimpleTask.execute submits to.
 */
package com.sina.weibocamera.common.utils.task;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskPoolExecutor extends ThreadPoolExecutor implements TaskPool {
    private static final Integer LOCK = 1;// 线程同步锁
    private static final int ALIVE_THREAD_SEC = 10;
    private static TaskPoolExecutor sExecutor;

    private TaskPoolExecutor() {
        // With 4 processors the core size is 4 and the maximum 9. Because the queue never fills,
        // extra tasks wait in it instead of adding threads beyond the core.
        super(Runtime.getRuntime().availableProcessors(),
                Runtime.getRuntime().availableProcessors() * 2 + 1,
                ALIVE_THREAD_SEC, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
                new TaskFactory());
    }

    public static TaskPoolExecutor getInstance() {
        synchronized (LOCK) {
            if (sExecutor == null) {
                synchronized (LOCK) {
                    // 创建
                    sExecutor = new TaskPoolExecutor();
                    // Idle core threads also exit after ALIVE_THREAD_SEC seconds.
                    sExecutor.allowCoreThreadTimeOut(true);
                }
            } // end if
        }
        return sExecutor;
    }

    @Override
    public void addTask(Runnable task) {
        execute(task);
    }
}
