/*
 * Moves object detection results onto a Handler thread for a wrapped listener. newInstance returns
 * null for a null listener. The single callback posts a lambda that passes the same rectangles,
 * bounds Rect and device to mTarget.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.graphics.Rect;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.ObjectDetectionInfoCallback;

public class ObjectDetectionInfoCallbackForwarder extends CallbackForwarder<ObjectDetectionInfoCallback>
        implements ObjectDetectionInfoCallback {
    private ObjectDetectionInfoCallbackForwarder(ObjectDetectionInfoCallback callback, Handler handler) {
        super(callback, handler);
    }

    public static ObjectDetectionInfoCallbackForwarder newInstance(ObjectDetectionInfoCallback callback,
                                                                   Handler handler) {
        return callback == null ? null : new ObjectDetectionInfoCallbackForwarder(callback, handler);
    }

    @Override
    public void onObjectDetectionInfoChanged(MeteringRectangle[] meteringRectangle, Rect rect, CamDevice camDevice) {
        // The MeteringRectangle array and the Rect are handed over by reference. If the caller
        // refills the same array before this post runs, the listener sees the newer contents.
        mHandler.post(() -> mTarget.onObjectDetectionInfoChanged(meteringRectangle, rect, camDevice));
    }
}
