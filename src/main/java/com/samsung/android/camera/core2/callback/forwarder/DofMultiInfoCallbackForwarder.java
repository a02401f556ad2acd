/*
 * Wraps a DofMultiInfoCallback so that each DofMultiInfo change is queued on a Handler and
 * delivered unchanged to the target on that handler's thread.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.DofMultiInfoCallback;

/**
 * Callback forwarder for {@link DofMultiInfoCallback}
 */
public class DofMultiInfoCallbackForwarder
        extends CallbackForwarder<DofMultiInfoCallback> implements DofMultiInfoCallback {
    private DofMultiInfoCallbackForwarder(DofMultiInfoCallback callback, Handler handler) {
        super(callback, handler);
    }

    /**
     * Create an instance of {@link DofMultiInfoCallbackForwarder}.
     */
    public static DofMultiInfoCallbackForwarder newInstance(
            DofMultiInfoCallback callback, Handler handler) {
        if (callback == null) {
            return null;
        }

        return new DofMultiInfoCallbackForwarder(callback, handler);
    }

    @Override
    public void onDofMultiInfoChanged(Long timestamp, DofMultiInfo dofMultiInfo, CamDevice camDevice) {
        // The lambda captures the timestamp, info object and device as they are, so the target
        // gets exactly the values passed here.
        mHandler.post(() -> mTarget.onDofMultiInfoChanged(timestamp, dofMultiInfo, camDevice));
    }
}
