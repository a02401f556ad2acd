/*
 * Requests a network sync for the cloud authority by posting a change notification on its root URI
 * with the sync-to-network flag and no observer to skip.
 */
package com.samsung.android.aremoji.cloud.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

public class SyncTrigger {

    private static final Uri SYNC_URI = Uri.parse("content://com.samsung.android.aremoji.cloud");
    private static final String TAG = "SyncTrigger";

    public static void sync(Context context) {
        Log.i(TAG, "sync");

        // send sync trigger to sync adapter.
        context.getContentResolver().notifyChange(SYNC_URI, null, ContentResolver.NOTIFY_SYNC_TO_NETWORK);
    }
}
