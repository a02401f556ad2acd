/*
 * Content provider whose operations only log: it reports successful creation, echoes the insert
 * URI back, returns no cursor or type, and reports zero rows for delete and update, so nothing is
 * stored or read.
 */
package com.samsung.android.aremoji.cloud.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.Nullable;

public class SCloudProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        Log.d("SCloudProvider", "onCreate");
        // Returning true tells the platform the provider loaded.
        return true;
    }

    @Nullable
    @Override
    public Uri insert(@androidx.annotation.NonNull Uri uri, @Nullable ContentValues contentValues) {
        Log.i("SCloudProvider", "insert");
        // The given URI is returned unchanged and contentValues are ignored.
        return uri;
    }

    @Nullable
    @Override
    public Cursor query(@androidx.annotation.NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        Log.i("SCloudProvider", "query.");
        // Callers receive a null cursor and must handle it.
        return null;
    }

    @Nullable
    @Override
    public String getType(@androidx.annotation.NonNull Uri uri) {
        return null;
    }

    @Override
    public int delete(@androidx.annotation.NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        Log.i("SCloudProvider", "delete");
        // Zero means no rows were affected.
        return 0;
    }

    @Override
    public int update(@androidx.annotation.NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String selection, @Nullable String[] selectionArgs) {
        Log.i("SCloudProvider", "update");
        return 0;
    }
}
