/*
 * Wraps an event-finder result callback so each result, with its id and raw byte payload, is
 * delivered to the client on the supplied Handler's thread.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.EventFinderResultCallback;

public class EventFinderResultCallbackForwarder extends CallbackForwarder<EventFinderResultCallback> implements
        EventFinderResultCallback {
    private EventFinderResultCallbackForwarder(EventFinderResultCallback callback, Handler handler) {
        super(callback, handler);
    }

    public static EventFinderResultCallbackForwarder newInstance(EventFinderResultCallback callback, Handler handler) {
        if (callback == null) {
            return null;
        }
        return new EventFinderResultCallbackForwarder(callback, handler);
    }

    @Override
    public void onEventFinderResult(Long timestamp, Integer id, byte[] result, CamDevice camDevice) {
        // The lambda captures the result array by reference, so the client sees any writes made to
        // it after this call but before the posted runnable runs.
        mHandler.post(() -> mTarget.onEventFinderResult(timestamp, id, result, camDevice));
    }
}
