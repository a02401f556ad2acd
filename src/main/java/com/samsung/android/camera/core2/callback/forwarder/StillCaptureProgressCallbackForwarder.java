/*
 * Forwards still-capture progress updates to a wrapped callback on a Handler's thread.
 * Construction goes through newInstance, which refuses a null target by returning null.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.StillCaptureProgressCallback;

public class StillCaptureProgressCallbackForwarder extends CallbackForwarder<StillCaptureProgressCallback>
        implements StillCaptureProgressCallback {

    private StillCaptureProgressCallbackForwarder(StillCaptureProgressCallback target, Handler handler) {
        super(target, handler);
    }

    public static StillCaptureProgressCallbackForwarder newInstance(StillCaptureProgressCallback target,
                                                                    Handler handler) {
        if (target == null) {
            return null;
        }

        return new StillCaptureProgressCallbackForwarder(target, handler);
    }

    @Override
    public void onStillCaptureProgressChanged(Long timestamp, Integer progress, CamDevice device) {
        mHandler.post(() -> mTarget.onStillCaptureProgressChanged(timestamp, progress, device));
    }
}
