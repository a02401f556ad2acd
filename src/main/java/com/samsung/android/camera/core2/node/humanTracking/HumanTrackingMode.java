/*
 * Gives each human tracking feature its own bit, from bit 0 to bit 8, so any set of modes fits in
 * one int mask.
 */
package com.samsung.android.camera.core2.node.humanTracking;

public enum HumanTrackingMode {
    FACE(1 << 0),
    BODY(1 << 1),
    HAND(1 << 2),
    SEGMENT(1 << 3),
    GESTURE(1 << 4),
    TRS(1 << 5),
    MOUTH(1 << 6),
    FACE2D(1 << 7),
    VEE(1 << 8);

    private final int value;

    HumanTrackingMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
