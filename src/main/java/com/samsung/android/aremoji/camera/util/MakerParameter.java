package com.samsung.android.aremoji.camera.util;

import android.hardware.camera2.CameraMetadata;

import com.samsung.android.aremoji.camera.interfaces.CameraSettings;

/**
 * Maps the camera settings' values to the values of the capture requests the maker sends.
 */
public class MakerParameter {
    private MakerParameter() {
    }

    /** The settings' focus mode to the request's CONTROL_AF_MODE; an unknown mode turns AF off. */
    public static int getAfMode(int focusMode) {
        switch (focusMode) {
            case CameraSettings.FOCUS_MODE_AUTO:
                return CameraMetadata.CONTROL_AF_MODE_AUTO;
            case CameraSettings.FOCUS_MODE_CONTINUOUS_VIDEO:
                return CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO;
            case CameraSettings.FOCUS_MODE_CONTINUOUS_PICTURE:
                return CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
            default:
                return CameraMetadata.CONTROL_AF_MODE_OFF;
        }
    }
}
