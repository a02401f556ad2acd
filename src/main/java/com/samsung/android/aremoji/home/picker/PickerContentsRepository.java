/*
 * Queries a media provider for images, GIFs and MP4 videos stored under a "DCIM/AR Emoji" folder
 * of external storage, newest first, and turns each row into a PickerContentsItem. loadItemsAsync
 * runs the query through CompletableFuture.supplyAsync. Each load clears and refills one list that
 * the instance owns. The future's result and getItems return that same list instance, so callers
 * see it change on the next load.
 */
package com.samsung.android.aremoji.home.picker;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.samsung.android.aremoji.camera.util.StorageUtils;
import com.samsung.android.aremoji.home.picker.item.PickerContentsItem;
import com.samsung.android.aremoji.home.picker.item.PickerContentsItem.FileType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

class PickerContentsRepository {
    private static final String TAG = "PickerContentsRepository";

    /**
     * The provider that is queried. EXTERNAL_FILE_URI is only the base for each item's returned
     * content URI.
     */
    private static final Uri SECMEDIA_URI = Uri.parse("content://secmedia/media");
    private static final Uri EXTERNAL_FILE_URI = Uri.parse("content://media/external/file");

    /**
     * Columns read by cursorToItem. "media_id" supplies the id appended to EXTERNAL_FILE_URI,
     * while _ID becomes the item id.
     */
    private static final String[] PROJECTION = {
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.TITLE,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.ORIENTATION,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
            "media_id"
    };

    private final ArrayList<PickerContentsItem> items = new ArrayList<>();
    private final ContentResolver resolver;

    PickerContentsRepository(ContentResolver resolver) {
        this.resolver = resolver;
    }

    public List<PickerContentsItem> getItems() {
        return items;
    }

    public CompletableFuture<List<PickerContentsItem>> loadItemsAsync() {
        return CompletableFuture.supplyAsync(this::loadItems);
    }

    @SuppressLint("Range")
    private PickerContentsItem cursorToItem(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
        String url = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
        final String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
        int orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.ORIENTATION));
        int width = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH));
        int height = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT));
        Uri uri = ContentUris.withAppendedId(EXTERNAL_FILE_URI, cursor.getLong(cursor.getColumnIndex("media_id")));
        FileType fileType;

        if (mimeType == null || !mimeType.startsWith("image/")) {
            fileType = FileType.VIDEO;
        } else {
            fileType = mimeType.contains("gif") ? FileType.GIF : FileType.IMAGE;
        }

        return new PickerContentsItem(fileType, id, uri, url, width, height, orientation, mimeType);
    }

    /**
     * Runs on a pool thread when called through loadItemsAsync. Rows are kept only if their MIME
     * type is in the listed set and their DATA path matches storage path + "/%DCIM/AR Emoji/%".
     * The "%" allows any folders before DCIM, for example "<storage>/DCIM/AR Emoji/a.jpg".
     */
    private List<PickerContentsItem> loadItems() {
        final long startTime = System.currentTimeMillis();
        String selection;
        Log.i(TAG, "loadPickerContentsItem : Start[" + startTime + "]");
        selection = " (" + MediaStore.MediaColumns.MIME_TYPE + "='image/jpeg'"
                + " OR " + MediaStore.MediaColumns.MIME_TYPE + "='image/jpg'"
                + " OR " + MediaStore.MediaColumns.MIME_TYPE + "='image/heic'"
                + " OR " + MediaStore.MediaColumns.MIME_TYPE + "='image/heif'"
                + " OR " + MediaStore.MediaColumns.MIME_TYPE + "='image/x-adobe-dng'"
                + " OR " + MediaStore.MediaColumns.MIME_TYPE + "='image/gif'"
                + " OR " + MediaStore.MediaColumns.MIME_TYPE + "='image/png'"
                + " OR " + MediaStore.MediaColumns.MIME_TYPE + "='image/bmp'"
                + " OR " + MediaStore.MediaColumns.MIME_TYPE + "='video/mp4'"
                + ") AND (" + MediaStore.MediaColumns.DATA + " LIKE '"
                + StorageUtils.getExternalStoragePath()
                + "/%DCIM/AR Emoji/%'" + ")";
        // Clearing first means a null cursor or a failed query returns an empty or partly filled
        // list, not rows from an earlier load.
        items.clear();
        // Newest rows come first, and rows with the same datetime fall back to descending _ID.
        final String sortOrder = "datetime DESC, " + MediaStore.MediaColumns._ID + " DESC";

        try (Cursor cursor = resolver.query(SECMEDIA_URI, PROJECTION, selection, null, sortOrder)) {
            if (cursor != null) {
                Log.v(TAG, "PickerMediaContent : cursorPicture.getCount() = " + cursor.getCount());
                if (cursor.moveToFirst()) {
                    do {
                        items.add(cursorToItem(cursor));
                    } while (cursor.moveToNext());

                    cursor.moveToFirst();
                }
            } else {
                Log.w(TAG, "cursor is null");
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "loadPickerContentsItem : cursorPicture failed: " + e.toString());
        }

        final long endTime = System.currentTimeMillis();
        Log.i(TAG, "loadPickerContentsItem : End[" + endTime + "] [" + (endTime - startTime) + "]");
        return items;
    }
}
