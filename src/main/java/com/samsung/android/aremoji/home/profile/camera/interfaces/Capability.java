package com.samsung.android.aremoji.home.profile.camera.interfaces;

import android.graphics.Rect;
import android.util.Range;
import android.util.Size;

import java.util.List;

/**
 * Sizes and the active array come from camera capabilities. With sensor crop, the implementation
 * reads the index 0 variant of both sizes and the active array.
 */
public interface Capability {

    /*** This is to return the active array size of the sensor
     * @return Rect to indicate the size of the active array
     */
    Rect getSensorInfoActiveArraySize();

    /*** This is to return the available Preview Sizes
     * @return List of Preview sizes
     */
    List<Size> getAvailablePreviewSizes();

    /**
     * May return null when the camera lists no effect target fps ranges. Otherwise it is the first
     * listed range.
     */
    Range<Integer> getAvailableEffectPreviewFpsRange();

    float getScalerAvailableMinDigitalZoom();

    float getScalerAvailableMaxDigitalZoom();

    boolean isPhaseAfSupported();

    boolean isLiveHdrSupported();

    boolean isSensorCropSupported();

    int getSensorOrientation();

    boolean isFaceDetectionFullModeSupported();

    /**
     * True when either simple or full face detection is available.
     */
    boolean isFaceDetectionSupported();

    void dumpCapability();
}
