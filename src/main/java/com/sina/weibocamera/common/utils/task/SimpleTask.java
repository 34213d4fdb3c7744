/*
 * Runs doInBackground on a TaskPoolExecutor thread and brackets it with onPreExecute and
 * onPostExecute, both posted to a Handler on the main looper. cancel only stops onPostExecute from
 * being posted; doInBackground must check mCancel itself to stop early.
 */
package com.sina.weibocamera.common.utils.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SimpleTask implements Runnable {

    private Handler mHandler;
    private Runnable mOnPreRunnable, mOnPostRunnable ;

    protected AtomicBoolean mCancel = new AtomicBoolean(false);

    public SimpleTask() {
        mHandler = new Handler(Looper.getMainLooper());

        mOnPreRunnable =  () -> {
            SimpleTask.this.onPreExecute();
        } ;

        mOnPostRunnable = () -> {
            SimpleTask.this.onPostExecute();
        };
    }

    public void cancel() {
        mCancel.set(true);
    }

    protected abstract void doInBackground();

    public SimpleTask execute() {
        TaskPoolExecutor.getInstance().addTask(SimpleTask.this);
        return this;
    }

    protected void onPostExecute() {
    }

    protected void onPreExecute() {

    }

    @Override
    public void run() {
        // This is posted, not awaited, so onPreExecute may run after doInBackground has already
        // begun.
        mHandler.post(mOnPreRunnable);
        doInBackground();
        if (!mCancel.get()) {
            mHandler.post(mOnPostRunnable);
        }
    }

}
