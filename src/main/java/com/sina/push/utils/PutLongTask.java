/*
 * Runnable queued by PushSharedPref.putLong that sets one long and commits it synchronously on the
 * executor thread.
 */
package com.sina.push.utils;

class PutLongTask implements Runnable {
    final PushSharedPref prefs;
    final String key;
    final long value;

    PutLongTask(PushSharedPref prefs, String key, long value) {
        this.prefs = prefs;
        this.key = key;
        this.value=value;
    }

    @Override
    public void run() {
        prefs.edit().putLong(key, value).commit();
    }
}
