/*
 * Holds the settings a camera device is set up with: a context, a state callback, a capability
 * object, the previous camera id and a handler. All are set once in the constructor and only read
 * back through package-private getters.
 */
package com.samsung.android.camera.core2.device;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;

class CamDeviceConfig {
    private final Context mContext;
    private final CamDevice.StateCallback mStateCallback;
    private final CamCapability mCamCapability;
    private final String mLastCameraId;
    private final Handler mHandler;

    /**
     * Stores each argument as given, with no null checks, so callers get back the same references
     * they passed in.
     */
    CamDeviceConfig(Context context,
                    CamDevice.StateCallback stateCallback,
                    CamCapability camCapability,
                    String lastCameraId,
                    Handler handler) {
        mContext = context;
        mStateCallback = stateCallback;
        mCamCapability = camCapability;
        mLastCameraId = lastCameraId;
        mHandler = handler;
    }

    CamCapability getCamCapability() {
        return mCamCapability;
    }

    Context getContext() {
        return mContext;
    }

    Handler getHandler() {
        return mHandler;
    }

    String getLastCameraId() {
        return mLastCameraId;
    }

    CamDevice.StateCallback getStateCallback() {
        return mStateCallback;
    }
}
