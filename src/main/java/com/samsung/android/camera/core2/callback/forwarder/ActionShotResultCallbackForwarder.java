/*
 * Wraps an action shot result callback so that each call is posted to a Handler. The target then
 * runs on that Handler's thread, not on the caller's thread, and the caller returns at once.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.ActionShotResultCallback;

public class ActionShotResultCallbackForwarder
        extends CallbackForwarder<ActionShotResultCallback>
        implements ActionShotResultCallback {

    private ActionShotResultCallbackForwarder(final ActionShotResultCallback target, final Handler handler) {
        super(target, handler);
    }

    /**
     * Returns null rather than a forwarder when the target is null, so callers must check the
     * result; the handler is not checked here.
     */
    public static ActionShotResultCallbackForwarder newInstance(final ActionShotResultCallback target, final Handler handler) {
        if (target == null) {
            return null;
        }

        return new ActionShotResultCallbackForwarder(target, handler);
    }

    @Override
    public void onActionShotResultChanged(final Long timestamp, final long[] actionShotResults, final CamDevice camDevice) {
        // The array is captured by reference in the posted lambda, so any change made to it before
        // the message runs is what the target sees.
        mHandler.post(() -> mTarget.onActionShotResultChanged(timestamp, actionShotResults, camDevice));
    }
}
