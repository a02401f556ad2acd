/*
 * Relays multi-exposure capture events to a wrapped listener on a Handler's thread: burst start
 * and end, shutter, progress, processed and raw frames, and errors. newInstance gives null when no
 * listener is passed, otherwise a wrapper. Each wrapper method posts one lambda to mHandler that
 * replays the call on mTarget with unchanged arguments. Posts from one thread run in order, so the
 * listener sees events in the sequence they were raised.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.MultiExposurePictureCallback;
import com.samsung.android.camera.core2.container.PictureDataInfo;

import java.nio.ByteBuffer;

public class MultiExposurePictureCallbackForwarder extends CallbackForwarder<MultiExposurePictureCallback>
        implements MultiExposurePictureCallback {
    private MultiExposurePictureCallbackForwarder(MultiExposurePictureCallback callback, Handler handler) {
        super(callback, handler);
    }

    /**
     * The constructor is private, so this factory is the only way to get a wrapper.
     */
    public static MultiExposurePictureCallbackForwarder newInstance(MultiExposurePictureCallback callback,
                                                                    Handler handler) {
        return callback != null ? new MultiExposurePictureCallbackForwarder(callback, handler) : null;
    }

    @Override
    public void onError(int reason, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onError(reason, camDevice));
    }

    @Override
    public void onMultiExposureBurstPictureCompleted(int burstId, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onMultiExposureBurstPictureCompleted(burstId, camDevice));
    }

    @Override
    public void onMultiExposureBurstPictureStarted(int burstId, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onMultiExposureBurstPictureStarted(burstId, camDevice));
    }

    @Override
    public void onPictureTaken(ByteBuffer byteBuffer, PictureDataInfo pictureDataInfo, CamDevice camDevice) {
        // The ByteBuffer reference is captured, not copied, so the target reads whatever the
        // buffer holds when the post runs, including its position and limit at that time.
        mHandler.post(() -> mTarget.onPictureTaken(byteBuffer, pictureDataInfo, camDevice));
    }

    @Override
    public void onProgress(int progress, ByteBuffer byteBuffer, PictureDataInfo pictureDataInfo, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onProgress(progress, byteBuffer, pictureDataInfo, camDevice));
    }

    @Override
    public void onRawPictureTaken(ByteBuffer byteBuffer, PictureDataInfo pictureDataInfo, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onRawPictureTaken(byteBuffer, pictureDataInfo, camDevice));
    }

    /**
     * The boxed timestamp passes through untouched, so a null Long reaches the target as null.
     */
    @Override
    public void onShutter(Long timestamp, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onShutter(timestamp, camDevice));
    }
}
