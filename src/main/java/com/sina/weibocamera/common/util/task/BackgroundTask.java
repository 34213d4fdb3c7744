package com.sina.weibocamera.common.util.task;

import android.os.AsyncTask;

/**
 * Work for a background thread. execute() hands it to the shared pool; run() does it on the
 * calling thread. Subclasses override doInBackground (or runInBackground).
 */
public abstract class BackgroundTask implements Runnable {

    public void execute() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(this);
    }

    @Override
    public void run() {
        runInBackground();
    }

    protected void runInBackground() {
        doInBackground();
    }

    protected void doInBackground() {
    }
}
