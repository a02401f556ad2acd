/*
 * Hands natural blur info updates to a wrapped listener on a Handler thread. newInstance returns
 * null when no listener is given. The one callback queues a lambda that repeats the call on
 * mTarget.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.NaturalBlurInfoCallback;

public class NaturalBlurInfoCallbackForwarder extends CallbackForwarder<NaturalBlurInfoCallback>
        implements NaturalBlurInfoCallback {
    private NaturalBlurInfoCallbackForwarder(NaturalBlurInfoCallback callback, Handler handler) {
        super(callback, handler);
    }

    public static NaturalBlurInfoCallbackForwarder newInstance(NaturalBlurInfoCallback callback, Handler handler) {
        return callback == null ? null : new NaturalBlurInfoCallbackForwarder(callback, handler);
    }

    @Override
    public void onNaturalBlurInfoChanged(Long timestamp, NaturalBlurInfo naturalBlurInfo, CamDevice camDevice) {
        // Each update becomes its own queued message and nothing is merged, so a fast stream of
        // updates delivers every one, in order.
        mHandler.post(() -> mTarget.onNaturalBlurInfoChanged(timestamp, naturalBlurInfo, camDevice));
    }
}
