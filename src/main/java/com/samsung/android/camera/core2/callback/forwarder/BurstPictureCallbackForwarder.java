/*
 * Relays the three burst picture events of a BurstPictureCallback (picture taken, burst started
 * and burst completed) through a Handler. Each target call runs on the handler's thread, in
 * posting order, after the forwarding method has returned.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.BurstPictureCallback;
import com.samsung.android.camera.core2.container.PictureDataInfo;

import java.nio.ByteBuffer;

/**
 * Callback forwarder for {@link BurstPictureCallback}.
 */
public class BurstPictureCallbackForwarder
        extends CallbackForwarder<BurstPictureCallback> implements BurstPictureCallback {
    private BurstPictureCallbackForwarder(BurstPictureCallback callback, Handler handler) {
        super(callback, handler);
    }

    /**
     * Create an instance of {@link BurstPictureCallbackForwarder}.
     */
    public static BurstPictureCallbackForwarder newInstance(BurstPictureCallback callback, Handler handler) {
        if (callback == null) {
            return null;
        }

        return new BurstPictureCallbackForwarder(callback, handler);
    }

    @Override
    public void onBurstPictureTaken(ByteBuffer jpeg, PictureDataInfo info, CamDevice camDevice) {
        // The lambda holds the same ByteBuffer and info objects, not copies, so any change the
        // producer makes before the handler runs is visible to the target.
        mHandler.post(() -> mTarget.onBurstPictureTaken(jpeg, info, camDevice));
    }

    @Override
    public void onBurstPictureStarted(int burstNumber, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onBurstPictureStarted(burstNumber, camDevice));
    }

    @Override
    public void onBurstPictureCompleted(int burstNumber, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onBurstPictureCompleted(burstNumber, camDevice));
    }
}
