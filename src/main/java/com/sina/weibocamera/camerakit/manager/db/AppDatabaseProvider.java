/*
 * Lazily builds one Room database named weibocamera and hands that same instance to every caller.
 */
package com.sina.weibocamera.camerakit.manager.db;

import android.arch.persistence.room.Room;
import android.content.Context;

public class AppDatabaseProvider {
    private static volatile AppDatabase database;

    public static AppDatabase getDatabase(Context context) {
        if (database == null) {
            synchronized (AppDatabaseProvider.class) {
                if (database == null) {
                    // The second null check under the lock stops two threads that both saw null
                    // from each building a database.
                    database = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "weibocamera").build();
                }
            }
        }

        return database;
    }
}
