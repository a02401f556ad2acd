/*
 * Power-saving levels, each a distinct single bit above NONE, looked up by exact id.
 */
package com.samsung.android.camera.core2.container;

import java.util.Arrays;

public enum LowPowerMode {
    NONE(0),
    L1(1),
    L2(1 << 1),
    L3(1 << 2),
    L4(1 << 3),
    L5(1 << 4),
    L6(1 << 5),
    ;

    private final int id;

    LowPowerMode(final int id) {
        this.id = id;
    }

    /**
     * Matches only exact ids, so a combined bit value such as 3 falls back to NONE.
     */
    public static LowPowerMode valueOf(final int powerMode) {
        return Arrays.stream(LowPowerMode.values())
                .filter(lowPowerMode -> lowPowerMode.getId() == powerMode)
                .findAny()
                .orElse(NONE);
    }

    public int getId() {
        return id;
    }
}
