/*
 * Relays the applied, error and removed outcomes of preview requests to a wrapped
 * PreviewStateCallback. Each outcome is posted through the base class's handler with its request
 * id and device, so the target is called on that handler's thread and not on the thread that
 * reported it.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.PreviewStateCallback;

public class PreviewStateCallbackForwarder extends CallbackForwarder<PreviewStateCallback> implements PreviewStateCallback {

    private PreviewStateCallbackForwarder(PreviewStateCallback forwardCallback, Handler callbackHandler) {
        super(forwardCallback, callbackHandler);
    }

    public static PreviewStateCallbackForwarder newInstance(
            PreviewStateCallback forwardCallback, Handler callbackHandler) {
        // A null target yields null rather than a forwarder, so the caller decides whether to
        // register anything.
        if (forwardCallback == null) {
            return null;
        }
        return new PreviewStateCallbackForwarder(forwardCallback, callbackHandler);
    }

    @Override
    public void onPreviewRequestApplied(int requestId, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onPreviewRequestApplied(requestId, camDevice));
    }

    @Override
    public void onPreviewRequestError(int requestId, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onPreviewRequestError(requestId, camDevice));
    }

    @Override
    public void onPreviewRequestRemoved(int requestId, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onPreviewRequestRemoved(requestId, camDevice));
    }
}
