package com.samsung.android.sdk.sketchbook.util;

import android.util.Log;

/**
 * The SDK's log front: every message goes to android.util.Log under the SDK tag or the given one.
 */
public final class SBLog {
    private static final String TAG = "SketchBook";

    private SBLog() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
