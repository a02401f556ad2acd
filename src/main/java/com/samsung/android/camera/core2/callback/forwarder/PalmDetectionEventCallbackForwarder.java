/*
 * Forwards palm detection events to a wrapped listener on a Handler's thread. newInstance returns
 * null for a null listener. The single callback posts a lambda carrying the timestamp, the
 * detected Rect and the device to mTarget.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.graphics.Rect;
import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.PalmDetectionEventCallback;

public class PalmDetectionEventCallbackForwarder extends CallbackForwarder<PalmDetectionEventCallback>
        implements PalmDetectionEventCallback {
    private PalmDetectionEventCallbackForwarder(PalmDetectionEventCallback callback, Handler handler) {
        super(callback, handler);
    }

    public static PalmDetectionEventCallbackForwarder newInstance(PalmDetectionEventCallback callback,
                                                                  Handler handler) {
        return callback == null ? null : new PalmDetectionEventCallbackForwarder(callback, handler);
    }

    @Override
    public void onPalmDetection(Long timestamp, Rect rect, CamDevice camDevice) {
        // The Rect is captured by reference, so edits to it before the post runs are seen by the
        // listener.
        mHandler.post(() -> mTarget.onPalmDetection(timestamp, rect, camDevice));
    }
}
