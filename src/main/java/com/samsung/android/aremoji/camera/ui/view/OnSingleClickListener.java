/*
 * Click listener that drops repeat clicks. A click is passed to onSingleClick only if more than
 * 1000 ms of uptime have passed since the last accepted click. onClick is final, so subclasses
 * implement only onSingleClick.
 */
package com.samsung.android.aremoji.camera.ui.view;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;

/**
 * On single click listener to prevent multiple click
 */
public abstract class OnSingleClickListener implements View.OnClickListener {
    private static final String TAG = "OnSingleClickListener";
    private final long clickIntervalMillis = 1000;
    private long lastClickTime = 0;

    @Override
    public final void onClick(View v) {
        long currentTime = SystemClock.uptimeMillis();

        final long elapsedTimeMillis = currentTime - lastClickTime;

        // Strictly greater, so a click exactly 1000 ms later is dropped.
        if (elapsedTimeMillis > clickIntervalMillis) {
            lastClickTime = currentTime;
            onSingleClick(v);
        } else {
            Log.d(TAG, "Return onClick event to avoid multiple clicks");
        }
    }

    public abstract void onSingleClick(View v);
}
