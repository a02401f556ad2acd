/*
 * Re-delivers bokeh info changes to a wrapped BokehInfoCallback on the thread of a given Handler.
 * The caller of onBokehInfoChanged returns as soon as the task is queued, and the target runs
 * later from the handler's queue.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.BokehInfoCallback;

/**
 * Callback forwarder for {@link BokehInfoCallback}.
 */
public class BokehInfoCallbackForwarder
        extends CallbackForwarder<BokehInfoCallback> implements BokehInfoCallback {
    private BokehInfoCallbackForwarder(BokehInfoCallback callback, Handler handler) {
        super(callback, handler);
    }

    /**
     * Create an instance of {@link BokehInfoCallbackForwarder}.
     */
    public static BokehInfoCallbackForwarder newInstance(BokehInfoCallback callback, Handler handler) {
        // A null callback gives null instead of a forwarder, so callers must check the result
        // before registering it.
        if (callback == null) {
            return null;
        }

        return new BokehInfoCallbackForwarder(callback, handler);
    }

    @Override
    public void onBokehInfoChanged(Long timestamp, BokehInfo bokehInfo, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onBokehInfoChanged(timestamp, bokehInfo, camDevice));
    }
}
