/*
 * Sensor pixel modes, each tied to an int code. find maps a code back to its constant.
 */
package com.samsung.android.camera.core2.container;

import java.util.Arrays;

public enum SensorPixelMode {
    MODE_DEFAULT(0),
    MODE_MAXIMUM_RESOLUTION(1),
    MODE_MINIMUM_RESOLUTION(2);

    private final int sensorPixelMode;

    SensorPixelMode(int mode) {
        this.sensorPixelMode = mode;
    }

    /**
     * Scans all the constants. An unknown code falls back to MODE_DEFAULT, so find(5) returns
     * MODE_DEFAULT.
     */
    public static SensorPixelMode find(int id) {
        return Arrays.stream(SensorPixelMode.values())
                .filter(mode -> mode.sensorPixelMode == id)
                .findFirst()
                .orElse(SensorPixelMode.MODE_DEFAULT);
    }
}
