/*
 * Defines the column names and the SQLite CREATE statement for a table named files, so queries can
 * be built from these constants rather than literal strings. The CREATE statement is assembled
 * from the same constants when the class loads, so renaming a constant changes both the schema and
 * every query that uses it. Because the statement uses IF NOT EXISTS, running it against a
 * database that already holds the table leaves that table as it is, so a column added here will
 * not appear in an existing table.
 */
package com.samsung.android.camera.core2.database.tables;

public class FilesTable {
    /** Columns of FilesTable */
    public static final String ID = "_id";
    /**
     * ID (_id) is the table's own autoincrement primary key; this column and the next are plain
     * INTEGER columns with no key or uniqueness constraint in the schema.
     */
    public static final String MEDIA_ID = "media_id";
    public static final String SEC_MEDIA_ID = "sec_media_id";
    public static final String DATA = "_data";
    public static final String VOLUME_NAME = "volume_name";
    public static final String TITLE = "title";
    public static final String DISPLAY_NAME = "_display_name";
    /**
     * Declared TEXT in the schema, unlike GROUP_ID and the other id-like columns, which are
     * INTEGER.
     */
    public static final String BUCKET_ID = "bucket_id";
    public static final String BUCKET_DISPLAY_NAME = "bucket_display_name";
    public static final String GROUP_ID = "group_id";
    public static final String SIZE = "_size";
    public static final String DATETIME = "datetime";
    public static final String DATETAKEN = "datetaken";
    public static final String DATE_MODIFIED = "date_modified";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    /**
     * Declared with DEFAULT 0, as is SEF_FILE_TYPE, so rows inserted without a value read back 0;
     * the other non-key columns have no default and read back NULL.
     */
    public static final String ORIENTATION = "orientation";
    public static final String MEDIA_TYPE = "media_type";
    public static final String SEF_FILE_TYPE = "sef_file_type";
    public static final String MIME_TYPE = "mime_type";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String IS_DRM = "is_drm";
    /**
     * This is the last column in the CREATE statement and is a separate TEXT column from the
     * INTEGER SEF_FILE_TYPE, differing from it only by the trailing s.
     */
    public static final String SEF_FILE_TYPES = "sef_file_types";

    /** Table name */
    public static final String FILES_TABLE_NAME = "files";

    /** Create table query */
    public static final String FILES_TABLE_FORMAT = "CREATE TABLE IF NOT EXISTS " + FILES_TABLE_NAME + "(" +
            ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            MEDIA_ID + " INTEGER," +
            SEC_MEDIA_ID + " INTEGER," +
            DATA + " TEXT," +
            VOLUME_NAME + " TEXT," +
            TITLE + " TEXT," +
            DISPLAY_NAME + " TEXT," +
            BUCKET_ID + " TEXT," +
            BUCKET_DISPLAY_NAME + " TEXT," +
            GROUP_ID + " INTEGER," +
            SIZE + " INTEGER," +
            DATETIME + " INTEGER," +
            DATETAKEN + " INTEGER," +
            DATE_MODIFIED + " INTEGER," +
            LATITUDE + " DOUBLE," +
            LONGITUDE + " DOUBLE," +
            ORIENTATION + " INTEGER DEFAULT 0," +
            MEDIA_TYPE + " INTEGER," +
            SEF_FILE_TYPE + " INTEGER DEFAULT 0," +
            MIME_TYPE + " TEXT," +
            WIDTH + " INTEGER," +
            HEIGHT + " INTEGER," +
            IS_DRM + " INTEGER, " +
            SEF_FILE_TYPES + " TEXT " +
            " )";
}
