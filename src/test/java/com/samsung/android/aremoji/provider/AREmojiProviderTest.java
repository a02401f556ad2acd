/*
 * Tests the AR emoji content provider through the application's ContentResolver under Robolectric.
 * Each operation is addressed by a path segment appended to the provider's authority URI. Rows are
 * added with insert, read back with query and the column helper, changed with update and removed
 * with delete. The insert helpers fill every other column with fixed values, so only the package
 * name, content type, sticker name and target path differ between rows.
 */
package com.samsung.android.aremoji.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AREmojiProviderTest {
    /**
     * STICKER is inserted with type "TypeD" and MY_EMOJI with "TypeD2"; the tray-order assertion
     * expects the TypeD2 package first even though it was inserted second.
     */
    static final String STICKER = "com.example.sticker.stickerd.hero";
    static final String MY_EMOJI = "com.example.avatarsticker.d2.me";

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Uri.withAppendedPath keeps a "/" as a segment separator, so "path_delete_installed_sticker/"
     * + MY_EMOJI becomes two segments, the second being the package name.
     */
    static Uri uri(String path) {
        return Uri.withAppendedPath(AREmojiProvider.URI_AUTHORITY, path);
    }

    /**
     * Reads one column as strings from every row in cursor order and closes the cursor even if the
     * column is missing and getColumnIndexOrThrow throws; an empty cursor gives an empty list, and
     * integer columns come back in string form, such as sub_order 4 read as "4".
     */
    static List<String> column(Cursor cursor, String column) {
        List<String> values = new ArrayList<>();
        try (Cursor c = cursor) {
            while (c.moveToNext()) {
                values.add(c.getString(c.getColumnIndexOrThrow(column)));
            }
        }
        return values;
    }

    private void insertPackage(String packageName, String type) {
        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        // is_preloaded is stored as the string "false", not as a boolean or integer.
        values.put("is_preloaded", "false");
        values.put("tray_on_resource_id", -1);
        values.put("tray_off_resource_id", -1);
        values.put("content_name", packageName);
        values.put("content_type", type);
        values.put("cp_name", "cp");
        values.put("main_description", "main");
        values.put("version", 3);
        resolver.insert(uri("path_insert_installed_download_sticker_package"), values);
    }

    /**
     * The path chooses where the sticker goes: the character path or the my-emoji path;
     * description "old" and sub_order 1 are the starting values the later updates are checked
     * against.
     */
    private void insertSticker(String path, String packageName, String name) {
        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        values.put("sticker_name", name);
        values.put("thumbnail_resource", new byte[] {1, 2});
        values.put("thumbnail_resource_id", -1);
        values.put("scene_type", "avatar");
        values.put("description", "old");
        values.put("sub_order", 1);
        values.put("version_name", "1.0");
        resolver.insert(uri(path), values);
    }

    @Test
    public void startMarksDatabasesInitialized() {
        // Nothing has been inserted here, yet the info query must already return exactly one row
        // reading "true".
        assertEquals(List.of("true"), column(resolver.query(uri("path_query_databases_info"),
                null, null, null, null), "databases_initialized"));
    }

    @Test
    public void installedStickersAndMyEmojisAreQueriedUpdatedAndDeleted() {
        insertPackage(STICKER, "TypeD");
        insertSticker("path_insert_installed_character", STICKER, "1");
        insertSticker("path_insert_installed_character", STICKER, "2");
        insertPackage(MY_EMOJI, "TypeD2");
        insertSticker("path_insert_installed_my_emoji", MY_EMOJI, "me");

        // a my-emoji package goes to the front of the tray
        assertEquals(List.of(MY_EMOJI, STICKER), column(resolver.query(uri("path_query_installed_sticker_package"),
                null, null, null, "main_order ASC"), "package_name"));
        assertEquals(List.of("1", "2"), column(resolver.query(uri("path_query_installed_character"),
                null, "package_name=?", new String[] {STICKER}, "sticker_name"), "sticker_name"));

        // The row is chosen by key_sticker_type and sticker_name taken from the values, with a
        // null selection; exactly one row must change, so sticker "1" keeps "old", as the query
        // below checks.
        ContentValues description = new ContentValues();
        description.put("key_sticker_type", 1);
        description.put("sticker_name", "2");
        description.put("description", "new");
        assertEquals(1, resolver.update(uri("path_update_description"), description, null, null));
        // The my-emoji row is likewise found by package and sticker name given inside the values.
        ContentValues subOrder = new ContentValues();
        subOrder.put("package_name", MY_EMOJI);
        subOrder.put("sticker_name", "me");
        subOrder.put("sub_order", 4);
        assertEquals(1, resolver.update(uri("path_update_sub_order_my_emoji"), subOrder, null, null));
        // Sorting by sticker_name puts "1" before "2", so the expected list reads old then new.
        assertEquals(List.of("old", "new"), column(resolver.query(uri("path_query_installed_character"),
                null, null, null, "sticker_name"), "description"));
        assertEquals(List.of("4"), column(resolver.query(uri("path_query_installed_my_emoji"),
                null, null, null, null), "sub_order"));

        // The delete reports 1, and the my-emoji query below comes back empty, so that package's
        // sticker is removed with it.
        assertEquals(1, resolver.delete(uri("path_delete_installed_sticker/" + MY_EMOJI), null, null));
        assertEquals(List.of(), column(resolver.query(uri("path_query_installed_my_emoji"),
                null, null, null, null), "sticker_name"));
        // the package behind the deleted one moves up to the first place
        assertEquals(List.of("1"), column(resolver.query(uri("path_query_installed_sticker_package"),
                null, "package_name=?", new String[] {STICKER}, null), "main_order"));
        // The return value goes unchecked here; the empty character query after it shows both
        // stickers of STICKER went with their package.
        resolver.delete(uri("path_delete_installed_sticker/" + STICKER), null, null);
        assertEquals(List.of(), column(resolver.query(uri("path_query_installed_character"),
                null, null, null, null), "sticker_name"));
    }

    @Test
    public void unknownQueryPathIsRefused() {
        // A path valid for insert is rejected by query, so each path is accepted only for its own
        // operation.
        assertThrows(IllegalArgumentException.class,
                () -> resolver.query(uri("path_insert_installed_character"), null, null, null, null));
    }
}
