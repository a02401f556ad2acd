// Stand-in for the second analytics component that SamsungAnalyticsLogUtil starts with the app
// context and tracking id. With no analytics service it only records that it was set up.
package com.samsung.android.analytics;

import android.content.Context;
import android.util.Log;

public class AnalyticsAgent {
    private static final String TAG = "AnalyticsAgent";
    private static String trackingId;

    public static synchronized void init(Context context, String id) {
        trackingId = id;
        Log.d(TAG, "init: " + id);
    }

    public static synchronized void start(Context context) {
        Log.d(TAG, "start: " + trackingId);
    }
}
