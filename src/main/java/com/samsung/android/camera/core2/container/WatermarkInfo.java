/*
 * Holds a watermark bitmap together with its horizontal alignment and a side and bottom margin,
 * all fixed at construction. The bitmap kept is whatever Bitmap.createBitmap returns for the
 * caller's bitmap, and recycleBitmapImage releases that stored bitmap once the watermark is no
 * longer needed.
 */
package com.samsung.android.camera.core2.container;

import android.graphics.Bitmap;

import java.util.Locale;

public class WatermarkInfo {

    public enum Alignment {
        LEFT,
        CENTER,
        RIGHT,
    }

    /**
     * Immutable pair of offsets; the two-argument WatermarkInfo constructor uses side 0 and bottom
     * 0.
     */
    public static class Margin {
        public final int side;
        public final int bottom;

        public Margin(int side, int bottom) {
            this.side = side;
            this.bottom = bottom;
        }

        @Override
        public String toString() {
            return "side : " + side + ", bottom : " + bottom;
        }
    }

    private final Bitmap mBitmapImage;
    private final Alignment mAlignment;
    private final Margin mMargin;

    public WatermarkInfo(Bitmap bitmap, Alignment alignment) {
        mBitmapImage = Bitmap.createBitmap(bitmap);
        mAlignment = alignment;
        mMargin = new Margin(0, 0);
    }

    public WatermarkInfo(Bitmap bitmap, Alignment alignment, Margin margin) {
        mBitmapImage = Bitmap.createBitmap(bitmap);
        mAlignment = alignment;
        // The margin is stored as given, with no default substituted.
        mMargin = margin;
    }

    public void recycleBitmapImage() {
        // Checking isRecycled first lets this be called more than once without recycling the
        // bitmap twice.
        if (!mBitmapImage.isRecycled()) {
            mBitmapImage.recycle();
        }
    }

    @Override
    public String toString() {
        // Locale.UK fixes how the width and height numbers are formatted, whatever the device
        // locale.
        return String.format(Locale.UK, "Bitmap(%d,%d), Alignment : %s, Margin(%s)",
                mBitmapImage.getWidth(), mBitmapImage.getHeight(), mAlignment.name(), mMargin.toString());
    }

    public Alignment getAlignment() {
        return mAlignment;
    }

    public Bitmap getBitmapImage() {
        return mBitmapImage;
    }

    public Margin getMargin() {
        return mMargin;
    }
}
