package com.samsung.android.sdk.sketchbook.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread after a delay.
 */
public final class SBInvoker {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private SBInvoker() {
    }

    public static void invoke(Runnable task, long delayMillis) {
        HANDLER.postDelayed(task, delayMillis);
    }
}
