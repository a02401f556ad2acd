package com.samsung.android.aremoji.camera.interfaces;

import android.graphics.Rect;
import android.util.Range;
import android.util.Size;

import java.util.List;

/**
 * @brief Camera capability interface
 */
public interface Capability {

    /**
     * @brief Dumps capability.
     */
    void dumpCapability();

    /**
     * @brief Checks recording time limit.
     *
     * @param recordingSize recording size
     * @param fps recording frame rate
     * @return recording time limit
     */
    int getRecordingTimeLimit(Size recordingSize, int fps);

    /**
     * @brief Checks face detection support.
     *
     * @return <code>true</code> if the face detection is supported.
     */
    boolean isFaceDetectionSupported();

    /**
     * @brief Checks caf support.
     *
     * @return <code>true</code> if the caf is supported.
     */
    boolean isCafSupported();

    /**
     * @brief Checks af support.
     *
     * @return <code>true</code> if the af is supported.
     */
    boolean isAfSupported();

    /**
     * @brief Checks phase af support.
     *
     * @return <code>true</code> if the phase af is supported.
     */
    boolean isPhaseAfSupported();

    /**
     * @brief Checks full mode face detection support.
     *
     * @return <code>true</code> if the full mode face detection is supported.
     */
    boolean isFaceDetectionFullModeSupported();

    /**
     * @brief Checks live hdr support.
     *
     * @return <code>true</code> if the live hdr is supported.
     */
    boolean isLiveHdrSupported();

    /**
     * @brief Checks sensor crop support.
     *
     * @return <code>true</code> if the sensor crop is supported.
     */
    boolean isSensorCropSupported();

    /**
     * @brief Gets available preview sizes.
     *
     * @return available preview sizes
     */
    List<Size> getAvailablePreviewSizes();

    /**
     * @brief Gets available thumbnail sizes.
     *
     * @return available thumbnail sizes
     */
    List<Size> getAvailableThumbnailSizes();

    /**
     * @brief Gets scaler available min digital zoom.
     *
     * @return Scaler available min digital zoom
     */
    float getScalerAvailableMinDigitalZoom();

    /**
     * @brief Gets scaler available max digital zoom.
     *
     * @return Scaler available max digital zoom
     */
    float getScalerAvailableMaxDigitalZoom();

    /**
     * @see CameraCharacterics.SENSOR_ORIENTATION
     * @return sensor orientation
     */
    int getSensorOrientation();

    /**
     * @see CameraCharacterics.SENSOR_INFO_ACTIVE_ARRAY_SIZE
     * @return active array size
     */
    Rect getSensorInfoActiveArraySize();

    /**
     * @brief get effect supported preview fps range
     *
     * @return effect supported preview fps range
     */
    Range<Integer> getAvailableEffectPreviewFpsRange();

    /**
     * @brief get effect supported recording fps range
     *
     * @return effect supported recording fps range
     */
    Range<Integer> getAvailableEffectRecordingFpsRange();
}
