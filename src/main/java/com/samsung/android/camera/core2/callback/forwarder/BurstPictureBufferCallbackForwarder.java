/*
 * Routes burst capture data through a BufferForwarder rather than a Handler. The three entry
 * methods hand images, capture results and completion counts to the forwarder, and the callback
 * installed by setBufferForwarder turns what the forwarder delivers back into BurstPictureCallback
 * calls. setBufferForwarder must run before captures arrive, because every entry method drops its
 * input while no forwarder is set. Only JPEG and YUV_420_888 buffers reach the target; other
 * formats are logged and discarded.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.BurstPictureCallback;
import com.samsung.android.camera.core2.callbackutil.BufferForwarder;
import com.samsung.android.camera.core2.container.PictureDataInfo;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

/**
 * Callback forwarder for {@link BurstPictureCallback}
 */
public class BurstPictureBufferCallbackForwarder extends BufferCallbackForwarder<BurstPictureCallback> {
    private static final CLog.Tag TAG
            = new CLog.Tag(BurstPictureBufferCallbackForwarder.class.getSimpleName());

    private BurstPictureBufferCallbackForwarder(BurstPictureCallback callback) {
        super(callback);
    }

    /**
     * Create an instance of {@link BurstPictureBufferCallbackForwarder}.
     */
    public static BurstPictureBufferCallbackForwarder newInstance(BurstPictureCallback callback) {
        if (callback == null) {
            return null;
        }
        return new BurstPictureBufferCallbackForwarder(callback);
    }

    /**
     * Interface to receive {@link ImageBuffer}.
     */
    public void onBurstPictureTaken(ImageBuffer imageBuffer, CamDevice camDevice) {
        // With no forwarder set, the buffer is dropped silently, and nothing is kept for a
        // forwarder set later.
        if (mBufferForwarder != null) {
            mBufferForwarder.forward(imageBuffer, camDevice);
        }
    }

    public void onBurstPictureCompleted(int burstNumber) {
        if (mBufferForwarder != null) {
            // The count travels as the forwarder's notify object and comes back through onNotify
            // below, which passes it to the target only if it is an Integer.
            mBufferForwarder.notify(burstNumber);
        }
    }

    public void onBurstPictureTaken(Image image, TotalCaptureResult totalCaptureResult, CamDevice camDevice) {
        if (mBufferForwarder != null) {
            mBufferForwarder.forward(image, totalCaptureResult, camDevice);
        }
    }

    static CLog.Tag getTag() {
        return TAG;
    }

    @Override
    public void setBufferForwarder(BufferForwarder forwarder) {
        // The forward callback is installed before the forwarder is stored, so the forwarder
        // already has somewhere to deliver when an entry method first reaches it.
        if (forwarder != null) {
            forwarder.setForwardCallback(new BufferForwarder.ForwardCallback() {
                @Override
                public void onBufferForward(BufferForwarder.ForwardData forwardData) {
                    switch (forwardData.format) {
                        case JPEG:
                        case YUV_420_888:
                            // PictureDataInfo is built from the format, size and capture result
                            // carried by the forwarded data, and the target receives the forwarded
                            // buffer together with it.
                            final PictureDataInfo info = new PictureDataInfo.Builder(
                                    forwardData.format, forwardData.size, forwardData.captureResult).build();
                            mTarget.onBurstPictureTaken(forwardData.forwardBuffer, info, forwardData.camDevice);
                            break;
                        default:
                            CLog.e(getTag(),
                                    "BurstPictureBufferCallbackForwarder setBufferForwarder - "
                                            + "unsupported pictureFormat %s", forwardData.format);
                            break;
                    }
                }

                @Override
                public void onNotify(BufferForwarder.ForwardData forwardData) {
                    if (forwardData.notifyObject instanceof Integer) {
                        mTarget.onBurstPictureCompleted((Integer) forwardData.notifyObject, forwardData.camDevice);
                    }
                }
            });
        }
        // Passing null clears the stored forwarder, after which all three entry methods do
        // nothing.
        mBufferForwarder = forwarder;
    }
}
