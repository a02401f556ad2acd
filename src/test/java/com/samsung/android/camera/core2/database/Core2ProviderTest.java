/*
 * Inserts two rows with the same title into the files table through the ContentResolver. It then
 * checks that a query on the row URI returned by insert, with a selection matching both rows,
 * returns only that row, so the provider keeps the caller's selection and adds the row id to it.
 */
package com.samsung.android.camera.core2.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.android.camera.core2.database.tables.FilesTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Core2ProviderTest {

    @Test
    public void rowUriRestrictsTheCallersSelectionToThatRow() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(FilesTable.TITLE, "same");
        Uri first = resolver.insert(DatabaseHelper.CORE2_FILES_TABLE_URI, values);
        // The second URI is not kept; this insert exists only so the table holds two matching
        // rows.
        resolver.insert(DatabaseHelper.CORE2_FILES_TABLE_URI, values);

        try (Cursor all = resolver.query(DatabaseHelper.CORE2_FILES_TABLE_URI, null,
                FilesTable.TITLE + " = ?", new String[]{"same"}, null);
             Cursor one = resolver.query(first, null, FilesTable.TITLE + " = ?", new String[]{"same"}, null)) {
            assertEquals(2, all.getCount());
            assertEquals(1, one.getCount());
        }
    }
}
