/*
 * Relays human tracking data, a byte blob with normalized face and body rectangles, to a client
 * callback by posting onto the Handler supplied at creation.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.graphics.Rect;
import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.HumanTrackingEventCallback;

public class HumanTrackingEventCallbackForwarder extends CallbackForwarder<HumanTrackingEventCallback> implements
        HumanTrackingEventCallback {
    private HumanTrackingEventCallbackForwarder(HumanTrackingEventCallback callback, Handler handler) {
        super(callback, handler);
    }

    public static HumanTrackingEventCallbackForwarder newInstance(HumanTrackingEventCallback callback,
            Handler handler) {
        if (callback == null) {
            return null;
        }
        return new HumanTrackingEventCallbackForwarder(callback, handler);
    }

    @Override
    public void onHumanTrackingData(byte[] humanInfo, Rect[] normalizedFaces, Rect[] normalizedBodies, CamDevice camDevice) {
        // Null arrays are passed through as they are; nothing here checks them, so the client
        // receives nulls whenever the sender produces them.
        mHandler.post(() -> mTarget.onHumanTrackingData(humanInfo, normalizedFaces, normalizedBodies, camDevice));
    }
}
