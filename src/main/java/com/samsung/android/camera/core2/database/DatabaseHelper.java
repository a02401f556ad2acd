/*
 * Defines the content authority, the files table URI and its URI match codes, and creates or
 * migrates the SQLite file core2.db that holds that table. SQLiteOpenHelper calls onCreate for a
 * new database and onUpgrade when the stored version is older than mCurrentVersion, which is 4.
 * onCreate builds the full files schema in a transaction. onUpgrade runs version steps in order,
 * rebuilding the table below version 3 and adding the sef_file_types column below version 4.
 */
package com.samsung.android.camera.core2.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.samsung.android.camera.core2.util.CLog;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final CLog.Tag TAG = new CLog.Tag("DatabaseHelper");

    public static final String AUTHORITY = "com.samsung.android.camera.core2";

    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    public static final String FILES_TABLE_NAME = "files";

    public static final Uri CORE2_FILES_TABLE_URI = Uri.withAppendedPath(AUTHORITY_URI, FILES_TABLE_NAME);

    /**
     * Match codes registered in Core2Provider's UriMatcher: FILES for the whole table, FILES_ID
     * for one row addressed by a trailing numeric id.
     */
    public static final int FILES = 1;

    public static final int FILES_ID = 2;

    /**
     * Passed to SQLiteOpenHelper as the schema version, and checked again in onUpgrade against the
     * requested newVersion.
     */
    private static int mCurrentVersion = 4;

    private int getDatabaseVersion() {
        CLog.i(TAG, "Database version :", mCurrentVersion);
        return mCurrentVersion;
    }

    public DatabaseHelper(Context context) {
        super(context, "core2.db", null, mCurrentVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        CLog.i(TAG, "onCreate");

        try {
            // If execSQL throws, setTransactionSuccessful is skipped and endTransaction rolls
            // back, so the error shows up only in the log.
            db.beginTransaction();
            db.execSQL("CREATE TABLE IF NOT EXISTS " + FILES_TABLE_NAME + "("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "media_id INTEGER,"
                    + "sec_media_id INTEGER,"
                    + "_data TEXT,"
                    + "volume_name TEXT,"
                    + "title TEXT,"
                    + "_display_name TEXT,"
                    + "bucket_id TEXT,"
                    + "bucket_display_name TEXT,"
                    + "group_id INTEGER,"
                    + "_size INTEGER,"
                    + "datetime INTEGER,"
                    + "datetaken INTEGER,"
                    + "date_modified INTEGER,"
                    + "latitude DOUBLE,"
                    + "longitude DOUBLE,"
                    + "orientation INTEGER DEFAULT 0,"
                    + "media_type INTEGER,"
                    + "sef_file_type INTEGER DEFAULT 0,"
                    + "mime_type TEXT,"
                    + "width INTEGER,"
                    + "height INTEGER,"
                    + "is_drm INTEGER, "
                    + "sef_file_types TEXT  " + ")");

            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            CLog.e(TAG, "Error happened during executing SQL: " + e);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CLog.i(TAG, "onUpgrade E - from: " + oldVersion + " to: " + newVersion);
        int currentVersion = getDatabaseVersion();
        // newVersion must equal mCurrentVersion; any other target, or an old version above the new
        // one, throws IllegalArgumentException before any schema change.
        if (newVersion != currentVersion) {
            CLog.e(TAG, "Illegal update request. Got " + newVersion + ", expected " + currentVersion);
            throw new IllegalArgumentException();
        } else if (oldVersion > newVersion) {
            CLog.e(TAG, "Illegal update request: can't downgrade from " + oldVersion + " to " +
                    newVersion + ". Did you forget to wipe data?");
            throw new IllegalArgumentException();
        }

        // Versions below 3 lose all existing rows: the table is dropped and rebuilt with the
        // current schema, then oldVersion moves to 3 so the next step runs.
        if (oldVersion < 3) {
            try {
                db.execSQL("DROP TABLE IF EXISTS " + FILES_TABLE_NAME + ";");
                db.execSQL("CREATE TABLE IF NOT EXISTS " + FILES_TABLE_NAME + "("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "media_id INTEGER,"
                    + "sec_media_id INTEGER,"
                    + "_data TEXT,"
                    + "volume_name TEXT,"
                    + "title TEXT,"
                    + "_display_name TEXT,"
                    + "bucket_id TEXT,"
                    + "bucket_display_name TEXT,"
                    + "group_id INTEGER,"
                    + "_size INTEGER,"
                    + "datetime INTEGER,"
                    + "datetaken INTEGER,"
                    + "date_modified INTEGER,"
                    + "latitude DOUBLE,"
                    + "longitude DOUBLE,"
                    + "orientation INTEGER DEFAULT 0,"
                    + "media_type INTEGER,"
                    + "sef_file_type INTEGER DEFAULT 0,"
                    + "mime_type TEXT,"
                    + "width INTEGER,"
                    + "height INTEGER,"
                    + "is_drm INTEGER, "
                    + "sef_file_types TEXT  " + ")");

                CLog.i(TAG, "onUpgrade - drop and create table");

            } catch (SQLiteException e) {
                CLog.e(TAG, "Error happened during executing SQL: " + e);
            }
            oldVersion = 3;
        }

        // Coming from version 3 this adds the column. Coming from below 3, the rebuilt table
        // already has sef_file_types, so the ALTER throws SQLiteException, which is logged as a
        // warning while the step still completes; an upgrade from 2 to 4 thus ends with oldVersion
        // 4.
        if (oldVersion < 4) {
            try {
                db.execSQL("ALTER TABLE " + FILES_TABLE_NAME + " ADD COLUMN sef_file_types TEXT;");

                CLog.i(TAG, "onUpgrade - add SEF_FILE_TYPES column");

            } catch (SQLiteException e) {
                CLog.w(TAG, "Error happened during executing SQL: " + e);
            }
            oldVersion = 4;
        }

        // remember to update mCurrentVersion
        CLog.i(TAG, "onUpgrade X - version upgrade to " + oldVersion + " is done");
    }
}
