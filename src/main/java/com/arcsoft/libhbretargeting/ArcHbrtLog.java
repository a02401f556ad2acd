/*
 * Wraps android.util.Log so every message is prefixed with the calling thread's id, e.g. thread 12
 * and "ok" give "thread: 12, ok"; a null tag falls back to TAG_IP.
 */
package com.arcsoft.libhbretargeting;

import android.util.Log;

public class ArcHbrtLog {

	/**
	 * As a compile-time false constant it makes v, i, d and w emit nothing, but callers still
	 * build their message strings before the call, so any toString inside an argument still runs.
	 */
	public static final boolean LOG_ON = false;
	
	public static final String TAG_IP = "ArcHbrtLog";
	public static final String TAG_THREAD = "thread: ";
	public static final String TAG_COMMA = ", ";
	
	public ArcHbrtLog() {
	}
	
	/**
	 * Only the tag is null-checked; a null strLog is concatenated as the text "null".
	 */
	public static void v(String strTag, String strLog) {
		if (LOG_ON) {
			if (strTag != null) {
				Log.v(strTag, TAG_THREAD + Thread.currentThread().getId() + TAG_COMMA + strLog);
			} else {
				Log.v(TAG_IP, TAG_THREAD + Thread.currentThread().getId() + TAG_COMMA + strLog);
			}
		}
	}
	
	public static void i(String strTag, String strLog) {
		if (LOG_ON) {
			if (strTag != null) {
				Log.i(strTag, TAG_THREAD + Thread.currentThread().getId() + TAG_COMMA + strLog);
			} else {
				Log.i(TAG_IP, TAG_THREAD + Thread.currentThread().getId() + TAG_COMMA + strLog);
			}
		}
	}
	
	public static void d(String strTag, String strLog) {
		if (LOG_ON) {
			if (strTag != null) {
				Log.d(strTag, TAG_THREAD + Thread.currentThread().getId() + TAG_COMMA + strLog);
			} else {
				Log.d(TAG_IP, TAG_THREAD + Thread.currentThread().getId() + TAG_COMMA + strLog);
			}
		}
	}
	
	public static void w(String strTag, String strLog) {
		if (LOG_ON) {
			if (strTag != null) {
				Log.w(strTag, TAG_THREAD + Thread.currentThread().getId() + TAG_COMMA + strLog);
			} else {
				Log.w(TAG_IP, TAG_THREAD + Thread.currentThread().getId() + TAG_COMMA + strLog);
			}
		}
	}
	
	// Errors are always logged, regardless of LOG_ON
	public static void e(String strTag, String strLog) {
		if (strTag != null) {
			Log.e(strTag, TAG_THREAD + Thread.currentThread().getId() + TAG_COMMA + strLog);
		} else {
			Log.e(TAG_IP, TAG_THREAD + Thread.currentThread().getId() + TAG_COMMA + strLog);
		}
	}
}
