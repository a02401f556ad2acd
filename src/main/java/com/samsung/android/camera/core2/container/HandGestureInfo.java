/*
 * Holds one hand-gesture detection as a type code and a bounding Rect, and unMarshal decodes a
 * flat int array of fixed-size records into a list of them.
 */
package com.samsung.android.camera.core2.container;

import android.graphics.Rect;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Hand gesture information
 */
public class HandGestureInfo {
    public static final int HAND_GESTURE_LENGTH = 8;

    /**
     * Source retention only, and it declares no constants, so it marks the parameter but neither
     * limits nor checks its values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface HandGestureType {
    }

    private final int mHandGestureType;
    private final Rect mHandGestureRect;

    public HandGestureInfo(
            @HandGestureType int handGestureType,
            Rect handGestureRect) {
        mHandGestureType = handGestureType;
        mHandGestureRect = handGestureRect;
    }

    public Rect getHandGestureRect() {
        return mHandGestureRect;
    }

    public int getHandGestureType() {
        return mHandGestureType;
    }

    public static List<HandGestureInfo> unMarshal(int[] gestures) {
        List<HandGestureInfo> handGestureInfoArrays = new ArrayList<>();
        // A null array, or a length that is not a multiple of 8, yields an empty list instead of a
        // partial decode; an empty array also yields an empty list.
        if (gestures == null || gestures.length % HAND_GESTURE_LENGTH > 0) {
            return handGestureInfoArrays;
        }

        // Each 8-int record uses only its first five values: type, then left, top, right, bottom.
        // The last three are skipped, so 16 ints give two entries read from offsets 0 and 8.
        for (int i = 0; i < gestures.length; i += HAND_GESTURE_LENGTH) {
            handGestureInfoArrays.add(new HandGestureInfo(gestures[i],
                    new Rect(
                            gestures[i + 1],
                            gestures[i + 2],
                            gestures[i + 3],
                            gestures[i + 4])));
        }

        return handGestureInfoArrays;
    }

    @Override
    public String toString() {
        return String.format(Locale.UK, "HandGestureType = %d, HandGestureRect = %s",
                mHandGestureType, mHandGestureRect);
    }
}
