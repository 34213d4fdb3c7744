/*
 * Room database exposing a single DAO for stored video drafts.
 */
package com.sina.weibocamera.camerakit.manager.db;

import android.arch.persistence.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
    public abstract VideoDraftDao getVideoDraftDao();
}
