/*
 * Base for capture callbacks that caches the device's capability and log tag at construction and
 * holds one forward callback of a generic type. After disableForwardCallback, getForwardCallback
 * returns null, so code that forwards through it has to check for null.
 */
package com.samsung.android.camera.core2.device;

import android.hardware.camera2.CameraCaptureSession;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.util.CLog;

/**
 * Base capture callback that holds the device and an optional forward callback.
 */
class CamDeviceCaptureCallback<ForwardCallback_T>
        extends CameraCaptureSession.CaptureCallback {

    protected final CamDeviceImpl mCamDeviceImpl;
    protected final CamCapability mCamCapability;
    protected final CLog.Tag TAG;
    private ForwardCallback_T mCallback;

    CamDeviceCaptureCallback(CamDeviceImpl camDeviceImpl, ForwardCallback_T callback) {
        mCamDeviceImpl = camDeviceImpl;

        mCamCapability = camDeviceImpl.getCamCapability();
        TAG = camDeviceImpl.getTAG();

        mCallback = callback;
    }

    void disableForwardCallback() {
        mCallback = null;
    }

    ForwardCallback_T getForwardCallback() {
        return mCallback;
    }
}
