/*
 * Forwards every AGIF event to a Handler: burst start and completion, the capture result, progress
 * and errors. Each call becomes a separate post, so the wrapped callback runs on the Handler's
 * thread in the order the calls were posted.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.net.Uri;
import android.os.Handler;
import android.util.Size;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.AgifEventCallback;

public class AgifEventCallbackForwarder extends CallbackForwarder<AgifEventCallback> implements AgifEventCallback {

    private AgifEventCallbackForwarder(final AgifEventCallback target, final Handler handler) {
        super(target, handler);
    }

    /**
     * Returns null when there is no target, so callers must check for null before using the
     * forwarder.
     */
    public static AgifEventCallbackForwarder newInstance(final AgifEventCallback target, final Handler handler) {
        if (target == null) {
            return null;
        }

        return new AgifEventCallbackForwarder(target, handler);
    }

    @Override
    public void onAgifBurstPictureCompleted(final int jpegCount, final CamDevice camDevice) {
        // Posts for the same Handler run in posting order, so a completion posted after its start
        // reaches the target after it.
        mHandler.post(() -> mTarget.onAgifBurstPictureCompleted(jpegCount, camDevice));
    }

    @Override
    public void onAgifBurstPictureStarted(final int jpegCount, final CamDevice camDevice) {
        mHandler.post(() -> mTarget.onAgifBurstPictureStarted(jpegCount, camDevice));
    }

    @Override
    public void onCaptureResult(final Uri uri, final Size resultSize, final CamDevice camDevice) {
        // The Uri and Size are captured in the lambda and delivered unchanged.
        mHandler.post(() -> mTarget.onCaptureResult(uri, resultSize, camDevice));
    }

    @Override
    public void onError(final int errorCode, final CamDevice camDevice) {
        mHandler.post(() -> mTarget.onError(errorCode, camDevice));
    }

    @Override
    public void onProgress(final int percentage, final CamDevice camDevice) {
        // Progress updates queue like every other event here, so a burst of percentages reaches
        // the target one by one in the order they were posted.
        mHandler.post(() -> mTarget.onProgress(percentage, camDevice));
    }
}
