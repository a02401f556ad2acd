/*
 * Forwards hand gesture detections, a state value and a list of HandGestureInfo, to a client
 * callback through a Handler so the client receives them on that handler's thread.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.HandGestureDetectionInfoCallback;
import com.samsung.android.camera.core2.container.HandGestureInfo;

import java.util.List;

public class HandGestureDetectionInfoCallbackForwarder extends CallbackForwarder<HandGestureDetectionInfoCallback>
        implements HandGestureDetectionInfoCallback {
    private HandGestureDetectionInfoCallbackForwarder(HandGestureDetectionInfoCallback callback, Handler handler) {
        super(callback, handler);
    }

    public static HandGestureDetectionInfoCallbackForwarder newInstance(HandGestureDetectionInfoCallback callback,
            Handler handler) {
        if (callback == null) {
            return null;
        }
        return new HandGestureDetectionInfoCallbackForwarder(callback, handler);
    }

    @Override
    public void onHandGestureDetected(Integer state, List<HandGestureInfo> info, CamDevice camDevice) {
        // The List is captured by reference; if the sender clears or refills it after this call
        // returns, the client may see the changed list, since posting defers the call.
        mHandler.post(() -> mTarget.onHandGestureDetected(state, info, camDevice));
    }
}
