/*
 * Defines the SQLite schema for installed sticker data: a sticker package table, per-sticker
 * tables for character and my-emoji entries, and a table recording whether the databases were
 * initialized. Table and column names live in nested interfaces so queries elsewhere can use the
 * same constants. All CREATE statements run in one transaction. Any version change, up or down,
 * drops every table and recreates it empty.
 */
package com.samsung.android.aremoji.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AREmojiDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "AREmojiDatabaseHelper";

    /**
     * The package table built from these names has no primary key or unique constraint, so the
     * schema itself does not stop two rows for one package.
     */
    public interface StickerPackageColumns {
        String PACKAGE_NAME = "package_name";
        String IS_PRELOADED = "is_preloaded";
        String TRAY_ON_RESOURCE = "tray_on_resource";
        String TRAY_OFF_RESOURCE = "tray_off_resource";
        String TRAY_ON_RESOURCE_ID = "tray_on_resource_id";
        String TRAY_OFF_RESOURCE_ID = "tray_off_resource_id";
        String CONTENT_NAME = "content_name";
        String CONTENT_TYPE = "content_type";
        String CP_NAME = "cp_name";
        String MAIN_DESCRIPTION = "main_description";
        String MAIN_ORDER = "main_order";
        String VERSION = "version";
    }

    public interface CharacterColumns {
        String ID = "_id";
        String PACKAGE_NAME = "package_name";
        String STICKER_NAME = "sticker_name";
        String THUMBNAIL_RESOURCE = "thumbnail_resource";
        String THUMBNAIL_RESOURCE_ID = "thumbnail_resource_id";
        String SCENE_TYPE = "scene_type";
        String DESCRIPTION = "description";
        String SUB_ORDER = "sub_order";
        String VERSION_NAME = "version_name";
    }

    /**
     * Shares the character column names, so the same constants can address either per-sticker
     * table.
     */
    public interface MyEmojiColumns extends CharacterColumns {
    }

    /**
     * In this table _id is a plain INTEGER NOT NULL, not a primary key, so its values are not
     * generated.
     */
    public interface DatabasesInfoColumns {
        String ID = "_id";
        String DATABASES_INITIALIZED = "databases_initialized";
    }

    public interface InstalledStickerTables {
        String STICKER_PACKAGE = "installed_sticker_package";
        String CHARACTER = "installed_character";
        String MY_EMOJI = "installed_my_emoji";
        String DATABASES_INFO = "databases_info";
    }

    /**
     * SQLiteOpenHelper compares version with the one stored in the database file on first open.
     * That comparison picks onCreate, onUpgrade or onDowngrade.
     */
    public AREmojiDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    private void createTables(SQLiteDatabase db) {
        // If any CREATE statement throws, setTransactionSuccessful is skipped and endTransaction
        // rolls back the earlier ones, so no partial schema is left.
        db.beginTransaction();
        try {
            // IF NOT EXISTS lets this run again without failing on a file that already holds some
            // of the tables. Only the tray BLOB columns may be null; their resource ID columns may
            // not.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + InstalledStickerTables.STICKER_PACKAGE + " (" +
                    StickerPackageColumns.PACKAGE_NAME + " TEXT NOT NULL, " +
                    StickerPackageColumns.IS_PRELOADED + " TEXT NOT NULL, " +
                    StickerPackageColumns.TRAY_ON_RESOURCE + " BLOB, " +
                    StickerPackageColumns.TRAY_OFF_RESOURCE + " BLOB, " +
                    StickerPackageColumns.TRAY_ON_RESOURCE_ID + " INTEGER NOT NULL, " +
                    StickerPackageColumns.TRAY_OFF_RESOURCE_ID + " INTEGER NOT NULL, " +
                    StickerPackageColumns.CONTENT_NAME + " TEXT NOT NULL, " +
                    StickerPackageColumns.CONTENT_TYPE + " TEXT NOT NULL, " +
                    StickerPackageColumns.CP_NAME + " TEXT NOT NULL, " +
                    StickerPackageColumns.MAIN_DESCRIPTION + " TEXT NOT NULL, " +
                    StickerPackageColumns.MAIN_ORDER + " INTEGER NOT NULL, " +
                    StickerPackageColumns.VERSION + " INTEGER NOT NULL" +
                    ");");

            // AUTOINCREMENT keeps each new _id above any ever used, so ids of deleted stickers are
            // not handed out again.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + InstalledStickerTables.CHARACTER + " (" +
                    CharacterColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    CharacterColumns.PACKAGE_NAME + " TEXT NOT NULL, " +
                    CharacterColumns.STICKER_NAME + " TEXT NOT NULL, " +
                    CharacterColumns.THUMBNAIL_RESOURCE + " BLOB, " +
                    CharacterColumns.THUMBNAIL_RESOURCE_ID + " INTEGER NOT NULL, " +
                    CharacterColumns.SCENE_TYPE + " TEXT NOT NULL, " +
                    CharacterColumns.DESCRIPTION + " TEXT NOT NULL, " +
                    CharacterColumns.SUB_ORDER + " INTEGER NOT NULL, " +
                    CharacterColumns.VERSION_NAME + " TEXT NOT NULL" +
                    ");");

            db.execSQL("CREATE TABLE IF NOT EXISTS " + InstalledStickerTables.MY_EMOJI + " (" +
                    MyEmojiColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    MyEmojiColumns.PACKAGE_NAME + " TEXT NOT NULL, " +
                    MyEmojiColumns.STICKER_NAME + " TEXT NOT NULL, " +
                    MyEmojiColumns.THUMBNAIL_RESOURCE + " BLOB, " +
                    MyEmojiColumns.THUMBNAIL_RESOURCE_ID + " INTEGER NOT NULL, " +
                    MyEmojiColumns.SCENE_TYPE + " TEXT NOT NULL, " +
                    MyEmojiColumns.DESCRIPTION + " TEXT NOT NULL, " +
                    MyEmojiColumns.SUB_ORDER + " INTEGER NOT NULL" +
                    ");");

            db.execSQL("CREATE TABLE IF NOT EXISTS " + InstalledStickerTables.DATABASES_INFO + " (" +
                    DatabasesInfoColumns.ID + " INTEGER NOT NULL, " +
                    DatabasesInfoColumns.DATABASES_INITIALIZED + " TEXT NOT NULL" +
                    ");");

            // Reached only when every statement succeeded; endTransaction then commits instead of
            // rolling back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void dropTables(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // IF EXISTS lets a database missing any of these tables be cleared without an error.
            db.execSQL("DROP TABLE IF EXISTS " + InstalledStickerTables.STICKER_PACKAGE);
            db.execSQL("DROP TABLE IF EXISTS " + InstalledStickerTables.CHARACTER);
            db.execSQL("DROP TABLE IF EXISTS " + InstalledStickerTables.MY_EMOJI);
            db.execSQL("DROP TABLE IF EXISTS " + InstalledStickerTables.DATABASES_INFO);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.v(TAG, "onCreate");
        createTables(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(TAG,"onDowngrade - oldVersion : " + oldVersion + ", newVersion : " + newVersion);

        // Overriding this replaces SQLiteOpenHelper's default downgrade handling, which throws.
        // For example, opening a version 3 file as version 2 ends with all four tables present and
        // empty.
        dropTables(db);
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(TAG,"onUpgrade - oldVersion : " + oldVersion + ", newVersion : " + newVersion);

        // There is no per-version migration: every upgrade drops all tables and rebuilds them, so
        // rows stored before the upgrade are lost.
        dropTables(db);
        createTables(db);
    }
}
