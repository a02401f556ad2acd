package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.MultiExposurePictureCallback;
import com.samsung.android.camera.core2.container.PictureDataInfo;

import java.nio.ByteBuffer;

/**
 * Relays multi-exposure picture events to the wrapped callback on the handler's thread. Each
 * method returns as soon as the call is queued.
 */
public class MultiExposurePictureCallbackForwarder extends CallbackForwarder<MultiExposurePictureCallback>
        implements MultiExposurePictureCallback {
    private MultiExposurePictureCallbackForwarder(MultiExposurePictureCallback callback, Handler handler) {
        super(callback, handler);
    }

    /**
     * A null callback yields a null forwarder, never one that silently drops events.
     */
    public static MultiExposurePictureCallbackForwarder newInstance(MultiExposurePictureCallback callback,
                                                                    Handler handler) {
        return callback != null ? new MultiExposurePictureCallbackForwarder(callback, handler) : null;
    }

    @Override
    public void onError(int i, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onError(i, camDevice));
    }

    @Override
    public void onMultiExposureBurstPictureCompleted(int i, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onMultiExposureBurstPictureCompleted(i, camDevice));
    }

    @Override
    public void onMultiExposureBurstPictureStarted(int i, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onMultiExposureBurstPictureStarted(i, camDevice));
    }

    @Override
    public void onPictureTaken(ByteBuffer byteBuffer, PictureDataInfo pictureDataInfo, CamDevice camDevice) {
        // Only the buffer reference is captured, so the target gets the same object later. Whoever
        // fills it must leave it untouched until the posted call has run.
        mHandler.post(() -> mTarget.onPictureTaken(byteBuffer, pictureDataInfo, camDevice));
    }

    @Override
    public void onProgress(int i, ByteBuffer byteBuffer, PictureDataInfo pictureDataInfo, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onProgress(i, byteBuffer, pictureDataInfo, camDevice));
    }

    @Override
    public void onRawPictureTaken(ByteBuffer byteBuffer, PictureDataInfo pictureDataInfo, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onRawPictureTaken(byteBuffer, pictureDataInfo, camDevice));
    }

    @Override
    public void onShutter(Long aLong, CamDevice camDevice) {
        // A null timestamp is forwarded as is, because the lambda never unboxes it.
        mHandler.post(() -> mTarget.onShutter(aLong, camDevice));
    }
}
