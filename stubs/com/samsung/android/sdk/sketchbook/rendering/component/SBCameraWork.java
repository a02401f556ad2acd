// Stand-in for the sketchbook renderer's camera-work component: keeps the camera offset position
// its callers set.
package com.samsung.android.sdk.sketchbook.rendering.component;

public class SBCameraWork extends SBComponent {
    private final float[] offsetPosition = new float[3];

    public void setOffsetPosition(float[] position) {
        System.arraycopy(position, 0, offsetPosition, 0, 3);
    }

    public void setOffsetPositionX(float x) {
        offsetPosition[0] = x;
    }

    public void setOffsetPositionY(float y) {
        offsetPosition[1] = y;
    }

    public void setOffsetPositionZ(float z) {
        offsetPosition[2] = z;
    }
}
