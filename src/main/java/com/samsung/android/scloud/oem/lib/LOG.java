/*
 * Wraps android.util.Log, adding a fixed library marker to every tag and filtering output by build
 * type. Debug, verbose and warning output appear only on builds whose type is "eng", while info
 * and error output appear on every build. Error tags get an extra error marker, and a stack trace
 * is appended when a throwable is given. Every level except error drops null messages.
 */
package com.samsung.android.scloud.oem.lib;

import android.os.Build;
import android.util.Log;

import java.util.Locale;

public class LOG {
    /**
     * This is evaluated once when the class loads, so each call only reads the flag instead of
     * comparing the build type again.
     */
    private static boolean isEngBuild = "eng".equals(Build.TYPE);

    /***************************************************************************************************
     *                                         DEBUG
     ***************************************************************************************************/
    public static void d(String tag, String message) {
        if (isEngBuild && message != null) {
            Log.d("[SCLIB_2.4.6]" + tag, message);
        }
    }

    /***************************************************************************************************
     *                                         ERROR
     ***************************************************************************************************/
    public static void e(String tag, String message, Throwable tr) {
        // With no throwable the trace part is empty, so the message ends with a single trailing
        // space. A null message is formatted as the text null instead of being dropped. Locale.US
        // keeps the formatting the same whatever the device locale is.
        String errorMessage = String.format(Locale.US, "%s %s", message, tr == null ? "" : Log.getStackTraceString(tr));
        Log.e("[SCLIB_2.4.6]SCLOUD_ERR-" + tag, errorMessage);
    }

    /***************************************************************************************************
     *                                         INFO
     ***************************************************************************************************/
    public static void i(String tag, String message) {
        if (message != null) {
            Log.i("[SCLIB_2.4.6]" + tag, message);
        }
    }

    /***************************************************************************************************
     *                                         VERBOSE
     ***************************************************************************************************/
    public static void v(String tag, String message) {
        if (isEngBuild && message != null) {
            Log.v("[SCLIB_2.4.6]" + tag, message);
        }
    }

    /***************************************************************************************************
     *                                         WARNING
     ***************************************************************************************************/
    public static void w(String tag, String message) {
        if (isEngBuild && message != null) {
            Log.w("[SCLIB_2.4.6]" + tag, message);
        }
    }

    /***************************************************************************************************
     *                                         ERROR
     ***************************************************************************************************/
    public static void e(String tag, String message) {
        // This passes a null throwable, so only the message and that trailing space are logged.
        e(tag, message, null);
    }
}
