/*
 * Runnable queued by PushSharedPref.putBoolean that sets and commits one boolean on the executor
 * thread, then logs the key and value.
 */
package com.sina.push.utils;

class PutBooleanTask implements Runnable {
    final PushSharedPref prefs;
    final String key;
    final boolean value;

    PutBooleanTask(PushSharedPref prefs, String key, boolean value) {
        this.prefs = prefs;
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        prefs.edit().putBoolean(key, value).commit();
        LogUtil.info("PushSharedPref PutString" + key + ":" + String.valueOf(value));
    }
}
