/*
 * Redeclares Method so its CONTENT_URI points at the public provider, which the builder picks for
 * interface type "public".
 */
package com.samsung.android.scloud.lib.setting;

import android.net.Uri;

interface RPCSyncSettingPublicContract extends RPCSyncSettingContract {
    public interface Method {
        public static Uri CONTENT_URI = Uri.parse("content://com.samsung.android.scloud.sync.rpc.public");
    }
}
