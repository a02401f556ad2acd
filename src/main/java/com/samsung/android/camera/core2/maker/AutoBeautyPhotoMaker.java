/*
 * Runs an auto-mode photo session with live beauty. Each main preview frame passes through a
 * background chain of QR, scene, composition guide, smart scan and palm nodes, and through a
 * beauty preview chain, before it reaches the app. A compressed single shot goes straight to the
 * app. An uncompressed one flows through the beauty, watermark, JPEG, HEIF and SEF nodes to
 * mEncodeResultCallback. Bursts and animated-GIF bursts are told apart by a map from sequence id
 * to BURST_MODE; the start methods fill it and onBurstRequestRemoved clears it. initializeMaker
 * builds the nodes and releaseMaker drops them, both under the preview and picture locks.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.media.Image;
import android.net.Uri;
import android.os.Handler;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamCapabilityContainer;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.CamDeviceRequestOptions;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.PrivateMetadata;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.CompositionGuideInfo;
import com.samsung.android.camera.core2.container.CompressConfiguration;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.DynamicShotInfo;
import com.samsung.android.camera.core2.container.FrameRate;
import com.samsung.android.camera.core2.container.PicCbImgSizeConfig;
import com.samsung.android.camera.core2.container.PictureDataInfo;
import com.samsung.android.camera.core2.container.SensorPixelMode;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.container.WatermarkInfo;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.AgifNode;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.MivezaCompositionGuideNode;
import com.samsung.android.camera.core2.node.SecHeifNode;
import com.samsung.android.camera.core2.node.SefNode;
import com.samsung.android.camera.core2.node.beauty.BeautyNodeBase;
import com.samsung.android.camera.core2.node.jpeg.JpegNodeBase;
import com.samsung.android.camera.core2.node.palm.ArcPalmNode;
import com.samsung.android.camera.core2.node.qrCode.SaivQRCodeNode;
import com.samsung.android.camera.core2.node.sceneDetection.SceneDetectionNodeBase;
import com.samsung.android.camera.core2.node.smartScan.SmartScanNodeBase;
import com.samsung.android.camera.core2.processor.ProcessRequest;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.ImgFormat;
import com.samsung.android.camera.core2.util.StreamConfigUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * The three camera-device callbacks are assigned in the constructor, but the nodes they use exist
 * only between initializeMaker and releaseMaker. The preview and picture callbacks therefore take
 * the process locks before they touch any node. Key getters and setters reach nodes through cached
 * lambda maps, so those maps keep working after the nodes are rebuilt.
 */
class AutoBeautyPhotoMaker extends ProcessingPhotoMakerBase {
    private static final CLog.Tag AUTO_BEAUTY_PHOTO_TAG = new CLog.Tag("AutoBeautyPhotoMaker");

    /**
     * Tag stored for each burst sequence id. The burst callbacks use it to send frames either to
     * the GIF node (AGIF) or straight to the app (NORMAL).
     */
    private enum BURST_MODE {
        NORMAL,
        AGIF,
    }

    /**
     * Wraps the background preview chain built in initializeMaker. The preview callback feeds it
     * each frame it handles, and onPreviewResult switches it on or off from the transient-action
     * value of each preview result.
     */
    private MakerUtils.BgNodeChainExecutor mAutoBeautyBgNodeChainExecutor;
    /**
     * Head of the picture chain and the only node of the preview chain. Its needPictureBeauty
     * result decides in takePicture whether the device returns an uncompressed picture for node
     * processing or a finished JPEG.
     */
    private BeautyNodeBase mBeautyNode;
    private SecHeifNode mHeifNode;
    private JpegNodeBase mJpegNode;
    /**
     * Preview chain with key 1 holding only the beauty node. Its output, not the raw frame, is
     * what producePreviewFrame receives.
     */
    private NodeChain<Image, Image> mPreviewNodeChain;
    private MivezaCompositionGuideNode mCompositionGuideNode;
    private SceneDetectionNodeBase mSceneDetectionNode;
    private SaivQRCodeNode mSaivQRCodeNode;
    private ArcPalmNode mArcPalmNode;
    private SmartScanNodeBase mSmartScanNode;
    private SefNode mSefNode;
    private AgifNode mAgifNode;
    /**
     * The synchronized start methods write to this map, while the burst callbacks read and remove
     * entries without taking that monitor. A ConcurrentHashMap lets both sides work on it without
     * further locking. An id is present from the moment its start method returns until its request
     * is removed.
     */
    private final Map<Integer, BURST_MODE> mBurstSequenceIdMap = new ConcurrentHashMap<>();

    /**
     * Last mode accepted by setLabsCaptureMode, starting at 0. Only 0 and 2 are ever stored,
     * because any other value is rejected before the assignment. The LABS_CAPTURE_MODE getter
     * returns this field.
     */
    private int mLabsCaptureMode = 0;
    /**
     * Last brighten value reported by the beauty node's preview result, or 0 when it reported
     * null. initializeSequence copies the current value into each new capture sequence.
     */
    private int mBeautyPreviewBrighten = 0;
    /**
     * Delay in milliseconds passed to the beauty node when the preview callback initializes it
     * again after it was found deinitialized.
     */
    private final long BEAUTY_INIT_DELAY_TIME_MILLIS = 200;

