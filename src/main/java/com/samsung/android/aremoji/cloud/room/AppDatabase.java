/*
 * Holds a single process-wide Room database named "avatar_database.db" that exposes the AvatarDao
 * for the avatar table.
 */
package com.samsung.android.aremoji.cloud.room;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
    public abstract AvatarDao avatarDao();

    private static AppDatabase instance;

    /**
     * Synchronized so concurrent first calls build only one instance. The application context
     * keeps the singleton from holding a shorter-lived context. A schema version change drops and
     * recreates the tables, and queries may run on the main thread.
     */
    public static synchronized AppDatabase getInstance(Context context) {
        if(instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "avatar_database.db")
                    .fallbackToDestructiveMigration()
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }
}
