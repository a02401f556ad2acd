// Stands in for the platform's media provider (authority "media") and Samsung's media provider
// (authority "secmedia"), which are the device's: one SQLite table of image and video rows serves
// both, so content://secmedia/media/<id>, content://media/<volume>/file/<id> and
// .../images|video/media/<id> name the same row (media_id is that id). A row placed by relative_path
// gets its _data under the external storage folder; a second insert of the same _data updates the
// row. Pending rows are left out of secmedia queries and updates unless the query-arg-match-pending
// argument asks for them; a pending row placed by relative_path gets a name no other row holds
// ("name (1).mp4") and has a ".pending-" file until it is published, under the display name the
// publishing update gives. openFile opens the row's file. ShadowMediaPackageManager makes it known.
package standin.media;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    private static final String PENDING = ".pending-";
    private static final String COLUMNS = "_data TEXT UNIQUE, _display_name TEXT, title TEXT,"
            + " relative_path TEXT, mime_type TEXT, media_type INTEGER, is_pending INTEGER DEFAULT 0,"
            + " _size INTEGER, width INTEGER, height INTEGER, orientation INTEGER, duration INTEGER,"
            + " resolution TEXT, datetaken INTEGER, date_added INTEGER, date_modified INTEGER, datetime INTEGER,"
            + " bucket_id INTEGER, bucket_display_name TEXT, media_id INTEGER, group_id INTEGER,"
            + " sef_file_type INTEGER, burst_group_id TEXT, group_type INTEGER, best_image INTEGER,"
            + " is_hide INTEGER, is_cloud INTEGER, cloud_thumb_path TEXT, recordingtype TEXT,"
            + " audio_codec_info TEXT, video_codec_info TEXT";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "standin-media.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMNS + ")");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The id of an item URI (its last segment), or -1 for a table URI. */
    private static long idOf(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? Long.parseLong(last) : -1;
    }

    /** media_type of an images/ or video/ table, else null (files, secmedia). */
    private static Integer typeOf(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.contains("images")) return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        if (path.contains("video")) return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        return null;
    }

    private static boolean isTable(Uri uri) {
        return "secmedia".equals(uri.getAuthority()) || uri.getPathSegments().contains("file")
                || typeOf(uri) != null;
    }

    /** A WHERE for the URI's row or table and the pending rule, joined to the caller's selection. */
    private static String where(Uri uri, String selection, int matchPending) {
        StringBuilder where = new StringBuilder("1");
        long id = idOf(uri);
        if (id >= 0) where.append(" AND _id = ?");
        Integer type = typeOf(uri);
        if (type != null) where.append(" AND media_type = ?");
        if (matchPending == MediaStore.MATCH_EXCLUDE) where.append(" AND is_pending = 0");
        if (matchPending == MediaStore.MATCH_ONLY) where.append(" AND is_pending = 1");
        if (selection != null && !selection.isEmpty()) where.append(" AND (").append(selection).append(')');
        return where.toString();
    }

    /** The values of where()'s parameters, ahead of the caller's arguments. */
    private static String[] whereArgs(Uri uri, String[] args) {
        List<String> values = new ArrayList<>();
        if (idOf(uri) >= 0) values.add(String.valueOf(idOf(uri)));
        if (typeOf(uri) != null) values.add(String.valueOf(typeOf(uri)));
        if (args != null) values.addAll(Arrays.asList(args));
        return values.toArray(new String[0]);
    }

    /** The app owns what it put in the platform's tables; Samsung's table hides pending rows. */
    private static int matchPending(Uri uri, Bundle args) {
        int fallback = "media".equals(uri.getAuthority()) ? MediaStore.MATCH_INCLUDE : MediaStore.MATCH_EXCLUDE;
        return args == null ? fallback : args.getInt(MediaStore.QUERY_ARG_MATCH_PENDING, fallback);
    }

    /** The columns the provider derives: folder of _data, datetime from the date taken. */
    private static void derive(ContentValues values) {
        String data = values.getAsString("_data");
        if (data != null) {
            File folder = new File(data).getParentFile();
            values.put("bucket_id", folder.getPath().toLowerCase(Locale.ROOT).hashCode());
            values.put("bucket_display_name", folder.getName());
        }
        if (values.get("datetaken") != null && !values.containsKey("datetime")) {
            values.put("datetime", values.getAsLong("datetaken"));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
        if (!isTable(uri)) return null;
        Bundle in = args == null ? Bundle.EMPTY : args;
        String limit = uri.getQueryParameter("limit");
        SQLiteQueryBuilder files = new SQLiteQueryBuilder();
        files.setTables("files");
        return files.query(helper.getReadableDatabase(), projection,
                where(uri, in.getString(ContentResolver.QUERY_ARG_SQL_SELECTION), matchPending(uri, args)),
                whereArgs(uri, in.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS)), null, null,
                in.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER),
                limit != null ? limit : in.getString(ContentResolver.QUERY_ARG_SQL_LIMIT), signal);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        Bundle bundle = new Bundle();
        bundle.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
        bundle.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, args);
        bundle.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
        return query(uri, projection, bundle, null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues in) {
        ContentValues values = new ContentValues(in);
        Integer type = typeOf(uri);
        if (type != null && !values.containsKey("media_type")) values.put("media_type", type);
        String relative = values.getAsString("relative_path");
        if (values.getAsString("_data") == null && relative != null) {
            values.put("_data", new File(new File(Environment.getExternalStorageDirectory(), relative),
                    values.getAsString("_display_name")).getPath());
        }
        derive(values);
        SQLiteDatabase db = helper.getWritableDatabase();
        long id = values.getAsString("_data") == null ? -1 : DatabaseUtils.longForQuery(db,
                "SELECT coalesce(max(_id), -1) FROM files WHERE _data = ?", new String[] {values.getAsString("_data")});
        if (relative != null && in.getAsString("_data") == null && Integer.valueOf(1).equals(values.getAsInteger("is_pending"))) {
            // a pending item's file carries the ".pending-" prefix until it is published; as on the
            // platform, a name another row holds (pending or published) becomes "name (n).ext"
            File file = new File(values.getAsString("_data"));
            String name = file.getName();
            for (int n = 1; DatabaseUtils.longForQuery(db, "SELECT count(*) FROM files WHERE _id != ? AND _data IN (?, ?)",
                    new String[] {String.valueOf(id), file.getPath(), new File(file.getParentFile(), PENDING + file.getName()).getPath()}) > 0; n++) {
                file = new File(file.getParentFile(), name.replaceFirst("(\\.[^.]*)?$", " (" + n + ")$1"));
            }
            values.put("_display_name", file.getName());
            values.put("_data", new File(file.getParentFile(), PENDING + file.getName()).getPath());
        }
        if (id >= 0) {
            db.update("files", values, "_id = ?", new String[] {String.valueOf(id)});
        } else {
            long now = System.currentTimeMillis();
            if (!values.containsKey("date_added")) values.put("date_added", now / 1000);
            if (!values.containsKey("datetime")) values.put("datetime", now);
            id = db.insertOrThrow("files", null, values);
            values.clear();
            values.put("media_id", id);
            db.update("files", values, "_id = ?", new String[] {String.valueOf(id)});
        }
        Uri table = idOf(uri) >= 0 ? uri.buildUpon().path(uri.getPath().replaceFirst("/\\d+$", "")).build() : uri;
        return ContentUris.withAppendedId(table, id);
    }

    private int update(Uri uri, ContentValues in, String selection, String[] args, int matchPending) {
        ContentValues values = new ContentValues(in);
        String data = column(uri, "_data");
        if (Integer.valueOf(0).equals(values.getAsInteger("is_pending")) && data != null
                && new File(data).getName().startsWith(PENDING)) {
            // publishing renames the pending file to the display name the update gives, else to its own name
            File pending = new File(data);
            File published = new File(pending.getParentFile(), values.containsKey("_display_name")
                    ? values.getAsString("_display_name") : pending.getName().substring(PENDING.length()));
            pending.renameTo(published);
            values.put("_data", published.getPath());
        }
        derive(values);
        return helper.getWritableDatabase().update("files", values, where(uri, selection, matchPending), whereArgs(uri, args));
    }

    @Override
    public int update(Uri uri, ContentValues values, Bundle extras) {
        Bundle in = extras == null ? Bundle.EMPTY : extras;
        return update(uri, values, in.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                in.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), matchPending(uri, extras));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return update(uri, values, selection, args, matchPending(uri, null));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return helper.getWritableDatabase().delete("files", where(uri, selection, matchPending(uri, null)), whereArgs(uri, args));
    }

    /** One column of the URI's row, pending or not (the app owns its rows), or null. */
    private String column(Uri uri, String column) {
        if (idOf(uri) < 0) return null;
        try (Cursor cursor = helper.getReadableDatabase().query("files", new String[] {column},
                where(uri, null, MediaStore.MATCH_INCLUDE), whereArgs(uri, null), null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return column(uri, "mime_type");
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String data = column(uri, "_data");
        if (data == null) throw new FileNotFoundException("no media row for " + uri);
        File file = new File(data);
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }
}
