/*
 * Runs loadParams on a worker from one cached thread pool that all tasks share. It then posts a
 * runnable to the main looper that marks the task FINISHED and, unless cancel was called, passes
 * the result to applyParams. Each instance runs at most once.
 */
package com.weibo.mobileads;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The SDK's background task: loadParams runs on a worker thread, applyParams then runs on the
 * main thread with its result, unless the task was cancelled.
 */
public abstract class AsyncTaskBase<Params, Progress, Result> {

    public enum TaskStatus {
        PENDING, RUNNING, FINISHED
    }

    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile TaskStatus status = TaskStatus.PENDING;
    private volatile boolean cancelled;
    private Future<?> future;

    protected abstract Result loadParams(Params... params);

    protected void applyParams(Result result) {
    }

    @SafeVarargs
    public final synchronized AsyncTaskBase<Params, Progress, Result> execute(final Params... params) {
        if (status != TaskStatus.PENDING) {
            throw new IllegalStateException("A task can be executed only once.");
        }
        status = TaskStatus.RUNNING;
        future = executor.submit(new Runnable() {
            @Override
            public void run() {
                Result loaded;
                // A RuntimeException from loadParams is swallowed, and applyParams receives null
                // instead.
                try {
                    loaded = loadParams(params);
                } catch (RuntimeException e) {
                    loaded = null;
                }
                final Result result = loaded;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // FINISHED is set for a cancelled task too.
                        status = TaskStatus.FINISHED;
                        if (!cancelled) {
                            applyParams(result);
                        }
                    }
                });
            }
        });
        return this;
    }

    public final TaskStatus getStatus() {
        return status;
    }

    public final synchronized boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set before the future is cancelled, so a result already posted is still
        // dropped.
        cancelled = true;
        return future != null && future.cancel(mayInterruptIfRunning);
    }
}
