// Stand-in for Samsung's sensor-hub auto-rotation context: the rotation it reports.
package com.samsung.android.hardware.context;

public class SemContextAutoRotation {
    private final int angle;

    public SemContextAutoRotation(int angle) {
        this.angle = angle;
    }

    public int getAngle() {
        return angle;
    }
}
