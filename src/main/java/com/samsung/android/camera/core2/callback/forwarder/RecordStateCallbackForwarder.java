/*
 * Relays the applied, error and removed outcomes of recording requests to a wrapped
 * RecordStateCallback. Each outcome is posted through the base class's handler with the request id
 * and device, so the target runs on that handler's thread.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.RecordStateCallback;

public class RecordStateCallbackForwarder extends CallbackForwarder<RecordStateCallback> implements RecordStateCallback {

    private RecordStateCallbackForwarder(RecordStateCallback forwardCallback, Handler callbackHandler) {
        super(forwardCallback, callbackHandler);
    }

    public static RecordStateCallbackForwarder newInstance(
            RecordStateCallback forwardCallback, Handler callbackHandler) {
        // Returning null for a null target lets callers skip registration without building a
        // forwarder that has nothing to call.
        if (forwardCallback == null) {
            return null;
        }
        return new RecordStateCallbackForwarder(forwardCallback, callbackHandler);
    }

    @Override
    public void onRecordRequestApplied(int requestId, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onRecordRequestApplied(requestId, camDevice));
    }

    @Override
    public void onRecordRequestError(int requestId, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onRecordRequestError(requestId, camDevice));
    }

    @Override
    public void onRecordRequestRemoved(int requestId, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onRecordRequestRemoved(requestId, camDevice));
    }
}
