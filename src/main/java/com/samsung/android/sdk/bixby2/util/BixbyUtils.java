/*
 * Builds a BixbyContextInfo from an extras Bundle, using its nested "contextInfo" bundle.
 */
package com.samsung.android.sdk.bixby2.util;

import android.os.Bundle;

import com.samsung.android.sdk.bixby2.LogUtil;

public class BixbyUtils {

    private static final String TAG = "BixbyUtils";

    public static BixbyContextInfo getBixbyContextInfo(final Bundle extras) {
        LogUtil.d(TAG, "getBixbyContextInfo()");
        if (extras == null) {
            return null;
        }

        Bundle contextInfoBundle = extras.getBundle("contextInfo");
        BixbyContextInfo contextInfo;
        // A missing or empty "contextInfo" bundle still yields a default BixbyContextInfo, so null
        // is returned only when extras itself is null.
        if (contextInfoBundle == null || contextInfoBundle.isEmpty()) {
            contextInfo = new BixbyContextInfo();
        } else {
            contextInfo = new BixbyContextInfo(contextInfoBundle);
        }

        return contextInfo;
    }
}
