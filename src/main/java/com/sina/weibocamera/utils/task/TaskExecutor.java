package com.sina.weibocamera.utils.task;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs BackgroundTasks on a shared pool and hands their results to the main thread.
 */
public class TaskExecutor {

    private static final String TAG = "TaskExecutor";
    private static TaskExecutor sInstance;

    private final ScheduledExecutorService mPool = Executors.newScheduledThreadPool(4);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized TaskExecutor getInstance() {
        if (sInstance == null) {
            sInstance = new TaskExecutor();
        }
        return sInstance;
    }

    public <R> void execute(BackgroundTask<?, ?, R> task) {
        execute(task, 0, TimeUnit.MILLISECONDS, TaskConfig.Priority.NORMAL, null);
    }

    /**
     * Runs the task after the delay. Priority and tag only name the work; the pool is shared.
     */
    public <R> void execute(final BackgroundTask<?, ?, R> task, long delay, TimeUnit unit,
                            TaskConfig.Priority priority, String tag) {
        task.onPreExecute();
        mPool.schedule(new Runnable() {
            @Override
            public void run() {
                R result = null;
                if (!task.isCancelled()) {
                    try {
                        // No params: a null array passes whatever array type the task declares.
                        result = task.doInBackground(null);
                    } catch (Exception e) {
                        Log.w(TAG, "task failed", e);
                    }
                }
                final R value = result;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (task.isCancelled()) {
                            task.onCancelled();
                        } else {
                            task.onPostExecute(value);
                        }
                    }
                });
            }
        }, delay, unit);
    }
}
