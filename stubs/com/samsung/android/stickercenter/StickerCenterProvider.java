// Stands in for the Sticker Center app's content provider (authority
// com.samsung.android.stickercenter.provider), which is another app. It keeps the installed sticker
// packages and their stickers as rows in its own SQLite database:
//   content://com.samsung.android.stickercenter.provider/sticker/<type>/*        package rows of a type
//   content://com.samsung.android.stickercenter.provider/sticker/<type>/<pkg>/*  sticker rows of a package
// insert on sticker/<type> adds a package row and on sticker/<type>/<pkg> a sticker row; delete on
// sticker/<type>/<pkg> removes the package with its stickers. StickerCenterService writes here.
package com.samsung.android.stickercenter;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.List;

public class StickerCenterProvider extends ContentProvider {
    public static final String AUTHORITY = "com.samsung.android.stickercenter.provider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/");

    private static final String COLUMNS = "CONTENT_NAME TEXT, CONTENT_DESCRIPTION TEXT, CP_NAME TEXT,"
            + " TRAY_ON_IMAGE BLOB, TRAY_OFF_IMAGE BLOB, PREVIEW_IMAGE BLOB, EXTRA_1 TEXT,"
            + " VERSION_NAME TEXT, VERSION_CODE TEXT, COST TEXT, FILE_NAME TEXT,"
            + " EXTRA_2 TEXT, EXTRA_3 TEXT";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "stickercenter.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE package (_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " TYPE TEXT NOT NULL, PKG_NAME TEXT NOT NULL, " + COLUMNS
                        + ", UNIQUE (TYPE, PKG_NAME) ON CONFLICT REPLACE)");
                db.execSQL("CREATE TABLE item (_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " TYPE TEXT NOT NULL, PKG_NAME TEXT NOT NULL, " + COLUMNS + ")");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        String[] args;
        if (isPackageList(segments)) {
            builder.setTables("package");
            builder.appendWhere("TYPE = ?");
            args = concat(new String[] {segments.get(1)}, selectionArgs);
        } else if (isItemList(segments)) {
            builder.setTables("item");
            builder.appendWhere("TYPE = ? AND PKG_NAME = ?");
            args = concat(new String[] {segments.get(1), segments.get(2)}, selectionArgs);
        } else {
            throw new IllegalArgumentException("Unknown uri : " + uri);
        }
        Cursor cursor = builder.query(helper.getReadableDatabase(), projection, selection, args, null, null,
                sortOrder != null ? sortOrder : "_ID ASC");
        cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<String> segments = uri.getPathSegments();
        ContentValues row = new ContentValues(values);
        String table;
        if (segments.size() == 2 && "sticker".equals(segments.get(0))) {
            table = "package";
        } else if (segments.size() == 3 && "sticker".equals(segments.get(0))) {
            table = "item";
            row.put("PKG_NAME", segments.get(2));
        } else {
            throw new IllegalArgumentException("Unknown uri : " + uri);
        }
        row.put("TYPE", segments.get(1));
        long id = helper.getWritableDatabase().insertOrThrow(table, null, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() != 3 || !"sticker".equals(segments.get(0))) {
            throw new IllegalArgumentException("Unknown uri : " + uri);
        }
        String[] args = new String[] {segments.get(1), segments.get(2)};
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("item", "TYPE = ? AND PKG_NAME = ?", args);
        return db.delete("package", "TYPE = ? AND PKG_NAME = ?", args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update is not supported");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static boolean isPackageList(List<String> segments) {
        return segments.size() == 3 && "sticker".equals(segments.get(0)) && "*".equals(segments.get(2));
    }

    private static boolean isItemList(List<String> segments) {
        return segments.size() == 4 && "sticker".equals(segments.get(0)) && "*".equals(segments.get(3));
    }

    private static String[] concat(String[] first, String[] second) {
        if (second == null) {
            return first;
        }
        String[] all = new String[first.length + second.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }
}
