package com.weibo.mobileads;

/**
 * An AsyncTaskBase in the AsyncTask shape: doInBackground, then onPostExecute on the main thread.
 */
public abstract class AdAsyncTask<Params, Progress, Result> extends AsyncTaskBase<Params, Progress, Result> {

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @Override
    protected final Result loadParams(Params... params) {
        return doInBackground(params);
    }

    @Override
    protected final void applyParams(Result result) {
        onPostExecute(result);
    }
}
