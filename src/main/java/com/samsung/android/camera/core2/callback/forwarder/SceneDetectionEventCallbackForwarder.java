/*
 * Relays scene detection events, each a type code with a long array payload, to a wrapped
 * SceneDetectionEventCallback by posting the call through the base class's handler. The factory
 * returns null for a null target.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.SceneDetectionEventCallback;

public class SceneDetectionEventCallbackForwarder extends CallbackForwarder<SceneDetectionEventCallback> implements SceneDetectionEventCallback {

    private SceneDetectionEventCallbackForwarder(SceneDetectionEventCallback forwardCallback, Handler callbackHandler) {
        super(forwardCallback, callbackHandler);
    }

    public static SceneDetectionEventCallbackForwarder newInstance(
            SceneDetectionEventCallback forwardCallback, Handler callbackHandler) {
        if (forwardCallback == null) {
            return null;
        }
        return new SceneDetectionEventCallbackForwarder(forwardCallback, callbackHandler);
    }

    @Override
    public void onSceneDetectionEvent(int type, long[] data, CamDevice camDevice) {
        // The data array is shared, not copied, so writes to it before the posted call runs are
        // visible to the target.
        mHandler.post(() -> mTarget.onSceneDetectionEvent(type, data, camDevice));
    }
}
