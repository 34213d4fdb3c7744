package com.sina.weibocamera.utils.task;

/**
 * Work run by TaskExecutor: onPreExecute on the caller's thread, doInBackground on a worker
 * thread, onPostExecute with its result on the main thread. A failed doInBackground hands null
 * to onPostExecute.
 */
public abstract class BackgroundTask<Params, Progress, Result> {

    private volatile boolean mCancelled;

    @SuppressWarnings("unchecked")
    protected abstract Result doInBackground(Params... params) throws Exception;

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }

    public void cancel() {
        mCancelled = true;
    }

    public boolean isCancelled() {
        return mCancelled;
    }
}
