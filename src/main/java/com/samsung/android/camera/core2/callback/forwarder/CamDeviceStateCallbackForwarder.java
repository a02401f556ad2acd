/*
 * Forwards four camera device state events (opened, closed, disconnected and error) from a
 * CamDevice to a wrapped StateCallback by posting each one to a Handler. The target sees the
 * events on the handler's thread in the order they were posted, while the reporting thread goes on
 * without waiting.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;

/**
 * Callback forwarder for {@link CamDevice.StateCallback}.
 */
public class CamDeviceStateCallbackForwarder
        extends CallbackForwarder<CamDevice.StateCallback> implements CamDevice.StateCallback {
    private CamDeviceStateCallbackForwarder(CamDevice.StateCallback callback, Handler handler) {
        super(callback, handler);
    }

    /**
     * Create an instance of {@link CamDeviceStateCallbackForwarder}.
     */
    public static CamDeviceStateCallbackForwarder newInstance(CamDevice.StateCallback callback, Handler handler) {
        if (callback == null) {
            return null;
        }

        return new CamDeviceStateCallbackForwarder(callback, handler);
    }

    @Override
    public void onCameraDeviceClosed(CamDevice camDevice) {
        mHandler.post(() -> mTarget.onCameraDeviceClosed(camDevice));
    }

    @Override
    public void onCameraDeviceDisconnected(CamDevice camDevice) {
        mHandler.post(() -> mTarget.onCameraDeviceDisconnected(camDevice));
    }

    @Override
    public void onCameraDeviceError(CamDevice camDevice, int error) {
        // The error code is passed through unchanged; this forwarder does not interpret it.
        mHandler.post(() -> mTarget.onCameraDeviceError(camDevice, error));
    }

    @Override
    public void onCameraDeviceOpened(CamDevice camDevice) {
        mHandler.post(() -> mTarget.onCameraDeviceOpened(camDevice));
    }
}
