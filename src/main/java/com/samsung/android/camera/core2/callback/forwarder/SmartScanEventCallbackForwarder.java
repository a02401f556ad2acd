/*
 * Wraps a smart-scan result callback so that each result is delivered asynchronously through a
 * Handler post, not on the thread that reported it.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.SmartScanEventCallback;

public class SmartScanEventCallbackForwarder extends CallbackForwarder<SmartScanEventCallback>
        implements SmartScanEventCallback {
    private SmartScanEventCallbackForwarder(SmartScanEventCallback target, Handler handler) {
        super(target, handler);
    }

    public static SmartScanEventCallbackForwarder newInstance(SmartScanEventCallback target,
                                                              Handler handler) {
        if (target == null) {
            return null;
        }

        return new SmartScanEventCallbackForwarder(target, handler);
    }

    @Override
    public void onSmartScanResult(boolean result, float[] scores, CamDevice device) {
        mHandler.post(() -> mTarget.onSmartScanResult(result, scores, device));
    }
}
