// Stand-in for ARCore's com.google.ar.core.CameraConfig (the ARCore AAR is not served by any
// registry here): a camera id with its CPU image and GPU texture sizes.
package com.google.ar.core;

import android.util.Size;

public class CameraConfig {
    private final String mCameraId;
    private final Size mImageSize;
    private final Size mTextureSize;

    CameraConfig(String cameraId, Size imageSize, Size textureSize) {
        mCameraId = cameraId;
        mImageSize = imageSize;
        mTextureSize = textureSize;
    }

    public String getCameraId() {
        return mCameraId;
    }

    public Size getImageSize() {
        return mImageSize;
    }

    public Size getTextureSize() {
        return mTextureSize;
    }
}
