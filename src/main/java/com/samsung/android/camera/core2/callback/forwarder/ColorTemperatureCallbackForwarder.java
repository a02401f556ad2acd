/*
 * Moves color temperature updates onto a Handler's thread. Each onColorTemperatureChanged call
 * posts one task, which later passes the same timestamp, value and device to the wrapped
 * ColorTemperatureCallback.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.ColorTemperatureCallback;

/**
 * Callback forwarder for {@link ColorTemperatureCallback}.
 */
public class ColorTemperatureCallbackForwarder
        extends CallbackForwarder<ColorTemperatureCallback> implements ColorTemperatureCallback {
    private ColorTemperatureCallbackForwarder(ColorTemperatureCallback callback, Handler handler) {
        super(callback, handler);
    }

    /**
     * Create an instance of {@link ColorTemperatureCallbackForwarder}.
     */
    public static ColorTemperatureCallbackForwarder newInstance(
            ColorTemperatureCallback callback, Handler handler) {
        // A null callback produces no forwarder. Only a non-null callback reaches the constructor,
        // which still checks the handler.
        if (callback == null) {
            return null;
        }

        return new ColorTemperatureCallbackForwarder(callback, handler);
    }

    @Override
    public void onColorTemperatureChanged(Long timestamp, Integer colorTemperature, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onColorTemperatureChanged(timestamp, colorTemperature, camDevice));
    }
}
