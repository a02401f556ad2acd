/*
 * Runs a SQLite-backed content provider that stores installed sticker packages, the character and
 * my-emoji items inside them, and a single databases_info row. Each request URI is mapped by the
 * static UriMatcher to a numeric code; insert, delete and update switch on that code and run
 * prepared SQLiteStatements that onCreate compiles once, while query picks a table and passes the
 * caller's projection, selection and sort order straight through. Every bind, execute and
 * clearBindings sequence on those shared statements runs under the one lock object. An in-memory
 * counter, stickerMaxMainOrder, holds the next main_order slot for packages. It is seeded from the
 * table at creation, advanced by package inserts, lowered when a package is deleted and later
 * packages shift down, and set to 1 on reset.
 */
package com.samsung.android.aremoji.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.samsung.android.aremoji.common.Constants;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AREmojiProvider extends ContentProvider {

    /**
     * Every matcher rule in the static block is registered under this authority, so a URI naming
     * any other authority matches nothing and gets UriMatcher.NO_MATCH.
     */
    public static final String AUTHORITY = "com.samsung.android.aremoji.provider";
    /**
     * Belongs to a separate provider; this class only observes it, and never queries or writes it.
     */
    public static final String STICKER_CENTER_AUTHORITY = "com.samsung.android.stickercenter.provider";
    /**
     * Bare content URI of this provider; appending one of the MATCH_PATH_ constants gives a URI
     * the matcher recognizes.
     */
    public static final Uri URI_AUTHORITY = Uri.parse("content://" + AUTHORITY);
    /**
     * Root URI watched by stickerCenterObserver; it is registered with notifyForDescendants false,
     * so changes notified for URIs below this root are not delivered.
     */
    public static final Uri STICKER_CENTER_CONTENT_URI = Uri.parse("content://" + STICKER_CENTER_AUTHORITY + "/");

    //[ Matching Rule ]
    // 10xx series: Insert
    // 11xx series: Query
    // 12xx series: Delete, Reset and Update

    private static final int MATCH_CODE_INSERT_INSTALLED_PRELOAD_STICKER_PACKAGE = 1000;
    /**
     * Each code and path pair is wired together in the static block; the code is what the CRUD
     * methods switch on, and the path is the only part a client supplies.
     */
    public static final String MATCH_PATH_INSERT_INSTALLED_PRELOAD_STICKER_PACKAGE = "path_insert_installed_preload_sticker_package";

    private static final int MATCH_CODE_INSERT_INSTALLED_DOWNLOAD_STICKER_PACKAGE = 1001;
    public static final String MATCH_PATH_INSERT_INSTALLED_DOWNLOAD_STICKER_PACKAGE = "path_insert_installed_download_sticker_package";

    private static final int MATCH_CODE_INSERT_INSTALLED_CHARACTER = 1002;
    public static final String MATCH_PATH_INSERT_INSTALLED_CHARACTER = "path_insert_installed_character";

    private static final int MATCH_CODE_INSERT_INSTALLED_MY_EMOJI = 1003;
    public static final String MATCH_PATH_INSERT_INSTALLED_MY_EMOJI = "path_insert_installed_my_emoji";

    private static final int MATCH_CODE_INSERT_DATABASES_INFO = 1004;
    public static final String MATCH_PATH_INSERT_DATABASES_INFO = "path_insert_databases_info";

    private static final int MATCH_CODE_QUERY_INSTALLED_STICKER_PACKAGE = 1100;
    public static final String MATCH_PATH_QUERY_INSTALLED_STICKER_PACKAGE = "path_query_installed_sticker_package";

    private static final int MATCH_CODE_QUERY_INSTALLED_CHARACTER = 1101;
    public static final String MATCH_PATH_QUERY_INSTALLED_CHARACTER = "path_query_installed_character";

    private static final int MATCH_CODE_QUERY_INSTALLED_MY_EMOJI = 1102;
    public static final String MATCH_PATH_QUERY_INSTALLED_MY_EMOJI = "path_query_installed_my_emoji";

    private static final int MATCH_CODE_QUERY_DATABASES_INFO = 1103;
    public static final String MATCH_PATH_QUERY_DATABASES_INFO = "path_query_databases_info";

    private static final int MATCH_CODE_DELETE_INSTALLED_STICKER_PACKAGE = 1200;
    public static final String MATCH_PATH_DELETE_INSTALLED_STICKER = "path_delete_installed_sticker";

    private static final int MATCH_CODE_DELETE_INSTALLED_STICKER_ITEM = 1201;
    public static final String MATCH_PATH_DELETE_INSTALLED_STICKER_ITEM = "path_delete_installed_sticker_item";

    /**
     * Takes no extra segment; it empties all four tables and restarts the main_order counter.
     */
    private static final int MATCH_CODE_RESET_INSTALLED_STICKER_PACKAGE = 1202;
    public static final String MATCH_PATH_RESET_INSTALLED_STICKER = "path_reset_installed_sticker";

    /**
     * Routes to the update that rewrites both tray blobs of one package, keyed by package_name
     * taken from the values.
     */
    private static final int MATCH_CODE_UPDATE_TRAY_RESOURCE_STICKER_PACKAGE = 1203;
    public static final String MATCH_PATH_UPDATE_THUMBNAIL_STICKER_PACKAGE = "path_update_tray_resource_sticker_package";

    private static final int MATCH_CODE_UPDATE_THUMBNAIL_MY_EMOJI = 1204;
    public static final String MATCH_PATH_UPDATE_THUMBNAIL_MY_EMOJI = "path_update_thumbnail_resource_my_emoji";

    /**
     * Like the delete paths, this path carries the package name as its trailing segment instead of
     * in the values.
     */
    private static final int MATCH_CODE_UPDATE_MAIN_ORDER_STICKER_PACKAGE = 1205;
    public static final String MATCH_PATH_UPDATE_MAIN_ORDER_STICKER_PACKAGE = "path_update_order_sticker_package";

    private static final int MATCH_CODE_UPDATE_SUB_ORDER_MY_EMOJI = 1206;
    public static final String MATCH_PATH_UPDATE_SUB_ORDER_MY_EMOJI = "path_update_sub_order_my_emoji";

    /**
     * Targets the databases_info row whose _id is 1, the same id insertDatabasesInfo always
     * writes.
     */
    private static final int MATCH_CODE_UPDATE_DATABASES_INITIALIZED = 1207;
    public static final String MATCH_PATH_UPDATE_DATABASES_INITIALIZED = "path_update_databases_initialized";

    private static final int MATCH_CODE_UPDATE_MAIN_DESCRIPTION = 1208;
    public static final String MATCH_PATH_UPDATE_MAIN_DESCRIPTION = "path_update_main_description";

    /**
     * Needs a sticker type in the values to choose between the character and my-emoji tables.
     */
    private static final int MATCH_CODE_UPDATE_DESCRIPTION = 1209;
    public static final String MATCH_PATH_UPDATE_DESCRIPTION = "path_update_description";

    /**
     * Starting from NO_MATCH means an unknown URI yields that code: query and delete then throw,
     * insert returns null, and update falls through its switch and returns 0.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI(AUTHORITY, MATCH_PATH_INSERT_INSTALLED_PRELOAD_STICKER_PACKAGE, MATCH_CODE_INSERT_INSTALLED_PRELOAD_STICKER_PACKAGE);
        uriMatcher.addURI(AUTHORITY, MATCH_PATH_INSERT_INSTALLED_DOWNLOAD_STICKER_PACKAGE, MATCH_CODE_INSERT_INSTALLED_DOWNLOAD_STICKER_PACKAGE);
        uriMatcher.addURI(AUTHORITY, MATCH_PATH_INSERT_INSTALLED_CHARACTER, MATCH_CODE_INSERT_INSTALLED_CHARACTER);
        uriMatcher.addURI(AUTHORITY, MATCH_PATH_INSERT_INSTALLED_MY_EMOJI, MATCH_CODE_INSERT_INSTALLED_MY_EMOJI);
        uriMatcher.addURI(AUTHORITY, MATCH_PATH_INSERT_DATABASES_INFO, MATCH_CODE_INSERT_DATABASES_INFO);
        uriMatcher.addURI(AUTHORITY, MATCH_PATH_QUERY_INSTALLED_STICKER_PACKAGE, MATCH_CODE_QUERY_INSTALLED_STICKER_PACKAGE);
        uriMatcher.addURI(AUTHORITY, MATCH_PATH_QUERY_INSTALLED_CHARACTER, MATCH_CODE_QUERY_INSTALLED_CHARACTER);
        uriMatcher.addURI(AUTHORITY, MATCH_PATH_QUERY_INSTALLED_MY_EMOJI, MATCH_CODE_QUERY_INSTALLED_MY_EMOJI);
        uriMatcher.addURI(AUTHORITY, MATCH_PATH_QUERY_DATABASES_INFO, MATCH_CODE_QUERY_DATABASES_INFO);
        uriMatcher.addURI(AUTHORITY, MATCH_PATH_DELETE_INSTALLED_STICKER + "/*", MATCH_CODE_DELETE_INSTALLED_STICKER_PACKAGE);
        uriMatcher.addURI(AUTHORITY, MATCH_PATH_DELETE_INSTALLED_STICKER_ITEM + "/*", MATCH_CODE_DELETE_INSTALLED_STICKER_ITEM);
        uriMatcher.addURI(AUTHORITY, MATCH_PATH_RESET_INSTALLED_STICKER, MATCH_CODE_RESET_INSTALLED_STICKER_PACKAGE);
        uriMatcher.addURI(AUTHORITY, MATCH_PATH_UPDATE_THUMBNAIL_STICKER_PACKAGE, MATCH_CODE_UPDATE_TRAY_RESOURCE_STICKER_PACKAGE);
        uriMatcher.addURI(AUTHORITY, MATCH_PATH_UPDATE_THUMBNAIL_MY_EMOJI, MATCH_CODE_UPDATE_THUMBNAIL_MY_EMOJI);
        uriMatcher.addURI(AUTHORITY, MATCH_PATH_UPDATE_MAIN_ORDER_STICKER_PACKAGE + "/*", MATCH_CODE_UPDATE_MAIN_ORDER_STICKER_PACKAGE);
        uriMatcher.addURI(AUTHORITY, MATCH_PATH_UPDATE_SUB_ORDER_MY_EMOJI, MATCH_CODE_UPDATE_SUB_ORDER_MY_EMOJI);
        uriMatcher.addURI(AUTHORITY, MATCH_PATH_UPDATE_DATABASES_INITIALIZED, MATCH_CODE_UPDATE_DATABASES_INITIALIZED);
        uriMatcher.addURI(AUTHORITY, MATCH_PATH_UPDATE_MAIN_DESCRIPTION, MATCH_CODE_UPDATE_MAIN_DESCRIPTION);
        uriMatcher.addURI(AUTHORITY, MATCH_PATH_UPDATE_DESCRIPTION, MATCH_CODE_UPDATE_DESCRIPTION);
    }

    /**
     * Guards the compiled statements, which keep their bindings between the bind calls and
     * execute; without it two threads could interleave and run one statement with a mix of both
     * callers' arguments. It also guards stickerMaxMainOrder in the insert, delete and reset
     * paths.
     */
    private final Object lock = new Object();
    private AREmojiDatabaseHelper databaseHelper;
    /**
     * Reassigned from the helper at the start of query and of each helper method rather than held
     * once; the compiled statements keep the writable handle obtained in compileStatements.
     */
    private SQLiteDatabase database;
    private SQLiteStatement insertPreloadStickerPackageStatement; // for insert into installed_sticker_package
    private SQLiteStatement insertDownloadStickerPackageStatement; // for insert into installed_sticker_package
    private SQLiteStatement insertCharacterStatement; // for insert into installed_character
    private SQLiteStatement insertMyEmojiStatement; // for insert into installed_my_emoji
    private SQLiteStatement insertDatabasesInfoStatement; // for insert into databases_info
    private SQLiteStatement deleteStickerPackageStatement; // for delete from installed_sticker_package
    private SQLiteStatement deleteCharacterStatement; // for delete from installed_character
    private SQLiteStatement deleteMyEmojiStatement; // for delete from installed_my_emoji
    private SQLiteStatement deleteAllCharactersStatement; // for delete all records from installed_character
    private SQLiteStatement deleteAllMyEmojiStatement; // for delete all records from installed_my_emoji
    private SQLiteStatement deleteAllDatabasesInfoStatement; // for delete all records from databases_info
    private SQLiteStatement deleteAllStickerPackagesStatement; // for delete all records from installed_sticker_package
    private SQLiteStatement updateTrayResourceStatement; // for update tray resource
    private SQLiteStatement updateMyEmojiThumbnailStatement; // for update thumbnail resource
    private SQLiteStatement updateMainOrderStatement; // for update main_order
    private SQLiteStatement updateMyEmojiSubOrderStatement; // for update sub_order
    private SQLiteStatement updateDatabasesInitializedStatement; // for update databases_initialized
    private SQLiteStatement updateMainDescriptionStatement; // for update main_description
    private SQLiteStatement updateCharacterDescriptionStatement; // for update character description
    private SQLiteStatement updateMyEmojiDescriptionStatement; // for update MyEmoji description

    /**
     * Next main_order value to hand to a new package. For example, with packages at 1, 2 and 3,
     * onCreate sets it to 4; a preload insert binds 4 and leaves 5.
     */
    private int stickerMaxMainOrder;

    @Override
    public boolean onCreate() {
        // The helper gets the database file name and the version number 26, the same literal the
        // log line below reports.
        databaseHelper = new AREmojiDatabaseHelper(requireContext(), "AREmojiProvider.db", null, 26);
        // Must run before anything else in the provider, because every insert, delete and update
        // uses the statement fields, which stay null until this call.
        compileStatements();
        // queryMaxMainOrder returns -1 for an empty table, so the counter becomes 0 here; that 0
        // is exactly the "nothing installed" test further down. With a maximum of 3 it becomes 4.
        stickerMaxMainOrder = queryMaxMainOrder() + 1;
        Log.v("AREmojiProvider", "onCreate, mStickerMaxMainOrder : " + stickerMaxMainOrder +
                ", version : " + 26);
        // The observer field is set by its initializer when the instance is constructed, so it is
        // already non-null when it is registered here.
        if (AREmojiProviderService.isStickerCenterAvailable(requireContext().getPackageManager())) {
            // start sticker center service
            AREmojiInstallManager.startStickerCenterService(requireContext());

            // register observer for sticker center
            requireContext().getContentResolver().registerContentObserver(STICKER_CENTER_CONTENT_URI, false, stickerCenterObserver);
        }

        // no sticker installed yet, or preload package info changed: refresh all stickers
        if (stickerMaxMainOrder == 0 || PreloadPackageManager.updatePreloadPackageInfo(getContext())) {
            // Because of the short-circuiting ||, updatePreloadPackageInfo is only called when
            // packages already exist; on an empty table the refresh runs without consulting it.
            AREmojiInstallManager.refreshAllSticker(requireContext(), this);
        }

        // Reports success whatever happened above, including when the sticker center is not
        // available.
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        String tableName;
        // Opens the readable database on every call, then maps the code to exactly one table name;
        // any other code, including insert, delete and update paths, throws
        // IllegalArgumentException carrying the URI.
        database = databaseHelper.getReadableDatabase();
        switch (uriMatcher.match(uri)) {
            case MATCH_CODE_QUERY_INSTALLED_STICKER_PACKAGE:
                tableName = "installed_sticker_package";
                break;
            case MATCH_CODE_QUERY_INSTALLED_CHARACTER:
                tableName = "installed_character";
                break;
            case MATCH_CODE_QUERY_INSTALLED_MY_EMOJI:
                tableName = "installed_my_emoji";
                break;
            case MATCH_CODE_QUERY_DATABASES_INFO:
                tableName = "databases_info";
                break;
            default:
                throw new IllegalArgumentException(uri.toString());
        }
        // selection and selectionArgs are passed through unchanged and grouping is never applied;
        // the caller owns the returned cursor and must close it.
        return database.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // The row id from the helper is only logged: on success and on an unmatched URI alike the
        // method returns null, so callers cannot learn whether the insert took place.
        int match = uriMatcher.match(uri);
        long result;
        switch (match) {
            case MATCH_CODE_INSERT_INSTALLED_PRELOAD_STICKER_PACKAGE:
                result = insertPreloadStickerPackage(values);
                break;
            case MATCH_CODE_INSERT_INSTALLED_DOWNLOAD_STICKER_PACKAGE:
                result = insertDownloadStickerPackage(values);
                break;
            case MATCH_CODE_INSERT_INSTALLED_CHARACTER:
                result = insertCharacter(values);
                break;
            case MATCH_CODE_INSERT_INSTALLED_MY_EMOJI:
                result = insertMyEmoji(values);
                break;
            case MATCH_CODE_INSERT_DATABASES_INFO:
                result = insertDatabasesInfo(values);
                break;
            default:
            return null;
        }

        // result is the rowid from executeInsert, or -1 when SQLite reports the insert failed.
        Log.d("AREmojiProvider", "insert : match = " + match + ", result = " + result);
        return null;
    }

    /**
     * Binds all twelve placeholders in the column order compiled in compileStatements. Keys read
     * with bindString must be present and non-null, because bindString throws
     * IllegalArgumentException on null; blob and numeric keys may be missing and are bound as NULL
     * instead.
     */
    private long insertPreloadStickerPackage(final ContentValues values) {
        synchronized (lock) {
            insertPreloadStickerPackageStatement.bindString(1, values.getAsString("package_name"));
            insertPreloadStickerPackageStatement.bindString(2, values.getAsString("is_preloaded"));
            // getAsByteArray returns null both for a missing key and for a value that is not a
            // byte array, and either case stores NULL.
            if (values.getAsByteArray("tray_on_resource") != null) {
                insertPreloadStickerPackageStatement.bindBlob(3, values.getAsByteArray("tray_on_resource"));
            } else {
                insertPreloadStickerPackageStatement.bindNull(3);
            }

            if (values.getAsByteArray("tray_off_resource") != null) {
                insertPreloadStickerPackageStatement.bindBlob(4, values.getAsByteArray("tray_off_resource"));
            } else {
                insertPreloadStickerPackageStatement.bindNull(4);
            }

            // getAsLong converts numbers and numeric strings and returns null for absent or
            // unparsable values, which become SQL NULL.
            Long trayOnResourceId = values.getAsLong("tray_on_resource_id");
            if (trayOnResourceId != null) {
                insertPreloadStickerPackageStatement.bindLong(5, trayOnResourceId);
            } else {
                insertPreloadStickerPackageStatement.bindNull(5);
            }

            Long trayOffResourceId = values.getAsLong("tray_off_resource_id");
            if (trayOffResourceId != null) {
                insertPreloadStickerPackageStatement.bindLong(6, trayOffResourceId);
            } else {
                insertPreloadStickerPackageStatement.bindNull(6);
            }

            insertPreloadStickerPackageStatement.bindString(7, values.getAsString("content_name"));
            insertPreloadStickerPackageStatement.bindString(8, values.getAsString("content_type"));
            insertPreloadStickerPackageStatement.bindString(9, values.getAsString("cp_name"));
            insertPreloadStickerPackageStatement.bindString(10, values.getAsString("main_description"));
            // Post-increment: the current counter is stored as this package's main_order and the
            // counter then advances, so with a counter of 5 the row gets 5 and the counter becomes
            // 6.
            insertPreloadStickerPackageStatement.bindLong(11, stickerMaxMainOrder++);

            Long version = values.getAsLong("version");
            if (version != null) {
                insertPreloadStickerPackageStatement.bindLong(12, version);
            } else {
                insertPreloadStickerPackageStatement.bindNull(12);
            }

            // clearBindings runs after every execute, so bound blobs are not kept in the shared
            // statement until the next call.
            long result = insertPreloadStickerPackageStatement.executeInsert();
            insertPreloadStickerPackageStatement.clearBindings();
            return result;
        }
    }

    /**
     * Downloaded packages are placed by content type. For a my-emoji package every existing
     * package moves down one slot and the new row takes main_order 1; any other type is appended
     * at the counter. Example: packages at 1 to 3 and counter 4; a my-emoji download shifts them
     * to 2 to 4, stores the new row at 1 and leaves the counter at 5.
     */
    private long insertDownloadStickerPackage(final ContentValues values) {
        synchronized (lock) {
            // Calling equals on the constant means a missing content_type simply skips the shift
            // instead of failing here.
            if (Constants.STICKER_TYPE_MY_EMOJI.equals(values.getAsString("content_type"))) {
                // If D2 sticker downloaded, expand main_orders
                incrementMainOrders();
            }
            insertDownloadStickerPackageStatement.bindString(1, values.getAsString("package_name"));
            insertDownloadStickerPackageStatement.bindString(2, values.getAsString("is_preloaded"));
            if (values.getAsByteArray("tray_on_resource") != null) {
                insertDownloadStickerPackageStatement.bindBlob(3, values.getAsByteArray("tray_on_resource"));
            } else {
                insertDownloadStickerPackageStatement.bindNull(3);
            }

            if (values.getAsByteArray("tray_off_resource") != null) {
                insertDownloadStickerPackageStatement.bindBlob(4, values.getAsByteArray("tray_off_resource"));
            } else {
                insertDownloadStickerPackageStatement.bindNull(4);
            }

            Long trayOnResourceId = values.getAsLong("tray_on_resource_id");
            if (trayOnResourceId != null) {
                insertDownloadStickerPackageStatement.bindLong(5, trayOnResourceId);
            } else {
                insertDownloadStickerPackageStatement.bindNull(5);
            }

            Long trayOffResourceId = values.getAsLong("tray_off_resource_id");
            if (trayOffResourceId != null) {
                insertDownloadStickerPackageStatement.bindLong(6, trayOffResourceId);
            } else {
                insertDownloadStickerPackageStatement.bindNull(6);
            }

            insertDownloadStickerPackageStatement.bindString(7, values.getAsString("content_name"));
            insertDownloadStickerPackageStatement.bindString(8, values.getAsString("content_type"));
            insertDownloadStickerPackageStatement.bindString(9, values.getAsString("cp_name"));
            insertDownloadStickerPackageStatement.bindString(10, values.getAsString("main_description"));

            // This is the same test as the one that triggered the shift above, so the shift and
            // the slot-1 placement always go together.
            String contentType = values.getAsString("content_type");
            if (contentType != null && contentType.equals(Constants.STICKER_TYPE_MY_EMOJI)) {
                insertDownloadStickerPackageStatement.bindLong(11, 1);
            } else {
                insertDownloadStickerPackageStatement.bindLong(11, stickerMaxMainOrder);
            }

            Long version = values.getAsLong("version");
            if (version != null) {
                insertDownloadStickerPackageStatement.bindLong(12, version);
            } else {
                insertDownloadStickerPackageStatement.bindNull(12);
            }
            // Incremented on both branches: whether the row went to slot 1 or was appended, one
            // more package now occupies the range.
            stickerMaxMainOrder++;

            long result = insertDownloadStickerPackageStatement.executeInsert();
            insertDownloadStickerPackageStatement.clearBindings();
            return result;
        }
    }

    /**
     * Writes one item row into installed_character with eight placeholders; package_name,
     * sticker_name, scene_type, description and version_name are bound with bindString and so must
     * be present and non-null.
     */
    private long insertCharacter(final ContentValues values) {
        values.putAll(values);

        synchronized (lock) {
            insertCharacterStatement.bindString(1, values.getAsString("package_name"));
            insertCharacterStatement.bindString(2, values.getAsString("sticker_name"));

            if (values.getAsByteArray("thumbnail_resource") != null) {
                insertCharacterStatement.bindBlob(3, values.getAsByteArray("thumbnail_resource"));
            } else {
                insertCharacterStatement.bindNull(3);
            }

            Long thumbnailResourceId = values.getAsLong("thumbnail_resource_id");
            if (thumbnailResourceId != null) {
                insertCharacterStatement.bindLong(4, thumbnailResourceId);
            } else {
                insertCharacterStatement.bindNull(4);
            }

            insertCharacterStatement.bindString(5, values.getAsString("scene_type"));
            insertCharacterStatement.bindString(6, values.getAsString("description"));

            // sub_order is optional; when it is missing the column is stored as NULL.
            Long subOrder = values.getAsLong("sub_order");
            if (subOrder != null) {
                insertCharacterStatement.bindLong(7, subOrder);
            } else {
                insertCharacterStatement.bindNull(7);
            }

            String versionName = values.getAsString("version_name");
            // Unlike the my-emoji insert, the character row also records version_name.
            insertCharacterStatement.bindString(8, versionName);

            long result = insertCharacterStatement.executeInsert();
            insertCharacterStatement.clearBindings();
            return result;
        }
    }

    /**
     * Same shape as insertCharacter but with seven columns and no version_name; the same string
     * keys must be non-null.
     */
    private long insertMyEmoji(final ContentValues values) {
        values.putAll(values);

        synchronized (lock) {
            insertMyEmojiStatement.bindString(1, values.getAsString("package_name"));
            insertMyEmojiStatement.bindString(2, values.getAsString("sticker_name"));

            if (values.getAsByteArray("thumbnail_resource") != null) {
                insertMyEmojiStatement.bindBlob(3, values.getAsByteArray("thumbnail_resource"));
            } else {
                insertMyEmojiStatement.bindNull(3);
            }

            Long thumbnailResourceId = values.getAsLong("thumbnail_resource_id");
            if (thumbnailResourceId != null) {
                insertMyEmojiStatement.bindLong(4, thumbnailResourceId);
            } else {
                insertMyEmojiStatement.bindNull(4);
            }
            insertMyEmojiStatement.bindString(5, values.getAsString("scene_type"));
            insertMyEmojiStatement.bindString(6, values.getAsString("description"));
            Long subOrder = values.getAsLong("sub_order");
            if (subOrder != null) {
                insertMyEmojiStatement.bindLong(7, subOrder);
            } else {
                insertMyEmojiStatement.bindNull(7);
            }

            long result = insertMyEmojiStatement.executeInsert();
            insertMyEmojiStatement.clearBindings();
            return result;
        }
    }

    /**
     * Always writes _id 1, which is the only row the databases_initialized update addresses with
     * WHERE _id = 1. The flag is bound as a string, so the key must be present.
     */
    private long insertDatabasesInfo(final ContentValues values) {
        synchronized (lock) {
            insertDatabasesInfoStatement.bindLong(1, 1L);
            insertDatabasesInfoStatement.bindString(2, values.getAsString("databases_initialized"));

            long result = insertDatabasesInfoStatement.executeInsert();
            insertDatabasesInfoStatement.clearBindings();
            return result;
        }
    }

    /**
     * Dispatches on the URI alone; selection and selectionArgs are ignored, and an unknown URI
     * throws IllegalArgumentException.
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        int result;
        switch (uriMatcher.match(uri)) {
            case MATCH_CODE_DELETE_INSTALLED_STICKER_PACKAGE:
                String packageName = uri.getLastPathSegment();
                result = deleteInstalledSticker(packageName);
                break;
            case MATCH_CODE_DELETE_INSTALLED_STICKER_ITEM:
                String installedItemStickerPackageName = uri.getLastPathSegment();
                result = deleteInstalledStickerItem(installedItemStickerPackageName);
                break;
            case MATCH_CODE_RESET_INSTALLED_STICKER_PACKAGE:
                result = resetInstalledStickers();
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return result;
    }

    /**
     * The main_order is read before the lock and before the delete, because once the row is gone
     * its slot can no longer be found; -1 comes back when no row exists.
     */
    private int deleteInstalledSticker(String packageName) {
        int mainOrder = queryMainOrderByPackageName(packageName);
        Log.v("AREmojiProvider", "deleteInstalledSticker, packageName : " + packageName);
        synchronized (lock) {
            deleteStickerPackageStatement.bindString(1, packageName);
            int result = deleteStickerPackageStatement.executeUpdateDelete();
            deleteStickerPackageStatement.clearBindings();
            int deletedPackages = result;

            // A package name is treated as a character package when the preload storage says so or
            // when it contains ".sticker.facear." or ".stickerd"; only otherwise is
            // "avatarsticker.d2" checked. A name matching neither rule keeps its items, and only
            // the package row is removed.
            if (PreloadPackageStorage.isPreloadCharacter(packageName)
                    || packageName.contains(".sticker.facear.")
                    || packageName.contains(".stickerd")) {
                deleteCharacterStatement.bindString(1, packageName);
                // The character-row count is discarded, so for these packages the method returns
                // the number of package rows deleted.
                deleteCharacterStatement.executeUpdateDelete();
                deleteCharacterStatement.clearBindings();
            } else if (packageName.contains("avatarsticker.d2")){
                deleteMyEmojiStatement.bindString(1, packageName);
                // For my-emoji packages the returned count is the number of my-emoji rows deleted,
                // not package rows. The package row count decides whether the orders are compacted.
                result = deleteMyEmojiStatement.executeUpdateDelete();
                deleteMyEmojiStatement.clearBindings();
            }

            // Compaction example: packages at 1, 2, 3 and 4 with counter 5; deleting the one at 2
            // turns 3 and 4 into 2 and 3 and drops the counter to 4. The method is called while
            // the lock is held.
            if (deletedPackages > 0) {
                // decrease main orders that after deleted sticker
                decrementMainOrdersAfter(mainOrder);
            }
            return result;
        }
    }

    /**
     * Removes only the item rows of a package: the package row, the main_order values and the
     * counter are left untouched. It returns -1 when the name matches neither rule, since no
     * statement runs then.
     */
    private int deleteInstalledStickerItem(String packageName) {
        int result = -1;
        Log.v("AREmojiProvider", "deleteInstalledStickerItem, packageName : " + packageName);
        synchronized (lock) {
            if (PreloadPackageStorage.isPreloadCharacter(packageName)
                    || packageName.contains(".sticker.facear.")
                    || packageName.contains(".stickerd")) {
                deleteCharacterStatement.bindString(1, packageName);
                result = deleteCharacterStatement.executeUpdateDelete();
                deleteCharacterStatement.clearBindings();
            } else if (packageName.contains("avatarsticker.d2")) {
                deleteMyEmojiStatement.bindString(1, packageName);
                result = deleteMyEmojiStatement.executeUpdateDelete();
                deleteMyEmojiStatement.clearBindings();
            }
            return result;
        }
    }

    /**
     * Empties the package, character, my-emoji and databases_info tables and returns only the
     * number of package rows removed.
     */
    private int resetInstalledStickers() {
        Log.v("AREmojiProvider", "resetInstalledStickers");
        int result;
        synchronized (lock) {
            result = deleteAllStickerPackagesStatement.executeUpdateDelete();
            deleteAllStickerPackagesStatement.clearBindings();

            deleteAllCharactersStatement.executeUpdateDelete();
            deleteAllCharactersStatement.clearBindings();

            deleteAllMyEmojiStatement.executeUpdateDelete();
            deleteAllMyEmojiStatement.clearBindings();

            deleteAllDatabasesInfoStatement.executeUpdateDelete();
            deleteAllDatabasesInfoStatement.clearBindings();

            // Set to 1 rather than 0, so the first package inserted after a reset gets main_order
            // 1, just as it would after a restart on an empty table, where 0 is adjusted to 1 on
            // the first compaction-free insert path.
            stickerMaxMainOrder = 1;
        }

        return result;
    }

    /**
     * values must be non-null for every matched code, since each case reads from it; selection and
     * selectionArgs are ignored, and an unmatched URI leaves result at 0.
     */
    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        int match = uriMatcher.match(uri);
        int result = 0;
        String packageName;

        switch (match) {
            // Both tray blobs are always rewritten, so a key missing from values clears that
            // column to NULL rather than leaving it unchanged.
            case MATCH_CODE_UPDATE_TRAY_RESOURCE_STICKER_PACKAGE:
                synchronized (lock) {
                    if (values.getAsByteArray("tray_on_resource") != null) {
                        updateTrayResourceStatement.bindBlob(1, values.getAsByteArray("tray_on_resource"));
                    } else {
                        updateTrayResourceStatement.bindNull(1);
                    }

                    if (values.getAsByteArray("tray_off_resource") != null) {
                        updateTrayResourceStatement.bindBlob(2, values.getAsByteArray("tray_off_resource"));
                    } else {
                        updateTrayResourceStatement.bindNull(2);
                    }

                    updateTrayResourceStatement.bindString(3, values.getAsString("package_name"));
                    result = updateTrayResourceStatement.executeUpdateDelete();
                    updateTrayResourceStatement.clearBindings();
                }
                break;
            // Targets a single my-emoji item identified by both package_name and sticker_name; a
            // missing thumbnail key stores NULL.
            case MATCH_CODE_UPDATE_THUMBNAIL_MY_EMOJI:
                synchronized (lock) {
                    if (values.getAsByteArray("thumbnail_resource") != null) {
                        updateMyEmojiThumbnailStatement.bindBlob(1, values.getAsByteArray("thumbnail_resource"));
                    } else {
                        updateMyEmojiThumbnailStatement.bindNull(1);
                    }

                    packageName = values.getAsString("package_name");
                    updateMyEmojiThumbnailStatement.bindString(2, packageName);
                    updateMyEmojiThumbnailStatement.bindString(3, values.getAsString("sticker_name"));
                    result = updateMyEmojiThumbnailStatement.executeUpdateDelete();
                    updateMyEmojiThumbnailStatement.clearBindings();
                }
                break;
            // The package comes from the URI path, not from values. The new main_order is written
            // as given, with no shifting of other packages and no change to stickerMaxMainOrder,
            // and a missing value stores NULL.
            case MATCH_CODE_UPDATE_MAIN_ORDER_STICKER_PACKAGE:
                synchronized (lock) {
                    packageName = uri.getLastPathSegment();

                    Long mainOrder = values.getAsLong("main_order");
                    if (mainOrder != null) {
                        updateMainOrderStatement.bindLong(1, mainOrder);
                    } else {
                        updateMainOrderStatement.bindNull(1);
                    }

                    updateMainOrderStatement.bindString(2, packageName);
                    result = updateMainOrderStatement.executeUpdateDelete();
                    updateMainOrderStatement.clearBindings();
                }
                break;
            // Like the thumbnail update, this is keyed by package_name and sticker_name, and a
            // missing sub_order stores NULL.
            case MATCH_CODE_UPDATE_SUB_ORDER_MY_EMOJI:
                synchronized (lock) {
                    Long subOrder = values.getAsLong("sub_order");
                    if (subOrder != null) {
                        updateMyEmojiSubOrderStatement.bindLong(1, subOrder);
                    } else {
                        updateMyEmojiSubOrderStatement.bindNull(1);
                    }
                    updateMyEmojiSubOrderStatement.bindString(2, values.getAsString("package_name"));
                    updateMyEmojiSubOrderStatement.bindString(3, values.getAsString("sticker_name"));
                    result = updateMyEmojiSubOrderStatement.executeUpdateDelete();
                    updateMyEmojiSubOrderStatement.clearBindings();
                }
                break;
            // Affects only the _id 1 row, so it returns 0 when insertDatabasesInfo has not yet
            // created that row.
            case MATCH_CODE_UPDATE_DATABASES_INITIALIZED:
                synchronized (lock) {
                    updateDatabasesInitializedStatement.bindString(1, values.getAsString("databases_initialized"));
                    result = updateDatabasesInitializedStatement.executeUpdateDelete();
                    updateDatabasesInitializedStatement.clearBindings();
                }
                break;
            case MATCH_CODE_UPDATE_MAIN_DESCRIPTION:
                synchronized (lock) {
                    updateMainDescriptionStatement.bindString(1, values.getAsString("main_description"));
                    updateMainDescriptionStatement.bindString(2, values.getAsString("package_name"));
                    result = updateMainDescriptionStatement.executeUpdateDelete();
                    updateMainDescriptionStatement.clearBindings();
                }
                break;
            // The sticker type selects which description statement runs. A missing type, or one
            // other than character or my-emoji, returns 0 without touching the database.
            case MATCH_CODE_UPDATE_DESCRIPTION:
                Integer type = values.getAsInteger(AREmojiProviderService.KEY_STICKER_TYPE);
                if (type == null) {
                    Log.w("AREmojiProvider", "Sicker type is null. Return");
                    return 0;
                }

                SQLiteStatement stmt;
                String newDesc, name;

                // Switching on these values requires TYPE_CHARACTER and TYPE_MY_EMOJI to be
                // compile-time int constants.
                switch (type) {
                    case AREmojiProviderService.TYPE_CHARACTER:
                        stmt = updateCharacterDescriptionStatement;
                        newDesc = values.getAsString("description");
                        name = values.getAsString("sticker_name");
                        break;
                    case AREmojiProviderService.TYPE_MY_EMOJI:
                        stmt = updateMyEmojiDescriptionStatement;
                        newDesc = values.getAsString("description");
                        name = values.getAsString("sticker_name");
                        break;
                    default:
                        Log.w("AREmojiProvider", "Not supported sticker type : " + values.getAsInteger(AREmojiProviderService.KEY_STICKER_TYPE));
                        return 0;
                }

                // Only the bind, execute and clear steps need the lock; choosing the statement
                // above reads nothing shared.
                synchronized (lock) {
                    stmt.bindString(1, newDesc);
                    stmt.bindString(2, name);
                    // Both description statements match on sticker_name only, so every row with
                    // that name in the chosen table is updated, whatever its package.
                    result = stmt.executeUpdateDelete();
                    stmt.clearBindings();
                }

                break;
        }
        return result;
    }

    /**
     * Query 'main_order' from installed sticker package info
     * @return 'max main order value in installed sticker package'
     */
    private int queryMaxMainOrder() {
        database = databaseHelper.getReadableDatabase();
        // The MAX subquery is projected once for each row of the outer table. With main orders 1,
        // 2 and 3 the cursor has three rows that all hold 3, and the first one is returned.
        try (Cursor cursor = database.query("installed_sticker_package",
                new String[]{
                        "(SELECT MAX(main_order) FROM installed_sticker_package)"
                },
                null, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            // Reached when the table has no rows: the outer query then yields no row at all, so -1
            // is returned and onCreate's counter becomes 0.
            return -1;
        }
    }

    /**
     * Query 'main_order' from installed sticker package info
     * @param packageName - sticker package name to query
     * @return 'main order value of requested sticker package'
     */
    private int queryMainOrderByPackageName(String packageName) {
        // Stays -1 when no row has that package name, which signals to the caller that there is no
        // slot to compact.
        int mainOrder = -1;
        database = databaseHelper.getReadableDatabase();
        String query = "SELECT main_order FROM installed_sticker_package WHERE package_name = ?";
        try (Cursor cursor = database.rawQuery(query, new String[]{packageName})) {
            if (cursor != null && cursor.moveToFirst()) {
                mainOrder = cursor.getInt(0);
            }
        }
        return mainOrder;
    }

    /**
     * compile statements for improving performance
     */
    private void compileStatements() {
        // The ?N placeholder numbers in each SQL string are the indices the bind calls in the
        // insert, delete and update methods use, so reordering columns here means renumbering
        // those calls too.
        synchronized (lock) {
            String query = "INSERT OR REPLACE INTO installed_sticker_package("
                    + "package_name,is_preloaded,tray_on_resource,tray_off_resource,"
                    + "tray_on_resource_id,tray_off_resource_id,content_name,content_type,"
                    + "cp_name,main_description,main_order,version"
                    + ") VALUES(?1,?2,?3,?4,?5,?6,?7,?8,?9,?10,?11,?12);";
            // The writable handle is taken here because every statement is bound to the database
            // it was compiled against.
            database = databaseHelper.getWritableDatabase();
            insertPreloadStickerPackageStatement = database.compileStatement(query);
            // The same SQL is compiled twice so the preload and download paths each hold their own
            // statement object and bindings.
            insertDownloadStickerPackageStatement = database.compileStatement(query);

            query = "INSERT OR REPLACE INTO installed_character("
                    + "package_name,sticker_name,thumbnail_resource,thumbnail_resource_id,"
                    + "scene_type,description,sub_order,version_name"
                    + ") VALUES(?1,?2,?3,?4,?5,?6,?7,?8);";
            insertCharacterStatement = database.compileStatement(query);

            query = "INSERT OR REPLACE INTO installed_my_emoji("
                    + "package_name,sticker_name,thumbnail_resource,thumbnail_resource_id,"
                    + "scene_type,description,sub_order"
                    + ") VALUES(?1,?2,?3,?4,?5,?6,?7);";
            insertMyEmojiStatement = database.compileStatement(query);

            // INSERT OR REPLACE with a fixed _id makes repeated inserts overwrite that row instead
            // of adding new ones.
            query = "INSERT OR REPLACE INTO databases_info(_id, databases_initialized) VALUES(?1,?2);";
            insertDatabasesInfoStatement = database.compileStatement(query);

            query = "DELETE FROM installed_sticker_package WHERE package_name = ?1";
            deleteStickerPackageStatement = database.compileStatement(query);

            query = "DELETE FROM installed_character WHERE package_name = ?1";
            deleteCharacterStatement = database.compileStatement(query);

            query = "DELETE FROM installed_my_emoji WHERE package_name = ?1";
            deleteMyEmojiStatement = database.compileStatement(query);

            // The delete-all statements take no parameters; the clearBindings calls after them
            // have nothing to release.
            query = "DELETE FROM installed_character;";
            deleteAllCharactersStatement = database.compileStatement(query);

            query = "DELETE FROM installed_my_emoji;";
            deleteAllMyEmojiStatement = database.compileStatement(query);

            query = "DELETE FROM databases_info;";
            deleteAllDatabasesInfoStatement = database.compileStatement(query);

            query = "DELETE FROM installed_sticker_package;";
            deleteAllStickerPackagesStatement = database.compileStatement(query);

            query = "UPDATE installed_sticker_package"
                    + " SET tray_on_resource = ?1,"
                    + "tray_off_resource = ?2"
                    + " WHERE package_name = ?3";
            updateTrayResourceStatement = database.compileStatement(query);

            query = "UPDATE installed_my_emoji"
                    + " SET thumbnail_resource = ?1"
                    + " WHERE package_name = ?2"
                    + " AND sticker_name = ?3";
            updateMyEmojiThumbnailStatement = database.compileStatement(query);

            query = "UPDATE installed_sticker_package"
                    + " SET main_order = ?1"
                    + " WHERE package_name = ?2";
            updateMainOrderStatement = database.compileStatement(query);

            query = "UPDATE installed_my_emoji"
                    + " SET sub_order = ?1"
                    + " WHERE package_name = ?2"
                    + " AND sticker_name = ?3";
            updateMyEmojiSubOrderStatement = database.compileStatement(query);

            query = "UPDATE databases_info"
                    + " SET databases_initialized = ?1"
                    + " WHERE _id = 1";
            updateDatabasesInitializedStatement = database.compileStatement(query);

            query = "UPDATE installed_sticker_package"
                    + " SET main_description = ?1"
                    + " WHERE package_name = ?2";
            updateMainDescriptionStatement = database.compileStatement(query);

            // Filters on sticker_name alone, unlike the my-emoji thumbnail and sub_order updates,
            // which also match package_name.
            query = "UPDATE installed_character"
                    + " SET description = ?1"
                    + " WHERE sticker_name = ?2";
            updateCharacterDescriptionStatement = database.compileStatement(query);

            query = "UPDATE installed_my_emoji"
                    + " SET description = ?1"
                    + " WHERE sticker_name = ?2";
            updateMyEmojiDescriptionStatement = database.compileStatement(query);
        }
    }

    /**
     * Shifts every package whose main_order is above the given slot down by one, all inside one
     * transaction so either every shift commits or none does. Called with the lock held, so no
     * statement-based insert can interleave.
     */
    private void decrementMainOrdersAfter(int mainOrder) {
        database = databaseHelper.getWritableDatabase();
        String query = "SELECT main_order, package_name FROM installed_sticker_package WHERE main_order > ?";
        // The slot is passed as text in selectionArgs; SQLite compares it with the integer column.
        // A value of -1 would select every package.
        try (Cursor cursor = database.rawQuery(query, new String[]{Integer.toString(mainOrder)})) {
            if (cursor != null) {
                // 트랜잭션 시작
                database.beginTransaction();
                try {
                    while (cursor.moveToNext()) {
                        int oldMainOrder = cursor.getInt(0);
                        String packageName = cursor.getString(1);

                        // 값을 하나 빼주는 연산
                        ContentValues values = new ContentValues();
                        // Each row keeps its relative order, for example 3 and 4 become 2 and 3.
                        values.put("main_order", oldMainOrder - 1);

                        database.update("installed_sticker_package", values,
                                "package_name = ?",
                                new String[]{packageName});
                    }
                    // 트랜잭션 성공적으로 종료
                    database.setTransactionSuccessful();
                } finally {
                    // 트랜잭션 종료
                    database.endTransaction();
                }
            }
        }
        // Decremented unconditionally, even when no later package existed, because the caller only
        // compacts after a package row was deleted and so one slot was freed.
        stickerMaxMainOrder--;
    }
    /**
     * Moves every package down by one slot to free main_order 1, again inside one transaction. It
     * leaves stickerMaxMainOrder alone; insertDownloadStickerPackage increments it afterwards.
     */
    private void incrementMainOrders() {
        database = databaseHelper.getWritableDatabase();
        // Any exception is logged and swallowed, so the insert that called this still proceeds; if
        // the loop fails, endTransaction runs without setTransactionSuccessful and the shifts are
        // rolled back.
        try {
            String query = "SELECT main_order, package_name FROM installed_sticker_package";
            try (Cursor cursor = database.rawQuery(query, null)) {
                if (cursor != null) {
                    // 트랜잭션 시작
                    database.beginTransaction();
                    try {
                        while (cursor.moveToNext()) {
                            int oldMainOrder = cursor.getInt(0);
                            String packageName = cursor.getString(1);

                            // 값을 하나 더해주는 연산
                            ContentValues values = new ContentValues();
                            values.put("main_order", oldMainOrder + 1);

                            database.update("installed_sticker_package", values,
                                    "package_name = ?",
                                    new String[]{packageName});
                        }
                        // 트랜잭션 성공적으로 종료
                        database.setTransactionSuccessful();
                    } finally {
                        // 트랜잭션 종료
                        database.endTransaction();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("AREmojiProvider", "modifyMainOrderForInstalledDownloadSticker - rawQuery exception : " + e);
        }
    }

    /**
     * The Handler on the main looper delivers onChange on the main thread. The callback only logs
     * the change; it does not re-read or alter any table.
     */
    private final ContentObserver stickerCenterObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            Log.d("AREmojiProvider", "sticker from center was changed, selfChange : " + selfChange + ", uri : " + uri);
        }
    };
}
