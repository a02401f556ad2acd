/*
 * Adapts a CamCapability to the Capability interface. The constructor reads the first effect fps
 * range and the supported face-detect modes once and keeps them in fields. Every other method
 * queries the wrapped CamCapability on each call. When sensor crop is available, preview sizes and
 * the active array come from the overloads that take 0, and otherwise from the plain overloads.
 */
package com.samsung.android.aremoji.home.profile.camera.request;

import android.graphics.Rect;
import android.hardware.camera2.CameraMetadata;
import android.util.Range;
import android.util.Size;

import com.samsung.android.aremoji.home.profile.camera.interfaces.Capability;
import com.samsung.android.camera.core2.CamCapability;

import java.util.List;

class CapabilityImpl implements Capability {
    /**
     * Stays null when the reported list is empty, so getAvailableEffectPreviewFpsRange can return
     * null.
     */
    private Range<Integer> availableEffectPreviewFpsRange;
    private final CamCapability camCapability;
    private boolean faceDetectionFullMode = false;
    private boolean faceDetectionBasic = false;

    /**
     * Only the first range in the list's order is kept; later ranges are ignored.
     */
    private void loadEffectPreviewFpsRange() {
        List<Range<Integer>> ranges =
                camCapability.getSamsungControlEffectAeAvailableTargetFpsRanges();
        if (!ranges.isEmpty()) {
            availableEffectPreviewFpsRange = ranges.get(0);
        }
    }

    /**
     * OFF and any unlisted mode leave both flags false. For example, modes [OFF, SIMPLE] set only
     * faceDetectionBasic, so isFaceDetectionSupported is true and isFaceDetectionFullModeSupported
     * is false.
     */
    private void loadFaceDetectModes() {
        for (Integer mode : camCapability.getStatisticsInfoAvailableFaceDetectModes()) {
            switch (mode) {
                case CameraMetadata.STATISTICS_FACE_DETECT_MODE_OFF:
                    break;
                case CameraMetadata.STATISTICS_FACE_DETECT_MODE_SIMPLE:
                    faceDetectionBasic = true;
                    break;
                case CameraMetadata.STATISTICS_FACE_DETECT_MODE_FULL:
                    faceDetectionFullMode = true;
                    break;
            }
        }
    }

    CapabilityImpl(CamCapability camCapability) {
        this.camCapability = camCapability;
        loadEffectPreviewFpsRange();
        loadFaceDetectModes();
    }

    @Override
    public List<Size> getAvailablePreviewSizes() {
        // Sensor-crop support is re-read on every call rather than cached.
        if(camCapability.getSamsungFeatureSensorCropAvailable()){
            return camCapability.
                    getSamsungScalerAvailablePreviewSizes(0);
        } else {
            return camCapability.getSamsungScalerAvailablePreviewSizes();
        }
    }

    @Override
    public Rect getSensorInfoActiveArraySize() {
        if (camCapability.getSamsungFeatureSensorCropAvailable()) {
            return camCapability.
                    getSensorInfoActiveArraySize(0);
        } else {
            return camCapability.getSensorInfoActiveArraySize();
        }
    }

    @Override
    public void dumpCapability() {
        camCapability.dumpCameraCharacteristics();
    }

    @Override
    public Range<Integer> getAvailableEffectPreviewFpsRange() {
        return availableEffectPreviewFpsRange;
    }

    @Override
    public float getScalerAvailableMaxDigitalZoom() {
        return camCapability.getScalerAvailableMaxDigitalZoom();
    }

    @Override
    public float getScalerAvailableMinDigitalZoom() {
        // The minimum comes from the Samsung-specific scaler getter, while the maximum uses the
        // standard getter.
        return camCapability.getSamsungScalerAvailableMinDigitalZoom();
    }

    @Override
    public int getSensorOrientation() {
        return camCapability.getSensorOrientation();
    }

    @Override
    public boolean isFaceDetectionFullModeSupported() {
        return faceDetectionFullMode;
    }

    @Override
    public boolean isFaceDetectionSupported() {
        // True if either the simple or the full mode was listed.
        return faceDetectionFullMode || faceDetectionBasic;
    }

    @Override
    public boolean isLiveHdrSupported() {
        return camCapability.getSamsungControlLiveHdrAvailable();
    }

    @Override
    public boolean isPhaseAfSupported() {
        return camCapability.getSamsungControlPafAvailable();
    }

    @Override
    public boolean isSensorCropSupported() {
        return camCapability.getSamsungFeatureSensorCropAvailable();
    }
}
