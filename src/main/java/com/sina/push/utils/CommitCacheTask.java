/*
 * Runnable that calls resetState on one record under the store's lockObject, serializing it with
 * the other cache tasks.
 */
package com.sina.push.utils;

class CommitCacheTask implements Runnable {
    final LogWriter store;
    final ReportRecord entry;

    CommitCacheTask(LogWriter store, ReportRecord entry) {
        this.store = store;
        this.entry=entry;
    }

    @Override
    public void run() {
        synchronized (store.lockObject) {
            entry.resetState();
        }
    }
}
