/*
 * Relays each event of a still capture to a wrapped STPictureCallback: shutter, processed and
 * unprocessed JPEG buffers, sequence and take completion, partial failure and error. Every one of
 * the seven callbacks is posted through the same handler, so the target receives all of them on
 * that handler's thread and never on the capturing thread. The factory returns null for a null
 * target.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.STPictureCallback;
import com.samsung.android.camera.core2.container.PictureDataInfo;

import java.nio.ByteBuffer;

public class STPictureCallbackForwarder extends CallbackForwarder<STPictureCallback> implements STPictureCallback {

    private STPictureCallbackForwarder(STPictureCallback forwardCallback, Handler callbackHandler) {
        super(forwardCallback, callbackHandler);
    }

    public static STPictureCallbackForwarder newInstance(
            STPictureCallback forwardCallback, Handler callbackHandler) {
        if (forwardCallback == null) {
            return null;
        }
        return new STPictureCallbackForwarder(forwardCallback, callbackHandler);
    }

    @Override
    public void onError(int reason, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onError(reason, camDevice));
    }

    @Override
    public void onPictureSequenceCompleted(int sequenceCount, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onPictureSequenceCompleted(sequenceCount, camDevice));
    }

    @Override
    public void onPictureTakeCompleted(CamDevice camDevice) {
        mHandler.post(() -> mTarget.onPictureTakeCompleted(camDevice));
    }

    @Override
    public void onPictureTaken(ByteBuffer bufferPictureJpeg, PictureDataInfo pictureDataInfo, CamDevice camDevice) {
        // The JPEG buffer is captured by reference, so its contents and position are read when the
        // posted call runs, not when it was posted.
        mHandler.post(() -> mTarget.onPictureTaken(bufferPictureJpeg, pictureDataInfo, camDevice));
    }

    @Override
    public void onPictureTakenWithError(int realizeFailedCount, CamDevice camDevice) {
        // The failed count is an int copied into the lambda, so later changes on the caller's side
        // do not alter what the target sees.
        mHandler.post(() -> mTarget.onPictureTakenWithError(realizeFailedCount, camDevice));
    }

    @Override
    public void onShutter(Long timestamp, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onShutter(timestamp, camDevice));
    }

    @Override
    public void onUnProcessedPictureTaken(ByteBuffer unProcessedPictureJpeg, PictureDataInfo pictureDataInfo, CamDevice camDevice) {
        // As with the processed picture, the unprocessed buffer and its info are shared with the
        // target rather than copied.
        mHandler.post(() -> mTarget.onUnProcessedPictureTaken(unProcessedPictureJpeg, pictureDataInfo, camDevice));
    }
}
