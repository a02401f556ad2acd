/*
 * Delivers object tracking info changes to a wrapped listener through a Handler. newInstance
 * yields null when the listener is null. The only callback posts a lambda that repeats the call on
 * mTarget with the same timestamp, info and device.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.ObjectTrackingInfoCallback;

public class ObjectTrackingInfoCallbackForwarder extends CallbackForwarder<ObjectTrackingInfoCallback>
        implements ObjectTrackingInfoCallback {
    private ObjectTrackingInfoCallbackForwarder(ObjectTrackingInfoCallback callback, Handler handler) {
        super(callback, handler);
    }

    public static ObjectTrackingInfoCallbackForwarder newInstance(ObjectTrackingInfoCallback callback,
                                                                  Handler handler) {
        return callback == null ? null : new ObjectTrackingInfoCallbackForwarder(callback, handler);
    }

    @Override
    public void onObjectTrackingInfoChanged(Long timestamp, ObjectTrackingInfo objectTrackingInfo, CamDevice camDevice) {
        // Queuing returns at once; the tracking info object reaches the listener by reference and
        // is never copied.
        mHandler.post(() -> mTarget.onObjectTrackingInfoChanged(timestamp, objectTrackingInfo, camDevice));
    }
}
