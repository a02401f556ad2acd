/*
 * Sensor stream types, each with an int id. valueOf(int) converts an id back to its constant.
 */
package com.samsung.android.camera.core2.container;

import java.util.Arrays;

public enum SensorStreamType {
    FULL(0),
    CROP(1);

    private final int id;

    SensorStreamType(int id) {
        this.id = id;
    }

    /**
     * This int overload sits next to the enum's built-in valueOf(String). An unknown id returns
     * FULL, so valueOf(7) gives FULL. The ids are distinct, so findAny finds at most one match.
     */
    public static SensorStreamType valueOf(int id) {
        return Arrays.stream(SensorStreamType.values())
                .filter(sensorStreamType -> sensorStreamType.getId() == id)
                .findAny()
                .orElse(FULL);
    }

    public int getId() {
        return id;
    }
}
