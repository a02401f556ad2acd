package com.samsung.android.aremoji.cloud.room;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * Sync records of the TypeF packages, in typef_database.db (typeFTable). Built like AppDatabase:
 * one shared instance, destructive migration, and main-thread queries for the receivers.
 */
public abstract class TypeFSyncDB extends RoomDatabase {
    public abstract TypeFDao getTypeFDao();

    private static TypeFSyncDB instance;

    public static synchronized TypeFSyncDB getInstance(Context context) {
        if(instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), TypeFSyncDB.class, "typef_database.db")
                    .fallbackToDestructiveMigration()
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }
}
