/*
 * Wraps a camera callback so that frames pass through a BufferForwarder before they reach the
 * target callback. Incoming onPreviewFrame or onBurstPictureTaken calls go to the forwarder's
 * forward, and burst completion goes to its notify. The forwarder later calls back into the
 * ForwardCallback that setBufferForwarder installed, which builds the data info and invokes
 * mTarget. Until a non-null forwarder is set, incoming buffers and notifications are silently
 * dropped. The factories return null for a null target, so callers must check the result.
 */
package com.samsung.android.camera.core2.callbackutil;

import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.BurstPictureCallback;
import com.samsung.android.camera.core2.callback.PreviewCallback;
import com.samsung.android.camera.core2.container.PictureDataInfo;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

/**
 * Routes buffers through a {@link BufferForwarder} to the target callback.
 */
public abstract class BufferCallbackForwarder<Callback_T> {
    private static final CLog.Tag TAG = new CLog.Tag(BufferCallbackForwarder.class.getSimpleName());

    /**
     * Assigned only through setBufferForwarder; while it is null, every entry method in the
     * subclasses does nothing.
     */
    protected BufferForwarder mBufferForwarder;
    protected final Callback_T mTarget;

    protected BufferCallbackForwarder(Callback_T target) {
        mTarget = target;
    }

    public BufferForwarder getBufferForwarder() {
        return mBufferForwarder;
    }

    public Callback_T getTarget() {
        return mTarget;
    }

    /**
     * An implementation must register a ForwardCallback on the forwarder before storing it, since
     * that callback is the only path from forwarded data back to mTarget.
     */
    public abstract void setBufferForwarder(BufferForwarder forwarder);

    public static class PreviewBufferCallbackForwarder extends BufferCallbackForwarder<PreviewCallback> {

        private PreviewBufferCallbackForwarder(PreviewCallback target) {
            super(target);
        }

        public static PreviewBufferCallbackForwarder newInstance(PreviewCallback target) {
            if (target == null) {
                return null;
            }

            return new PreviewBufferCallbackForwarder(target);
        }

        public void onPreviewFrame(Image previewData, CamDevice camDevice) {
            if (mBufferForwarder != null) {
                // The capture-result argument is passed as null, because the preview path carries
                // no capture metadata.
                mBufferForwarder.forward(previewData, null, camDevice);
            }
        }

        public void onPreviewFrame(ImageBuffer previewData, CamDevice camDevice) {
            if(mBufferForwarder != null) {
                mBufferForwarder.forward(previewData, camDevice);
            }
        }

        @Override
        public void setBufferForwarder(BufferForwarder bufferForwarder) {
            // A null forwarder is accepted and stored, which switches forwarding off.
            if (bufferForwarder != null) {
                bufferForwarder.setForwardCallback(new BufferForwarder.ForwardCallback() {
                    @Override
                    public void onBufferForward(BufferForwarder.ForwardData forwardData) {
                        // A PreviewCallback.DataInfo needs the format, so data without one is
                        // logged and not delivered.
                        if(forwardData.format != null) {
                            mTarget.onPreviewFrame(forwardData.forwardBuffer, new PreviewCallback.DataInfo(forwardData.size,
                                    Long.valueOf(forwardData.timestamp), forwardData.format), forwardData.camDevice);
                        } else {
                            CLog.e(TAG, "onBufferForward : %s", forwardData.toString());
                        }
                    }

                    @Override
                    public void onNotify(BufferForwarder.ForwardData forwardData) {

                    }
                });
            }

            mBufferForwarder = bufferForwarder;
        }
    }

    public static class BurstPictureBufferCallbackForwarder extends BufferCallbackForwarder<BurstPictureCallback> {

        private BurstPictureBufferCallbackForwarder(BurstPictureCallback target) {
            super(target);
        }

        public static BurstPictureBufferCallbackForwarder newInstance(BurstPictureCallback target) {
            if (target == null) {
                return null;
            }

            return new BurstPictureBufferCallbackForwarder(target);
        }

        public void onBurstPictureCompleted(int burstShotSequenceId) {
            if (mBufferForwarder != null) {
                // The sequence ID is boxed as an Integer so that onNotify can recognise it by type
                // and hand it back.
                mBufferForwarder.notify(Integer.valueOf(burstShotSequenceId));
            }
        }

        public void onBurstPictureTaken(ImageBuffer pictureData, CamDevice camDevice) {
            if (mBufferForwarder != null) {
                mBufferForwarder.forward(pictureData, camDevice);
            }
        }

        public void onBurstPictureTaken(Image pictureData, TotalCaptureResult pictureCaptureMetaData, CamDevice camDevice) {
            if (mBufferForwarder != null) {
                mBufferForwarder.forward(pictureData, pictureCaptureMetaData, camDevice);
            }
        }

        @Override
        public void setBufferForwarder(BufferForwarder bufferForwarder) {
            if (bufferForwarder != null) {
                bufferForwarder.setForwardCallback(new BufferForwarder.ForwardCallback() {
                    @Override
                    public void onBufferForward(BufferForwarder.ForwardData forwardData) {
                        // Only JPEG and YUV_420_888 reach the target; any other format is logged
                        // and dropped.
                        switch (forwardData.format) {
                            case JPEG:
                                // fall through
                            case YUV_420_888:
                                // The format, size and capture result carried in ForwardData
                                // rebuild the PictureDataInfo that the target expects.
                                mTarget.onBurstPictureTaken(forwardData.forwardBuffer,
                                        new PictureDataInfo.Builder(forwardData.format, forwardData.size, forwardData.captureResult).build(),
                                        forwardData.camDevice);
                                break;

                            default:
                                CLog.e(TAG, "BurstPictureBufferCallbackForwarder setBufferForwarder - unsupported "
                                        + "pictureFormat %s", forwardData.format);
                                break;
                        }
                    }

                    @Override
                    public void onNotify(BufferForwarder.ForwardData forwardData) {
                        // Other notify object types are ignored. The CamDevice is taken from
                        // forwardData, because onBurstPictureCompleted on this class receives
                        // none.
                        if(forwardData.notifyObject instanceof Integer) {
                            mTarget.onBurstPictureCompleted((Integer) forwardData.notifyObject,
                                    forwardData.camDevice);
                        }
                    }
                });
            }

            mBufferForwarder = bufferForwarder;
        }
    }
}
