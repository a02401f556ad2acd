/*
 * Forwards AF info changes by posting each one to a Handler, so the wrapped callback runs on that
 * Handler's thread.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.AfInfoCallback;

public class AfInfoCallbackForwarder extends CallbackForwarder<AfInfoCallback> implements AfInfoCallback {

    private AfInfoCallbackForwarder(final AfInfoCallback target, final Handler handler) {
        super(target, handler);
    }

    /**
     * Gives null for a null target, so callers must null-check the result; the handler is passed
     * on unchecked.
     */
    public static AfInfoCallbackForwarder newInstance(final AfInfoCallback target, final Handler handler) {
        if (target == null) {
            return null;
        }

        return new AfInfoCallbackForwarder(target, handler);
    }

    @Override
    public void onAfInfoChanged(final Long timestamp, final AfInfo afInfo, final CamDevice camDevice) {
        // Queues the call and returns at once, and the target receives the same AfInfo reference
        // when the Handler runs it.
        mHandler.post(() -> mTarget.onAfInfoChanged(timestamp, afInfo, camDevice));
    }
}
