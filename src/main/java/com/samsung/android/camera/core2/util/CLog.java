package com.samsung.android.camera.core2.util;

import android.util.Log;

import java.util.Locale;

/**
 * Log util for camera core2.
 * Messages are formatted with Locale.UK and handed on to android.util.Log under the tag's name.
 */
public class CLog {
    private static final String LOG_TAG = "CameraCore2";

    public static final Tag PERFORMANCE_TAG = new Tag("Performance");

    /**
     * Name of the part that logs.
     */
    public static class Tag {
        private final String mName;

        public Tag(String name) {
            mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    private CLog() {
    }

    /**
     * Whether core2 logs at the given android.util.Log level.
     */
    public static boolean isCLoggable(int level) {
        return Log.isLoggable(LOG_TAG, level);
    }

    public static void v(Tag tag, String format, Object... args) {
        Log.v(tag.toString(), format(format, args));
    }

    public static void d(Tag tag, String format, Object... args) {
        Log.d(tag.toString(), format(format, args));
    }

    public static void i(Tag tag, String format, Object... args) {
        Log.i(tag.toString(), format(format, args));
    }

    public static void w(Tag tag, String format, Object... args) {
        Log.w(tag.toString(), format(format, args));
    }

    public static void e(Tag tag, String format, Object... args) {
        Log.e(tag.toString(), format(format, args));
    }

    private static String format(String format, Object... args) {
        if (args == null || args.length == 0) {
            return format;
        }
        return String.format(Locale.UK, format, args);
    }
}
