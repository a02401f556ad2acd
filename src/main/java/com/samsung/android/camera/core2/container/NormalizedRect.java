package com.samsung.android.camera.core2.container;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Size;

import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;

import java.util.Locale;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Rectangle describing the shape, location and weight of an area of interest in normalized
 * coordinates.
 */
public class NormalizedRect {
    /**
     * x and y are range-checked against POS_*, weight against WEIGHT_*. Width and height only need
     * to be non-negative.
     */
    public static final int POS_MIN = -1000;
    public static final int POS_MAX = 1000;
    public static final int WEIGHT_MIN = 0;
    public static final int WEIGHT_MAX = 1000;
    private static final CLog.Tag TAG = new CLog.Tag(NormalizedRect.class.getSimpleName());
    private final int mHeight;
    private final int mWeight;
    private final int mWidth;
    private final int mX;
    private final int mY;

    /**
     * Creates a NormalizedRect instance
     *
     * @param x      [POS_MIN,POS_MAX] left x pos.
     * @param y      [POS_MIN,POS_MAX] top y pos.
     * @param width  non-negative area width.
     * @param height non-negative area height.
     * @param weight [WEIGHT_MIN,WEIGHT_MAX] client preference for how much this area matters.
     */
    public NormalizedRect(int x, int y, int width, int height, int weight) {
        // Each field stores the value the checker returns, not the raw argument.
        mX = ConditionChecker.checkArgumentInRangeNoThrow(TAG, x, POS_MIN, POS_MAX, "x");
        mY = ConditionChecker.checkArgumentInRangeNoThrow(TAG, y, POS_MIN, POS_MAX, "y");
        mWidth = ConditionChecker.checkArgumentNonNegativeNoThrow(TAG, width,
                "width must be non negative");
        mHeight = ConditionChecker.checkArgumentNonNegativeNoThrow(TAG, height,
                "height must be non negative");
        mWeight = ConditionChecker.checkArgumentInRangeNoThrow(TAG, weight, WEIGHT_MIN, WEIGHT_MAX,
                "weight");
    }

    /**
     * Compares all five fields, including weight. Keep this in step with hashCode, which hashes
     * the same five.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (this == other) {
            return true;
        }

        if (other instanceof NormalizedRect) {
            NormalizedRect obj = (NormalizedRect) other;
            return this.mX == obj.mX && this.mY == obj.mY && this.mWidth == obj.mWidth
                    && this.mHeight == obj.mHeight && this.mWeight == obj.mWeight;
        }
        return false;
    }

    /**
     * Gets the height of the rectangle.
     *
     * @return the height of the rectangle.
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * Gets the standard Rect instance for this object.
     *
     * @return Rect instance
     */
    public Rect getRect() {
        // Width and height become right and bottom: x = -100, width = 200 gives right = 100. Width
        // is not bounded by POS_MAX, so x = 900, width = 500 gives right = 1400.
        return new Rect(mX, mY, mX + mWidth, mY + mHeight);
    }

    /**
     * Gets the size of the rectangle.
     *
     * @return the size of the rectangle.
     */
    public Size getSize() {
        // Returns a new Size on each call; the fields are final, so the rect itself cannot change.
        return new Size(mWidth, mHeight);
    }

    /**
     * Gets the upper left point of the rectangle.
     *
     * @return the upper left point of the rectangle.
     */
    public Point getUpperLeftPoint() {
        return new Point(mX, mY);
    }

    /**
     * Gets client preference for how much this area matters.
     *
     * @return client preference for how much this area matters.
     */
    public int getWeight() {
        return mWeight;
    }

    /**
     * Gets the width of the rectangle.
     *
     * @return the width of the rectangle.
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * Gets the x-coordinate of the upper left corner of the rectangle.
     *
     * @return the x-coordinate of the upper left corner of the rectangle.
     */
    public int getX() {
        return mX;
    }

    /**
     * Gets the y-coordinate of the upper left corner of the rectangle.
     *
     * @return the y-coordinate of the upper left corner of the rectangle.
     */
    public int getY() {
        return mY;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mX, mY, mWidth, mHeight, mWeight);
    }

    @Nonnull
    @Override
    public String toString() {
        // Locale.UK keeps the digit formatting fixed across device locales.
        return String.format(Locale.UK, "(x:%d, y:%d, w:%d, h:%d, wt:%d)",
                mX, mY, mWidth, mHeight, mWeight);
    }
}
