/*
 * Relays sensor sensitivity changes to a wrapped SensorSensitivityCallback by posting each
 * timestamped value through the base class's handler, so the target runs on that handler's thread.
 * The factory returns null for a null target.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.SensorSensitivityCallback;

public class SensorSensitivityCallbackForwarder extends CallbackForwarder<SensorSensitivityCallback> implements SensorSensitivityCallback {

    private SensorSensitivityCallbackForwarder(SensorSensitivityCallback forwardCallback, Handler callbackHandler) {
        super(forwardCallback, callbackHandler);
    }

    public static SensorSensitivityCallbackForwarder newInstance(
            SensorSensitivityCallback forwardCallback, Handler callbackHandler) {
        if (forwardCallback == null) {
            return null;
        }
        return new SensorSensitivityCallbackForwarder(forwardCallback, callbackHandler);
    }

    @Override
    public void onSensorSensitivityChanged(Long timestamp, Integer sensorSensitivity, CamDevice camDevice) {
        // Both the timestamp and the sensitivity are boxed and passed through unchanged, so null
        // values reach the target as null.
        mHandler.post(() -> mTarget.onSensorSensitivityChanged(timestamp, sensorSensitivity, camDevice));
    }
}
