/*
 * Relays raw capture results to a wrapped RawPictureCallback by posting each onPictureTaken call
 * through the base class's handler. newInstance is the only way to build one and returns null for
 * a null target.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.RawPictureCallback;
import com.samsung.android.camera.core2.container.PictureDataInfo;

import java.nio.ByteBuffer;

public class RawPictureCallbackForwarder extends CallbackForwarder<RawPictureCallback> implements RawPictureCallback {

    private RawPictureCallbackForwarder(RawPictureCallback forwardCallback, Handler callbackHandler) {
        super(forwardCallback, callbackHandler);
    }

    public static RawPictureCallbackForwarder newInstance(
            RawPictureCallback forwardCallback, Handler callbackHandler) {
        if (forwardCallback == null) {
            return null;
        }
        return new RawPictureCallbackForwarder(forwardCallback, callbackHandler);
    }

    @Override
    public void onPictureTaken(ByteBuffer bufferPictureRaw, PictureDataInfo pictureDataInfo, CamDevice camDevice) {
        // Only the references to the raw buffer and its PictureDataInfo are captured, so the
        // target must not assume they were snapshotted when the picture was reported.
        mHandler.post(() -> mTarget.onPictureTaken(bufferPictureRaw, pictureDataInfo, camDevice));
    }
}
