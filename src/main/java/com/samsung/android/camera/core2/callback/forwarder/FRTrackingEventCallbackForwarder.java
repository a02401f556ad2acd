/*
 * Delivers face and body tracking results (inference values, a tracking byte blob and two
 * normalized Rect arrays) to a client callback on the Handler thread given at creation, with
 * instances obtained through newInstance.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.graphics.Rect;
import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.FRTrackingEventCallback;

public class FRTrackingEventCallbackForwarder extends CallbackForwarder<FRTrackingEventCallback> implements
        FRTrackingEventCallback {
    private FRTrackingEventCallbackForwarder(FRTrackingEventCallback callback, Handler handler) {
        super(callback, handler);
    }

    public static FRTrackingEventCallbackForwarder newInstance(FRTrackingEventCallback callback,
            Handler handler) {
        if (callback == null) {
            return null;
        }
        return new FRTrackingEventCallbackForwarder(callback, handler);
    }

    @Override
    public void onFRTrackingData(int[] inferenceResultArray, byte[] humanTrackingInfo, Rect[] normalizedFaceRects,
            Rect[] normalizedBodyRects, CamDevice camDevice) {
        // All four arrays are handed over as the same references, not copies, so changing them
        // before the runnable executes changes what the client receives.
        mHandler.post(() -> mTarget.onFRTrackingData(inferenceResultArray, humanTrackingInfo, normalizedFaceRects,
                normalizedBodyRects, camDevice));
    }
}
