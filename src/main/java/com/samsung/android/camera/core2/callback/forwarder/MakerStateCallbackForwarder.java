/*
 * Re-delivers device connection events to a wrapped maker state listener on the thread of a given
 * Handler, not on the thread that raised them. newInstance returns null for a null listener.
 * Otherwise each callback posts a lambda that calls the same method on mTarget with the same
 * arguments.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.callback.MakerStateCallback;

public class MakerStateCallbackForwarder extends CallbackForwarder<MakerStateCallback>
        implements MakerStateCallback {
    private MakerStateCallbackForwarder(MakerStateCallback callback, Handler handler) {
        super(callback, handler);
    }

    /**
     * Because of the null return, callers that may pass no listener must check the result before
     * calling it.
     */
    public static MakerStateCallbackForwarder newInstance(MakerStateCallback callback,
                                                          Handler handler) {
        return callback != null ? new MakerStateCallbackForwarder(callback, handler) : null;
    }

    @Override
    public void onCamDeviceConnectFailed(MakerInterface maker, CamDevice camDevice) {
        // The method returns as soon as the lambda is queued, so events posted from one thread
        // reach the listener in that order.
        mHandler.post(() -> mTarget.onCamDeviceConnectFailed(maker, camDevice));
    }

    @Override
    public void onCamDeviceConnected(MakerInterface maker, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onCamDeviceConnected(maker, camDevice));
    }

    @Override
    public void onCamDeviceDisconnected(MakerInterface maker, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onCamDeviceDisconnected(maker, camDevice));
    }

    @Override
    public void onCamDeviceReady(MakerInterface maker, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onCamDeviceReady(maker, camDevice));
    }
}
