/*
 * Forwards AE info changes by posting each one to a Handler, so the wrapped callback runs on that
 * Handler's thread.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.AeInfoCallback;

public class AeInfoCallbackForwarder extends CallbackForwarder<AeInfoCallback> implements AeInfoCallback {

    private AeInfoCallbackForwarder(final AeInfoCallback target, final Handler handler) {
        super(target, handler);
    }

    /**
     * Gives null for a null target, so callers must null-check the result; the handler is passed
     * on unchecked.
     */
    public static AeInfoCallbackForwarder newInstance(final AeInfoCallback target, final Handler handler) {
        if (target == null) {
            return null;
        }

        return new AeInfoCallbackForwarder(target, handler);
    }

    @Override
    public void onAeInfoChanged(final Long timestamp, final AeInfo aeInfo, final CamDevice camDevice) {
        // The call returns as soon as the runnable is queued, and the target receives the same
        // AeInfo reference later.
        mHandler.post(() -> mTarget.onAeInfoChanged(timestamp, aeInfo, camDevice));
    }
}
