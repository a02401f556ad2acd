/*
 * Moves light condition updates, a timestamp and an integer condition, onto a client Handler's
 * thread before calling the client callback.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.LightConditionCallback;

public class LightConditionCallbackForwarder extends CallbackForwarder<LightConditionCallback>
        implements LightConditionCallback {
    private LightConditionCallbackForwarder(LightConditionCallback callback, Handler handler) {
        super(callback, handler);
    }

    public static LightConditionCallbackForwarder newInstance(LightConditionCallback callback, Handler handler) {
        if (callback == null) {
            return null;
        }
        return new LightConditionCallbackForwarder(callback, handler);
    }

    @Override
    public void onLightConditionChanged(Long timestamp, Integer lightCondition, CamDevice camDevice) {
        // Handler.post's result is not checked, so if the handler's looper has quit the update is
        // lost without notice.
        mHandler.post(() -> mTarget.onLightConditionChanged(timestamp, lightCondition, camDevice));
    }
}