    /**
     * Sets the stream formats: YUV for both previews, uncompressed pictures and the thumbnail, and
     * JPEG for all three compressed pictures. It also installs the device callbacks. No node
     * exists yet, so these callbacks depend on initializeMaker having run before frames or
     * pictures arrive.
     */
    public AutoBeautyPhotoMaker(Handler makerHandler, Context context) {
        super(makerHandler, context);
        /* api config */
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mSubPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
        mFirstUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mSecondCompPicCbImageFormat = ImageFormat.JPEG;
        mSecondUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mThirdCompPicCbImageFormat = ImageFormat.JPEG;
        mThirdUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mThumbnailCbImageFormat = ImageFormat.YUV_420_888;
        mPreviewUpdateByHal = Boolean.FALSE;
        mSubPreviewCbFrameRate = FrameRate.RATIO_1_OVER_2;

        // Does anything only when lockIfFlagEnabled succeeds, and that lock keeps releaseMaker
        // from clearing the executor or preview chain in the middle of a frame. The background
        // detectors see the raw image first. Then the beauty chain's output becomes the produced
        // preview frame. The app callback receives the original image last.
        mCamDeviceMainPreviewCallback = (image, camCapability) -> {
            if (mPreviewProcessLock.lockIfFlagEnabled()) {
                try {
                    mAutoBeautyBgNodeChainExecutor.execute(image, new ExtraBundle());
                    producePreviewFrame(mPreviewNodeChain.process(image));
                    produceExtraPreviewFrame(image);
                    CallbackHelper.PreviewCallbackHelper.onPreviewFrame(AUTO_BEAUTY_PHOTO_TAG, mMainPreviewCallback,
                            image, mCamDevice);
                    // A beauty node that was deinitialized is initialized again from the preview
                    // path, using the fixed delay. The null check covers frames that arrive after
                    // releaseMaker has cleared the field.
                    if (mBeautyNode != null && mBeautyNode.isDeInitialized()) {
                        mBeautyNode.initialize(true, true, BEAUTY_INIT_DELAY_TIME_MILLIS);
                    }
                } finally {
                    mPreviewProcessLock.unlock();
                }
            }
        };

        // The device's single-shot callback. Errors and shutter events pass straight to the app,
        // while picture data is routed by format.
        mCamDevicePictureCallback = new CamDevice.PictureCallback() {
            @Override
            public void onError(CaptureFailure failure) {
                CLog.i(AUTO_BEAUTY_PHOTO_TAG, "PictureCallback onError %d", failure.getReason());
                CallbackHelper.PictureCallbackHelper.onError(AUTO_BEAUTY_PHOTO_TAG, mPictureCallback,
                        failure.getReason(), mCamDevice);
            }

            @Override
            public void onPictureTaken(ImageBuffer pictureData, ExtraBundle extraBundle, CamCapability camCapability,
                                       boolean hasThumbnailImage) {
                CLog.i(AUTO_BEAUTY_PHOTO_TAG,
                        "PictureCallback onPictureTaken - pictureData %s, hasThumbnailImage %b", pictureData,
                        hasThumbnailImage);
                // If picture processing is not enabled, the picture is dropped and the app gets
                // onError with reason 0 instead.
                if (mPictureProcessLock.lockIfFlagEnabled()) {
                    try {
                        ImageInfo imageInfo = pictureData.getImageInfo();
                        switch (imageInfo.getFormat()) {
                            // A compressed picture comes directly from the device. A thumbnail is
                            // made from the JPEG only when the device did not attach one, and then
                            // the picture goes to the app without passing through any node.
                            case JPEG:
                                if (!hasThumbnailImage) {
                                    sendJpegThumbnail(pictureData);
                                }
                                CallbackHelper.PictureCallbackHelper.onPictureTaken(AUTO_BEAUTY_PHOTO_TAG,
                                        mPictureCallback, pictureData, extraBundle, mCamDevice);
                                break;
                            case YUV_420_888:
                                // Only the encoder that matches mPictureEncodeFormat is
                                // initialized on demand: HEIF for HEIC, JPEG for anything else.
                                // Both encoders still get a compress configuration built from this
                                // picture's capability and image info, since the picture passes
                                // through both nodes in the chain.
                                if (mPictureEncodeFormat == ImageFormat.HEIC) {
                                    if (!mHeifNode.isInitialized()) {
                                        mHeifNode.initialize(true, false);
                                    }
                                } else if (!mJpegNode.isInitialized()) {
                                    mJpegNode.initialize(true, false);
                                }
                                mHeifNode.setCompressConfiguration(new CompressConfiguration(camCapability, imageInfo));
                                mJpegNode.setCompressConfiguration(new CompressConfiguration(camCapability, imageInfo));
                                // Pushing into the beauty input starts the chain wired in
                                // initializeMaker: beauty, watermark, JPEG, HEIF, SEF. The encoded
                                // result reaches the app through mEncodeResultCallback, not
                                // through this method.
                                Node.set(mBeautyNode.INPUTPORT_PICTURE, pictureData, extraBundle);
                                break;
                            default:
                                // Any other format is only logged. The app receives neither a
                                // picture nor an error for it.
                                CLog.e(AUTO_BEAUTY_PHOTO_TAG,
                                        "PictureCallback onPictureTaken fail - unsupported pictureFormat"
                                        + imageInfo.getFormat());
                                break;
                        }
                    } finally {
                        mPictureProcessLock.unlock();
                    }
                } else {
                    CLog.e(AUTO_BEAUTY_PHOTO_TAG,
                            "PictureCallback onPictureTaken fail - pictureProcess is not enabled");
                    CallbackHelper.PictureCallbackHelper.onError(AUTO_BEAUTY_PHOTO_TAG, mPictureCallback, 0,
                            mCamDevice);
                }
            }

            @Override
            public void onPictureSequenceCompleted(int sequenceId, long frameNumber) {
                // Only logged. Completion of a picture is reported through the encode result or
                // the JPEG path, not here.
                CLog.i(AUTO_BEAUTY_PHOTO_TAG,
                        "PictureCallback onPictureSequenceCompleted - sequenceId %d, frameNumber %d",
                        sequenceId, frameNumber);
            }

            @Override
            public void onShutter(Long timestamp) {
                CallbackHelper.PictureCallbackHelper.onShutter(AUTO_BEAUTY_PHOTO_TAG, mPictureCallback, timestamp,
                        mCamDevice);
            }
        };

        // Callbacks for repeating burst requests. Each one looks up the sequence id in
        // mBurstSequenceIdMap, and an id that is not in the map matches neither branch, so nothing
        // reaches the app for it.
        mCamDeviceBurstPictureCallback = new CamDevice.BurstPictureCallback() {
            @Override
            public void onBurstPictureTaken(ImageBuffer pictureData, CamCapability camCapability,
                                            boolean hasThumbnailImage) {
                CLog.i(AUTO_BEAUTY_PHOTO_TAG,
                        "BurstPictureCallback onBurstPictureTaken - pictureData %s, hasThumbnailImage %b",
                        pictureData, hasThumbnailImage);
                // The sequence id needed to find the burst mode comes from the capture result
                // attached to the picture. Without a result, the frame is logged and dropped.
                CaptureResult captureResult = pictureData.getImageInfo().getCaptureResult();
                if (captureResult == null) {
                    CLog.e(AUTO_BEAUTY_PHOTO_TAG,
                            "BurstPictureCallback onBurstPictureTaken fail - captureResult is null");
                    return;
                }
                int sequenceId = captureResult.getSequenceId();
                // GIF frames go into the AGIF node under the picture lock and are not passed to
                // the app's burst callback. The AGIF node reports progress and the final result
                // through mAgifNodeCallback.
                if (Objects.equals(mBurstSequenceIdMap.get(sequenceId), BURST_MODE.AGIF)) {
                    if (mPictureProcessLock.lockIfFlagEnabled()) {
                        try {
                            Node.set(mAgifNode.INPUTPORT_PICTURE, pictureData);
                        } finally {
                            mPictureProcessLock.unlock();
                        }
                    } else {
                        CLog.e(AUTO_BEAUTY_PHOTO_TAG,
                                "BurstPictureCallback onBurstPictureTaken fail - pictureProcess is not enabled");
                    }
                } else if (Objects.equals(mBurstSequenceIdMap.get(sequenceId), BURST_MODE.NORMAL)) {
                    // Normal burst frames go to the app directly, after a JPEG thumbnail is made
                    // when the device sent none. Unlike the AGIF path, this path takes no lock and
                    // uses no node.
                    if (!hasThumbnailImage) {
                        sendJpegThumbnail(pictureData);
                    }
                    CallbackHelper.BurstPictureCallbackHelper.onBurstPictureTaken(AUTO_BEAUTY_PHOTO_TAG,
                            mBurstPictureCallback, pictureData, mCamDevice);
                }
            }

            @Override
            public void onBurstRequestApplied(int sequenceId) {
                CLog.i(AUTO_BEAUTY_PHOTO_TAG, "BurstPictureCallback onBurstRequestApplied - sequenceId %d",
                        sequenceId);
                // The start of an AGIF sequence is reported to the AGIF event callback, if one is
                // registered. The start of a normal sequence is reported to the burst picture
                // callback.
                if (Objects.equals(mBurstSequenceIdMap.get(sequenceId), BURST_MODE.AGIF)) {
                    Optional.ofNullable(mMakerCallbackManager.getAgifEventCallback())
                            .ifPresent(agifEventCallback ->
                                    agifEventCallback.onAgifBurstPictureStarted(sequenceId, mCamDevice));
                } else if (Objects.equals(mBurstSequenceIdMap.get(sequenceId), BURST_MODE.NORMAL)) {
                    CallbackHelper.BurstPictureCallbackHelper.onBurstPictureStarted(AUTO_BEAUTY_PHOTO_TAG,
                            mBurstPictureCallback, sequenceId, mCamDevice);
                }
            }

            @Override
            public void onBurstRequestRemoved(int sequenceId) {
                CLog.i(AUTO_BEAUTY_PHOTO_TAG, "BurstPictureCallback onBurstRequestRemoved - sequenceId %d",
                        sequenceId);
                // Completion is reported the same way as the start, and it must happen before the
                // id is removed below, because the lookup needs the entry.
                if (Objects.equals(mBurstSequenceIdMap.get(sequenceId), BURST_MODE.AGIF)) {
                    Optional.ofNullable(mMakerCallbackManager.getAgifEventCallback())
                            .ifPresent(agifEventCallback ->
                                    agifEventCallback.onAgifBurstPictureCompleted(sequenceId, mCamDevice));
                } else if (Objects.equals(mBurstSequenceIdMap.get(sequenceId), BURST_MODE.NORMAL)) {
                    CallbackHelper.BurstPictureCallbackHelper.onBurstPictureCompleted(AUTO_BEAUTY_PHOTO_TAG,
                            mBurstPictureCallback, sequenceId, mCamDevice);
                }
                // Removing the id keeps the map from growing across bursts. A late frame for this
                // id then matches neither mode and is ignored.
                mBurstSequenceIdMap.remove(sequenceId);
            }

            @Override
            public void onBurstRequestError(CaptureFailure failure) {
                // Only logged. The app's burst callback receives no error for a failed burst
                // request.
                CLog.e(AUTO_BEAUTY_PHOTO_TAG, "BurstPictureCallback onBurstRequestError - sequenceId %d",
                        failure.getSequenceId());
            }
        };
    }

