/*
 * Runs a dual-camera bokeh photo mode on top of ProcessingPhotoMakerBase. It picks a main and a
 * sub physical camera and an optional night raw stream when the device connects, and the prepare
 * and create hooks then size the JPEG, YUV, raw and depth streams and assign them to those
 * cameras. Preview YUV frames go through a background chain of palm detection and scene detection.
 * A plain takePicture returns the device's JPEG directly. Processing captures send a list of
 * per-frame requests, and the YUV results pass through the chain dual bokeh, watermark, JPEG, SEF,
 * then out to the picture callback. The node fields exist only between initializeMaker and
 * releaseMaker, both of which run under the preview and picture process locks, and the callbacks
 * and key lambdas dereference those fields directly.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureResult;
import android.os.Handler;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamCapabilityContainer;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.CamDeviceRequestOptions;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.callback.MakerStateCallback;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.CompressConfiguration;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.DynamicShotInfo;
import com.samsung.android.camera.core2.container.PicCbImgSizeConfig;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.container.WatermarkInfo;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.SefNode;
import com.samsung.android.camera.core2.node.dualBokeh.DualBokehDummyNode;
import com.samsung.android.camera.core2.node.dualBokeh.DualBokehNodeBase;
import com.samsung.android.camera.core2.node.jpeg.JpegNodeBase;
import com.samsung.android.camera.core2.node.palm.ArcPalmNode;
import com.samsung.android.camera.core2.node.sceneDetection.SceneDetectionNodeBase;
import com.samsung.android.camera.core2.processor.ProcessRequest;
import com.samsung.android.camera.core2.processor.ProcessRequestImpl;
import com.samsung.android.camera.core2.util.ArrayUtils;
import com.samsung.android.camera.core2.util.BasketCollector;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.StrideInfo;
import com.samsung.android.camera.core2.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.function.Supplier;

class DualBokehPhotoMaker extends ProcessingPhotoMakerBase {

    /**
     * Tag shared by every log line and every CallbackHelper call in this maker.
     */
    private final static CLog.Tag DUAL_BOKEH_PHOTO_TAG = new CLog.Tag("DualBokehPhotoMaker");
    /**
     * Picture-chain nodes; they are created and wired in initializeMaker and released and set to
     * null in releaseMaker while the picture process lock is held.
     */
    private DualBokehNodeBase mDualBokehNode;
    private JpegNodeBase mJpegNode;
    private SefNode mSefNode;
    /**
     * Background preview nodes, run by mDualBokehBgNodeChainExecutor on each main preview frame.
     */
    private ArcPalmNode mArcPalmNode;
    private SceneDetectionNodeBase mSceneDetectionNode;
    private MakerUtils.BgNodeChainExecutor mDualBokehBgNodeChainExecutor;

    /**
     * Set in connectCamDevice from the capability: the main id comes from the vendor
     * main-physical-id query, and the sub id is the first other id in getPhysicalCameraIds order.
     */
    private String mMainPhysicalId;
    private String mSubPhysicalId;
    /**
     * The picture size the caller requested; it is the target ratio for the size choices below and
     * is stamped onto every final JPEG by mOutPortPictureCallback.
     */
    private Size mResultPictureSize;
    /**
     * Ordered by StringUtils.NumComparator, so the main and sub ids collapse to one entry if
     * equal; used as the physical id set of the joint still-capture request builder.
     */
    private Set<String> mDualBokehIds;
    /**
     * First super night raw stream config, or null when bokeh night is unavailable or the list is
     * empty; a NIGHT entry in mRawStreamPicTypeMap is only ever added from this value.
     */
    private CamCapabilityContainer.SecStreamConfig mSuperNightRawStreamConfig;

    /**
     * Purpose a raw sensor stream serves: confidence data that goes with depth, or night capture
     * frames.
     */
    private enum RawStreamUsage {
        CONFIDENCE_DATA,
        NIGHT
    }

    /**
     * Maps each raw usage to the raw slot (FIRST_RAW or SECOND_RAW) it was given in
     * prepareRawPicCbConfig; a missing key means that usage has no stream. createFirstPicCbConfig
     * and the capture loop read it to pick stream options and request types.
     */
    private final Map<RawStreamUsage, CamDeviceRequestOptions.PictureRequestType> mRawStreamPicTypeMap = new EnumMap<>(RawStreamUsage.class);

    /**
     * Forwards palm rects only while a device is connected and a palm event callback is
     * registered; otherwise the detection is dropped.
     */
    private final ArcPalmNode.NodeCallback mPalmNodeCallback = new ArcPalmNode.NodeCallback() {
        @Override
        public void onPalmRect(Long timestamp, Rect palmArea) {
            if (mCamDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getPalmDetectionEventCallback()).ifPresent(callback -> callback.onPalmDetection(timestamp, palmArea, mCamDevice));
            }
        }
    };

    private final DualBokehNodeBase.NodeCallback mDualBokehNodeCallback = new DualBokehNodeBase.NodeCallback() {
        @Override
        public void onProgress(ExtraBundle extraBundle, int progressValue) {
            // Maps node progress onto the top tenth of the range with integer division, e.g. 0 →
            // 90, 55 → 95, 100 → 100; the JPEG node callback uses the same mapping.
            CallbackHelper.PictureCallbackHelper.onProgress(DUAL_BOKEH_PHOTO_TAG, mPictureCallback, progressValue / 10 + 90,
                    mCamDevice);
        }

        @Override
        public void onError(int errorCode) {
            // Only error codes 1 and 2 reach the app, and both are reported as code 0; any other
            // code is ignored.
            switch (errorCode) {
                case 1:
                case 2:
                    CallbackHelper.PictureCallbackHelper.onError(DUAL_BOKEH_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
                    break;
            }
        }

        @Override
        public void onSefData(Map<Integer, byte[]> sefMap) {
        }
    };

    private final JpegNodeBase.NodeCallback mJpegNodeCallback = new JpegNodeBase.NodeCallback() {
        @Override
        public void onThumbnail(DirectBuffer buffer, int format, Size size) {
            // Wraps the encoder's thumbnail buffer with stride info built from the size alone,
            // then hands it to the thumbnail callback.
            ImageBuffer thumbnailData = ImageBuffer.wrap(buffer, ImageInfo.create(info -> {
                info.setSize(size);
                info.setFormat(format);
                info.setStrideInfo(new StrideInfo(size));
            }));
            CallbackHelper.ThumbnailCallbackHelper.onThumbnailTaken(DUAL_BOKEH_PHOTO_TAG, mThumbnailCallback, thumbnailData, mCamDevice);
        }

        @Override
        public void onProgress(int progressValue) {
            CallbackHelper.PictureCallbackHelper.onProgress(DUAL_BOKEH_PHOTO_TAG, mPictureCallback, progressValue / 10 + 90,
                    mCamDevice);
        }

        @Override
        public void onError(int errorCode) {
            // Any JPEG encode error is reported as picture error code 0.
            CallbackHelper.PictureCallbackHelper.onError(DUAL_BOKEH_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
        }
    };

    private final SceneDetectionNodeBase.NodeCallback mSceneDetectionCallback = new SceneDetectionNodeBase.NodeCallback() {
        @Override
        public void onDetectScene(int sceneIndex, long[] sceneInfo) {
            Optional.ofNullable(mMakerCallbackManager.getSceneDetectionEventCallback()).ifPresent(callback -> {
                CLog.d(DUAL_BOKEH_PHOTO_TAG, "onDetectScene : sceneIndex=" + sceneIndex + ", sceneInfo=" + Arrays.toString(sceneInfo));
                callback.onSceneDetectionEvent(sceneIndex, sceneInfo, mCamDevice);
            });
        }
    };

    private final SefNode.NodeCallback mSefNodeCallback = new SefNode.NodeCallback() {
        @Override
        public void onError() {
            // An SEF node failure is also reported as picture error code 0.
            CallbackHelper.PictureCallbackHelper.onError(DUAL_BOKEH_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
        }
    };

    /**
     * End of the picture chain (SEF node output): the buffer is relabeled as JPEG at
     * mResultPictureSize, whatever sizes the input streams had, then delivered as the taken
     * picture.
     */
    private final Node.OutputPort.PortDataCallback<ImageBuffer> mOutPortPictureCallback = (result, bundle) -> {
        CLog.v(DUAL_BOKEH_PHOTO_TAG, "onDataReceived : mOutPortPictureCallback " + result);
        result.getImageInfo().setFormat(ImageFormat.JPEG);
        result.getImageInfo().setSize(mResultPictureSize);
        CallbackHelper.PictureCallbackHelper.onPictureTaken(DUAL_BOKEH_PHOTO_TAG, mPictureCallback, result, bundle, mCamDevice);
    };

    /**
     * Fixes the stream formats the base class uses: YUV main preview, JPEG first compressed
     * picture, YUV uncompressed pictures on both cameras, DEPTH16 depth and YUV thumbnail.
     */
    public DualBokehPhotoMaker(Handler callbackHandler, Context context) {
        super(callbackHandler, context);

        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
        mFirstUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mSecondUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mPictureDepthCbImageFormat = ImageFormat.DEPTH16;
        mThumbnailCbImageFormat = ImageFormat.YUV_420_888;

        // A preview frame is processed only if lockIfFlagEnabled succeeds; otherwise it is dropped
        // without an error. Each frame gets a fresh ExtraBundle.
        mCamDeviceMainPreviewCallback = (imageBuffer, camCapability) -> {
            if (mPreviewProcessLock.lockIfFlagEnabled()) {
                try {
                    mDualBokehBgNodeChainExecutor.execute(imageBuffer, new ExtraBundle());
                } finally {
                    mPreviewProcessLock.unlock();
                }
            }
        };

        mCamDevicePictureCallback = new CamDevice.PictureCallback() {
            @Override
            public void onPictureTaken(ImageBuffer pictureData, ExtraBundle extraBundle, CamCapability camCapability, boolean hasThumbnailImage) {
                CLog.i(DUAL_BOKEH_PHOTO_TAG, "PictureCallback onPictureTaken - pictureData %s, hasThumbnailImage %b", pictureData, hasThumbnailImage);
                // Holding the picture process lock keeps releaseMaker from nulling the nodes while
                // a frame is being routed.
                if (mPictureProcessLock.lockIfFlagEnabled()) {
                    try {
                        ImageInfo imageInfo = pictureData.getImageInfo();
                        // JPEG frames come from takePicture and go straight to the app; YUV frames
                        // come from processing captures and enter the bokeh chain.
                        switch (imageInfo.getFormat().getId()) {
                            case ImageFormat.JPEG:
                                // When the device supplied no thumbnail image, one is produced
                                // from the JPEG before the picture is delivered.
                                if (!hasThumbnailImage) {
                                    sendJpegThumbnail(pictureData);
                                }
                                CallbackHelper.PictureCallbackHelper.onPictureTaken(DUAL_BOKEH_PHOTO_TAG, mPictureCallback, pictureData, extraBundle, mCamDevice);
                                break;
                            case ImageFormat.YUV_420_888:
                                // The bokeh node is told how many YUV inputs to expect: main
                                // picture count from this frame's dynamic shot hint plus one, e.g.
                                // a main count of 3 gives 4.
                                int dsHint = SemCaptureResult.get(imageInfo.getCaptureResult(), SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT);
                                int requiredYuvInputCount = DynamicShotUtils.getDsPicMainCount(dsHint) + 1;
                                extraBundle.put(ExtraBundle.MULTI_PICTURE_INFO_REQUIRED_YUV_INPUT_COUNT, requiredYuvInputCount);
                                // The JPEG node's compress configuration is refreshed from each
                                // frame's capability and image info before the frame enters the
                                // chain, so the encode uses the latest values.
                                mJpegNode.setCompressConfiguration(new CompressConfiguration(camCapability, imageInfo));
                                // Pushing into the bokeh node's input port starts the chain; the
                                // result comes back through mOutPortPictureCallback.
                                Node.set(mDualBokehNode.INPUTPORT_PICTURE, pictureData, extraBundle);
                                break;
                            default:
                                CLog.e(DUAL_BOKEH_PHOTO_TAG, "PictureCallback onPictureTaken fail - unsupported pictureFormat" + imageInfo.getFormat());
                                break;
                        }
                    } finally {
                        mPictureProcessLock.unlock();
                    }
                } else {
                    // With picture processing disabled, the frame is not processed and the app
                    // gets error code 0.
                    CLog.e(DUAL_BOKEH_PHOTO_TAG, "PictureCallback onPictureTaken fail - pictureProcess is not enabled");
                    CallbackHelper.PictureCallbackHelper.onError(DUAL_BOKEH_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
                }
            }

            @Override
            public void onPictureSequenceCompleted(int sequenceId, long lastFrameNumber) {
                CLog.i(DUAL_BOKEH_PHOTO_TAG, "PictureCallback onPictureSequenceCompleted - sequenceId %d, frameNumber %d", sequenceId, lastFrameNumber);
            }

            @Override
            public void onError(CaptureFailure failure) {
                // The CaptureFailure reason is passed through as the picture error code.
                CLog.i(DUAL_BOKEH_PHOTO_TAG, "PictureCallback onError %d", failure.getReason());
                CallbackHelper.PictureCallbackHelper.onError(DUAL_BOKEH_PHOTO_TAG, mPictureCallback, failure.getReason(), mCamDevice);
            }

            @Override
            public void onShutter(Long timestamp) {
                CallbackHelper.PictureCallbackHelper.onShutter(DUAL_BOKEH_PHOTO_TAG, mPictureCallback, timestamp, mCamDevice);
            }
        };
    }

    /**
     * Sends one orientation to the bokeh, palm and scene detection nodes; all three must exist, so
     * this works only after initializeMaker.
     */
    private void setDeviceOrientation(int orientation) {
        mDualBokehNode.setDeviceOrientation(orientation);
        mArcPalmNode.setDeviceOrientation(orientation);
        mSceneDetectionNode.setDeviceOrientation(orientation);

    }

    /**
     * The ids, result size and night raw config are all set before the super call, and the prepare
     * and create hooks below read them.
     */
    @Override
    public synchronized void connectCamDevice(CamDevice camDevice, DeviceConfiguration deviceConfiguration, MakerStateCallback callback,
                                              Handler handler)
            throws CamAccessException {
        CamCapability camCapability = camDevice.getCamCapability();
        // A new set is built on each connect, so ids from an earlier device do not carry over.
        mDualBokehIds = new TreeSet<>(new StringUtils.NumComparator());
        mResultPictureSize = deviceConfiguration.getFirstPicCbImgSizeConfig().getSize();
        try {
            // An IllegalArgumentException from the main id lookup is rethrown as a new
            // IllegalArgumentException with a message naming the null main id.
            mMainPhysicalId = camCapability.getSamsungLogicalMultiCameraMainPhysicalId();
            mDualBokehIds.add(mMainPhysicalId);
        } catch (IllegalArgumentException exception) {
            throw new IllegalArgumentException("Null MainPhysicalId received from HAL with error -" + exception.getMessage());
        }
        // Takes the first physical id that differs from the main id and stops. If every id equals
        // the main id, mSubPhysicalId keeps its previous value.
        for (String physicalId : camCapability.getPhysicalCameraIds()) {
            if (!Objects.equals(physicalId, mMainPhysicalId)) {
                mSubPhysicalId = physicalId;
                mDualBokehIds.add(mSubPhysicalId);
                break;
            }
        }
        // Night raw support is taken only from the first listed super night raw config, and only
        // when bokeh night is reported available.
        mSuperNightRawStreamConfig = camCapability.getSamsungFeatureBokehNightAvailable() ? camCapability
                .getSamsungScalerAvailableSuperNightRawStreamConfigs()
                .stream().findFirst().orElse(null) : null;
        CLog.i(DUAL_BOKEH_PHOTO_TAG, "DualBokehIds : %s MainId : %s SubId : %s", mDualBokehIds, mMainPhysicalId, mSubPhysicalId);
        super.connectCamDevice(camDevice, deviceConfiguration, callback, handler);
        CLog.i(DUAL_BOKEH_PHOTO_TAG,
                "connectCamDevice : ResultPictureSize=%s, FirstCompPicCbImgSizeConfig=%s SecondCompPicCbImgSizeConfig=%s",
                mResultPictureSize, mFirstCompPicCbImgSizeConfig, mSecondCompPicCbImgSizeConfig);
    }

    @Override
    protected void prepareFirstPicCbConfig(CamCapability camCapability, DeviceConfiguration deviceConfiguration) {
        Integer streamType = deviceConfiguration.getParameters()
                .getStreamType()
                .getValue();
        Size resultRatioSize = ImageUtils.getLimitedMaximumSizeInRatio(mResultPictureSize,
                camCapability.getSamsungScalerAvailableTetraFirstJpegPictureSizes(mMainPhysicalId, streamType));
        Objects.requireNonNull(resultRatioSize);
        mFirstCompPicCbImgSizeConfig = new PicCbImgSizeConfig(resultRatioSize, null);
    }

    @Override
    protected void prepareSecondPicCbConfig(CamCapability camCapability, DeviceConfiguration deviceConfiguration) {
        if (!camCapability.getSamsungScalerAvailableSubJpegPictureSizes().isEmpty()) {
            Size resultRatioSize = ImageUtils.getNearestSizeInRatio(mResultPictureSize, camCapability.getSamsungScalerAvailableSubJpegPictureSizes());
            Objects.requireNonNull(resultRatioSize);
            mSecondCompPicCbImgSizeConfig = new PicCbImgSizeConfig(resultRatioSize, null);
        } else {
            Integer streamType = deviceConfiguration.getParameters()
                    .getStreamType()
                    .getValue();
            Size resultRatioSize = ImageUtils.getMaximumSizeInRatio(mResultPictureSize,
                    camCapability.getSamsungScalerAvailableTetraFirstJpegPictureSizes(mSubPhysicalId, streamType));
            Objects.requireNonNull(resultRatioSize);
            mSecondCompPicCbImgSizeConfig = new PicCbImgSizeConfig(resultRatioSize, null);
        }
    }

    @Override
    protected SessionConfig.PicCbConfigCollector createThirdPicCbConfig() {
        return null;
    }

    @Override
    protected void prepareRawPicCbConfig(CamCapability camCapability, DeviceConfiguration deviceConfiguration) {
        mFirstRawPicCbImgSizeConfig = null;
        mSecondRawPicCbImgSizeConfig = null;
        mFirstRawPicCbImageFormat = ImageFormat.UNKNOWN;
        mSecondRawPicCbImageFormat = ImageFormat.UNKNOWN;
        mRawStreamPicTypeMap.clear();

        List<Size> depthSizes = camCapability.getSamsungDepthAvailableDepthSizes(mMainPhysicalId, mPictureDepthCbImageFormat);
        if (mPictureDepthCbImageFormat != ImageFormat.UNKNOWN && !depthSizes.isEmpty()) {
            mFirstRawPicCbImageFormat = ImageFormat.RAW_SENSOR;
            // The confidence raw stream uses the largest depth size and carries no physical id, so
            // createFirstPicCbConfig falls back to the main id for it.
            mFirstRawPicCbImgSizeConfig = new PicCbImgSizeConfig(ArrayUtils.getMaxSize(depthSizes), null);
            mRawStreamPicTypeMap.put(RawStreamUsage.CONFIDENCE_DATA, CamDeviceRequestOptions.PictureRequestType.FIRST_RAW);
        }
        Optional.ofNullable(mSuperNightRawStreamConfig).ifPresent(config -> {
            // The night stream is bound to the physical camera named by the config's device id,
            // which may be either the main or the sub camera.
            String physicalId = Integer.toString(config.getDeviceId());
            if (mFirstRawPicCbImgSizeConfig == null) {
                mFirstRawPicCbImageFormat = ImageFormat.RAW_SENSOR;
                mFirstRawPicCbImgSizeConfig = new PicCbImgSizeConfig(config.getSize(), physicalId);
                mRawStreamPicTypeMap.put(RawStreamUsage.NIGHT, CamDeviceRequestOptions.PictureRequestType.FIRST_RAW);
            } else if (mSecondRawPicCbImgSizeConfig == null) {
                mSecondRawPicCbImageFormat = ImageFormat.RAW_SENSOR;
                mSecondRawPicCbImgSizeConfig = new PicCbImgSizeConfig(config.getSize(), physicalId);
                mRawStreamPicTypeMap.put(RawStreamUsage.NIGHT, CamDeviceRequestOptions.PictureRequestType.SECOND_RAW);
            }
        });
    }

    @Override
    protected void prepareDepthCbConfig(CamCapability camCapability) {
        List<Size> depthSizes = camCapability.getSamsungDepthAvailableDepthSizes(mMainPhysicalId, mPictureDepthCbImageFormat);
        if (mPictureDepthCbImageFormat != ImageFormat.UNKNOWN && !depthSizes.isEmpty()) {
            mPictureDepthCbImageSize = ArrayUtils.getMaxSize(depthSizes);
            CLog.i(DUAL_BOKEH_PHOTO_TAG, "mPictureDepthCbImageSize is " + mPictureDepthCbImageSize);
        } else {
            mPictureDepthCbImageSize = null;
            CLog.i(DUAL_BOKEH_PHOTO_TAG, "mPictureDepthCbImageSize is null");
        }
    }

    @Override
    protected SessionConfig.ImageCbConfig createThumbnailCbConfig() {
        // The thumbnail stream is tied to the main camera.
        return new SessionConfig.ImageCbConfig(mThumbnailCbImageFormat, mThumbnailCbImageSize, mThumbnailCbOption, mMainPhysicalId);
    }

    @Override
    protected SessionConfig.PreviewCbConfigCollector createPreviewCbConfig(CamCapability camCapability) {
        // Only a main preview callback is configured; the second slot is null.
        return new SessionConfig.PreviewCbConfigCollector(new SessionConfig.ImageCbConfig(mMainPreviewCbImageFormat, mMainPreviewCbSize,
                mMainPreviewCbOption), null);
    }

    @Override
    protected SessionConfig.PicCbConfigCollector createFirstPicCbConfig() {
        String rawDeviceId = mMainPhysicalId;
        if (mRawStreamPicTypeMap.get(RawStreamUsage.CONFIDENCE_DATA) == null && mFirstRawPicCbImgSizeConfig != null) {
            rawDeviceId = mFirstRawPicCbImgSizeConfig.getPhysicalId();
        }

        return new SessionConfig.PicCbConfigCollector(
                new SessionConfig.ImageCbConfig(mFirstCompPicCbImageFormat, mFirstCompPicCbImgSizeConfig.getSize(), mFirstCompPicCbOption,
                        mMainPhysicalId),
                new SessionConfig.ImageCbConfig(mFirstUnCompPicCbImageFormat, mFirstCompPicCbImgSizeConfig.getSize(), mFirstUnCompPicCbOption,
                        mMainPhysicalId),
                new SessionConfig.ImageCbConfig(mFirstRawPicCbImageFormat, mFirstRawPicCbImgSizeConfig == null ? null :
                        mFirstRawPicCbImgSizeConfig.getSize(),
                        mRawStreamPicTypeMap.get(RawStreamUsage.CONFIDENCE_DATA) != null ? mPictureDepthCbOption : mFirstRawPicCbOption,
                        rawDeviceId)
        );
    }

    @Override
    protected SessionConfig.PicCbConfigCollector createSecondPicCbConfig() {
        return new SessionConfig.PicCbConfigCollector(null,
                new SessionConfig.ImageCbConfig(mSecondUnCompPicCbImageFormat, mSecondCompPicCbImgSizeConfig.getSize(), mSecondUnCompPicCbOption,
                        mSubPhysicalId),
                new SessionConfig.ImageCbConfig(mSecondRawPicCbImageFormat, mSecondRawPicCbImgSizeConfig == null ? null :
                        mSecondRawPicCbImgSizeConfig.getSize(), mSecondRawPicCbOption,
                        mSecondRawPicCbImgSizeConfig == null ? mMainPhysicalId : mSecondRawPicCbImgSizeConfig.getPhysicalId())
        );
    }

    @Override
    protected SessionConfig.DepthCbConfigCollector createDepthCbConfig() {
        return new SessionConfig.DepthCbConfigCollector(null,
                new SessionConfig.ImageCbConfig(mPictureDepthCbImageFormat, mPictureDepthCbImageSize, mPictureDepthCbOption,
                        mMainPhysicalId));
    }

    @Override
    protected synchronized void createMakerRequestBuilder() throws CamAccessException {
        if (mCamDevice == null) {
            CLog.e(DUAL_BOKEH_PHOTO_TAG, "createMakerRequestBuilder fail - mCamDevice is null");
            return;
        }
        createRequestBuilder(mCamDevice, mPictureRequestBuilderMap, CameraDevice.TEMPLATE_STILL_CAPTURE,
                new TreeSet<>(Collections.singleton(mMainPhysicalId)));
        createRequestBuilder(mCamDevice, mPictureRequestBuilderMap, CameraDevice.TEMPLATE_STILL_CAPTURE,
                new TreeSet<>(Collections.singleton(mSubPhysicalId)));
        createRequestBuilder(mCamDevice, mPreviewRequestBuilderMap, CameraDevice.TEMPLATE_PREVIEW, null);
        createRequestBuilder(mCamDevice, mPictureRequestBuilderMap, CameraDevice.TEMPLATE_STILL_CAPTURE, mDualBokehIds);
    }

    @Override
    protected void onPreviewResult(CaptureResult cameraResult, CamCapability camCapability) {
        Optional.ofNullable(mSceneDetectionNode).filter(Node::isActivated).ifPresent(node ->
                node.onRepeatingCaptureResult(cameraResult, !mIsIPPCapturing));
    }

    @Override
    protected int getDsExtraInfo(CaptureResult cameraResult) {
        int dsExtraInfo = super.getDsExtraInfo(cameraResult);
        return dsExtraInfo | 0x10000;
    }

    @Override
    protected void takeProcessingPictureInternal(DynamicShotInfo dynamicShotInfo, File file) throws CamAccessException {
        CLog.i(DUAL_BOKEH_PHOTO_TAG, "takeProcessingPictureInternal - dynamicShotInfo %s isPostMode %b runningPhysicalId %s DFovStreamType %s",
                dynamicShotInfo, file != null, mRunningPhysicalId, mDFovStreamType);
        synchronized (mCurrentPictureProcessLock) {
            // A new capture is refused while a current sequence exists and reports isInvalid().
            if (mCurrentPictureProcessSequence != null && mCurrentPictureProcessSequence.isInvalid()) {
                throw new InvalidOperationException("previous sequence is not finished");
            }
        }

        List<CamDeviceRequestOptions> requestOptionsList = new ArrayList<>();
        int rawDsMode = dynamicShotInfo.getDsCondition();
        int rawDsExtraInfo = dynamicShotInfo.getDsExtraInfo();
        long rawDsDeviceInfo = dynamicShotInfo.getDsDeviceInfo();
        int dsMode = DynamicShotUtils.getDsMode(rawDsMode);
        int dsMainPicCount = DynamicShotUtils.getDsPicMainCount(rawDsMode);
        int dsSubPicCount = CalculationUtils.ifPositive(DynamicShotUtils.getDsPicSubCount(rawDsMode), 1);
        boolean needSeparatedCompCapture = DynamicShotUtils.getNeedSeparatedCompCapture(dsMode);
        boolean needOutPreview = DynamicShotUtils.getDsExtraInfoNeedPreviewTarget(rawDsExtraInfo);
        // Capture id is the running physical id, or else the logical camera id, parsed as an int;
        // a non-numeric id throws NumberFormatException.
        mCapturePhysicalId = Integer.parseInt(Optional.ofNullable(mRunningPhysicalId).orElse(mCamDevice.getCamCapability().getCameraId()));
        // Brightness comes from the latest repeating result and is 0 when the key is absent. Depth
        // is requested only with a depth size and a brightness of at least 0, e.g. -2 turns depth
        // off for this shot.
        Integer brightnessValue = Optional.ofNullable(SemCaptureResult.get(getLatestRepeatingCaptureResult(),
                SemCaptureResult.CONTROL_BRIGHTNESS_VALUE)).orElse(0);
        CLog.i(DUAL_BOKEH_PHOTO_TAG, "takeProcessingPictureInternal - PictureDepthCbImageSize = " + mPictureDepthCbImageSize + ", BrightnessValue = "
                + brightnessValue);
        boolean needDepth = mPictureDepthCbImageSize != null && brightnessValue >= 0;
        ProcessRequest.Sequence<ImageBuffer> sequence = new ProcessRequestImpl.Sequence<>(mPictureEncodeFormat, mResultPictureSize, file,
                dynamicShotInfo, mMakerPrivateKeys,
                needDepth);
        // The sequence is initialized before its id and total process count are used for the
        // basket below.
        initializeSequence(sequence);
        CLog.i(DUAL_BOKEH_PHOTO_TAG, "takeProcessingPictureInternal - " + sequence);
        if (sequence.needDepth()) {
            // For depth shots, a basket keyed by the sequence id collects one DEPTH16 item and one
            // RAW_SENSOR confidence item, both under the depth callback option.
            BasketCollector basketCollector = new BasketCollector(sequence.getTotalProcessCount());
            basketCollector.addItem(ImageFormat.DEPTH16, mPictureDepthCbOption, ExtraBundle.MULTI_PICTURE_DATA_TOF_DEPTH, 1);
            basketCollector.addItem(ImageFormat.RAW_SENSOR, mPictureDepthCbOption, ExtraBundle.MULTI_PICTURE_DATA_CONFIDENCE, 1);
            mBasketCollectorMap.put(sequence.getId(), basketCollector);
        }
        // For a post-process capture with a separated compressed frame, the hint is raised by 1
        // when the main count is at least the sub count, otherwise by 256; e.g. main 3, sub 1 adds
        // 1, and main 1, sub 2 adds 256.
        if (sequence.getProcessType() == ProcessRequest.ProcessType.POST_PROCESS && needSeparatedCompCapture) {
            rawDsMode += (dsMainPicCount >= dsSubPicCount) ? 1 : 256;
            CLog.i(DUAL_BOKEH_PHOTO_TAG, "takeProcessingPictureInternal: add pic count of dsCondition to 0x%X", rawDsMode);
        }

        CamDeviceRequestOptions.Builder requestOptionsBuilder = CamDeviceRequestOptions.createRequestOptions();
        CamCapability camCapability = mCamDevice.getCamCapability();
        // Dynamic shot keys are written only when the capability supports them, and the device
        // info key needs its own capability flag as well. They go into the builder before the
        // loop, so every request built from it is created after they are set.
        if (camCapability.getSamsungFeatureDynamicShotInfoAvailable()) {
            requestOptionsBuilder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_HINT, rawDsMode);
            requestOptionsBuilder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_EXTRA_INFO, rawDsExtraInfo);
            if (camCapability.getSamsungFeatureDynamicShotDeviceInfoAvailable()) {
                requestOptionsBuilder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_DEVICE_INFO, rawDsDeviceInfo);
            }
            requestOptionsBuilder.put(SemCaptureRequest.CONTROL_CAPTURE_PHYSICAL_ID, mCapturePhysicalId);
        }

        // One request per frame up to the larger count, e.g. main 3 and sub 1 give three requests,
        // with the sub stream only in the first.
        int leastPictureCount = Math.max(dsMainPicCount, dsSubPicCount);
        for (int index = 0; index < leastPictureCount; index++) {
            // The first frame also carries the confidence raw plus depth request when depth is
            // needed, and in post-process mode a thumbnail and the FIRST_COMP JPEG. With a
            // separated compressed capture these extras go out as their own request and the stream
            // options are cleared, so the list then holds one more request than the frame count.
            if (index == 0) {
                requestOptionsBuilder.setPreview(needOutPreview);
                CamDeviceRequestOptions.PictureRequestType depthRequestType = mRawStreamPicTypeMap.get(RawStreamUsage.CONFIDENCE_DATA);
                if (sequence.needDepth() && depthRequestType != null) {
                    requestOptionsBuilder.setPicture(depthRequestType, true);
                    requestOptionsBuilder.setPicDepth(true);
                }
                if (sequence.getProcessType() == ProcessRequest.ProcessType.POST_PROCESS) {
                    requestOptionsBuilder.setThumbnail(mThumbnailCbImageSize != null);
                    requestOptionsBuilder.setPicture(CamDeviceRequestOptions.PictureRequestType.FIRST_COMP, true);
                    if (needSeparatedCompCapture) {
                        requestOptionsList.add(requestOptionsBuilder.build());
                        requestOptionsBuilder.clearStreamOption();
                    }
                }
            }
            // Night path: in post-process mode, a bokeh night dynamic shot mode and an assigned
            // night raw slot. mSuperNightRawStreamConfig is non-null here because the NIGHT entry
            // is only added from it.
            CamDeviceRequestOptions.PictureRequestType rawPictureRequestType = mRawStreamPicTypeMap.get(RawStreamUsage.NIGHT);
            if (sequence.getProcessType() == ProcessRequest.ProcessType.POST_PROCESS && DynamicShotUtils.isDualBokehNightDsMode(dsMode)
                    && rawPictureRequestType != null) {
                requestOptionsBuilder.setPreview(needOutPreview);
                // When the night raw stream is on the main camera it carries the main frames and
                // SECOND_UN_COMP carries the sub frames; otherwise the raw stream carries the sub
                // frames and FIRST_UN_COMP the main frames.
                if (Objects.equals(mMainPhysicalId, Integer.toString(mSuperNightRawStreamConfig.getDeviceId()))) {
                    requestOptionsBuilder.setPicture(rawPictureRequestType, index < dsMainPicCount);
                    requestOptionsBuilder.setPicture(CamDeviceRequestOptions.PictureRequestType.SECOND_UN_COMP, index < dsSubPicCount);
                } else {
                    requestOptionsBuilder.setPicture(rawPictureRequestType, index < dsSubPicCount);
                    requestOptionsBuilder.setPicture(CamDeviceRequestOptions.PictureRequestType.FIRST_UN_COMP, index < dsMainPicCount);
                }
            } else {
                // Default path: main YUV while index is below the main count and sub YUV while
                // below the sub count, e.g. main 2, sub 1 gives both streams at index 0 and only
                // the main stream at index 1.
                requestOptionsBuilder.setPreview(needOutPreview);
                requestOptionsBuilder.setPicture(CamDeviceRequestOptions.PictureRequestType.FIRST_UN_COMP, index < dsMainPicCount);
                requestOptionsBuilder.setPicture(CamDeviceRequestOptions.PictureRequestType.SECOND_UN_COMP, index < dsSubPicCount);
            }
            requestOptionsList.add(requestOptionsBuilder.build());
            // Each request starts from a builder with its stream options cleared.
            requestOptionsBuilder.clearStreamOption();
        }

        try {
            // The device sequence id and the process sequence are stored together under the same
            // lock the start of this method checks.
            synchronized (mCurrentPictureProcessLock) {
                mCurrentPictureSequenceId = mCamDevice.takeMultiPicture(requestOptionsList);
                mCurrentPictureProcessSequence = sequence;
            }
        } catch (CamDeviceException e) {
            // Device failures surface to the caller as InvalidOperationException.
            throw new InvalidOperationException("takeProcessingPictureInternal fail", e);
        }
    }

    @Override
    public synchronized void takePicture(DynamicShotInfo dynamicShotInfo, WatermarkInfo watermarkInfo) throws CamAccessException {
        CLog.i(DUAL_BOKEH_PHOTO_TAG, "takePicture - dynamicShotInfo %s runningPhysicalId %s DFovStreamType %s", dynamicShotInfo, mRunningPhysicalId,
                mDFovStreamType);
        CamCapability camCapability = mCamDevice.getCamCapability();
        mCapturePhysicalId = Integer.parseInt(Optional.ofNullable(mRunningPhysicalId).orElse(camCapability.getCameraId()));

        // The session must be connected; the capture id above is already updated before this
        // check.
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

        CamDeviceRequestOptions.Builder requestOptionsBuilder = CamDeviceRequestOptions.createRequestOptions();
        if (camCapability.getSamsungFeatureDynamicShotInfoAvailable()) {
            requestOptionsBuilder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_HINT, dynamicShotInfo.getDsCondition());
            requestOptionsBuilder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_EXTRA_INFO, dynamicShotInfo.getDsExtraInfo());
            if (camCapability.getSamsungFeatureDynamicShotDeviceInfoAvailable()) {
                requestOptionsBuilder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_DEVICE_INFO, dynamicShotInfo.getDsDeviceInfo());
            }
            requestOptionsBuilder.put(SemCaptureRequest.CONTROL_CAPTURE_PHYSICAL_ID, mCapturePhysicalId);
            requestOptionsBuilder.setPreview(DynamicShotUtils.getDsExtraInfoNeedPreviewTarget(dynamicShotInfo.getDsExtraInfo()));
        }

        requestOptionsBuilder.setPicture(CamDeviceRequestOptions.PictureRequestType.FIRST_COMP, true);
        requestOptionsBuilder.setPicDepth(mPictureDepthCbImageSize != null);
        requestOptionsBuilder.setThumbnail(mThumbnailCbImageSize != null);

        try {
            mCamDevice.takePicture(requestOptionsBuilder.build());
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("takePicture fail", e);
        }
    }

    @Override
    public int getMakerShootingMode() {
        // Fixed shooting mode value reported for this maker.
        return 21;
    }

    @Override
    public synchronized void takePostProcessingPicture(DynamicShotInfo dynamicShotInfo, File file, WatermarkInfo watermarkInfo)
            throws CamAccessException {
        CLog.i(DUAL_BOKEH_PHOTO_TAG, "takePostProcessingPicture - dynamicShotInfo %s runningPhysicalId %s DFovStreamType %s, watermarkInfo %s",
                dynamicShotInfo, mRunningPhysicalId, mDFovStreamType, watermarkInfo);
        try {
            ConditionChecker.checkNotNull(file, "resultFile");
            checkDynamicShotInfoForProcessingPicture(dynamicShotInfo);
        } catch (IllegalArgumentException e) {
            throw new InvalidOperationException(e);
        }
        checkPostProcessorState();
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        mWatermarkInfo = watermarkInfo;
        takeProcessingPictureInternal(dynamicShotInfo, file);
    }

    @Override
    public synchronized void takeProcessingPicture(DynamicShotInfo dynamicShotInfo, WatermarkInfo watermarkInfo)
            throws CamAccessException {
        CLog.i(DUAL_BOKEH_PHOTO_TAG, "takeProcessingPicture - dynamicShotInfo %s runningPhysicalId %s DFovStreamType %s, watermarkInfo %s",
                dynamicShotInfo, mRunningPhysicalId, mDFovStreamType, watermarkInfo);
        try {
            checkDynamicShotInfoForProcessingPicture(dynamicShotInfo);
        } catch (IllegalArgumentException e) {
            throw new InvalidOperationException(e);
        }
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        mWatermarkInfo = watermarkInfo;
        takeProcessingPictureInternal(dynamicShotInfo, null);
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, Supplier<Object>> getMakerPrivateKeyGetterExecutionMap() {
        if (mMakerPrivateKeyGetterExecutionMap == null) {
            mMakerPrivateKeyGetterExecutionMap = super.getMakerPrivateKeyGetterExecutionMap();
            // The map is built only once; its lambdas read mArcPalmNode and mSceneDetectionNode
            // at call time, so later node instances are picked up.
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION, () -> mArcPalmNode.getDeviceOrientation());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION, () -> mArcPalmNode.isActivated());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_INTERVAL, () -> mArcPalmNode.getInterval());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_MODE, () -> mArcPalmNode.getMode());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.SCENE_DETECTION_MODE, () -> mSceneDetectionNode.getSceneDetectMode());
        }
        return mMakerPrivateKeyGetterExecutionMap;
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        if (mMakerPrivateKeySetterExecutionMap == null) {
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();
            // Like the getters, these lambdas read the node fields on every call.
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION, value -> setDeviceOrientation((int) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION,
                    value -> mArcPalmNode.setMode((boolean) value ? 2 : 0));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_INTERVAL, value -> mArcPalmNode.setInterval((long) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.SCENE_DETECTION_MODE, value -> mSceneDetectionNode.setSceneDetectMode((int) value));
        }
        return mMakerPrivateKeySetterExecutionMap;
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, MakerBase.ApplyRepeatingKeyExecutor<Object, Integer>> getApplyRepeatingKeyExecutionMap() {
        if (mApplyRepeatingKeyExecutionMap == null) {
            mApplyRepeatingKeyExecutionMap = super.getApplyRepeatingKeyExecutionMap();
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION,
                    value -> applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION, (boolean) value));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.PALM_DETECTION_MODE,
                    value -> applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION, mArcPalmNode.setMode((int) value)));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.SCENE_DETECTION_MODE,
                    value -> applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_SCENE_DETECTION, (int) value > 0));
        }
        return mApplyRepeatingKeyExecutionMap;
    }

    @Override
    protected void initializeMaker(CamCapability camCapability) {
        super.initializeMaker(camCapability);

        CLog.i(DUAL_BOKEH_PHOTO_TAG, "initializeMaker E");
        mPreviewProcessLock.lock();
        try {
            mPictureProcessLock.lock();
            try {
                mDualBokehNode = NodeFactory.create(DualBokehNodeBase.class, new DualBokehNodeBase.DualBokehInitParam(camCapability, mContext),
                        mDualBokehNodeCallback);
                // A dummy bokeh node is created but not initialized; it is still wired into the
                // chain.
                if (!(mDualBokehNode instanceof DualBokehDummyNode)) {
                    mDualBokehNode.initialize(true, true);
                }
                mJpegNode = NodeFactory.create(JpegNodeBase.class, mJpegNodeCallback);
                mJpegNode.initialize(true, true);
                mSefNode = new SefNode(mSefNodeCallback);
                mSefNode.initialize(true);
                // Picture chain order: bokeh, watermark, JPEG encode, SEF, with the final output
                // going to mOutPortPictureCallback.
                Node.connectPort(mDualBokehNode.OUTPUTPORT_PICTURE, mWatermarkNode.INPUTPORT_PICTURE);
                Node.connectPort(mWatermarkNode.OUTPUTPORT_PICTURE, mJpegNode.INPUTPORT_PICTURE);
                Node.connectPort(mJpegNode.OUTPUTPORT_PICTURE, mSefNode.INPUTPORT_PICTURE);
                Node.setOutputPortDataCallback(mSefNode.OUTPUTPORT_PICTURE, mOutPortPictureCallback);
            } finally {
                mPictureProcessLock.unlock();
            }

            // Palm and scene detection nodes are built at the main preview callback size and are
            // created only under the preview lock, because only the preview path uses them.
            mArcPalmNode = new ArcPalmNode(mMainPreviewCbSize, camCapability, mPalmNodeCallback);
            mSceneDetectionNode = NodeFactory.create(SceneDetectionNodeBase.class,
                    new SceneDetectionNodeBase.SceneDetectionInitParam(mMainPreviewCbSize, camCapability, mContext),
                    mSceneDetectionCallback);

            // The background chain runs palm detection and then scene detection on the background
            // preview port; the executor wraps it at the main preview size and is what
            // mCamDevicePreviewCallback calls.
            NodeChain<ImageBuffer, Void> dualBokehBgNodeChain = new NodeChain<ImageBuffer, Void>(new NodeChain.Key<ImageBuffer, Void>(3,
                    Node.PORT_TYPE_BACKGROUND_PREVIEW) {
            });
            dualBokehBgNodeChain.addNode(mArcPalmNode, ArcPalmNode.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            dualBokehBgNodeChain.addNode(mSceneDetectionNode, SceneDetectionNodeBase.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            mDualBokehBgNodeChainExecutor = new MakerUtils.BgNodeChainExecutor(dualBokehBgNodeChain, mMainPreviewCbSize);
        } finally {
            mPreviewProcessLock.unlock();
        }
        CLog.i(DUAL_BOKEH_PHOTO_TAG, "initializeMaker X");
    }

    @Override
    protected void releaseMaker(CamCapability camCapability) {
        CLog.i(DUAL_BOKEH_PHOTO_TAG, "releaseMaker");
        mPreviewProcessLock.lock();
        try {
            mPictureProcessLock.lock();
            try {
                if (mDualBokehNode != null) {
                    mDualBokehNode.release();
                    mDualBokehNode = null;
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

            // The palm and scene detection nodes are dropped only after the executor that runs
            // them is released.
            if (mDualBokehBgNodeChainExecutor != null) {
                mDualBokehBgNodeChainExecutor.release();
                mDualBokehBgNodeChainExecutor = null;
            }
            mArcPalmNode = null;
            mSceneDetectionNode = null;
        } finally {
            mPreviewProcessLock.unlock();
        }
        // The base release runs last, after both locks are released.
        super.releaseMaker(camCapability);
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return DUAL_BOKEH_PHOTO_TAG;
    }
}
