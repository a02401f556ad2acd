/*
 * Relays timestamped composition guide info to a wrapped CompositionGuideInfoCallback through a
 * Handler. Each call posts one task, and the tasks run on the handler's thread in posting order.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.CompositionGuideInfoCallback;
import com.samsung.android.camera.core2.container.CompositionGuideInfo;

/**
 * Callback forwarder for {@link CompositionGuideInfoCallback}.
 */
public class CompositionGuideInfoCallbackForwarder
        extends CallbackForwarder<CompositionGuideInfoCallback> implements CompositionGuideInfoCallback {
    private CompositionGuideInfoCallbackForwarder(CompositionGuideInfoCallback callback, Handler handler) {
        super(callback, handler);
    }

    /**
     * Create an instance of {@link CompositionGuideInfoCallbackForwarder}.
     */
    public static CompositionGuideInfoCallbackForwarder newInstance(
            CompositionGuideInfoCallback callback, Handler handler) {
        // Returning null lets callers skip registration when there is no listener, and the base
        // constructor's non-null check never sees a null target.
        if (callback == null) {
            return null;
        }

        return new CompositionGuideInfoCallbackForwarder(callback, handler);
    }

    @Override
    public void onCompositionGuideInfo(Long timestamp, CompositionGuideInfo info, CamDevice camDevice) {
        // The caller returns as soon as the task is queued.
        mHandler.post(() -> mTarget.onCompositionGuideInfo(timestamp, info, camDevice));
    }
}
