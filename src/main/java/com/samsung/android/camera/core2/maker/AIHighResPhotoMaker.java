/*
 * Turns a captured still into an encoded AI high-resolution photo. The constructor installs a
 * device picture callback that forwards JPEG frames straight to the client, and feeds YUV frames
 * into a node chain: watermark, JPEG, HEIF, then SEF, whose output reaches the client through
 * mEncodeResultCallback. initializeMaker must run before any YUV frame arrives, because it builds
 * the nodes and connects their ports. releaseMaker tears them down. Both of these and
 * onPictureTaken serialize on mPictureProcessLock. takePicture builds the capture request; HEIC
 * output asks the device for an uncompressed frame, and any other output asks for a compressed
 * one.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureResult;
import android.os.Handler;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamCapabilityContainer;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.CamDeviceRequestOptions;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.CompressConfiguration;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.DynamicShotInfo;
import com.samsung.android.camera.core2.container.PictureDataInfo;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.container.WatermarkInfo;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.SecHeifNode;
import com.samsung.android.camera.core2.node.SefNode;
import com.samsung.android.camera.core2.node.aiHighRes.AiHighResNodeBase;
import com.samsung.android.camera.core2.node.jpeg.JpegNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

class AIHighResPhotoMaker extends ProcessingPhotoMakerBase {
    private static final CLog.Tag AI_HIGH_RES_PHOTO_TAG = new CLog.Tag(AIHighResPhotoMaker.class.getSimpleName());
    private AiHighResNodeBase mAiHighresNode;
    private JpegNodeBase mJpegNode;
    private SecHeifNode mHeifNode;
    private SefNode mSefNode;

    /**
     * Final stage of the encode chain: whatever the SEF node emits is handed to the client picture
     * callback together with its extra bundle.
     */
    private final Node.OutputPort.PortDataCallback<ImageBuffer> mEncodeResultCallback = (buffer, extraBundle) -> {
        CLog.v(AI_HIGH_RES_PHOTO_TAG, "onDataReceived : mEncodeJpeg " + buffer);
        sendPictureData(AI_HIGH_RES_PHOTO_TAG, mPictureCallback, buffer, extraBundle);
    };

    private final JpegNodeBase.NodeCallback mJpegNodeCallback = new JpegNodeBase.NodeCallback() {
        @Override
        public void onThumbnail(DirectBuffer buffer, int format, Size size) {
            // Wraps the encoder's raw thumbnail bytes with size, format and a stride derived from
            // the size, so the thumbnail callback receives a described ImageBuffer.
            ImageBuffer thumbnailBuffer = ImageBuffer.wrap(buffer,
                    ImageInfo.create(imageInfo -> {
                        imageInfo.setSize(size);
                        imageInfo.setFormat(format);
                        imageInfo.setStrideInfo(new StrideInfo(size));
                    }));
            CallbackHelper.ThumbnailCallbackHelper.onThumbnailTaken(AI_HIGH_RES_PHOTO_TAG, mThumbnailCallback, thumbnailBuffer, mCamDevice);
        }

        @Override
        public void onError(int errorCode) {
            // The encoder's error code is not passed on; the client always receives reason 0.
            CallbackHelper.PictureCallbackHelper.onError(AI_HIGH_RES_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
        }

        @Override
        public void onProgress(int progressIndex) {
            // Encoding is reported as the tail of overall progress: the index is integer-divided
            // by 10 and added to 90, so index 50 gives 95 and index 9 still gives 90.
            int progress = 90 + (progressIndex / 10);
            CallbackHelper.PictureCallbackHelper.onProgress(AI_HIGH_RES_PHOTO_TAG, mPictureCallback, progress, mCamDevice);
        }
    };

    /**
     * Same handling as the JPEG callback, used when the HEIF node encodes; thumbnails, errors
     * (reported as 0) and progress (90 + index/10) reach the client identically.
     */
    private final SecHeifNode.NodeCallback mHeifNodeCallback = new SecHeifNode.NodeCallback() {
        @Override
        public void onThumbnail(DirectBuffer buffer, int format, Size size) {
            ImageBuffer thumbnailBuffer = ImageBuffer.wrap(buffer,
                    ImageInfo.create(imageInfo -> {
                        imageInfo.setSize(size);
                        imageInfo.setFormat(format);
                        imageInfo.setStrideInfo(new StrideInfo(size));
                    }));
            CallbackHelper.ThumbnailCallbackHelper.onThumbnailTaken(AI_HIGH_RES_PHOTO_TAG, mThumbnailCallback, thumbnailBuffer, mCamDevice);
        }

        @Override
        public void onError(int errorCode) {
            CallbackHelper.PictureCallbackHelper.onError(AI_HIGH_RES_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
        }

        @Override
        public void onProgress(int progressIndex) {
            int progress = 90 + (progressIndex / 10);
            CallbackHelper.PictureCallbackHelper.onProgress(AI_HIGH_RES_PHOTO_TAG, mPictureCallback, progress, mCamDevice);
        }
    };

    protected final SefNode.NodeCallback mSefNodeCallback = new SefNode.NodeCallback() {
        @Override
        public void onError() {
            // Unlike the encoder callbacks, a SEF failure is not reported through the picture
            // callback; it surfaces as an exception on whatever thread invokes this callback.
            throw new InvalidOperationException("SefNode.NodeCallback throws Error");
        }
    };

    protected AIHighResPhotoMaker(Handler eventHandler, Context context) {
        super(eventHandler, context);
        // Compressed output is JPEG, while the uncompressed still and the thumbnail are
        // YUV_420_888; these formats select the branches handled in onPictureTaken.
        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
        mFirstUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mThumbnailCbImageFormat = ImageFormat.YUV_420_888;
        mCamDevicePictureCallback = new CamDevice.PictureCallback() {
            @Override
            public void onError(CaptureFailure failure) {
                CLog.i(AI_HIGH_RES_PHOTO_TAG, "PictureCallback onError %d", failure.getReason());
                CallbackHelper.PictureCallbackHelper.onError(AI_HIGH_RES_PHOTO_TAG, mPictureCallback, failure.getReason(), mCamDevice);
            }

            @Override
            public void onPictureTaken(ImageBuffer pictureData, ExtraBundle extraBundle, final CamCapability camCapability, boolean hasThumbnailImage) {
                CLog.i(AI_HIGH_RES_PHOTO_TAG, "PictureCallback onPictureTaken - pictureData %s, hasThumbnailImage %b", pictureData, hasThumbnailImage);
                // Frames are dropped with an error (reason 0) when picture processing is not
                // enabled; otherwise the lock is held until the finally block, so release cannot
                // tear the nodes down mid-frame.
                if (!mPictureProcessLock.lockIfFlagEnabled()) {
                    CLog.e(AI_HIGH_RES_PHOTO_TAG, "PictureCallback onPictureTaken fail - pictureProcess is not enabled");
                    CallbackHelper.PictureCallbackHelper.onError(AI_HIGH_RES_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
                    return;
                }
                try {
                    ImageInfo imageInfo = pictureData.getImageInfo();
                    switch (imageInfo.getFormat().getId()) {
                        case ImageFormat.JPEG:
                            // When the device delivered no thumbnail alongside the JPEG, one is
                            // produced from the JPEG itself before the picture is forwarded.
                            if (!hasThumbnailImage) {
                                sendJpegThumbnail(pictureData);
                            }
                            CallbackHelper.PictureCallbackHelper.onPictureTaken(AI_HIGH_RES_PHOTO_TAG, mPictureCallback, pictureData, extraBundle, mCamDevice);
                            break;
                        case ImageFormat.YUV_420_888:
                            // Only the encoder matching the requested output format is lazily
                            // initialized, yet both nodes receive the compress configuration built
                            // from this frame's capability and image info.
                            if (mPictureEncodeFormat == ImageFormat.HEIC) {
                                if (!mHeifNode.isInitialized()) {
                                    mHeifNode.initialize(true, false);
                                }
                            } else {
                                if (!mJpegNode.isInitialized()) {
                                    mJpegNode.initialize(true, false);
                                }
                            }
                            mHeifNode.setCompressConfiguration(new CompressConfiguration(camCapability, imageInfo));
                            mJpegNode.setCompressConfiguration(new CompressConfiguration(camCapability, imageInfo));
                            // Pushing the frame into the watermark node's input starts the encode
                            // chain connected in initializeMaker; the result comes back through
                            // mEncodeResultCallback.
                            Node.set(mWatermarkNode.INPUTPORT_PICTURE, pictureData, extraBundle);
                            break;
                        default:
                            // Unsupported formats are only logged; no error callback is sent to
                            // the client.
                            CLog.e(AI_HIGH_RES_PHOTO_TAG, "PictureCallback onPictureTaken fail - unsupported pictureFormat" + imageInfo.getFormat());
                    }
                } finally {
                    mPictureProcessLock.unlock();
                }
            }

            @Override
            public void onPictureSequenceCompleted(int sequenceId, long frameNumber) {
                CLog.i(AI_HIGH_RES_PHOTO_TAG, "PictureCallback onPictureSequenceCompleted - sequenceId %d, frameNumber %d", sequenceId, frameNumber);
            }

            @Override
            public void onShutter(Long timestamp) {
                CallbackHelper.PictureCallbackHelper.onShutter(AI_HIGH_RES_PHOTO_TAG, mPictureCallback, timestamp, mCamDevice);
            }
        };
    }

    @Override
    public int getMakerShootingMode() {
        return 39;
    }

    @Override
    protected void prepareRawPicCbConfig(CamCapability camCapability, DeviceConfiguration deviceConfig) {
        // Raw configs are kept only if their pixel area is at most the compressed capture area.
        // With a 4000x3000 capture (12,000,000 pixels), an 8000x6000 raw config (48,000,000) is
        // dropped and a 4000x3000 one is kept.
        Size captureSize = mFirstCompPicCbImgSizeConfig.getSize();
        // Keep only raw stream configs whose area does not exceed the capture size
        List<CamCapabilityContainer.SecStreamConfig> rawStreamConfigs =
                camCapability.getSamsungScalerAvailableHighresRawStreamConfigs().stream().distinct().sorted()
                        .filter(config -> {
                            Size rawSize = config.getSize();
                            return (rawSize.getWidth() * rawSize.getHeight()) <= (captureSize.getWidth() * captureSize.getHeight());
                        }).collect(Collectors.toList());
        setRawPicCbConfig(camCapability, rawStreamConfigs);
    }

    @Override
    protected SessionConfig.PicCbConfigCollector createFirstPicCbConfig() {
        // The first callback set carries the compressed and uncompressed stills at the same size,
        // plus raw. The raw size is null when no raw size config was prepared.
        return new SessionConfig.PicCbConfigCollector(
                new SessionConfig.ImageCbConfig(mFirstCompPicCbImageFormat,
                        mFirstCompPicCbImgSizeConfig.getSize(),
                        mFirstCompPicCbOption),
                new SessionConfig.ImageCbConfig(mFirstUnCompPicCbImageFormat,
                        mFirstCompPicCbImgSizeConfig.getSize(),
                        mFirstUnCompPicCbOption),
                new SessionConfig.ImageCbConfig(mFirstRawPicCbImageFormat,
                        mFirstRawPicCbImgSizeConfig != null ? mFirstRawPicCbImgSizeConfig.getSize() : null,
                        mFirstRawPicCbOption));
    }

    @Override
    protected SessionConfig.PicCbConfigCollector createSecondPicCbConfig() {
        // The second and third callback sets carry only a raw entry; the compressed and
        // uncompressed slots are null.
        return new SessionConfig.PicCbConfigCollector(
                null, null,
                new SessionConfig.ImageCbConfig(mSecondRawPicCbImageFormat,
                        mSecondRawPicCbImgSizeConfig != null ? mSecondRawPicCbImgSizeConfig.getSize() : null,
                        mSecondRawPicCbOption));
    }

    @Override
    protected SessionConfig.PicCbConfigCollector createThirdPicCbConfig() {
        return new SessionConfig.PicCbConfigCollector(
                null, null,
                new SessionConfig.ImageCbConfig(mThirdRawPicCbImageFormat,
                        mThirdRawPicCbImgSizeConfig != null ? mThirdRawPicCbImgSizeConfig.getSize() : null,
                        mThirdRawPicCbOption));
    }

    @Override
    protected void prepareFirstPicCbConfig(CamCapability camCapability, DeviceConfiguration deviceConfig) {
        if (isFirstPicCbImageSupported()) {
            mFirstCompPicCbImgSizeConfig = deviceConfig.getFirstPicCbImgSizeConfig();
            // The 0x800 option bit tracks the configured width: 16000 or more sets it, narrower
            // clears it. For example 16320 sets it and 12000 clears it. The bit must be cleared
            // explicitly because the option field keeps its value from earlier configurations.
            if (mFirstCompPicCbImgSizeConfig.getSize().getWidth() >= 16000) {
                mFirstCompPicCbOption |= 0x800;
            } else {
                mFirstCompPicCbOption &= ~0x800;
            }
        }
    }

    @Override
    protected int getDsExtraInfo(CaptureResult partialResult) {
        int extraInfo = super.getDsExtraInfo(partialResult);
        if (isExtraPostProcessCondition()) {
            // For HEIC output the 0x200000 bit is added to the base value, so a base of 0x1
            // becomes 0x200001.
            extraInfo |= 0x200000;
        }
        return extraInfo;
    }

    @Override
    protected void initializeMaker(CamCapability camCapability) {
        super.initializeMaker(camCapability);
        CLog.i(AI_HIGH_RES_PHOTO_TAG, "initializeMaker E");
        // Node creation happens under the same lock that onPictureTaken takes, so a frame cannot
        // reach partly built nodes.
        mPictureProcessLock.lock();
        try {
            mAiHighresNode = NodeFactory.create(AiHighResNodeBase.class, new MultiFrameNodeBase.MultiFrameInitParam(camCapability), new AiHighResNodeBase.NodeCallback() {
                @Override
                public void onError(ExtraBundle extraBundle) {
                }

                @Override
                public void onProgress(ExtraBundle extraBundle, int progressIndex) {
                }
            });
            // The AI high-res node is initialized and loaded with its model here on its own; the
            // port chain below starts at the watermark node.
            mAiHighresNode.initialize(true);
            mAiHighresNode.loadDummyModel();
            mJpegNode = NodeFactory.create(JpegNodeBase.class, mJpegNodeCallback);
            mHeifNode = new SecHeifNode(camCapability, mHeifNodeCallback);
            mSefNode = new SefNode(mSefNodeCallback);
            mSefNode.initialize(true);

            // Port order defines the pipeline: watermark output feeds JPEG, JPEG feeds HEIF, and
            // HEIF feeds SEF.
            Node.connectPort(mWatermarkNode.OUTPUTPORT_PICTURE, mJpegNode.INPUTPORT_PICTURE);
            Node.connectPort(mJpegNode.OUTPUTPORT_PICTURE, mHeifNode.INPUTPORT_PICTURE);
            Node.connectPort(mHeifNode.OUTPUTPORT_PICTURE, mSefNode.INPUTPORT_PICTURE);

            Node.setOutputPortDataCallback(mSefNode.OUTPUTPORT_PICTURE, mEncodeResultCallback);
        } finally {
            mPictureProcessLock.unlock();
        }
        CLog.i(AI_HIGH_RES_PHOTO_TAG, "initializeMaker X");
    }

    @Override
    protected void releaseMaker(CamCapability camCapability) {
        CLog.i(AI_HIGH_RES_PHOTO_TAG, "releaseMaker");
        mPictureProcessLock.lock();
        try {
            // Each node is released only if present and then nulled, so repeated release calls do
            // nothing more. The base class is released last, after the lock is dropped.
            if (mAiHighresNode != null) {
                mAiHighresNode.release();
                mAiHighresNode = null;
            }
            if (mJpegNode != null) {
                mJpegNode.release();
                mJpegNode = null;
            }
            if (mHeifNode != null) {
                mHeifNode.release();
                mHeifNode = null;
            }
            if (mSefNode != null) {
                mSefNode.release();
                mSefNode = null;
            }
        } finally {
            mPictureProcessLock.unlock();
        }
        super.releaseMaker(camCapability);
    }

    @Override
    public synchronized void takePicture(DynamicShotInfo dynamicShotInfo, WatermarkInfo watermarkInfo) throws CamAccessException {
        CLog.i(AI_HIGH_RES_PHOTO_TAG, "takePicture - dynamicShotInfo %s runningPhysicalId %s DFovStreamType %s",
                dynamicShotInfo, mRunningPhysicalId, mDFovStreamType);

        // The capture physical id prefers the running physical id and falls back to the camera id.
        // Either string must parse as an integer, or parseInt throws NumberFormatException.
        mCapturePhysicalId =
                Integer.parseInt(Optional.ofNullable(mRunningPhysicalId).
                        orElse(mCamDevice.getCamCapability().getCameraId()));
        // Throws unless the device session is CONNECTED, before any request is built.
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

        // Create snapshot request with CamDeviceRequestOptions
        CamDeviceRequestOptions.Builder requestOptions = CamDeviceRequestOptions.createRequestOptions();
        final CamCapability camCapability = mCamDevice.getCamCapability();
        // Dynamic-shot hints, the physical id and the preview-target choice are attached only when
        // the capability reports dynamic-shot support. The device info is added only if that is
        // supported too.
        if (camCapability.getSamsungFeatureDynamicShotInfoAvailable()) {
            requestOptions.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_HINT, dynamicShotInfo.getDsCondition());
            requestOptions.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_EXTRA_INFO, dynamicShotInfo.getDsExtraInfo());
            if (camCapability.getSamsungFeatureDynamicShotDeviceInfoAvailable()) {
                requestOptions.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_DEVICE_INFO, dynamicShotInfo.getDsDeviceInfo());
            }
            requestOptions.put(SemCaptureRequest.CONTROL_CAPTURE_PHYSICAL_ID, mCapturePhysicalId);
            requestOptions.setPreview(DynamicShotUtils.getDsExtraInfoNeedPreviewTarget(dynamicShotInfo.getDsExtraInfo()));
        }
        // HEIC output requests an uncompressed frame so onPictureTaken takes the YUV branch and
        // encodes it locally. Other formats request a compressed frame, plus a device thumbnail
        // whenever a thumbnail size is configured.
        if (ImageFormat.HEIC == mPictureEncodeFormat) {
            PictureDataInfo.PicFormat picFormat = PictureDataInfo.PicFormat.UN_COMP;
            PictureDataInfo.PicType picType = getPicType(picFormat, dynamicShotInfo, mDFovStreamType);
            requestOptions.setPictureRequestOption(picType, picFormat, true);
        } else {
            PictureDataInfo.PicFormat picFormat = PictureDataInfo.PicFormat.COMP;
            PictureDataInfo.PicType picType = getPicType(picFormat, dynamicShotInfo, mDFovStreamType);
            requestOptions.setPictureRequestOption(picType, picFormat, true);
            requestOptions.setThumbnail(mThumbnailCbImageSize != null);
        }

        try {
            mCamDevice.takePicture(requestOptions.build());
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("takePicture fail", e);
        }
    }

    /**
     * True exactly when the output is HEIC; getDsExtraInfo uses it to set its extra bit.
     */
    protected boolean isExtraPostProcessCondition() {
        return (ImageFormat.HEIC == mPictureEncodeFormat);
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return AI_HIGH_RES_PHOTO_TAG;
    }

}
