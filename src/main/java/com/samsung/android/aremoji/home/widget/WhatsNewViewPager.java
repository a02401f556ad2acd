/*
 * Runs a self-rescheduling tick on the main looper that moves the pager one page on, with
 * animation. startAutoScroll arms the tick and stopAutoScroll or clear disarms it; while it is
 * armed, the tick reposts itself every interval even when it skips a move.
 */
package com.samsung.android.aremoji.home.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The "what's new" banner pager of the home screen. While auto-scroll runs and the pager is idle,
 * it moves one page on at a fixed interval.
 */
public class WhatsNewViewPager extends ViewPager {
    private static final long AUTO_SCROLL_INTERVAL_MS = 4000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scrollRunnable = this::scrollToNextPage;
    /**
     * Set from outside through setScrollState; a tick moves the page only while this reads
     * SCROLL_STATE_IDLE, so the pager is not moved during a reported drag or settle.
     */
    private int scrollState = SCROLL_STATE_IDLE;
    private boolean autoScroll = false;

    public WhatsNewViewPager(Context context) {
        super(context);
    }

    public WhatsNewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        autoScroll = true;
        // Dropping any pending tick first keeps a repeated start from queueing two ticks and
        // doubling the rate.
        handler.removeCallbacks(scrollRunnable);
        handler.postDelayed(scrollRunnable, AUTO_SCROLL_INTERVAL_MS);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(scrollRunnable);
    }

    public void setScrollState(int state) {
        scrollState = state;
    }

    public void clear() {
        stopAutoScroll();
    }

    private void scrollToNextPage() {
        if (!autoScroll) {
            return;
        }
        if (scrollState == SCROLL_STATE_IDLE && getAdapter() != null && getAdapter().getCount() > 0) {
            setCurrentItem(getCurrentItem() + 1, true);
        }
        handler.postDelayed(scrollRunnable, AUTO_SCROLL_INTERVAL_MS);
    }
}
