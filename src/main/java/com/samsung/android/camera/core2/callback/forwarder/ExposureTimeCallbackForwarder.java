/*
 * Forwards sensor exposure time updates to a client callback by posting them to a Handler, moving
 * delivery off the thread that reports them.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.ExposureTimeCallback;

public class ExposureTimeCallbackForwarder extends CallbackForwarder<ExposureTimeCallback>
        implements ExposureTimeCallback {
    private ExposureTimeCallbackForwarder(ExposureTimeCallback callback, Handler handler) {
        super(callback, handler);
    }

    public static ExposureTimeCallbackForwarder newInstance(ExposureTimeCallback callback, Handler handler) {
        if (callback == null) {
            return null;
        }
        return new ExposureTimeCallbackForwarder(callback, handler);
    }

    @Override
    public void onExposureTimeChanged(Long timestamp, Long sensorExposureTime, CamDevice camDevice) {
        // Handler.post returns false if the target looper is quitting; that value is ignored here,
        // so such an update is dropped silently.
        mHandler.post(() -> mTarget.onExposureTimeChanged(timestamp, sensorExposureTime, camDevice));
    }
}
