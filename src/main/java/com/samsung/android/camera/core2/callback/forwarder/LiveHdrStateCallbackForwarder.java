/*
 * Relays live HDR state changes to a client callback, posting each one to the Handler supplied
 * through newInstance.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.LiveHdrStateCallback;

public class LiveHdrStateCallbackForwarder extends CallbackForwarder<LiveHdrStateCallback>
        implements LiveHdrStateCallback {
    private LiveHdrStateCallbackForwarder(LiveHdrStateCallback callback, Handler handler) {
        super(callback, handler);
    }

    public static LiveHdrStateCallbackForwarder newInstance(LiveHdrStateCallback callback, Handler handler) {
        if (callback == null) {
            return null;
        }
        return new LiveHdrStateCallbackForwarder(callback, handler);
    }

    @Override
    public void onLiveHdrStateChanged(Long timestamp, Integer liveHdrState, CamDevice camDevice) {
        // Updates posted in sequence from one thread run in that order on the handler thread, so
        // the client sees HDR states in the order they were reported.
        mHandler.post(() -> mTarget.onLiveHdrStateChanged(timestamp, liveHdrState, camDevice));
    }
}
