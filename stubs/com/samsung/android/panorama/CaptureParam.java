// Stand-in for the panorama engine's capture start parameters.
package com.samsung.android.panorama;

public class CaptureParam {
    public int deviceOrientation;
    public boolean isMotionPanorama;

    public CaptureParam(int deviceOrientation, int mode, boolean isMotionPanorama) {
        this.deviceOrientation = deviceOrientation;
        this.isMotionPanorama = isMotionPanorama;
    }
}
