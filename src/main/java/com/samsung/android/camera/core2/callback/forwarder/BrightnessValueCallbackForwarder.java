/*
 * Wraps a BrightnessValueCallback so each brightness value change is posted to a Handler. The
 * change then reaches the target on that handler's thread, in the order the changes were posted.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.BrightnessValueCallback;

/**
 * Callback forwarder for {@link BrightnessValueCallback}
 */
public class BrightnessValueCallbackForwarder
        extends CallbackForwarder<BrightnessValueCallback> implements BrightnessValueCallback {
    private BrightnessValueCallbackForwarder(BrightnessValueCallback callback, Handler handler) {
        super(callback, handler);
    }

    /**
     * Create an instance of {@link BrightnessValueCallbackForwarder}.
     */
    public static BrightnessValueCallbackForwarder newInstance(
            BrightnessValueCallback callback, Handler handler) {
        // Returning null here means the base constructor's null check on the target is never
        // reached with null, while a null handler still reaches that check.
        if (callback == null) {
            return null;
        }

        return new BrightnessValueCallbackForwarder(callback, handler);
    }

    @Override
    public void onBrightnessValueChanged(Long timestamp, Integer value, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onBrightnessValueChanged(timestamp, value, camDevice));
    }
}
