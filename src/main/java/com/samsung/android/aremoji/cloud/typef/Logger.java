/*
 * Sends log messages to android.util.Log under a tag built from "[TYPE_F_SYNC]", an underscore and
 * the caller's name, so E("Sync", m) logs under "[TYPE_F_SYNC]_Sync". Error and info calls reach
 * Log. Every debug overload ends in an empty method, so debug output is dropped.
 */
package com.samsung.android.aremoji.cloud.typef;

import android.util.Log;

import com.samsung.android.scloud.lib.storage.data.Header;
import com.samsung.android.scloud.lib.storage.data.RecordDataSet;

import java.util.Locale;

/**
 * Logging utility<br/>
 * Debug logging is disabled
 */
public class Logger {
    private static final String TAG="[TYPE_F_SYNC]";

    public static void E(String name, String m) {
        Log.e(TAG+"_"+name, m);
    }

    public static void E(String name, String m, Throwable throwable) {
        Log.e(TAG+"_"+name, m, throwable);
    }

    public static void D(String name, String m) {
    }

    /**
     * The message string is still built before the empty D(String, String) runs, so every header
     * and body getter here is called anyway.
     */
    public static void D(String name, RecordDataSet recordDataSet){
        // For debug
        Logger.D(name, "[Header] record ID : " + recordDataSet.getHeader().getRecordId()
                + " local ID : " + recordDataSet.getHeader().getLocalId()
                + " timestamp : " + recordDataSet.getHeader().getTimeStamp()
                + " status : " + recordDataSet.getHeader().getStatus()
                + "\n[Body] JSON : " + recordDataSet.getBody().getItemData().toString()
                + "File list length : " + recordDataSet.getBody().getFileList().size());
    }

    public static void D(String name, Header header) {
        // For debug
        Logger.D(name, "[Header] record ID : " + header.getRecordId()
                + " local ID : " + header.getLocalId()
                + " timestamp : " + header.getTimeStamp()
                + " status : " + header.getStatus());
    }

    public static void I(String name, String m) {
        Log.i(TAG+"_"+name, m);
    }

    /**
     * Formats with Locale.US so numbers look the same on any device locale; a format string that
     * does not match its arguments makes String.format throw.
     */
    public static void I(String name, String string, Object... objects){
        Log.i(TAG+"_"+name, String.format(Locale.US,string, objects));
    }


    public static void D(String name, String string, Object... objects){
    }
}
