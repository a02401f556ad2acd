/*
 * Exposes the files table of DatabaseHelper through a ContentProvider, mapping a content URI to
 * that table and passing query, insert, update and delete on to SQLite. A URI ending in a numeric
 * id narrows query, update and delete to that row by putting an ID condition in front of the
 * caller's selection. The database is opened lazily on first access and then kept in one field for
 * every later call. SQLite errors are logged and turned into a null result or a count of 0 rather
 * than thrown to the caller.
 */
package com.samsung.android.camera.core2.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.samsung.android.camera.core2.database.tables.FilesTable;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Arrays;

public final class Core2Provider extends ContentProvider {
    private static final CLog.Tag TAG = new CLog.Tag("Core2Provider");

    /**
     * Returns NO_MATCH (-1) for any URI not registered in the static block below.
     */
    private static final UriMatcher PUBLIC_URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    private DatabaseHelper mDatabaseOpenHelper;

    /**
     * Set by getWritableDatabase on first use and reused afterwards.
     */
    private SQLiteDatabase mWritableDatabase;

    static {
        // "files" maps to FILES and "files/<number>" to FILES_ID; the # wildcard matches only
        // digits, so a FILES_ID URI always ends in a numeric segment.
        PUBLIC_URI_MATCHER.addURI(DatabaseHelper.AUTHORITY, DatabaseHelper.FILES_TABLE_NAME, DatabaseHelper.FILES);
        PUBLIC_URI_MATCHER.addURI(DatabaseHelper.AUTHORITY, DatabaseHelper.FILES_TABLE_NAME + "/#",
                DatabaseHelper.FILES_ID);
    }


    @Override
    public boolean onCreate() {
        CLog.i(TAG, "onCreate");
        // Only the helper is built here; the database file is not opened until the first query,
        // insert, update or delete.
        mDatabaseOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        CLog.i(TAG, "query - uri: " + uri + " sel: " + selection + " selArgs: " + Arrays.toString(selectionArgs));
        int table = PUBLIC_URI_MATCHER.match(uri);

        // For a URI such as .../files/7 with selection "width > 100", the selection becomes the ID
        // column = 7 AND (width > 100).
        if (table == DatabaseHelper.FILES_ID) {
            selection = getSelectionForURI(uri, selection);
        }

        String tableName = getTableName(table);

        if (tableName == null) {
            CLog.e(TAG, "Unable to find matched table");
        }

        Cursor cursor = null;
        try {
            // groupBy and having are always null; the returned cursor stays null if
            // SQLiteException was thrown.
            cursor = getWritableDatabase().query(tableName, projection, selection, selectionArgs, null, null,
                    sortOrder);
        } catch (SQLiteException e) {
            CLog.e(TAG, "Unable to query: " + e);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gets a null MIME type.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        CLog.i(TAG, "insert - uri: " + uri + " path: " + (values == null ? "null" : values.get(FilesTable.DATA)));
        // A FILES_ID URI also resolves to the files table here, so inserting through .../files/7
        // still adds a new row with its own generated id.
        String tableName = getTableName(uri);

        if (tableName == null) {
            CLog.e(TAG, "Unable to find matched table");
        }

        try {
            long rowId = getWritableDatabase().insert(tableName, null, values);
            // SQLiteDatabase.insert returns -1 when no row is inserted, so null is then
            // returned. The id is appended to the URI as given, so a single-row URI gains a
            // second id segment.
            if (rowId == -1) {
                return null;
            }
            return Uri.withAppendedPath(uri, String.valueOf(rowId));
        } catch (SQLiteException e) {
            CLog.e(TAG, "Unable to insert: " + e);
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        CLog.i(TAG, "delete - uri: " + uri + " selection: " + selection + " selArgs" + Arrays.toString(selectionArgs));

        int table = PUBLIC_URI_MATCHER.match(uri);

        if (table == DatabaseHelper.FILES_ID) {
            selection = getSelectionForURI(uri, selection);
        }

        String tableName = getTableName(table);

        int count = 0;
        try {
            // Returns the number of deleted rows, or 0 when SQLite throws.
            count = getWritableDatabase().delete(tableName, selection, selectionArgs);
        } catch (SQLiteException e) {
            CLog.e(TAG, "Unable to delete: " + e);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        CLog.i(TAG, "update - uri: " + uri + " path: " + (values == null ? "null" : values.get(FilesTable.DATA)) + " selArgs" +
                Arrays.toString(selectionArgs));
        int table = PUBLIC_URI_MATCHER.match(uri);

        if (table == DatabaseHelper.FILES_ID) {
            selection = getSelectionForURI(uri, selection);
        }

        String tableName = getTableName(table);

        if (tableName == null) {
            CLog.e(TAG, "Unable to find matched table");
        }

        int count = 0;
        try {
            // Returns the number of changed rows, or 0 when SQLite throws.
            count = getWritableDatabase().update(tableName, values, selection, selectionArgs);
        } catch (SQLiteException e) {
            CLog.e(TAG, "Unable to update database: " + e);
        }

        return count;
    }

    private String getTableName(int table) {
        // The whole-table and single-row codes resolve to the same files table; any other code,
        // including NO_MATCH, yields null.
        switch (table) {
            case DatabaseHelper.FILES:
            case DatabaseHelper.FILES_ID:
                return DatabaseHelper.FILES_TABLE_NAME;
            default:
                return null;
        }
    }

    private String getTableName(Uri uri) {
        int table = PUBLIC_URI_MATCHER.match(uri);
        CLog.i(TAG, "Uri: " + uri + " table: " + table);

        return getTableName(table);
    }

    private String getSelectionForURI(Uri uri, String selection) {
        // The id comes from the last path segment; an id of 0 or less leaves the selection
        // unchanged.
        long rowId = ContentUris.parseId(uri);
        if (rowId > 0) {
            if (TextUtils.isEmpty(selection)) {
                selection = FilesTable.ID + " = " + rowId;
            } else {
                // The caller's selection is wrapped in parentheses so an OR inside it cannot
                // escape the id condition.
                selection = FilesTable.ID + " = " + rowId + " AND (" + selection + ")";
            }
        }
        return selection;
    }

    private SQLiteDatabase getWritableDatabase() {
        // The first call makes SQLiteOpenHelper create or upgrade the database through
        // DatabaseHelper.onCreate or onUpgrade.
        if (mWritableDatabase == null) {
            mWritableDatabase = mDatabaseOpenHelper.getWritableDatabase();
        }
        return mWritableDatabase;
    }
}
