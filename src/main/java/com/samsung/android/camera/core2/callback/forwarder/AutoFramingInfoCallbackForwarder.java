/*
 * Forwards auto framing info changes by posting each one to a Handler, so the wrapped callback
 * runs on that Handler's thread.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.AutoFramingInfoCallback;

public class AutoFramingInfoCallbackForwarder extends CallbackForwarder<AutoFramingInfoCallback> implements AutoFramingInfoCallback {

    private AutoFramingInfoCallbackForwarder(final AutoFramingInfoCallback target, final Handler handler) {
        super(target, handler);
    }

    /**
     * A null target yields null instead of a forwarder, so callers need a null check.
     */
    public static AutoFramingInfoCallbackForwarder newInstance(final AutoFramingInfoCallback target, final Handler handler) {
        if (target == null) {
            return null;
        }

        return new AutoFramingInfoCallbackForwarder(target, handler);
    }

    @Override
    public void onAutoFramingInfoChanged(final Long timestamp, final AutoFramingInfo autoFramingInfo, final CamDevice camDevice) {
        // The call returns as soon as the runnable is queued, and the target receives the
        // timestamp and the same AutoFramingInfo reference later.
        mHandler.post(() -> mTarget.onAutoFramingInfoChanged(timestamp, autoFramingInfo, camDevice));
    }
}
