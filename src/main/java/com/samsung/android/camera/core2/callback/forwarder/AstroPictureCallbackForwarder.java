/*
 * Forwards every astro picture event to a Handler: shutter, the normal, raw and calibration
 * pictures, and errors. The wrapped callback runs on that Handler's thread, and each call returns
 * once its runnable is queued.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.AstroPictureCallback;
import com.samsung.android.camera.core2.container.PictureDataInfo;

import java.nio.ByteBuffer;

public class AstroPictureCallbackForwarder extends CallbackForwarder<AstroPictureCallback> implements AstroPictureCallback {

    private AstroPictureCallbackForwarder(final AstroPictureCallback target, final Handler handler) {
        super(target, handler);
    }

    /**
     * Returns null for a null target, so callers must check for null before using the forwarder.
     */
    public static AstroPictureCallbackForwarder newInstance(final AstroPictureCallback target, final Handler handler) {
        if (target == null) {
            return null;
        }

        return new AstroPictureCallbackForwarder(target, handler);
    }

    @Override
    public void onCalibrationPictureTaken(final ByteBuffer buffer, final PictureDataInfo pictureDataInfo, final CamDevice camDevice) {
        // The ByteBuffer is handed over by reference, so its position and contents are whatever
        // they are when the posted runnable executes.
        mHandler.post(() -> mTarget.onCalibrationPictureTaken(buffer, pictureDataInfo, camDevice));
    }

    @Override
    public void onError(final int errorCode, final CamDevice camDevice) {
        mHandler.post(() -> mTarget.onError(errorCode, camDevice));
    }

    @Override
    public void onPictureTaken(final ByteBuffer buffer, final PictureDataInfo pictureDataInfo, final CamDevice camDevice) {
        mHandler.post(() -> mTarget.onPictureTaken(buffer, pictureDataInfo, camDevice));
    }

    @Override
    public void onRawPictureTaken(final ByteBuffer buffer, final PictureDataInfo pictureDataInfo, final CamDevice camDevice) {
        // Raw picture data goes through the same queue as the other events, so it reaches the
        // target after any event posted before it on this Handler.
        mHandler.post(() -> mTarget.onRawPictureTaken(buffer, pictureDataInfo, camDevice));
    }

    @Override
    public void onShutter(final Long timestamp, final CamDevice camDevice) {
        // Shutter notices share the Handler queue with picture results, so a shutter posted first
        // is delivered before a picture posted after it.
        mHandler.post(() -> mTarget.onShutter(timestamp, camDevice));
    }
}
