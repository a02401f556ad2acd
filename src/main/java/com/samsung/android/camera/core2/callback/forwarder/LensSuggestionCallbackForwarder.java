/*
 * Forwards lens suggestion state changes to a client callback via a Handler; unlike the lens info
 * forwarder, the event carries no timestamp, only a state and the device.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.LensSuggestionCallback;

public class LensSuggestionCallbackForwarder extends CallbackForwarder<LensSuggestionCallback>
        implements LensSuggestionCallback {
    private LensSuggestionCallbackForwarder(LensSuggestionCallback callback, Handler handler) {
        super(callback, handler);
    }

    public static LensSuggestionCallbackForwarder newInstance(LensSuggestionCallback callback, Handler handler) {
        if (callback == null) {
            return null;
        }
        return new LensSuggestionCallbackForwarder(callback, handler);
    }

    @Override
    public void onLensSuggestionChanged(Integer state, CamDevice camDevice) {
        // The call returns as soon as the runnable is queued, so the client may see this state
        // after later camera events have already been reported.
        mHandler.post(() -> mTarget.onLensSuggestionChanged(state, camDevice));
    }
}
