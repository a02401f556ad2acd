/*
 * Relays per-frame scene detection info, a timestamp with a type code and a long array, to a
 * wrapped SceneDetectionInfoCallback by posting each call through the base class's handler. The
 * factory returns null for a null target.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.SceneDetectionInfoCallback;

public class SceneDetectionInfoCallbackForwarder extends CallbackForwarder<SceneDetectionInfoCallback> implements SceneDetectionInfoCallback {

    private SceneDetectionInfoCallbackForwarder(SceneDetectionInfoCallback forwardCallback, Handler callbackHandler) {
        super(forwardCallback, callbackHandler);
    }

    public static SceneDetectionInfoCallbackForwarder newInstance(
            SceneDetectionInfoCallback forwardCallback, Handler callbackHandler) {
        if (forwardCallback == null) {
            return null;
        }
        return new SceneDetectionInfoCallbackForwarder(forwardCallback, callbackHandler);
    }

    @Override
    public void onSceneDetectionInfo(Long timestamp, int type, long[] data, CamDevice camDevice) {
        // The long array is handed over by reference, so the producer and the target share it
        // until the posted call has run.
        mHandler.post(() -> mTarget.onSceneDetectionInfo(timestamp, type, data, camDevice));
    }

}
