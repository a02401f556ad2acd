/*
 * Relays slow-motion event detection results to another callback by re-posting each call onto a
 * Handler. The wrapped callback then runs on that handler's thread instead of the caller's.
 * newInstance is the only way to build one, and it yields null when there is nothing to wrap.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.SlowMotionEventDetectionEventCallback;
import com.samsung.android.camera.core2.container.SlowMotionEvent;

public class SlowMotionEventDetectionEventCallbackForwarder
        extends CallbackForwarder<SlowMotionEventDetectionEventCallback>
        implements SlowMotionEventDetectionEventCallback {
    private SlowMotionEventDetectionEventCallbackForwarder(SlowMotionEventDetectionEventCallback target, Handler handler) {
        super(target, handler);
    }

    /**
     * Returns null instead of a forwarder for a null target, so callers must check the result
     * before registering it.
     */
    public static SlowMotionEventDetectionEventCallbackForwarder newInstance(SlowMotionEventDetectionEventCallback target,
                                                                             Handler handler) {
        if (target == null) {
            return null;
        }

        return new SlowMotionEventDetectionEventCallbackForwarder(target, handler);
    }

    @Override
    public void onEventDetectionResult(SlowMotionEvent[] events, CamDevice device) {
        // The events array is captured by reference and not copied, so writes made to it before
        // the runnable runs are what the target sees.
        mHandler.post(() -> mTarget.onEventDetectionResult(events, device));
    }
}
