/*
 * Wraps a CamCapability and answers the Capability queries for one camera. The constructor scans
 * the AF modes, the first effect fps range and the face-detect modes once and caches the results
 * in fields. All other getters read through to CamCapability on every call. When the sensor-crop
 * feature is available, preview sizes and the active array come from the overloads that take 0
 * rather than the no-argument ones.
 */
package com.samsung.android.aremoji.camera.engine.request;

import android.graphics.Rect;
import android.hardware.camera2.CameraMetadata;
import android.util.Range;
import android.util.Size;

import com.samsung.android.aremoji.camera.interfaces.Capability;
import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamCapabilityContainer;

import java.util.List;

/**
 * @see Capability
 */
class CapabilityImpl implements Capability {
    private CamCapability camCapability;
    /**
     * Set only if CONTROL_AF_MODE_AUTO appears among the available AF modes; stays false when the
     * list lacks it.
     */
    private boolean afSupported = false;
    private boolean cafSupported = false;
    private boolean faceDetectionFullModeSupported = false;
    private boolean faceDetectionBasicSupported = false;
    /**
     * Fixed range pinned to the preview range's upper bound. Both effect ranges stay null when the
     * effect fps list is empty.
     */
    private Range<Integer> availableEffectRecordingFpsRange;
    private Range<Integer> availableEffectPreviewFpsRange;

    CapabilityImpl(CamCapability camCapability) {
        this.camCapability = camCapability;
        // The three readers each write only their own fields, so their order does not matter. They
        // must run after camCapability is assigned above.
        readAfModes();
        readEffectFpsRanges();
        readFaceDetectModes();
    }

    private void readAfModes() {
        // Modes other than AUTO and CONTINUOUS_PICTURE are ignored, and repeated entries just set
        // the same flag again.
        for (int afMode : camCapability.getControlAfAvailableModes()) {
            switch (afMode) {
                case CameraMetadata.CONTROL_AF_MODE_AUTO:
                    afSupported = true;
                    break;
                case CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE:
                    cafSupported = true;
                    break;
            }
        }
    }

    private void readEffectFpsRanges() {
        List<Range<Integer>> effectFpsRanges = camCapability.getSamsungControlEffectAeAvailableTargetFpsRanges();
        // An empty list leaves both effect ranges null, so their getters return null.
        if (!effectFpsRanges.isEmpty()) {
            // Only the first listed range is used; any later ranges are ignored.
            availableEffectPreviewFpsRange = effectFpsRanges.get(0);
            int effectRecordingFps = availableEffectPreviewFpsRange.getUpper();
            // For example, a first range of [15, 30] gives preview [15, 30] and recording [30,
            // 30].
            availableEffectRecordingFpsRange = new Range<>(effectRecordingFps, effectRecordingFps);
        }
    }

    private void readFaceDetectModes() {
        // SIMPLE and FULL set separate flags; OFF and any other mode change nothing.
        for (final int faceDetectMode : camCapability.getStatisticsInfoAvailableFaceDetectModes()) {
            switch (faceDetectMode) {
                case CameraMetadata.STATISTICS_FACE_DETECT_MODE_SIMPLE:
                    faceDetectionBasicSupported = true;
                    break;
                case CameraMetadata.STATISTICS_FACE_DETECT_MODE_FULL:
                    faceDetectionFullModeSupported = true;
                    break;
            }
        }
    }

    @Override
    public List<Size> getAvailablePreviewSizes() {
        // Sensor-crop devices take their sizes from the overload that takes 0; the others use the
        // plain overload.
        if (camCapability.getSamsungFeatureSensorCropAvailable()) {
            return camCapability.getSamsungScalerAvailablePreviewSizes(0);
        } else {
            return camCapability.getSamsungScalerAvailablePreviewSizes();
        }
    }

    @Override
    public int getRecordingTimeLimit(Size size, int fps) {
        // Linear search in list order; the first configuration matching both size and fps wins.
        for (final CamCapabilityContainer.VideoStreamConfig configuration
                : camCapability.getSamsungScalerAvailableVideoConfigurations()) {
            // Only the upper bound of each configuration's fps range is compared. With fps 30,
            // both [15, 30] and [30, 30] match.
            if (configuration.getSize().equals(size) && configuration.getFps().getUpper().equals(fps)) {
                return configuration.getTimeLimit();
            }
        }
        // 0 is returned when no configuration matches the size and fps pair.
        return 0;
    }

    @Override
    public Rect getSensorInfoActiveArraySize() {
        // Same sensor-crop split as getAvailablePreviewSizes, so sizes and the active array come
        // from matching sources.
        if (camCapability.getSamsungFeatureSensorCropAvailable()) {
            return camCapability.getSensorInfoActiveArraySize(0);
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
    public Range<Integer> getAvailableEffectRecordingFpsRange() {
        return availableEffectRecordingFpsRange;
    }

    @Override
    public List<Size> getAvailableThumbnailSizes() {
        return camCapability.getSamsungScalerAvailableThumbnailSizes();
    }

    @Override
    public float getScalerAvailableMaxDigitalZoom() {
        return camCapability.getScalerAvailableMaxDigitalZoom();
    }

    @Override
    public float getScalerAvailableMinDigitalZoom() {
        return camCapability.getSamsungScalerAvailableMinDigitalZoom();
    }

    @Override
    public int getSensorOrientation() {
        return camCapability.getSensorOrientation();
    }

    @Override
    public boolean isAfSupported() {
        return afSupported;
    }

    @Override
    public boolean isCafSupported() {
        return cafSupported;
    }

    @Override
    public boolean isFaceDetectionFullModeSupported() {
        return faceDetectionFullModeSupported;
    }

    @Override
    public boolean isFaceDetectionSupported() {
        // True if either the SIMPLE or the FULL face-detect mode was listed.
        return faceDetectionFullModeSupported || faceDetectionBasicSupported;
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
