/*
 * Relays post-processor sequence count changes to a wrapped PostProcessorStatusCallback by posting
 * each call through the base class's handler, so the target runs on that handler's thread instead
 * of the caller's. The private constructor leaves the static factory as the only way to build one.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.PostProcessorStatusCallback;

public class PostProcessorStatusCallbackForwarder extends CallbackForwarder<PostProcessorStatusCallback> implements PostProcessorStatusCallback {

    private PostProcessorStatusCallbackForwarder(PostProcessorStatusCallback forwardCallback, Handler callbackHandler) {
        super(forwardCallback, callbackHandler);
    }

    public static PostProcessorStatusCallbackForwarder newInstance(
            PostProcessorStatusCallback forwardCallback, Handler callbackHandler) {
        // A null target yields no forwarder, so callers must check the result before registering
        // it.
        if (forwardCallback == null) {
            return null;
        }
        return new PostProcessorStatusCallbackForwarder(forwardCallback, callbackHandler);
    }

    @Override
    public void onPostProcessorSequenceCountChanged(int sequenceCount, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onPostProcessorSequenceCountChanged(sequenceCount, camDevice));
    }
}
