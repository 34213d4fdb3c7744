/*
 * Runnable queued by PushSharedPref.putInt that sets one int and commits it synchronously on the
 * executor thread.
 */
package com.sina.push.utils;

class PutIntTask implements Runnable {
    final PushSharedPref prefs;
    final String key;
    final int value;

    PutIntTask(PushSharedPref prefs, String key, int value) {
        this.prefs = prefs;
        this.key = key;
        this.value=value;
    }

    @Override
    public void run() {
        prefs.edit().putInt(key, value).commit();
    }
}
