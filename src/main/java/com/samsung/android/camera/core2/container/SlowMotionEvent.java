package com.samsung.android.camera.core2.container;

import java.util.Locale;

/**
 * This class provides the time stamp of slow motion event.
 *
 */
public class SlowMotionEvent {

    private final long startMillisecond;
    private final long endMillisecond;
    /**
     * Creates a slow motion event with the given time range.
     */
    public SlowMotionEvent(long start, long end) {
        // Values are kept as passed; nothing here requires start to be at most end.
        startMillisecond = start;
        endMillisecond = end;
    }

    @Override
    public String toString() {
        return String.format(Locale.UK,
                "SlowMotionEvent - startMillisecond %d, endMillisecond %d",
                startMillisecond, endMillisecond);
    }

    public long getEndMillisecond() {
        return endMillisecond;
    }

    public long getStartMillisecond() {
        return startMillisecond;
    }

}
