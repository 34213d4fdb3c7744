/*
 * Caches one wrapper per SharedPreferences name and mode, reads values straight from the
 * preferences, and queues each put as a task on TaskExecutor that commits it later. Because writes
 * are asynchronous, a get issued right after a put may still see the old value.
 */
package com.sina.push.utils;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;

import com.sina.push.executor.TaskExecutor;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class PushSharedPref {

    private SharedPreferences prefs;

    private Context context;

    private String name;

    /**
     * Access-ordered map keyed by the pair of name and mode; with no removal rule it keeps every
     * instance created.
     */
    private static final Map<Pair2<String, Integer>, PushSharedPref> instances = Collections
            .synchronizedMap(new LinkedHashMap<Pair2<String, Integer>, PushSharedPref>(5, 0.75f, true));

    public static synchronized PushSharedPref getInstance(Context context, String name, int mode) {
        // The Context of the first call for a given name and mode is the one kept; contexts passed
        // in later calls are ignored.
        PushSharedPref prefs = instances.get(Pair2.of(name, mode));
        if (prefs == null) {
            prefs = new PushSharedPref(context, name, mode);
            instances.put(Pair2.of(name, mode), prefs);
        }
        return prefs;
    }

    private PushSharedPref(Context context, String name, int mode) {
        // Activities and Services are swapped for the application context so the static cache does
        // not hold them; other contexts are kept as given.
        if (context instanceof Activity || context instanceof Service) {
            this.context = context.getApplicationContext();
        } else {
            this.context = context;
        }
        this.name = name;
        prefs = this.context.getSharedPreferences(name, mode);
    }

    public SharedPreferences.Editor edit() {
        return prefs.edit();
    }

    public void putString(String key, String val) {
        TaskExecutor.getInstance().execute(new PutStringTask(this, key, val));
    }

    public void putInt(String key, int val) {
        TaskExecutor.getInstance().execute(new PutIntTask(this, key, val));
    }

    public void putLong(String key, long val) {
        TaskExecutor.getInstance().execute(new PutLongTask(this, key, val));
    }

    public void putBoolean(String key, boolean val) {
        TaskExecutor.getInstance().execute(new PutBooleanTask(this, key, val));
    }

    public String getString(String key, String defVal) {
        return prefs.getString(key, defVal);
    }

    public int getInt(String key, int defVal) {
        return prefs.getInt(key, defVal);
    }

    public long getLong(String key, long defVal) {
        return prefs.getLong(key, defVal);
    }

    public boolean getBoolean(String key, boolean defVal) {
        return prefs.getBoolean(key, defVal);
    }

}
