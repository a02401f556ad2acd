package com.samsung.android.camera.core2.container;

import java.util.Locale;

/**
 * Timestamp and memory layout of a preview frame, handed to native nodes.
 */
public class ExtraPreviewInfo {
    public long timeStamp;
    public int rowStride;
    public int heightSlice;

    public ExtraPreviewInfo(long timeStamp, int rowStride, int heightSlice) {
        this.timeStamp = timeStamp;
        this.rowStride = rowStride;
        this.heightSlice = heightSlice;
    }

    @Override
    public String toString() {
        return String.format(Locale.UK, "timeStamp %d, rowStride %d, heightSlice %d", timeStamp, rowStride, heightSlice);
    }
}