    /**
     * Uses the second entry (index 1) of the fused high-res stream list for the second picture
     * callback. With fewer than two entries it falls back to the normal second config. The entry's
     * size and its device id, as a decimal string such as 3 to "3", form the size config with the
     * default sensor pixel mode.
     */
    private void prepareFusionHighResSecondPicCbConfig(DeviceConfiguration deviceConfiguration) {
        CamCapability cameraCapability = mCamDevice.getCamCapability();
        List<CamCapabilityContainer.SecStreamConfig> fusionedHighResStreamConfigs =
                cameraCapability.getSamsungScalerAvailableFusionHighresStreamConfigs();

        if (fusionedHighResStreamConfigs.size() < 2) {
            CLog.e(TAG, "[ERROR] the size of availableFusionHighResStreamConfigs list is %d." +
                    " so, fall back to prepareNormalSecondPicCbConfig.", fusionedHighResStreamConfigs.size());
            prepareNormalSecondPicCbConfig(deviceConfiguration);
            return;
        }

        CamCapabilityContainer.SecStreamConfig streamConfig = fusionedHighResStreamConfigs.get(1);
        Size size = streamConfig.getSize();
        int id = streamConfig.getDeviceId();
        String physicalId = Integer.toString(id);

        mSecondCompPicCbImgSizeConfig = new PicCbImgSizeConfig(size, physicalId, SensorPixelMode.MODE_DEFAULT);
        CLog.i(TAG, "prepareFusionHighResSecondPicCbConfig : SecondCompPicCbImgSizeConfig = "
                + mSecondCompPicCbImgSizeConfig);
        // Sets the uncompressed option to the fixed value 514 and the compressed format to
        // UNKNOWN. The compressed option is not assigned on this path.
        mSecondUnCompPicCbOption = 514;
        mSecondCompPicCbImageFormat = ImageFormat.UNKNOWN;
    }

    /**
     * Copies the second size config from the device configuration and starts the option at 2. With
     * a physical id such as "2", the option becomes 2 << 16 | 2 = 131074. The uncompressed option
     * gets the same value. A null config leaves the format unchanged and both options at 2. A
     * non-numeric id makes parseInt throw NumberFormatException.
     */
    private void prepareNormalSecondPicCbConfig(DeviceConfiguration deviceConfiguration) {
        mSecondCompPicCbImgSizeConfig = deviceConfiguration.getSecondPicCbImgSizeConfig();
        mSecondCompPicCbOption = 2;

        Optional.ofNullable(mSecondCompPicCbImgSizeConfig).ifPresent(secondPicCbImgSizeConfig -> {
            mSecondCompPicCbImageFormat = ImageFormat.JPEG;
            if (secondPicCbImgSizeConfig.getPhysicalId() != null) {
                // physical camera id goes into the upper 16 bits of the option
                mSecondCompPicCbOption = Integer.parseInt(secondPicCbImgSizeConfig.getPhysicalId()) << 16
                        | mSecondCompPicCbOption;
            }
        });
        mSecondUnCompPicCbOption = mSecondCompPicCbOption;
    }

    /**
     * Does nothing unless the composition guide node is activated. Command value 1 resets the
     * engine, value 2 calls checkStableToReset, and any other value is ignored.
     */
    private void setCompositionGuideCommand(PrivateMetadata.CompositionGuideCommand command) {
        if (!mCompositionGuideNode.isActivated()) {
            return;
        }
        switch (command.getValue()) {
            case 1:
                mCompositionGuideNode.resetEngine();
                break;
            case 2:
                mCompositionGuideNode.checkStableToReset();
                break;
        }
    }

    /**
     * The engine mode is stored first in every case. A value greater than -1 then initializes the
     * node, while -1 or lower deinitializes it. The repeating-key map applies the same > -1 test,
     * so the repeating key and the node agree.
     */
    private void setCompositionGuideMode(PrivateMetadata.CompositionGuideMode mode) {
        int engineMode = mode.getValue();
        boolean activate = engineMode > -1;
        mCompositionGuideNode.setEngineMode(engineMode);
        if (activate) {
            mCompositionGuideNode.initialize(true);
        } else {
            mCompositionGuideNode.deinitialize();
        }
    }

    /**
     * Sends one orientation to four nodes, so all four must exist, which is true after
     * initializeMaker. The DEVICE_ORIENTATION getter reads back only the beauty node's copy.
     */
    private void setDeviceOrientation(int deviceOrientation) {
        mBeautyNode.setDeviceOrientation(deviceOrientation);
        mSceneDetectionNode.setDeviceOrientation(deviceOrientation);
        mCompositionGuideNode.setDeviceOrientation(deviceOrientation);
        mArcPalmNode.setDeviceOrientation(deviceOrientation);
    }

    /**
     * A value equal to the stored mode returns at once. Value 0 deinitializes smart scan if it is
     * initialized, and value 2 initializes it. Any other value, such as 1, is logged and the
     * stored mode is left as it was, so repeating that value logs again each time.
     */
    private void setLabsCaptureMode(PrivateMetadata.LabsCaptureMode labsCaptureMode) {
        int mode = labsCaptureMode.getValue();
        if (mode == mLabsCaptureMode) {
            return;
        }
        CLog.w(getMakerTag(), "LABS_CAPTURE_MODE : " + mode);
        switch (mode) {
            case 0:
                if (mSmartScanNode.isInitialized()) {
                    mSmartScanNode.deinitialize();
                }
                break;
            case 2:
                mSmartScanNode.initialize(true);
                break;
            default:
                CLog.e(getMakerTag(), "setLabsCaptureMode - unsupported labsCaptureMode %d", mode);
                return;
        }
        mLabsCaptureMode = mode;
    }

    /**
     * The compressed and uncompressed entries share the compressed size config, which is
     * dereferenced without a check and so must be non-null here. Only the raw entry handles a null
     * config, by passing a null size.
     */
    @Override
    protected SessionConfig.PicCbConfigCollector createFirstPicCbConfig() {
        SessionConfig.ImageCbConfig first = new SessionConfig.ImageCbConfig(mFirstCompPicCbImageFormat
                , mFirstCompPicCbImgSizeConfig.getSize()
                , mFirstCompPicCbOption);

        SessionConfig.ImageCbConfig second = new SessionConfig.ImageCbConfig(mFirstUnCompPicCbImageFormat
                , mFirstCompPicCbImgSizeConfig.getSize()
                , mFirstUnCompPicCbOption);

        SessionConfig.ImageCbConfig third = new SessionConfig.ImageCbConfig(mFirstRawPicCbImageFormat
                , mFirstRawPicCbImgSizeConfig != null ? mFirstRawPicCbImgSizeConfig.getSize() : null
                , mFirstRawPicCbOption);

        return new SessionConfig.PicCbConfigCollector(first, second, third);
    }


    /**
     * Every entry handles a null size config by passing a null size, because the second callback
     * may be unsupported or left unset by prepareSecondPicCbConfig. As in the first config,
     * compressed and uncompressed share the compressed size.
     */
    @Override
    protected SessionConfig.PicCbConfigCollector createSecondPicCbConfig() {
        SessionConfig.ImageCbConfig first = new SessionConfig.ImageCbConfig(mSecondCompPicCbImageFormat
                , mSecondCompPicCbImgSizeConfig != null ? mSecondCompPicCbImgSizeConfig.getSize() : null
                , mSecondCompPicCbOption);

        SessionConfig.ImageCbConfig second = new SessionConfig.ImageCbConfig(mSecondUnCompPicCbImageFormat
                , mSecondCompPicCbImgSizeConfig != null ? mSecondCompPicCbImgSizeConfig.getSize() : null
                , mSecondUnCompPicCbOption);

        SessionConfig.ImageCbConfig third = new SessionConfig.ImageCbConfig(mSecondRawPicCbImageFormat
                , mSecondRawPicCbImgSizeConfig != null ? mSecondRawPicCbImgSizeConfig.getSize() : null
                , mSecondRawPicCbOption);

        return new SessionConfig.PicCbConfigCollector(first, second, third);
    }

    /**
     * Same shape as the second config. The compressed and uncompressed entries both take their
     * size from the compressed third size config, and each null config becomes a null size.
     */
    @Override
    protected SessionConfig.PicCbConfigCollector createThirdPicCbConfig() {
        SessionConfig.ImageCbConfig first = new SessionConfig.ImageCbConfig(mThirdCompPicCbImageFormat
                , mThirdCompPicCbImgSizeConfig != null ? mThirdCompPicCbImgSizeConfig.getSize() : null
                , mThirdCompPicCbOption);

        SessionConfig.ImageCbConfig second = new SessionConfig.ImageCbConfig(mThirdUnCompPicCbImageFormat
                , mThirdCompPicCbImgSizeConfig != null ? mThirdCompPicCbImgSizeConfig.getSize() : null
                , mThirdUnCompPicCbOption);

        SessionConfig.ImageCbConfig third = new SessionConfig.ImageCbConfig(mThirdRawPicCbImageFormat
                , mThirdRawPicCbImgSizeConfig != null ? mThirdRawPicCbImgSizeConfig.getSize() : null
                , mThirdRawPicCbOption);

        return new SessionConfig.PicCbConfigCollector(first, second, third);
    }

