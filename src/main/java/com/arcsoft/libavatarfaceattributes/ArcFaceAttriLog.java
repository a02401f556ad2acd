/*
 * Gates Android logcat output behind the static LOG_ON switch and tags each message with the
 * calling thread's id; the five methods differ only in the log priority they use.
 */
package com.arcsoft.libavatarfaceattributes;

import android.util.Log;

public class ArcFaceAttriLog {
    /**
     * A static boolean starts false, so every method here stays silent until some caller sets it
     * to true.
     */
    public static boolean LOG_ON;
    public static final String TAG_IP = "ArcHbrtLog";
    public static final String TAG_COMMA = ", ";
    public static final String TAG_THREAD = "thread: ";

    public ArcFaceAttriLog() {

    }

    public static void v(String tag, String msg) {
        if(LOG_ON) {
            // A null tag falls back to TAG_IP; thread 12 logging "ok" produces the message
            // "thread: 12, ok".
            Log.v(tag == null ? TAG_IP : tag, TAG_THREAD + Thread.currentThread().getId() + TAG_COMMA + msg);
        }
    }

    public static void d(String tag, String msg) {
        if(LOG_ON) {
            Log.d(tag == null ? TAG_IP : tag, TAG_THREAD + Thread.currentThread().getId() + TAG_COMMA + msg);
        }
    }

    public static void i(String tag, String msg) {
        if(LOG_ON) {
            Log.i(tag == null ? TAG_IP : tag, TAG_THREAD + Thread.currentThread().getId() + TAG_COMMA + msg);
        }
    }

    public static void w(String tag, String msg) {
        if(LOG_ON) {
            Log.w(tag == null ? TAG_IP : tag, TAG_THREAD + Thread.currentThread().getId() + TAG_COMMA + msg);
        }
    }

    public static void e(String tag, String msg) {
        if(LOG_ON) {
            Log.e(tag == null ? TAG_IP : tag, TAG_THREAD + Thread.currentThread().getId() + TAG_COMMA + msg);
        }
    }
}
