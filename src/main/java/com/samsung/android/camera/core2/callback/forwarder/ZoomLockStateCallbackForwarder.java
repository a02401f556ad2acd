/*
 * Relays zoom lock state changes to a wrapped callback on a Handler's thread. newInstance is the
 * only way to build one, and it yields null for a null target.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.ZoomLockStateCallback;

public class ZoomLockStateCallbackForwarder extends CallbackForwarder<ZoomLockStateCallback>
        implements ZoomLockStateCallback {
    private ZoomLockStateCallbackForwarder(ZoomLockStateCallback target, Handler handler) {
        super(target, handler);
    }

    public static ZoomLockStateCallbackForwarder newInstance(ZoomLockStateCallback target,
                                                             Handler handler) {
        if (target == null) {
            return null;
        }

        return new ZoomLockStateCallbackForwarder(target, handler);
    }

    @Override
    public void onZoomLockStateChanged(Long timestamp, Integer state, CamDevice device) {
        // Posting returns at once, so the reporting thread never blocks on the target, and changes
        // arrive in the order they were posted.
        mHandler.post(() -> mTarget.onZoomLockStateChanged(timestamp, state, device));
    }
}
