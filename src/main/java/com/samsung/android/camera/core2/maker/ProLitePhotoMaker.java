/*
 * Runs still capture for this maker: takePicture asks the device for a compressed JPEG, or for an
 * uncompressed YUV frame when the watermark chain is active and watermark info was given, and the
 * device picture callback built in the constructor routes each result. JPEG results go straight to
 * the app's picture callback, with a thumbnail built when the device sent none. YUV results run
 * through the non-destruction node chain, which initializeMaker connects to the watermark chain;
 * the SEF node at the end of that chain delivers the final picture. mPictureProcessLock is held
 * while a picture is processed and while the chains are created or released, and mDelayedShutter
 * carries a decision made in takePicture into the shutter and picture callbacks.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureResult;
import android.os.Handler;
import android.util.Range;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.CamDeviceRequestOptions;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.CompressConfiguration;
import com.samsung.android.camera.core2.container.DynamicShotInfo;
import com.samsung.android.camera.core2.container.WatermarkInfo;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.NonDestructionNode;
import com.samsung.android.camera.core2.node.SefNode;
import com.samsung.android.camera.core2.node.WatermarkNode;
import com.samsung.android.camera.core2.node.jpeg.JpegNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.HashMap;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

class ProLitePhotoMaker extends PhotoMakerBase {
    private static final CLog.Tag PRO_LITE_PHOTO_TAG = new CLog.Tag("ProLitePhotoMaker");

    /**
     * Encodes the YUV frame to JPEG and passes it through NonDestructionNode; its output feeds the
     * watermark chain once initializeMaker connects them. It is null before initializeMaker and
     * after releaseMaker.
     */
    private NodeChain<ImageBuffer, ImageBuffer> mNonDestructionNodeChain;
    /**
     * Set by takePicture when the shutter must be reported with the picture. While it is true,
     * onShutter reports nothing and onPictureTaken sends the shutter with the frame timestamp,
     * then clears it. cancelTakePicture and each takePicture reset it.
     */
    private boolean mDelayedShutter;
    /**
     * Watermark info from the latest takePicture. With an active watermark chain, a non-null value
     * selects the uncompressed request and is copied into each YUV frame's extra bundle.
     */
    private WatermarkInfo mWatermarkInfo;

    /**
     * Applies the watermark, encodes JPEG and wraps the result in SEF; the SEF output port
     * callback hands the finished picture to the app.
     */
    private NodeChain<ImageBuffer, ImageBuffer> mWatermarkNodeChain;

    /**
     * Left empty so the JPEG encoding inside the non-destruction chain sends no thumbnail,
     * progress or error to the app; the watermark chain's JPEG node reports these instead.
     */
    private final JpegNodeBase.NodeCallback mOriginalJpegNodeCallback = new JpegNodeBase.NodeCallback() {
        @Override
        public void onThumbnail(DirectBuffer thumbnailData, int format, Size size) {
        }

        @Override
        public void onProgress(int percent) {
        }

        @Override
        public void onError(int error) {
        }
    };

    /**
     * Any watermark node error reaches the app as a picture error with reason 0.
     */
    private final WatermarkNode.NodeCallback mWatermarkCallback =
            () ->
                    CallbackHelper.PictureCallbackHelper.onError(PRO_LITE_PHOTO_TAG, mPictureCallback, 0,
                            mCamDevice);

    private final JpegNodeBase.NodeCallback mJpegNodeCallback = new JpegNodeBase.NodeCallback() {
        @Override
        public void onThumbnail(DirectBuffer thumbnailData, int format, Size size) {
            // Wraps the raw thumbnail bytes with the given size and format, and with a stride
            // derived from the size alone.
            ImageBuffer thumbnailImage = ImageBuffer.wrap(thumbnailData, ImageInfo.create(info -> {
                info.setSize(size);
                info.setFormat(format);
                info.setStrideInfo(new StrideInfo(size));
            }));

            CallbackHelper.ThumbnailCallbackHelper
                    .onThumbnailTaken(PRO_LITE_PHOTO_TAG, mThumbnailCallback, thumbnailImage, mCamDevice);
        }

        @Override
        public void onProgress(int percent) {
            // Maps encoder progress into the last tenth of the overall range using integer
            // division: 0 gives 90, 55 gives 95, and 100 gives 100.
            CallbackHelper.PictureCallbackHelper
                    .onProgress(PRO_LITE_PHOTO_TAG, mPictureCallback, (percent / 10) + 90, mCamDevice);
        }

        @Override
        public void onError(int error) {
            // The encoder error code is dropped, and the app receives reason 0.
            CallbackHelper.PictureCallbackHelper.onError(PRO_LITE_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
        }
    };

    public ProLitePhotoMaker(Handler cameraSessionHandler, Context context) {
        super(cameraSessionHandler, context);

        // Preview callbacks and thumbnails use YUV; compressed pictures use JPEG, and uncompressed
        // ones use YUV for the watermark path.
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
        mFirstUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mThumbnailCbImageFormat = ImageFormat.YUV_420_888;

        mCamDevicePictureCallback = new CamDevice.PictureCallback() {
            @Override
            public void onError(CaptureFailure failure) {
                CLog.i(PRO_LITE_PHOTO_TAG, "PictureCallback onError %d", failure.getReason());
                CallbackHelper.PictureCallbackHelper
                        .onError(PRO_LITE_PHOTO_TAG, mPictureCallback, failure.getReason(),
                                mCamDevice);
            }

            @Override
            public void onPictureTaken(ImageBuffer pictureData, ExtraBundle extraBundle,
                                       CamCapability camCapability,
                                       boolean hasThumbnailImage) {
                CLog.i(PRO_LITE_PHOTO_TAG, "PictureCallback onPictureTaken - pictureData %s, hasThumbnailImage %b",
                        pictureData, hasThumbnailImage);

                // A frame is processed only when the lock can be taken with its flag enabled;
                // otherwise the app gets error 0. initializeMaker and releaseMaker hold this same
                // lock while replacing the chains.
                if (!mPictureProcessLock.lockIfFlagEnabled()) {
                    CLog.e(PRO_LITE_PHOTO_TAG,
                            "PictureCallback onPictureTaken fail - pictureProcess is not enabled");
                    CallbackHelper.PictureCallbackHelper.onError(PRO_LITE_PHOTO_TAG, mPictureCallback, 0,
                            mCamDevice);
                    return;
                }

                try {
                    ImageInfo imageInfo = pictureData.getImageInfo();

                    // Reports the shutter deferred by takePicture using this frame's timestamp,
                    // before any picture callback for the frame.
                    if (mDelayedShutter) {
                        CallbackHelper.PictureCallbackHelper.onShutter(PRO_LITE_PHOTO_TAG, mPictureCallback,
                                imageInfo.getTimestamp(), mCamDevice);
                        mDelayedShutter = false;
                    }

                    switch (imageInfo.getFormat().getId()) {
                        case ImageFormat.JPEG:
                            // Derives a thumbnail from the JPEG when the device delivered none, so
                            // the app still receives one.
                            if (!hasThumbnailImage) {
                                sendJpegThumbnail(pictureData);
                            }

                            CallbackHelper.PictureCallbackHelper.onPictureTaken(PRO_LITE_PHOTO_TAG, mPictureCallback,
                                    pictureData, extraBundle, mCamDevice);
                            break;
                        case ImageFormat.YUV_420_888:
                            // Both chains are configured with this frame's capability and image
                            // info before processing, because compression settings and watermark
                            // info travel per frame. The finished picture comes back through the
                            // SEF node's output port, not from this method.
                            configureNonDestructionNodeChain(imageInfo, camCapability, extraBundle);
                            configureWatermarkNodeChain(imageInfo, camCapability, extraBundle);

                            mNonDestructionNodeChain.processFull(ImageBuffer.class, pictureData, extraBundle);
                            break;
                        // Any other format is only logged; the app receives neither a picture nor
                        // an error for it.
                        default:
                            CLog.e(PRO_LITE_PHOTO_TAG,
                                    "PictureCallback onPictureTaken fail - unsupported pictureFormat" +
                                            imageInfo.getFormat());
                    }
                } finally {
                    // Runs even if configuring or processing throws, so later frames and
                    // releaseMaker can still take the lock.
                    mPictureProcessLock.unlock();
                }
            }

            @Override
            public void onShutter(Long timestamp) {
                // Skipped while a delayed shutter is pending, so that the shutter is sent from
                // onPictureTaken instead.
                if (mDelayedShutter) {
                    return;
                }

                CallbackHelper.PictureCallbackHelper.onShutter(PRO_LITE_PHOTO_TAG, mPictureCallback, timestamp,
                        mCamDevice);
            }

            @Override
            public void onPictureSequenceCompleted(int sequenceId, long frameNumber) {
                CLog.i(PRO_LITE_PHOTO_TAG,
                        "PictureCallback onPictureSequenceCompleted - sequenceId %d, frameNumber %d",
                        sequenceId, frameNumber);
            }
        };
    }

    private void configureNonDestructionNodeChain(ImageInfo imageInfo, CamCapability camCapability,
                                                  ExtraBundle extraBundle) {
        // Does nothing while the non-destruction chain is disabled through
        // DISABLE_NON_DESTRUCTION.
        if (mNonDestructionNodeChain.isEnabled()) {
            // The keep-origin flag is set under the same condition takePicture uses to request the
            // uncompressed frame, that is, only when a watermark will also be applied.
            if (mWatermarkNodeChain.isActivated() && mWatermarkInfo != null) {
                extraBundle.put(ExtraBundle.JPEG_INFO_NEED_KEEP_ORIGIN_IMAGE, true);
            }

            mNonDestructionNodeChain.getNode(JpegNodeBase.class).setCompressConfiguration(
                    new CompressConfiguration(camCapability, imageInfo));
        }
    }

    private void configureWatermarkNodeChain(ImageInfo imageInfo, CamCapability camCapability,
                                             ExtraBundle extraBundle) {
        // Watermark info is attached only when the chain is active and info was given, while the
        // JPEG compression settings are refreshed whenever the chain is active.
        if (mWatermarkNodeChain.isActivated() && mWatermarkInfo != null) {
            extraBundle.put(ExtraBundle.WATERMARK_INFO, mWatermarkInfo);
        }

        if (mWatermarkNodeChain.isActivated()) {
            mWatermarkNodeChain.getNode(JpegNodeBase.class).setCompressConfiguration(
                    new CompressConfiguration(camCapability, imageInfo));
        }
    }

    private NodeChain<ImageBuffer, ImageBuffer> createNonDestructionNodeChain(CamCapability camCapability) {
        NodeChain<ImageBuffer, ImageBuffer>
                nodeChain = new NodeChain<>(new NodeChain.Key<ImageBuffer, ImageBuffer>(0, Node.PORT_TYPE_PICTURE) {});

        // This JPEG node uses the empty callback, so its progress and thumbnail are not reported.
        JpegNodeBase jpegNode = NodeFactory.create(JpegNodeBase.class, mOriginalJpegNodeCallback);
        NonDestructionNode nonDestructionNode =
                new NonDestructionNode(error -> {
                    throw new InvalidOperationException("NonDestructionNode.NodeCallback throws Error");
                }, mContext);

        nodeChain.addNode(jpegNode, JpegNodeBase.class, Node.PORT_TYPE_PICTURE);
        nodeChain.addNode(nonDestructionNode, NonDestructionNode.class, Node.PORT_TYPE_PICTURE);
        return nodeChain;
    }

    private NodeChain<ImageBuffer, ImageBuffer> createWatermarkNodeChain(CamCapability camCapability) {
        NodeChain<ImageBuffer, ImageBuffer>
                nodeChain = new NodeChain<>(new NodeChain.Key<ImageBuffer, ImageBuffer>(0, Node.PORT_TYPE_PICTURE) {});

        WatermarkNode watermarkNode =
                new WatermarkNode(new WatermarkNode.WatermarkInitParam(camCapability), mWatermarkCallback);
        JpegNodeBase jpegNode = NodeFactory.create(JpegNodeBase.class, mJpegNodeCallback);
        SefNode sefNode = new SefNode(() -> {
            throw new InvalidOperationException("SefNode.NodeCallback throws Error");
        });

        nodeChain.addNode(watermarkNode, WatermarkNode.class, Node.PORT_TYPE_PICTURE);
        nodeChain.addNode(jpegNode, JpegNodeBase.class, Node.PORT_TYPE_PICTURE);
        nodeChain.addNode(sefNode, SefNode.class, Node.PORT_TYPE_PICTURE);

        // The whole YUV path ends here: each result from the SEF node's picture port is sent to
        // the app as the taken picture.
        Node.setOutputPortDataCallback(sefNode.OUTPUTPORT_PICTURE, (pictureData, extraBundle) -> {
            CallbackHelper.PictureCallbackHelper
                    .onPictureTaken(PRO_LITE_PHOTO_TAG, mPictureCallback, pictureData, extraBundle, mCamDevice);
        });

        return nodeChain;
    }

    @Override
    public synchronized void cancelTakePicture() throws CamAccessException {
        CLog.i(PRO_LITE_PHOTO_TAG, "cancelTakePicture");
        // Requires a connected session. Cancelling works only while the device is capturing, and
        // it restarts the repeating preview; in any other state it throws IllegalStateException.
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

        // Cleared first so that a pending delayed shutter is not sent for a cancelled capture.
        mDelayedShutter = false;

        if (CamDevice.CaptureState.CAPTURING == mCamDevice.getCaptureState()) {
            try {
                mCamDevice.restartPreviewRepeating();
            } catch (CamDeviceException e) {
                throw new InvalidOperationException("cancelTakePicture fail", e);
            }
        } else {
            throw new IllegalStateException("camDevice is not in CAPTURING state");
        }
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, Supplier<Object>> getMakerPrivateKeyGetterExecutionMap() {
        // Built once: the base entries plus ENABLE_WATERMARK, read as the watermark chain's
        // activation, and DISABLE_NON_DESTRUCTION, read as the inverse of the non-destruction
        // chain's enabled state. The lambdas read the chain fields when called, so they see
        // whichever chains exist at that time.
        if (mMakerPrivateKeyGetterExecutionMap == null) {
            mMakerPrivateKeyGetterExecutionMap = super.getMakerPrivateKeyGetterExecutionMap();

            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_WATERMARK, () -> mWatermarkNodeChain.isActivated());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.DISABLE_NON_DESTRUCTION, () -> !mNonDestructionNodeChain.isEnabled());
        }

        return mMakerPrivateKeyGetterExecutionMap;
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        if (mMakerPrivateKeySetterExecutionMap == null) {
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();

            // Enabling the watermark initializes both chains with the same value, because the
            // watermark chain is fed from the non-destruction chain. The boolean cast throws for a
            // null or non-Boolean value.
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_WATERMARK, value -> {
                mWatermarkNodeChain.initialize((boolean) value);
                mNonDestructionNodeChain.initialize((boolean) value);
            });
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DISABLE_NON_DESTRUCTION, value -> {
                // The value is inverted: true disables the non-destruction chain, which then skips
                // its configuration in onPictureTaken.
                mNonDestructionNodeChain.enableNodeChain(!(boolean) value);
            });
        }

        return mMakerPrivateKeySetterExecutionMap;
    }

    @Override
    protected void initializeMaker(CamCapability camCapability) {
        CLog.i(PRO_LITE_PHOTO_TAG, "initializeMaker E");

        // Created under the picture-process lock, so a concurrent onPictureTaken, which takes the
        // same lock, never sees only one of the chains.
        mPictureProcessLock.lock();
        try {
            mNonDestructionNodeChain = createNonDestructionNodeChain(camCapability);
            mWatermarkNodeChain = createWatermarkNodeChain(camCapability);

            // Links the non-destruction chain's output to the watermark chain; both chains must
            // exist before this call.
            mNonDestructionNodeChain.connectNodeChain(mWatermarkNodeChain);
        } finally {
            mPictureProcessLock.unlock();
        }

        CLog.i(PRO_LITE_PHOTO_TAG, "initializeMaker X");
    }

    @Override
    protected void releaseMaker(CamCapability camCapability) {
        CLog.i(PRO_LITE_PHOTO_TAG, "releaseMaker");

        mPictureProcessLock.lock();
        try {
            // The null checks let releaseMaker run before initializeMaker, or twice, without
            // failing.
            if (mNonDestructionNodeChain != null) {
                mNonDestructionNodeChain.release();
                mNonDestructionNodeChain = null;
            }
            if (mWatermarkNodeChain != null) {
                mWatermarkNodeChain.release();
                mWatermarkNodeChain = null;
            }

        } finally {
            mPictureProcessLock.unlock();
        }

        // The base release runs only after the lock has been freed.
        super.releaseMaker(camCapability);
    }

    @Override
    public synchronized void takePicture(DynamicShotInfo dynamicShotInfo, WatermarkInfo watermarkInfo)
            throws CamAccessException {
        CLog.i(PRO_LITE_PHOTO_TAG,
                "takePicture - dynamicShotInfo %s runningPhysicalId %s DFovStreamType %s, watermarkInfo %s",
                dynamicShotInfo, mRunningPhysicalId, mDFovStreamType, watermarkInfo);
        // Uses the running physical camera id when one is set, otherwise the logical camera id.
        // The id is parsed as an integer and later sent as CONTROL_CAPTURE_PHYSICAL_ID.
        mCapturePhysicalId = Integer.parseInt(Optional.ofNullable(mRunningPhysicalId)
                .orElse(mCamDevice.getCamCapability().getCameraId()));
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

        // Reset on each capture; the exposure check below may set it again.
        mDelayedShutter = false;
        mWatermarkInfo = watermarkInfo;

        CamCapability camCapability = mCamDevice.getCamCapability();
        Range<Long> exposureTimeRange = camCapability.getSensorInfoExposureTimeRange();
        // Fails with NullPointerException when the capability reports no exposure time range.
        Objects.requireNonNull(exposureTimeRange);
        Long maxExposureTime = exposureTimeRange.getUpper();
        Long exposureTime = mLatestRepeatingCaptureResult.get().get(CaptureResult.SENSOR_EXPOSURE_TIME);

        // Without shutter notification, a maximum-length exposure reports its shutter when the picture arrives
        if ((maxExposureTime != null) && (exposureTime != null) && (exposureTime >= maxExposureTime) &&
                !camCapability.getSamsungFeatureShutterNotificationAvailable()) {
            mDelayedShutter = true;
        }

        CamDeviceRequestOptions.Builder builder = CamDeviceRequestOptions.createRequestOptions();
        // Dynamic-shot hints are added only when the capability supports them, and the device info
        // only when that feature is also available. The preview target is requested when
        // DynamicShotUtils finds the extra info needs it.
        if (camCapability.getSamsungFeatureDynamicShotInfoAvailable()) {
            builder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_HINT, dynamicShotInfo.getDsCondition());
            builder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_EXTRA_INFO, dynamicShotInfo.getDsExtraInfo());
            if (camCapability.getSamsungFeatureDynamicShotDeviceInfoAvailable()) {
                builder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_DEVICE_INFO, dynamicShotInfo.getDsDeviceInfo());
            }
            builder.put(SemCaptureRequest.CONTROL_CAPTURE_PHYSICAL_ID, mCapturePhysicalId);
            builder.setPreview(DynamicShotUtils.getDsExtraInfoNeedPreviewTarget(dynamicShotInfo.getDsExtraInfo()));
        }

        // An active watermark chain with watermark info requests the uncompressed first picture,
        // so the YUV path can apply the watermark. Otherwise a compressed JPEG is requested, with
        // a thumbnail only when a thumbnail callback size is set.
        if (mWatermarkNodeChain.isActivated() && mWatermarkInfo != null) {
            builder.setPicture(CamDeviceRequestOptions.PictureRequestType.FIRST_UN_COMP, true);
        } else {
            builder.setPicture(CamDeviceRequestOptions.PictureRequestType.FIRST_COMP, true);
            builder.setThumbnail(mThumbnailCbImageSize != null);
        }

        try {
            // Device failures are rethrown as InvalidOperationException, keeping the original
            // cause.
            mCamDevice.takePicture(builder.build());
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("takePicture fail", e);
        }
    }

    @Override
    public int getMakerShootingMode() {
        return 5;
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return PRO_LITE_PHOTO_TAG;
    }
}
