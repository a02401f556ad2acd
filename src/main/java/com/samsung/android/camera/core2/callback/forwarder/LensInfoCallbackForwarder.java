/*
 * Delivers lens info changes to a client callback, queuing each call on the Handler given at
 * creation so it runs on that handler's thread.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.LensInfoCallback;

public class LensInfoCallbackForwarder extends CallbackForwarder<LensInfoCallback> implements LensInfoCallback {
    private LensInfoCallbackForwarder(LensInfoCallback callback, Handler handler) {
        super(callback, handler);
    }

    /**
     * Only the callback is checked for null here; the handler argument is handed to the superclass
     * as given.
     */
    public static LensInfoCallbackForwarder newInstance(LensInfoCallback callback, Handler handler) {
        if (callback == null) {
            return null;
        }
        return new LensInfoCallbackForwarder(callback, handler);
    }

    @Override
    public void onLensInfoChanged(Long timestamp, LensInfo lensInfo, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onLensInfoChanged(timestamp, lensInfo, camDevice));
    }
}
