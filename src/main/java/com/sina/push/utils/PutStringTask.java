/*
 * Runnable queued by PushSharedPref.putString that sets one string and commits it synchronously on
 * the executor thread.
 */
package com.sina.push.utils;

class PutStringTask implements Runnable {
    final PushSharedPref prefs;
    final String key;
    final String value;

    PutStringTask(PushSharedPref prefs, String key, String value) {
        this.prefs = prefs;
        this.key = key;
        this.value=value;
    }

    @Override
    public void run() {
        prefs.edit().putString(key, value).commit();
    }
}
