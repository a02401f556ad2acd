/*
 * Relays still-capture events to a wrapped picture listener on a Handler thread: shutter,
 * progress, final and in-processing pictures, post-processing frame collection and results, and
 * errors. newInstance returns null when no listener is passed. Each wrapper method posts a lambda
 * that calls the matching mTarget method with unchanged arguments. Posts from one thread run first
 * in, first out, so a shutter raised before its picture is also delivered before it.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.net.Uri;
import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.PictureCallback;
import com.samsung.android.camera.core2.container.PictureDataInfo;

import java.io.File;
import java.nio.ByteBuffer;

public class PictureCallbackForwarder extends CallbackForwarder<PictureCallback>
        implements PictureCallback {
    private PictureCallbackForwarder(PictureCallback callback, Handler handler) {
        super(callback, handler);
    }

    /**
     * Because of the null result, callers holding an optional listener must check before calling.
     */
    public static PictureCallbackForwarder newInstance(PictureCallback callback, Handler handler) {
        return callback != null ? new PictureCallbackForwarder(callback, handler) : null;
    }

    @Override
    public void onDraftPostProcessingPictureTaken(Uri uri, File file, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onDraftPostProcessingPictureTaken(uri, file, camDevice));
    }

    @Override
    public void onError(int error, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onError(error, camDevice));
    }

    @Override
    public void onPictureTaken(ByteBuffer buffer, PictureDataInfo pictureDataInfo, CamDevice camDevice) {
        // The ByteBuffer and PictureDataInfo references are captured without copying. The target
        // sees the buffer's contents and position as they are when the post runs, not when the
        // event was raised.
        mHandler.post(() -> mTarget.onPictureTaken(buffer, pictureDataInfo, camDevice));
    }

    @Override
    public void onPostProcessingError(CamDevice camDevice) {
        mHandler.post(() -> mTarget.onPostProcessingError(camDevice));
    }

    @Override
    public void onPostProcessingFrameCollectionCompleted(CamDevice camDevice) {
        mHandler.post(() -> mTarget.onPostProcessingFrameCollectionCompleted(camDevice));
    }

    @Override
    public void onPostProcessingFrameCollectionStopped(CamDevice camDevice) {
        mHandler.post(() -> mTarget.onPostProcessingFrameCollectionStopped(camDevice));
    }

    @Override
    public void onPostProcessingPictureTaken(File file, CamDevice camDevice) {
        // The File object is forwarded as is; nothing here checks that it exists when the listener
        // runs.
        mHandler.post(() -> mTarget.onPostProcessingPictureTaken(file, camDevice));
    }

    @Override
    public void onProcessingFrameCollected(int collectedFrameCount, CamDevice camDevice) {
        // The frame count is an int captured at call time, so each queued post keeps its own
        // count, for example 1, 2, 3 in order.
        mHandler.post(() -> mTarget.onProcessingFrameCollected(collectedFrameCount, camDevice));
    }

    @Override
    public void onProcessingPictureTaken(ByteBuffer buffer, PictureDataInfo pictureDataInfo, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onProcessingPictureTaken(buffer, pictureDataInfo, camDevice));
    }

    @Override
    public void onProgress(int progress, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onProgress(progress, camDevice));
    }

    @Override
    public void onShutter(Long timestamp, CamDevice camDevice) {
        // The boxed timestamp is forwarded unchanged, so a null Long reaches the listener as null.
        mHandler.post(() -> mTarget.onShutter(timestamp, camDevice));
    }
}
