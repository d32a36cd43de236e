/*
 * Room database whose queryDao gives access to the stored FilterModel rows.
 */
package com.app.ultra.hd.image.downloader.db;

import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
    public abstract QueryDao queryDao();
}
