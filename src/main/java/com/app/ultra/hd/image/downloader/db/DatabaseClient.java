/*
 * getInstance builds the Room database file named SearchHistory once, behind a synchronized null
 * check, and every later call returns that same client whatever context it is given.
 */
package com.app.ultra.hd.image.downloader.db;

import android.content.Context;

import androidx.room.Room;

/**
 * Holds the one AppDatabase of the app, built on first use.
 */
public class DatabaseClient {

    private static DatabaseClient mInstance;

    private final AppDatabase appDatabase;

    private DatabaseClient(Context context) {
        // Only the application context is kept, so the singleton holds on to no activity.
        appDatabase = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "SearchHistory").build();
    }

    public static synchronized DatabaseClient getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DatabaseClient(context);
        }
        return mInstance;
    }

    public AppDatabase getAppDatabase() {
        return appDatabase;
    }
}
