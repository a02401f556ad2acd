// Stand-in for the panorama engine's start parameters.
package com.samsung.android.panorama;

public class InitParam {
    public InitParam(int maxFrameCount, int maxHorizontalRate, int maxVerticalRate, int previewWidth,
                     int previewHeight, int cameraOrientation, int horizontalScaleRate,
                     int verticalScaleRate, float verticalViewAngle, float horizontalViewAngle) {
    }
}
