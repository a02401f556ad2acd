/*
 * Relays raw preview frame buffers to a wrapped PreviewCallback by posting each call through the
 * base class's handler; the static factory returns null when no target is given.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.PreviewCallback;

import java.nio.ByteBuffer;

public class PreviewCallbackForwarder extends CallbackForwarder<PreviewCallback> implements PreviewCallback {

    private PreviewCallbackForwarder(PreviewCallback forwardCallback, Handler callbackHandler) {
        super(forwardCallback, callbackHandler);
    }

    public static PreviewCallbackForwarder newInstance(
            PreviewCallback forwardCallback, Handler callbackHandler) {
        if (forwardCallback == null) {
            return null;
        }
        return new PreviewCallbackForwarder(forwardCallback, callbackHandler);
    }

    @Override
    public void onPreviewFrame(ByteBuffer buffer, DataInfo dataInfo, CamDevice camDevice) {
        // The lambda captures the ByteBuffer reference, not its contents, so the target reads
        // whatever the buffer holds, and its position, when the posted call runs.
        mHandler.post(() -> mTarget.onPreviewFrame(buffer, dataInfo, camDevice));
    }
}
