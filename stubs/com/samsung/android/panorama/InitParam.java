// Stand-in for the panorama engine's start parameters.
package com.samsung.android.panorama;

public class InitParam {
    public int maxFrameCount;
    public int maxHorizontalRate;
    public int maxVerticalRate;
    public int previewWidth;
    public int previewHeight;
    public int cameraOrientation;
    public int horizontalScaleRate;
    public int verticalScaleRate;
    public float verticalViewAngle;
    public float horizontalViewAngle;

    public InitParam(int maxFrameCount, int maxHorizontalRate, int maxVerticalRate, int previewWidth,
                     int previewHeight, int cameraOrientation, int horizontalScaleRate,
                     int verticalScaleRate, float verticalViewAngle, float horizontalViewAngle) {
        this.maxFrameCount = maxFrameCount;
        this.maxHorizontalRate = maxHorizontalRate;
        this.maxVerticalRate = maxVerticalRate;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.cameraOrientation = cameraOrientation;
        this.horizontalScaleRate = horizontalScaleRate;
        this.verticalScaleRate = verticalScaleRate;
        this.verticalViewAngle = verticalViewAngle;
        this.horizontalViewAngle = horizontalViewAngle;
    }
}
