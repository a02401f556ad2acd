/*
 * Relays preview snapshot results and snapshot errors to a wrapped PreviewSnapShotCallback,
 * posting each call through the base class's handler so the target runs on that handler's thread.
 * The private constructor leaves newInstance as the only way to build one, and it returns null for
 * a null target.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;
import android.util.Size;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.PreviewSnapShotCallback;

import java.nio.ByteBuffer;

public class PreviewSnapShotCallbackForwarder extends CallbackForwarder<PreviewSnapShotCallback> implements PreviewSnapShotCallback {

    private PreviewSnapShotCallbackForwarder(PreviewSnapShotCallback forwardCallback, Handler callbackHandler) {
        super(forwardCallback, callbackHandler);
    }

    public static PreviewSnapShotCallbackForwarder newInstance(
            PreviewSnapShotCallback forwardCallback, Handler callbackHandler) {
        if (forwardCallback == null) {
            return null;
        }
        return new PreviewSnapShotCallbackForwarder(forwardCallback, callbackHandler);
    }

    @Override
    public void onError(CamDevice camDevice) {
        mHandler.post(() -> mTarget.onError(camDevice));
    }

    @Override
    public void onPreviewSnapShotTaken(ByteBuffer previewSnapshotBuffer, Size previewSize, CamDevice camDevice) {
        // The snapshot buffer and size are passed by reference; nothing is copied before the post.
        mHandler.post(() -> mTarget.onPreviewSnapShotTaken(previewSnapshotBuffer, previewSize, camDevice));
    }
}
