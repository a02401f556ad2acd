/*
 * Names for talking to the status provider through ContentResolver.call: its URI, the call method
 * names and the Bundle keys that SettingSuggestionProviderClient sends and reads, plus tag names
 * and status values.
 */
package com.samsung.android.scloud.lib.setting;

import android.net.Uri;

interface RPCSettingStatusContract {
    interface Method {
        public static Uri CONTENT_URI = Uri.parse("content://com.samsung.android.scloud.statusprovider");
        public String GET_STATUS_BY_ID = "get_status_by_id";
        public String GET_STATUS_BY_TAG = "get_status_by_tag";
        public String GET_STATUS_CHANGED_URI = "get_status_changed_uri";
        public String GET_STATUS_IDS = "get_status_ids";
    }

    interface Parameter {
        public String STATUS_BY_TAG = "status_by_tag";
        public String STATUS_BY_ID = "status_by_id";
        public String STATUS_CHANGED_URI = "status_changed_uri";
        public String STATUS_IDS = "status_ids";
        /**
         * Sent together with TAG_ID only in GET_STATUS_BY_ID requests, carrying the full content
         * id.
         */
        public String STATUS_ID = "status_id";
        public String TAG_ID = "tag_id";

    }

    interface Tag {
        public String BACKUP = "backup";
        public String LINK = "link";
        public String SYNC = "sync";
    }

    interface Value {
        /**
         * NOT_SUPPORT doubles as the client's fallback when a call fails or the result lacks the
         * status key.
         */
        public int NOT_SUPPORT = -1;
        public int OFF = 0;
        public int ON = 1;
    }
}
