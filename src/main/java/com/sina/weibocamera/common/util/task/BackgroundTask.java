package com.sina.weibocamera.common.util.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * Work for a background thread. execute() hands it to the shared pool; run() does it on the
 * calling thread. Subclasses override doInBackground (or runInBackground), and onPostExecute,
 * which then runs on the main thread.
 */
public abstract class BackgroundTask implements Runnable {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public void execute() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(this);
    }

    @Override
    public void run() {
        runInBackground();
        MAIN.post(this::onPostExecute);
    }

    protected void runInBackground() {
        doInBackground();
    }

    protected void doInBackground() {
    }

    protected void onPostExecute() {
    }
}
