/*
 * Maps integer ids to sun detection states; unknown ids map to NONE.
 */
package com.samsung.android.camera.core2.container;

import java.util.Arrays;

public enum SunDetectionInfo {
    NONE(0),
    SUN(1),
    LIGHT(2);

    private final int id;

    SunDetectionInfo(final int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Linear scan, so an id of 2 gives LIGHT and an id of 7 gives NONE.
     */
    public static SunDetectionInfo valueOf(final int id) {
        return Arrays.stream(SunDetectionInfo.values()).filter(sunDetectionInfo ->
                sunDetectionInfo.getId() == id).findAny().orElse(SunDetectionInfo.NONE);
    }
}
