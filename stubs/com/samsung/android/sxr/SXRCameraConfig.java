// Stand-in for the SXR renderer's camera defaults.
package com.samsung.android.sxr;

final class SXRCameraConfig {
    static final float OVERLAY_CAMERA_DEFAULT_FOV = (float) Math.toRadians(60);

    private SXRCameraConfig() {
    }
}
