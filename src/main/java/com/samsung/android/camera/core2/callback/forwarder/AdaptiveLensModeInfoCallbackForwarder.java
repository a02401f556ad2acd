/*
 * Re-posts adaptive lens mode changes to a Handler so that the wrapped callback runs on that
 * Handler's thread, and the caller does not wait for it.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.AdaptiveLensModeInfoCallback;

public class AdaptiveLensModeInfoCallbackForwarder extends CallbackForwarder<AdaptiveLensModeInfoCallback> implements AdaptiveLensModeInfoCallback {

    private AdaptiveLensModeInfoCallbackForwarder(final AdaptiveLensModeInfoCallback target, final Handler handler) {
        super(target, handler);
    }

    /**
     * A null target yields a null forwarder instead of an object, so callers need to check the
     * result before passing it on.
     */
    public static AdaptiveLensModeInfoCallbackForwarder newInstance(final AdaptiveLensModeInfoCallback target, final Handler handler) {
        if (target == null) {
            return null;
        }

        return new AdaptiveLensModeInfoCallbackForwarder(target, handler);
    }

    @Override
    public void onAdaptiveLensModeInfoChanged(AdaptiveLensModeInfo adaptiveLensModeInfo, CamDevice camDevice) {
        // Unlike the other info forwarders here, no timestamp is passed. The info object goes by
        // reference, so the target sees its state at the moment the message runs.
        mHandler.post(() -> mTarget.onAdaptiveLensModeInfoChanged(adaptiveLensModeInfo, camDevice));
    }
}