    /**
     * Built once on top of the base map and then cached. Boolean keys pass their value as they
     * are. Composition guide turns on for a mode above -1, and labs and scene detection turn on
     * for a mode above 0. For example, labs mode 2 enables its key and 0 disables it. The
     * palm-mode entry passes whatever mArcPalmNode.setMode returns, so applying that key also sets
     * the node's mode.
     */
    @Override
    protected HashMap<MakerPrivateKey<?>, MakerBase.ApplyRepeatingKeyExecutor<Object, Integer>> getApplyRepeatingKeyExecutionMap() {
        if (mApplyRepeatingKeyExecutionMap == null) {
            mApplyRepeatingKeyExecutionMap = super.getApplyRepeatingKeyExecutionMap();
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION, value ->
                    applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION, (Boolean) value));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_QR_CODE_DETECTION, value ->
                    applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_QR_CODE_DETECTION, (Boolean) value));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_RELIGHT_BEAUTY, value ->
                    applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_RELIGHT_BEAUTY, (Boolean) value));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_SW_FACE_DETECTION, value ->
                    applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_SW_FACE_DETECTION, (Boolean) value));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.COMPOSITION_GUIDE_MODE, value ->
                    applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_COMPOSITION_GUIDE,
                            ((PrivateMetadata.CompositionGuideMode) value).getValue() > -1));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.LABS_CAPTURE_MODE, value ->
                    applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_LABS_CAPTURE_MODE,
                            ((PrivateMetadata.LabsCaptureMode) value).getValue() > 0));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.PALM_DETECTION_MODE, value ->
                    applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION, mArcPalmNode.setMode((int)value)));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.SCENE_DETECTION_MODE, value ->
                    applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_SCENE_DETECTION, (int)value > 0));
        }
        return mApplyRepeatingKeyExecutionMap;
    }

    /**
     * Sets bit 0x200000 on top of the base value when beauty or HEIC post-processing is needed and
     * the device is not overheating. For example, a base of 0x1 becomes 0x200001. Because the bit
     * is ORed in, a base that already has it is unchanged.
     */
    @Override
    protected int getDsExtraInfo(CaptureResult result) {
        int dsExtraInfo = super.getDsExtraInfo(result);
        if (isExtraPostProcessCondition() && !isOverHeatCondition()) {
            dsExtraInfo |= 0x200000;
        }
        return dsExtraInfo;
    }

    /**
     * The map is built once and then cached. Its lambdas read the node fields at call time, so
     * they follow the nodes created by the latest initializeMaker.
     */
    @Override
    protected HashMap<MakerPrivateKey<?>, Supplier<Object>> getMakerPrivateKeyGetterExecutionMap() {
        if (mMakerPrivateKeyGetterExecutionMap == null) {
            mMakerPrivateKeyGetterExecutionMap = super.getMakerPrivateKeyGetterExecutionMap();
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_BRIGHTEN_LEVEL, () -> mBeautyNode.getSkinBrightLevel());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_EFFECT_IGNORE, () -> mBeautyNode.getBeautyEffectIgnore());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_EYE_ENLARGE_LEVEL,
                    () -> mBeautyNode.getEyeEnlargementLevel());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_COLOR_LEVEL, () -> mBeautyNode.getFaceColorLevel());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_RETOUCH_LEVEL,
                    () -> mBeautyNode.getBeautyFaceRetouchLevel());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_DIRECTION,
                    () -> mBeautyNode.getRelightDirection());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_LEVEL, () -> mBeautyNode.getRelightLevel());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_AUTO_SUPPORT,
                    () -> mBeautyNode.getReshapeAutoSupport());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_CHEEK_LEVEL,
                    () -> mBeautyNode.getReshapeCheekLevel());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_CHIN_LEVEL,
                    () -> mBeautyNode.getReshapeChinLevel());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_EYE_LEVEL,
                    () -> mBeautyNode.getReshapeEyeLevel());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_LIP_LEVEL,
                    () -> mBeautyNode.getReshapeLipLevel());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_NOSE_LEVEL,
                    () -> mBeautyNode.getReshapeNoseLevel());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_SELFIE_TONE_MODE,
                    () -> mBeautyNode.getSelfieToneMode());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_SLIM_FACE_LEVEL, () -> mBeautyNode.getSlimFaceLevel());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_SMOOTHNESS_LEVEL, () -> mBeautyNode.getBeautySmoothnessLevel());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.COMPOSITION_GUIDE_MODE, () -> mCompositionGuideNode.getEngineMode());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION, () -> mBeautyNode.getDeviceOrientation());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_BYPASS, () -> mBeautyNode.getBeautyBypass());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_STR, () -> mBeautyNode.getBeautyStrEnable());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_CROPPED_QR_IMG_CB, () -> mSaivQRCodeNode.getCroppedQRImgCbEnable());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION, () -> mArcPalmNode.isActivated());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_QR_CODE_DETECTION, () -> mSaivQRCodeNode.isActivated());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_RELIGHT_BEAUTY, () -> mBeautyNode.getRelightEnabled());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_SMART_BEAUTY, () -> mBeautyNode.getSmartBeautyEnable());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_SW_FACE_DETECTION, () -> mBeautyNode.getFaceDetectionEnable());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.LABS_CAPTURE_MODE, () -> mLabsCaptureMode);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_INTERVAL, () -> mArcPalmNode.getInterval());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_MODE, () -> mArcPalmNode.getMode());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.QR_CODE_DETECTION_INTERVAL, () -> mSaivQRCodeNode.getInterval());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.QR_CODE_DETECTION_MODE, () -> mSaivQRCodeNode.getQRDetectionMode());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.SCENE_DETECTION_MODE, () -> mSceneDetectionNode.getSceneDetectMode());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.SMART_BEAUTY_LEVEL, () -> mBeautyNode.getSmartBeautyLevel());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.SMART_SCAN_CORNER, () -> mSmartScanNode.getCorners());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.SMART_SCAN_INTERVAL, () -> mSmartScanNode.getInterval());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.SUPPORTED_SCENE_MODE,
                    () -> mSceneDetectionNode.getSupportedSceneMode());
        }
        return mMakerPrivateKeyGetterExecutionMap;
    }

    /**
     * Like the getter map, these lambdas read the node fields each time they run, so they always
     * reach the current nodes. A value of the wrong type throws ClassCastException from the cast.
     */
    @Override
    protected HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        if (mMakerPrivateKeySetterExecutionMap == null) {
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_BRIGHTEN_LEVEL,
                    value -> mBeautyNode.setSkinBrightLevel((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_EFFECT_IGNORE,
                    value -> mBeautyNode.setBeautyEffectIgnore((Boolean) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_EYE_ENLARGE_LEVEL,
                    value -> mBeautyNode.setEyeEnlargementLevel((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_COLOR_LEVEL,
                    value -> mBeautyNode.setFaceColorLevel((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_RETOUCH_LEVEL,
                    value -> mBeautyNode.setBeautyFaceRetouchLevel((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_DIRECTION,
                    value -> mBeautyNode.setRelightDirection((Point) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_LEVEL,
                    value -> mBeautyNode.setRelightLevel((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_AUTO_SUPPORT,
                    value -> mBeautyNode.setReshapeAutoSupport((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_CHEEK_LEVEL,
                    value -> mBeautyNode.setReshapeCheekLevel((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_CHIN_LEVEL,
                    value -> mBeautyNode.setReshapeChinLevel((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_EYE_LEVEL,
                    value -> mBeautyNode.setReshapeEyeLevel((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_LIP_LEVEL,
                    value -> mBeautyNode.setReshapeLipLevel((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_NOSE_LEVEL,
                    value -> mBeautyNode.setReshapeNoseLevel((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_SELFIE_TONE_MODE,
                    value -> mBeautyNode.setSelfieToneMode((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_SLIM_FACE_LEVEL,
                    value -> mBeautyNode.setSlimFaceLevel((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_SMOOTHNESS_LEVEL,
                    value -> mBeautyNode.setBeautySmoothnessLevel((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.COMPOSITION_GUIDE_ACTIVATE,
                    value -> mCompositionGuideNode.setActivate((Boolean) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.COMPOSITION_GUIDE_COMMAND,
                    value -> setCompositionGuideCommand((PrivateMetadata.CompositionGuideCommand) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.COMPOSITION_GUIDE_MODE,
                    value -> setCompositionGuideMode((PrivateMetadata.CompositionGuideMode) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION,
                    value -> setDeviceOrientation((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_BYPASS,
                    value -> mBeautyNode.setBeautyBypass((Boolean) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_STR,
                    value -> mBeautyNode.setBeautyStrEnable((Boolean) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_CROPPED_QR_IMG_CB,
                    value -> mSaivQRCodeNode.setCroppedQRImgCbEnable((Boolean) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION,
                    value -> mArcPalmNode.setMode((Boolean) value ? 2 : 0));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_RELIGHT_BEAUTY,
                    value -> mBeautyNode.setRelightEnabled((Boolean) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_SMART_BEAUTY,
                    value -> mBeautyNode.setSmartBeautyEnable((Boolean) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_SW_FACE_DETECTION,
                    value -> mBeautyNode.setFaceDetectionEnable((Boolean) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_QR_CODE_DETECTION,
                    value -> mSaivQRCodeNode.initializeNode((Boolean) value, false));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.LABS_CAPTURE_MODE,
                    value -> setLabsCaptureMode((PrivateMetadata.LabsCaptureMode) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_INTERVAL,
                    value -> mArcPalmNode.setInterval((Long) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.QR_CODE_DETECTION_INTERVAL,
                    value -> mSaivQRCodeNode.setInterval((Long) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.QR_CODE_DETECTION_MODE,
                    value -> mSaivQRCodeNode.setQRDetectionMode((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.SCENE_DETECTION_MODE,
                    value -> mSceneDetectionNode.setSceneDetectMode((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.SMART_BEAUTY_LEVEL,
                    value -> mBeautyNode.setSmartBeautyLevel((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.SMART_SCAN_CORNER,
                    value -> mSmartScanNode.setCorners((float[]) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.SMART_SCAN_INTERVAL,
                    value -> mSmartScanNode.setInterval((Long) value));
        }
        return mMakerPrivateKeySetterExecutionMap;
    }

    /**
     * Runs after the base initialization. The preview lock is held for the whole method, and the
     * picture lock is held while the picture nodes are built. releaseMaker takes the same two
     * locks in the same order, so the two methods never wait on each other in opposite orders.
     */
    @Override
    protected void initializeMaker(CamCapability cameraCapability) {
        super.initializeMaker(cameraCapability);
        CLog.i(AUTO_BEAUTY_PHOTO_TAG, "initializeMaker E");

        mPreviewProcessLock.lock();
        try {
            mPictureProcessLock.lock();
            try {
                // The beauty node is sized from the main preview callback size, so that size must
                // be set before this call. The JPEG and HEIF encoders are created here but
                // initialized only when the first uncompressed picture arrives.
                mBeautyNode = NodeFactory.create(BeautyNodeBase.class, new BeautyNodeBase.BeautyInitParam(mMainPreviewCbSize, cameraCapability), mBeautyNodeCallback);
                mJpegNode = NodeFactory.create(JpegNodeBase.class, mJpegNodeCallback);
                mHeifNode = new SecHeifNode(cameraCapability, mHeifNodeCallback);
                mSefNode = new SefNode(mSefNodeCallback);
                // SEF is the last node in the picture chain and is initialized at once, unlike the
                // encoders before it.
                mSefNode.initialize(true);

                // The GIF frame size comes from ImageUtils.getNearestSizeWithFixedWidth applied to
                // the first compressed picture size and 640. The AGIF node also gets 30, and it is
                // initialized here so that a GIF burst can start without further setup.
                Size mjpegSize = ImageUtils.getNearestSizeWithFixedWidth(mFirstCompPicCbImgSizeConfig.getSize(), 640);
                mAgifNode = new AgifNode(mjpegSize, 30, mAgifNodeCallback, mContext);
                mAgifNode.initialize(true);

                // Wires the picture chain beauty, watermark, JPEG, HEIF, SEF, and points SEF's
                // output at mEncodeResultCallback. mWatermarkNode comes from the base class and
                // must already exist at this point.
                Node.connectPort(mBeautyNode.OUTPUTPORT_PICTURE, mWatermarkNode.INPUTPORT_PICTURE);
                Node.connectPort(mWatermarkNode.OUTPUTPORT_PICTURE, mJpegNode.INPUTPORT_PICTURE);
                Node.connectPort(mJpegNode.OUTPUTPORT_PICTURE, mHeifNode.INPUTPORT_PICTURE);
                Node.connectPort(mHeifNode.OUTPUTPORT_PICTURE, mSefNode.INPUTPORT_PICTURE);
                Node.setOutputPortDataCallback(mSefNode.OUTPUTPORT_PICTURE, mEncodeResultCallback);
            } finally {
                mPictureProcessLock.unlock();
            }

            // Preview production and preview beauty are switched on while the preview lock is
            // still held, so no preview frame uses the new nodes until they are all in place.
            enableProducePreviewFrame(true);
            mBeautyNode.setPreviewBeautyEnable(true);
            mRepeatingModeManager.enableRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_LIVE_BEAUTY, true);
            // Node chain for preview data
            mPreviewNodeChain = new NodeChain<Image, Image>(new NodeChain.Key<Image, Image>(1, Node.PORT_TYPE_PREVIEW) {
            });
            // The beauty node is the only node in the preview chain, so the preview frame the app
            // sees is the beauty output.
            mPreviewNodeChain.addNode(mBeautyNode, BeautyNodeBase.class, Node.PORT_TYPE_PREVIEW);

            // Node chain for main preview data
            mSaivQRCodeNode = new SaivQRCodeNode(mMainPreviewCbSize, mQRCodeCallback);
            // Each detector node is sized from the main preview callback size. Their activation is
            // controlled later through the private-key setters.
            mSceneDetectionNode = NodeFactory.create(SceneDetectionNodeBase.class,
                    new SceneDetectionNodeBase.SceneDetectionInitParam(mMainPreviewCbSize, cameraCapability, mContext),
                    mSceneDetectionCallback);
            mCompositionGuideNode = new MivezaCompositionGuideNode(mMainPreviewCbSize, cameraCapability, mCompositionGuideCallback,
                    mContext);
            mSmartScanNode = NodeFactory.create(SmartScanNodeBase.class, mMainPreviewCbSize, mSmartScanCallback);
            mArcPalmNode = new ArcPalmNode(mMainPreviewCbSize, cameraCapability, mPalmNodeCallback);
            // The background chain uses key 2 and runs the QR, scene, composition guide, smart
            // scan and palm nodes in that order. The executor built from it is what the preview
            // callback calls with each frame.
            NodeChain<ImageBuffer, Void> backgroundNodeChain = new NodeChain<ImageBuffer, Void>(
                    new NodeChain.Key<ImageBuffer, Void>(2, Node.PORT_TYPE_BACKGROUND_PREVIEW) {
            });
            backgroundNodeChain.addNode(mSaivQRCodeNode, SaivQRCodeNode.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            backgroundNodeChain.addNode(mSceneDetectionNode, SceneDetectionNodeBase.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            backgroundNodeChain.addNode(mCompositionGuideNode, MivezaCompositionGuideNode.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            backgroundNodeChain.addNode(mSmartScanNode, SmartScanNodeBase.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            backgroundNodeChain.addNode(mArcPalmNode, ArcPalmNode.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            mAutoBeautyBgNodeChainExecutor = new MakerUtils.BgNodeChainExecutor(backgroundNodeChain, mMainPreviewCbSize);
        } finally {
            mPreviewProcessLock.unlock();
        }
        CLog.i(AUTO_BEAUTY_PHOTO_TAG, "initializeMaker X");
    }

    /**
     * Stamps each capture sequence with the latest preview brighten value. When an effect filter
     * is on and DISABLE_NON_DESTRUCTION is not true, it also asks for the original image to be
     * kept. A missing DISABLE_NON_DESTRUCTION key counts as false.
     */
    @Override
    protected void initializeSequence(ProcessRequest.Sequence<?> sequence) {
        super.initializeSequence(sequence);
        sequence.set(ExtraBundle.BEAUTY_CONTROL_PREVIEW_BRIGHTEN,mBeautyPreviewBrighten);

        boolean isDisableNonDestruction = Optional
                .ofNullable((Boolean) mMakerPrivateKeys.get(MakerPrivateKey.DISABLE_NON_DESTRUCTION))
                .orElse(Boolean.FALSE);
        if (isEffectFilterEnabled() && !isDisableNonDestruction) {
            sequence.set(ExtraBundle.JPEG_INFO_NEED_KEEP_ORIGIN_IMAGE, Boolean.TRUE);
        }
    }

    @Override
    protected void onPreviewResult(CaptureResult result, CamCapability cameraCapability) {
        // Preview properties reach the beauty node only once it is initialized, so results that
        // arrive before initialization or after release are skipped.
        if (mBeautyNode != null && mBeautyNode.isInitialized()) {
            mBeautyNode.setPreviewProperties(result);
        }

        if (mAutoBeautyBgNodeChainExecutor != null) {
            // A missing CONTROL_TRANSIENT_ACTION counts as 0, and only 0 means idle. For example,
            // a result with 1 deactivates the background chain, and a later result with 0 or no
            // value turns it back on. setActivate is called only when the state changes.
            boolean isTransientStateIdle =
                    Optional.ofNullable(SemCaptureResult.get(result,
                            SemCaptureResult.CONTROL_TRANSIENT_ACTION))
                            .orElse(0) == 0;
            if (mAutoBeautyBgNodeChainExecutor.isActivated() != isTransientStateIdle) {
                CLog.i(AUTO_BEAUTY_PHOTO_TAG, "autoBeautyBgNodeChainExecutor activate %b ", isTransientStateIdle);
                mAutoBeautyBgNodeChainExecutor.setActivate(isTransientStateIdle);
            }
        }

        // Each detector gets the result only if it exists and is activated. Each receives
        // !mIsIPPCapturing, so while that capture flag is set every detector is passed false.
        Optional.ofNullable(mSceneDetectionNode).filter(Node::isActivated)
                .ifPresent(sceneDetectionNode -> sceneDetectionNode.onRepeatingCaptureResult(result, !mIsIPPCapturing));
        Optional.ofNullable(mCompositionGuideNode).filter(Node::isActivated)
                .ifPresent(compositionGuideNode -> compositionGuideNode.onPreviewCaptureResult(result, !mIsIPPCapturing));
        Optional.ofNullable(mSmartScanNode).filter(Node::isActivated)
                .ifPresent(smartScanNode -> smartScanNode.enablePreviewScan(!mIsIPPCapturing));
        Optional.ofNullable(mSaivQRCodeNode).filter(Node::isActivated)
                .ifPresent(saivQRCodeNode -> saivQRCodeNode.enablePreviewDetection(!mIsIPPCapturing));
    }

    /**
     * Collects super-night raw configs only when both lite night in auto mode and super-night PPP
     * are supported, and super-resolution raw configs when that feature is available. Duplicates
     * are removed before the list is applied. When neither feature applies, setRawPicCbConfig
     * receives an empty list.
     */
    @Override
    protected void prepareRawPicCbConfig(CamCapability cameraCapability, DeviceConfiguration deviceConfiguration) {
        List<CamCapabilityContainer.SecStreamConfig> streamConfigs = new ArrayList<>();
        if (cameraCapability.getSamsungFeatureSupportLiteNightInAutoMode()
                && cameraCapability.getSamsungFeatureSuperNightPPPAvailable()) {
            streamConfigs.addAll(cameraCapability.getSamsungScalerAvailableSuperNightRawStreamConfigs());
        }
        if (cameraCapability.getSamsungFeatureRawSuperResolutionAvailable()) {
            streamConfigs.addAll(cameraCapability.getSamsungScalerAvailableSuperResolutionRawStreamConfigs());
        }
        List<CamCapabilityContainer.SecStreamConfig> distinctStreams = StreamConfigUtils.getDistinctRawStreamConfigs(streamConfigs);
        setRawPicCbConfig(cameraCapability, distinctStreams);
    }

    @Override
    protected void prepareSecondPicCbConfig(CamCapability cameraCapability, DeviceConfiguration deviceConfiguration) {
        // Without support for the second picture callback, the second size config and options are
        // left as they were.
        if (!isSecondPicCbImageSupported()) {
            return;
        }

        // This flag is stored because takePicture reads it later to change the dynamic-shot
        // condition of uncompressed requests.
        mNeedFusionHighres = deviceConfiguration.getExtraShotInfoNeedFusionHighres();
        if (mNeedFusionHighres) {
            prepareFusionHighResSecondPicCbConfig(deviceConfiguration);
        } else {
            prepareNormalSecondPicCbConfig(deviceConfiguration);
        }
    }

    /**
     * Releases the AGIF, beauty, HEIF, JPEG and SEF nodes under both locks. Then, under the
     * preview lock only, it releases the preview chain, the background executor and smart scan,
     * and sets the composition guide, palm, QR and scene fields to null. The base release runs
     * last, after both locks are dropped.
     */
    @Override
    protected void releaseMaker(CamCapability cameraCapability) {
        CLog.i(AUTO_BEAUTY_PHOTO_TAG, "releaseMaker");
        mPreviewProcessLock.lock();
        try {
            mPictureProcessLock.lock();
            try {
                if (mAgifNode != null) {
                    mAgifNode.release();
                    mAgifNode = null;
                }
                if (mBeautyNode != null) {
                    mBeautyNode.release();
                    mBeautyNode = null;
                }
                if (mHeifNode != null) {
                    mHeifNode.release();
                    mHeifNode = null;
                }
                if (mJpegNode != null) {
                    mJpegNode.release();
                    mJpegNode = null;
                }
                if (mSefNode != null) {
                    mSefNode.release();
                    mSefNode = null;
                }
            } finally {
                mPictureProcessLock.unlock();
            }
            if (mPreviewNodeChain != null) {
                mPreviewNodeChain.release();
                mPreviewNodeChain = null;
            }
            if (mAutoBeautyBgNodeChainExecutor != null) {
                mAutoBeautyBgNodeChainExecutor.release();
                mAutoBeautyBgNodeChainExecutor = null;
            }

            if (mSmartScanNode != null) {
                mSmartScanNode.release();
                mSmartScanNode = null;
            }

            mCompositionGuideNode = null;
            mArcPalmNode = null;
            mSaivQRCodeNode = null;
            mSceneDetectionNode = null;
        } finally {
            mPreviewProcessLock.unlock();
        }

        super.releaseMaker(cameraCapability);
    }

    @Override
    public int getMakerShootingMode() {
        return 1;
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return AUTO_BEAUTY_PHOTO_TAG;
    }

    /**
     * Because && binds tighter than ||, this is (beauty node present and needs picture beauty) or
     * HEIC encoding. HEIC therefore counts even when the beauty node is null.
     */
    protected boolean isExtraPostProcessCondition() {
        return mBeautyNode != null && mBeautyNode.needPictureBeauty()
                || ImageFormat.HEIC == mPictureEncodeFormat;
    }

    /**
     * Bridges AGIF node events to the AGIF event callback when one is registered. Thumbnails go to
     * the thumbnail callback tagged as JPEG.
     */
    private final AgifNode.NodeCallback mAgifNodeCallback = new AgifNode.NodeCallback() {
        @Override
        public void onComplete(Uri uri, Size size) {
            Optional.ofNullable(mMakerCallbackManager.getAgifEventCallback())
                    .ifPresent(agifEventCallback -> agifEventCallback.onCaptureResult(uri, size, mCamDevice));
        }

        @Override
        public void onProgress(int progressCount) {
            // The progressCount argument is not used. The value reported is the node's current
            // capture count at the time of the call.
            Optional.ofNullable(mMakerCallbackManager.getAgifEventCallback())
                    .ifPresent(agifEventCallback -> agifEventCallback.onProgress(mAgifNode.getCurrentCaptureCount(), mCamDevice));
        }

        @Override
        public void onThumbnail(ByteBuffer thumbnail, Size size, CaptureResult result) {
            CallbackHelper.ThumbnailCallbackHelper.onThumbnailTaken(AUTO_BEAUTY_PHOTO_TAG, mThumbnailCallback, thumbnail, ImgFormat.JPEG, size, result, mCamDevice);
        }
    };

    /**
     * Receives results from the beauty node. Brighten results feed initializeSequence, face
     * detections go to the app, and errors become picture errors with reason 0.
     */
    private final BeautyNodeBase.NodeCallback mBeautyNodeCallback = new BeautyNodeBase.NodeCallback() {
        @Override
        public void onPreviewProcessResult(int type, Object result) {
            // Only brighten results are kept. A null brighten result is stored as 0, so a later
            // sequence never copies a stale value after a null report.
            if (type == PREVIEW_RESULT_BRIGHTEN) {
                Integer brighten = (Integer) result;
                mBeautyPreviewBrighten = brighten != null ? brighten : 0;
            }
        }

        @Override
        public void onSwFaceDetection(Face[] faces) {
            // Faces are passed on only when both the camera device and a face-detection event
            // callback exist. Otherwise they are dropped without any log.
            Optional.ofNullable(mCamDevice)
                    .ifPresent(camDevice ->
                            Optional.ofNullable(mMakerCallbackManager.getSwFaceDetectionEventCallback())
                                    .ifPresent(swFaceDetectionEventCallback ->
                                            swFaceDetectionEventCallback.onSwFaceDetection(faces, camDevice)));
        }

        @Override
        public void onError() {
            CallbackHelper.PictureCallbackHelper.onError(AUTO_BEAUTY_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
        }
    };

    private final ArcPalmNode.NodeCallback mPalmNodeCallback = new ArcPalmNode.NodeCallback() {

        @Override
        public void onPalmRect(Long timestamp, Rect rect) {
            // Palm rectangles reach the app only when the device and a palm-detection event
            // callback are both present.
            Optional.ofNullable(mCamDevice)
                    .ifPresent(camDevice ->
                            Optional.ofNullable(mMakerCallbackManager.getPalmDetectionEventCallback())
                                    .ifPresent(palmDetectionEventCallback ->
                                            palmDetectionEventCallback.onPalmDetection(timestamp, rect, camDevice)));
        }
    };

    private final JpegNodeBase.NodeCallback mJpegNodeCallback = new JpegNodeBase.NodeCallback() {
        @Override
        public void onThumbnail(DirectBuffer buffer, final int format, final Size size) {
            // Wraps the encoder's thumbnail buffer with an image info built from the given size
            // and format. Its stride info is derived from the size alone.
            final ImageBuffer thumbnail = ImageBuffer.wrap(buffer, ImageInfo.create(info -> {
                info.setSize(size);
                info.setFormat(format);
                info.setStrideInfo(new StrideInfo(size));
            }));
            CallbackHelper.ThumbnailCallbackHelper.onThumbnailTaken(AUTO_BEAUTY_PHOTO_TAG, mThumbnailCallback, thumbnail, mCamDevice);
        }

        @Override
        public void onError(int error) {
            CallbackHelper.PictureCallbackHelper.onError(AUTO_BEAUTY_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
        }

        @Override
        public void onProgress(int progress) {
            // Encoder progress maps into the 90 to 100 range with integer division. For example, 0
            // gives 90, 55 gives 95 and 100 gives 100.
            CallbackHelper.PictureCallbackHelper.onProgress(AUTO_BEAUTY_PHOTO_TAG, mPictureCallback, (progress / 10) + 90, mCamDevice);
        }
    };

    /**
     * Suggestion values are bundled into one CompositionGuideInfo before being sent. Nothing is
     * sent when the device or the callback is missing.
     */
    private final MivezaCompositionGuideNode.NodeCallback mCompositionGuideCallback = new MivezaCompositionGuideNode.NodeCallback() {

        @Override
        public void onSuggestion(float x, float y, float level, int resultEvent) {
            Optional.ofNullable(mCamDevice)
                    .ifPresent(camDevice ->
                            Optional.ofNullable(mMakerCallbackManager.getCompositionGuideEventCallback())
                                    .ifPresent(compositionGuideEventCallback ->
                                            compositionGuideEventCallback.onCompositionGuideEvent(
                                                    new CompositionGuideInfo(x, y, level, resultEvent), camDevice)));
        }
    };

    /**
     * Detections and errors from the QR node go to the QR event callback, and both are dropped
     * when the device or the callback is absent.
     */
    private final SaivQRCodeNode.NodeCallback mQRCodeCallback = new SaivQRCodeNode.NodeCallback() {

        @Override
        public void onQRCodeDetected(String qrData, int[] points, Bitmap croppedQRImage) {
            Optional.ofNullable(mCamDevice)
                    .ifPresent(camDevice ->
                            Optional.ofNullable(mMakerCallbackManager.getQRCodeDetectionEventCallback())
                                    .ifPresent(qrCodeDetectionEventCallback ->
                                            qrCodeDetectionEventCallback.onQRCodeDetected(qrData, points, croppedQRImage, camDevice)));
        }

        @Override
        public void onError(int code) {
            Optional.ofNullable(mCamDevice)
                    .ifPresent(camDevice ->
                            Optional.ofNullable(mMakerCallbackManager.getQRCodeDetectionEventCallback())
                                    .ifPresent(qrCodeDetectionEventCallback ->
                                            qrCodeDetectionEventCallback.onError(code, camDevice)));
        }
    };

    private final SceneDetectionNodeBase.NodeCallback mSceneDetectionCallback = new SceneDetectionNodeBase.NodeCallback() {

        @Override
        public void onDetectScene(int sceneIndex, long[] sceneInfo) {
            // Unlike the other detector callbacks, this one does not check mCamDevice for null. It
            // checks only the scene event callback.
            Optional.ofNullable(mMakerCallbackManager.getSceneDetectionEventCallback())
                    .ifPresent(eventCallback -> eventCallback.onSceneDetectionEvent(sceneIndex, sceneInfo, mCamDevice));
        }
    };

    private final SecHeifNode.NodeCallback mHeifNodeCallback = new SecHeifNode.NodeCallback() {
        @Override
        public void onThumbnail(DirectBuffer buffer, final int format, final Size size) {
            // Built in the same way as the JPEG thumbnail: the stride info comes from the size,
            // and the format is the one the HEIF node reported.
            final ImageBuffer thumbnail = ImageBuffer.wrap(buffer, ImageInfo.create(info -> {
                info.setSize(size);
                info.setFormat(format);
                info.setStrideInfo(new StrideInfo(size));
            }));
            CallbackHelper.ThumbnailCallbackHelper.onThumbnailTaken(AUTO_BEAUTY_PHOTO_TAG, mThumbnailCallback, thumbnail, mCamDevice);
        }

        @Override
        public void onError(int error) {
            CallbackHelper.PictureCallbackHelper.onError(AUTO_BEAUTY_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
        }

        @Override
        public void onProgress(int progress) {
            // Uses the same 90 to 100 progress mapping as the JPEG node, so whichever encoder is
            // running reports the final tenth of the progress.
            CallbackHelper.PictureCallbackHelper.onProgress(AUTO_BEAUTY_PHOTO_TAG, mPictureCallback, (progress / 10) + 90, mCamDevice);
        }
    };

    private final SmartScanNodeBase.NodeCallback mSmartScanCallback = new SmartScanNodeBase.NodeCallback() {
        @Override
        public void onSmartScanResult(boolean isDetected, float[] corners) {
            Optional.ofNullable(mCamDevice)
                    .ifPresent(camDevice ->
                            Optional.ofNullable(mMakerCallbackManager.getSmartScanEventCallback())
                                    .ifPresent(smartScanEventCallback ->
                                            smartScanEventCallback.onSmartScanResult(isDetected, corners, camDevice)));
        }
    };

    protected final SefNode.NodeCallback mSefNodeCallback = new SefNode.NodeCallback() {
        @Override
        public void onError() {
            // Any SEF error throws InvalidOperationException back into whatever invoked this
            // callback, instead of reporting a picture error to the app.
            throw new InvalidOperationException("SefNode.NodeCallback throws Error");
        }
    };

    /**
     * Last step of the picture chain: the SEF output and the bundle that travelled with the
     * picture are handed to sendPictureData for the app.
     */
    private final Node.OutputPort.PortDataCallback<ImageBuffer> mEncodeResultCallback = (encodedPicture, extraBundle) -> {
        CLog.v(AUTO_BEAUTY_PHOTO_TAG, "onDataReceived : mEncodeJpeg " + encodedPicture);
        sendPictureData(AUTO_BEAUTY_PHOTO_TAG, mPictureCallback, encodedPicture, extraBundle);
    };

    /**
     * mCapturePhysicalId is updated before the argument and state checks, so even a call that is
     * rejected changes it. The frame interval given to the AGIF node is 1000 / burstFps with
     * integer division, for example 15 fps gives 66. If prepareTakePicture fails, the method
     * throws before any request is sent and nothing is added to the map.
     */
    @Override
    public synchronized int startAgifBurstPictureRepeating(DynamicShotInfo dynamicShotInfo,
                                                    Uri resultUri,
                                                    int burstFps) throws CamAccessException {
        CLog.i(AUTO_BEAUTY_PHOTO_TAG, "startAgifBurstPictureRepeating - %s burstFps %d "
                + "runningPhysicalId %s DFovStreamType %s"
                , dynamicShotInfo, burstFps, mRunningPhysicalId, mDFovStreamType);

        CamCapability cameraCapability = mCamDevice.getCamCapability();
        mCapturePhysicalId = Integer.parseInt(Optional.ofNullable(mRunningPhysicalId)
                .orElse(cameraCapability.getCameraId()));
        ConditionChecker.checkPositive(burstFps, "burstFps");
        ConditionChecker.checkNotNull(dynamicShotInfo, "dynamicShotInfo");
        ConditionChecker.checkNotNull(resultUri, "resultUri");
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

        if(!mAgifNode.prepareTakePicture(resultUri, 1000 / burstFps)) {
            throw new InvalidOperationException("Agif is capturing");
        }

        CamDeviceRequestOptions.Builder builder = CamDeviceRequestOptions.createRequestOptions();
        builder.put(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        builder.put(SemCaptureRequest.CONTROL_BURST_SHOT_FPS, burstFps);
        // Capture hint 2 is used for GIF bursts, and the normal burst uses 1. The physical id is
        // added only when the dynamic-shot info feature exists.
        builder.put(SemCaptureRequest.CONTROL_CAPTURE_HINT, 2);
        if (cameraCapability.getSamsungFeatureDynamicShotInfoAvailable()) {
            builder.put(SemCaptureRequest.CONTROL_CAPTURE_PHYSICAL_ID, mCapturePhysicalId);
        }
        builder.setPreview(true);
        PictureDataInfo.PicFormat picFormat = PictureDataInfo.PicFormat.UN_COMP;
        builder.setPictureRequestOption(getPicType(picFormat, dynamicShotInfo, mDFovStreamType), picFormat, true);

        int sequenceId = super.startBurstPictureRepeatingInternal(builder.build());
        // The mode is recorded only after the device returns the id. A burst callback that arrives
        // for this id before this line matches no mode.
        mBurstSequenceIdMap.put(sequenceId, BURST_MODE.AGIF);
        return sequenceId;
    }


    /**
     * Same setup as the AGIF start, but with capture hint 1, compressed pictures, and a thumbnail
     * requested only when a thumbnail size is set. Frames go straight to the app through the
     * NORMAL branch.
     */
    @Override
    public synchronized int startBurstPictureRepeating(DynamicShotInfo dynamicShotInfo,
                                                 int burstFps) throws CamAccessException {

        CLog.i(AUTO_BEAUTY_PHOTO_TAG, "startBurstPictureRepeating - %s burstFps %d "
                        + "runningPhysicalId %s DFovStreamType %s"
                , dynamicShotInfo, burstFps, mRunningPhysicalId, mDFovStreamType);

        CamCapability cameraCapability = mCamDevice.getCamCapability();
        mCapturePhysicalId = Integer.parseInt(Optional.ofNullable(mRunningPhysicalId)
                .orElse(cameraCapability.getCameraId()));
        ConditionChecker.checkPositive(burstFps, "burstFps");
        ConditionChecker.checkNotNull(dynamicShotInfo, "dynamicShotInfo");
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

        CamDeviceRequestOptions.Builder builder = CamDeviceRequestOptions.createRequestOptions();
        builder.put(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        builder.put(SemCaptureRequest.CONTROL_BURST_SHOT_FPS, burstFps);
        builder.put(SemCaptureRequest.CONTROL_CAPTURE_HINT, 1);
        if (cameraCapability.getSamsungFeatureDynamicShotInfoAvailable()) {
            builder.put(SemCaptureRequest.CONTROL_CAPTURE_PHYSICAL_ID, mCapturePhysicalId);
        }
        builder.setPreview(true);
        PictureDataInfo.PicFormat picFormat = PictureDataInfo.PicFormat.COMP;
        builder.setPictureRequestOption(getPicType(picFormat, dynamicShotInfo, mDFovStreamType), picFormat, true);

        builder.setThumbnail(mThumbnailCbImageSize != null);
        int sequenceId = super.startBurstPictureRepeatingInternal(builder.build());
        mBurstSequenceIdMap.put(sequenceId, BURST_MODE.NORMAL);
        return sequenceId;
    }

    /**
     * Stops the AGIF node before stopping the device's repeating burst. The sequence's map entry
     * is removed later, in onBurstRequestRemoved.
     */
    @Override
    public synchronized int stopAgifBurstPictureRepeating() throws CamAccessException {
        CLog.i(AUTO_BEAUTY_PHOTO_TAG, "stopAgifBurstPictureRepeating");
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

        mAgifNode.stopPicture();
        return super.stopBurstPictureRepeatingInternal();
    }

    /**
     * Stops only the device burst. Its map entry is cleared in onBurstRequestRemoved, just as for
     * an AGIF burst.
     */
    @Override
    public synchronized int stopBurstPictureRepeating() throws CamAccessException {
        CLog.v(AUTO_BEAUTY_PHOTO_TAG, "stopBurstPictureRepeating");
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

        return super.stopBurstPictureRepeatingInternal();
    }

    /**
     * Validates the input, records the capture physical id and requires a connected session. The
     * dynamic-shot keys are set only when that feature exists. The request then asks for an
     * uncompressed picture if beauty or HEIC encoding is needed, and for a compressed one
     * otherwise. A device failure is rethrown as InvalidOperationException.
     */
    @Override
    public synchronized void takePicture(DynamicShotInfo dynamicShotInfo, WatermarkInfo pictureWatermarkInfo) throws CamAccessException {
        CLog.i(AUTO_BEAUTY_PHOTO_TAG, "takePicture - dynamicShotInfo %s runningPhysicalId %s DFovStreamType %s",
                dynamicShotInfo, mRunningPhysicalId, mDFovStreamType);

        ConditionChecker.checkNotNull(dynamicShotInfo, "dynamicShotInfo");
        CamCapability cameraCapability = mCamDevice.getCamCapability();
        // Falls back to the camera id when no physical camera is running. A non-numeric id makes
        // parseInt throw before any request is built.
        mCapturePhysicalId = Integer.parseInt(Optional.ofNullable(mRunningPhysicalId)
                .orElse(cameraCapability.getCameraId()));
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

        CamDeviceRequestOptions.Builder builder = CamDeviceRequestOptions.createRequestOptions();
        PictureDataInfo.PicFormat picFormat;
        if (cameraCapability.getSamsungFeatureDynamicShotInfoAvailable()) {
            // High-resolution modes use the fixed hint 8 and extra info 0, ignoring the condition
            // and extra info carried by dynamicShotInfo.
            if (DynamicShotUtils.isHighResolutionDsMode(dynamicShotInfo.getDsMode())) {
                CLog.i(AUTO_BEAUTY_PHOTO_TAG, "takePicture - single remosaic shot, so set dsHint(0x%d)" +
                                " dsExtraInfo(0x%d)", 8, 0);
                builder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_HINT, 8);
                builder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_EXTRA_INFO, 0);
            } else {
                builder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_HINT,
                        dynamicShotInfo.getDsCondition());
                builder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_EXTRA_INFO,
                        dynamicShotInfo.getDsExtraInfo());
            }
            if (cameraCapability.getSamsungFeatureDynamicShotDeviceInfoAvailable()) {
                builder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_DEVICE_INFO,
                        dynamicShotInfo.getDsDeviceInfo());
            }
            builder.put(SemCaptureRequest.CONTROL_CAPTURE_PHYSICAL_ID, mCapturePhysicalId);
            // Whether the request also targets preview is decided by the extra info in
            // dynamicShotInfo. This holds even in high-resolution mode, where the request itself
            // was sent extra info 0.
            builder.setPreview(DynamicShotUtils.getDsExtraInfoNeedPreviewTarget(dynamicShotInfo.getDsExtraInfo()));
        }

        // Beauty processing and HEIC encoding take the uncompressed picture
        if (mBeautyNode.needPictureBeauty()
                || ImageFormat.HEIC == mPictureEncodeFormat) {

            // A copy is made so that the fusion high-res override below never changes the caller's
            // dynamicShotInfo. Only the uncompressed request sees the fixed condition 13893633.
            DynamicShotInfo requestDsInfo = new DynamicShotInfo(dynamicShotInfo);
            if(mNeedFusionHighres) {
                requestDsInfo.setDsCondition(13893633);
            }

            picFormat = PictureDataInfo.PicFormat.UN_COMP;
            builder.setPictureRequestOption(getPicType(picFormat, requestDsInfo, mDFovStreamType), picFormat, true);
        } else {
            picFormat = PictureDataInfo.PicFormat.COMP;
            builder.setPictureRequestOption(getPicType(picFormat, dynamicShotInfo, mDFovStreamType), picFormat, true);
            // A thumbnail is requested only on the compressed path. Uncompressed pictures get
            // their thumbnails from the encoder node callbacks instead.
            builder.setThumbnail(mThumbnailCbImageSize != null);
        }

        try {
            // CamDeviceException is wrapped in InvalidOperationException with the original
            // exception as its cause, so callers see only the one unchecked type.
            mCamDevice.takePicture(builder.build());
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("takePicture fail", e);
        }
    }
}
