/*
 * Runs a beauty photo mode: each preview frame feeds a background analysis chain (QR code, face
 * alignment, face landmark, palm, scene detection, smart scan) and a preview chain that holds the
 * beauty node. Captured pictures go straight to the client when compressed. When post-processing
 * is needed they arrive uncompressed and pass through face restoration, beauty, effect, selfie
 * correction, watermark, JPEG, HEIF and SEF nodes before the encoded result is sent. Private-key
 * and repeating-key maps route client settings to node fields, and a concurrent map tags burst
 * sequences so callbacks send frames to the AGIF node or to the client. initializeMaker must
 * precede key and capture calls, and releaseMaker nulls the nodes.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CameraMetadata;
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
import com.samsung.android.camera.core2.node.NodeFeature;
import com.samsung.android.camera.core2.node.NodeFeatureUtil;
import com.samsung.android.camera.core2.node.SecEffectProcessorNode;
import com.samsung.android.camera.core2.node.SecHeifNode;
import com.samsung.android.camera.core2.node.SecSelfieCorrectionNode;
import com.samsung.android.camera.core2.node.SefNode;
import com.samsung.android.camera.core2.node.beauty.BeautyNodeBase;
import com.samsung.android.camera.core2.node.faceAlignment.FaceAlignmentNodeBase;
import com.samsung.android.camera.core2.node.faceLandmark.FaceLandmarkNodeBase;
import com.samsung.android.camera.core2.node.faceRestoration.FaceRestoNodeBase;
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
 * Relies on state inherited from ProcessingPhotoMakerBase: callback formats, size configs, process
 * locks, the watermark node and the repeating-mode manager. It overrides the base's configuration,
 * key-map and lifecycle hooks. The node fields below hold nodes only between initializeMaker and
 * releaseMaker.
 */
class BeautyPhotoMaker extends ProcessingPhotoMakerBase {
    /**
     * Tag stored per burst sequence ID. Callbacks compare against it with Objects.equals, so an ID
     * with no entry matches neither value and its events are ignored.
     */
    private enum BURST_MODE {
        NORMAL, AGIF
    }

    /**
     * Log and callback-helper tag for this maker; the fusion high-res fallback logs with the
     * inherited TAG instead.
     */
    private static final CLog.Tag BEAUTY_PHOTO_TAG = new CLog.Tag("BeautyPhotoMaker");

    /**
     * Shared by the preview chain and the picture chain, and read by most getter and setter
     * lambdas, so those throw NullPointerException outside the initializeMaker–releaseMaker
     * window.
     */
    private BeautyNodeBase mBeautyNode;
    /**
     * Runs the background analysis nodes on each preview image before the beauty chain;
     * onPreviewResult pauses and resumes it from the capture result.
     */
    private MakerUtils.BgNodeChainExecutor mBeautyBgNodeChainExecutor;
    private ArcPalmNode mArcPalmNode;
    private SaivQRCodeNode mSaivQRCodeNode;
    private SmartScanNodeBase mSmartScanNode;
    private FaceAlignmentNodeBase mFaceAlignmentNode;
    private FaceLandmarkNodeBase mFaceLandmarkNode;
    private FaceRestoNodeBase mFaceRestoNode;
    private SceneDetectionNodeBase mSceneDetectionNode;
    private SecEffectProcessorNode mEffectProcessorNode;
    private SecSelfieCorrectionNode mSelfieCorrectionNode;
    private JpegNodeBase mJpegNode;
    private SecHeifNode mHeifNode;
    private SefNode mSefNode;
    private AgifNode mAgifNode;
    /**
     * Holds only the beauty node; its output becomes the produced preview frame.
     */
    private NodeChain<Image, Image> mPreviewNodeChain;

    /**
     * Last accepted labs mode, starting at 0. setLabsCaptureMode stores only 0 or 2, because any
     * other value returns before the assignment.
     */
    private int mLabsCaptureMode = 0;

    /**
     * Written by the synchronized start methods once the device returns a sequence ID, then read
     * and removed by the burst callbacks. ConcurrentHashMap lets both sides use it without sharing
     * a lock. onBurstRequestRemoved deletes each entry, so the map holds only sequences not yet
     * removed.
     */
    private final Map<Integer, BURST_MODE> mBurstSequenceIdMap = new ConcurrentHashMap<>();

    /**
     * Latest brighten value the beauty node reported for preview, 0 until one arrives.
     */
    private int mBeautyPreviewBrighten = 0;

    /**
     * Uses the selfie correction node when the SELFIE_CORRECTION feature group is supported,
     * otherwise the effect processor. The ENABLE_FACE_SHAPE_CORRECTION getter makes the same
     * choice, so the two must change together. On the effect path the mode is set after
     * initialize, and disabling just deinitializes whichever node applies.
     */
    private void enableFaceShapeCorrection(boolean isEnable) {
        if (NodeFeatureUtil.isSupportNodeFeature(NodeFeature.NodeFeatureGroup.SELFIE_CORRECTION)) {
            if (isEnable) {
                mSelfieCorrectionNode.initialize(true);
            } else {
                mSelfieCorrectionNode.deinitialize();
            }
        } else {
            if (isEnable) {
                mEffectProcessorNode.initialize(true);
                mEffectProcessorNode.setEffectMode(SecEffectProcessorNode.EffectMode.FACE_SHAPE_CORRECTION);
            } else {
                mEffectProcessorNode.deinitialize();
            }
        }
    }

    /**
     * Decides whether the super-night raw streams are used. Without the post-processing
     * super-night flag the result is false, and for a front lens it follows the
     * lite-night-in-selfie flag. Any other lens facing returns true. Example: a back lens with the
     * flag present gives true, and a front lens without selfie support gives false.
     */
    private boolean isBeautyPhotoSuperNightSupported(CamCapability camCapability) {
        if (!camCapability.getSamsungFeatureSuperNightPPPAvailable()) {
            return false;
        }
        switch (camCapability.getLensFacing()) {
            case CameraMetadata.LENS_FACING_FRONT:
                return camCapability.getSamsungFeatureSupportLiteNightInSelfieMode();
        }
        return true;
    }

    /**
     * Copies the second picture size config from the device configuration and builds its option
     * bits, starting from 2. When a config is present, the compressed format becomes JPEG and one
     * extra field is ORed in. A null config leaves the option at 2 and the compressed format
     * untouched. The uncompressed option ends equal to the compressed one.
     */
    private void prepareNormalSecondPicCbConfig(CamCapability camCapability, DeviceConfiguration initialConfiguration) {
        mSecondCompPicCbImgSizeConfig = initialConfiguration.getSecondPicCbImgSizeConfig();
        mSecondCompPicCbOption = 2;
        Optional.ofNullable(mSecondCompPicCbImgSizeConfig).ifPresent(sizeConfig -> {
            mSecondCompPicCbImageFormat = ImageFormat.JPEG;
            // Dynamic FOV takes precedence over the physical ID and gives 2 | 0x200 = 0x202; the
            // physical ID is not encoded in that case.
            if (camCapability.getSamsungFeatureDynamicFovAvailable()) {
                mSecondCompPicCbOption |= 0x200;    // DFOV
            } else if (sizeConfig.getPhysicalId() != null) {
                // Places the numeric physical ID above bit 16: ID "3" gives 2 | (3 << 16) =
                // 0x30002. Integer.parseInt throws NumberFormatException for a non-numeric ID.
                mSecondCompPicCbOption |= Integer.parseInt(sizeConfig.getPhysicalId()) << 16;
            }
        });
        mSecondUnCompPicCbOption = mSecondCompPicCbOption;
    }

    /**
     * Configures the second picture stream from the second entry of the fusion high-res stream
     * list, using its size and device ID with the default sensor pixel mode. Only the uncompressed
     * option is set here. The compressed option keeps its earlier value, and the compressed format
     * becomes UNKNOWN. Lists shorter than two entries take the normal path instead.
     */
    private void prepareFusionHighResSecondPicCbConfig(CamCapability camCapability, DeviceConfiguration initialConfiguration) {
        List<CamCapabilityContainer.SecStreamConfig> availableFusionHighResStreamConfigs =
                mCamDevice.getCamCapability().getSamsungScalerAvailableFusionHighresStreamConfigs();

        if (availableFusionHighResStreamConfigs.size() < 2) {    // IndexOutOfBounds exception
            CLog.e(TAG, "[ERROR] the size of availableFusionHighResStreamConfigs list is %d. so, fall back to prepareNormalSecondPicCbConfig.", availableFusionHighResStreamConfigs.size());
            prepareNormalSecondPicCbConfig(camCapability, initialConfiguration);
            return;
        }

        // Index 1 is the second entry; the size check above guarantees it exists.
        CamCapabilityContainer.SecStreamConfig streamConfig = availableFusionHighResStreamConfigs.get(1);
        Size outputSize = streamConfig.getSize();
        int phyId = streamConfig.getDeviceId();
        // The device ID is turned into a string because the size config stores physical IDs as
        // strings, the form prepareNormalSecondPicCbConfig parses back into an int.
        mSecondCompPicCbImgSizeConfig = new PicCbImgSizeConfig(outputSize, Integer.toString(phyId), SensorPixelMode.MODE_DEFAULT);
        CLog.i(TAG, "prepareFusionHighResSecondPicCbConfig : SecondCompPicCbImgSizeConfig = " + mSecondCompPicCbImgSizeConfig);

        // 514 is 0x202, the same value the normal path builds when dynamic FOV is available.
        mSecondUnCompPicCbOption = 514;
        mSecondCompPicCbImageFormat = ImageFormat.UNKNOWN;
    }

    /**
     * Forwards the orientation to the six orientation-aware nodes, while the DEVICE_ORIENTATION
     * getter reads it back from the beauty node alone. All six fields must be non-null, so this
     * works only after initializeMaker.
     */
    private void setDeviceOrientation(int degrees) {
        mBeautyNode.setDeviceOrientation(degrees);
        mArcPalmNode.setDeviceOrientation(degrees);
        mFaceAlignmentNode.setDeviceOrientation(degrees);
        mFaceLandmarkNode.setDeviceOrientation(degrees);
        mSceneDetectionNode.setDeviceOrientation(degrees);
        mFaceRestoNode.setDeviceOrientation(degrees);
    }

    /**
     * Mode 2 initializes the smart scan node, and 0 deinitializes it if it was initialized;
     * repeating the stored mode does nothing. Example: with 0 stored, a request of 2 initializes
     * the node and stores 2, and a later request of 5 logs an error and leaves 2 stored. The
     * matching repeating key is driven separately, by getValue() > 0, in the repeating-key map.
     */
    private void setLabsCaptureMode(PrivateMetadata.LabsCaptureMode labsCaptureMode) {
        int mode = labsCaptureMode.getValue();

        if (mode == mLabsCaptureMode) {
            return;
        }

        CLog.w(BEAUTY_PHOTO_TAG, "LABS_CAPTURE_MODE : " + mode);
        switch (mode) {
            case 2: {
                mSmartScanNode.initialize(true);
                break;
            }
            case 0: {
                if (mSmartScanNode.isInitialized()) {
                    mSmartScanNode.deinitialize();
                }
                break;
            }
            default: {
                CLog.e(BEAUTY_PHOTO_TAG, "setLabsCaptureMode - unsupported labsCaptureMode %d", mode);
                return;
            }
        }
        mLabsCaptureMode = mode;
    }

    /**
     * Relays AGIF node events to the client's AGIF event callback when one is registered;
     * thumbnails are reported as JPEG.
     */
    private final AgifNode.NodeCallback mAgifNodeCallback = new AgifNode.NodeCallback() {

        @Override
        public void onComplete(Uri uri, Size size) {
            Optional.ofNullable(mMakerCallbackManager.getAgifEventCallback())
                    .ifPresent(callback -> callback.onCaptureResult(uri, size, mCamDevice));
        }

        @Override
        public void onProgress(int progressCount) {
            // Reports the node's current capture count rather than the progressCount argument.
            Optional.ofNullable(mMakerCallbackManager.getAgifEventCallback())
                    .ifPresent(callback -> callback.onProgress(mAgifNode.getCurrentCaptureCount(), mCamDevice));
        }

        @Override
        public void onThumbnail(ByteBuffer data, Size size, CaptureResult result) {
            CallbackHelper.ThumbnailCallbackHelper.onThumbnailTaken(BEAUTY_PHOTO_TAG, mThumbnailCallback,
                    data, ImgFormat.JPEG, size, result, mCamDevice);
        }
    };

    /**
     * Face results are forwarded only while a device is attached, and any beauty error becomes a
     * picture error with code 0.
     */
    private final BeautyNodeBase.NodeCallback mBeautyNodeCallback = new BeautyNodeBase.NodeCallback() {
        @Override
        public void onSwFaceDetection(Face[] faces) {
            if (mCamDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getSwFaceDetectionEventCallback())
                        .ifPresent(callback -> callback.onSwFaceDetection(faces, mCamDevice));
            }
        }

        @Override
        public void onError() {
            CallbackHelper.PictureCallbackHelper.onError(BEAUTY_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
        }

        @Override
        public void onPreviewProcessResult(int type, Object result) {
            if (type == PREVIEW_RESULT_BRIGHTEN) {
                // Only this type carries the brighten value, and a null result resets it to 0.
                // The stored value is copied into every new sequence in initializeSequence.
                mBeautyPreviewBrighten = Optional.ofNullable((Integer) result).orElse(0);
            }
        }
    };

    /**
     * Forwards palm rectangles only while a device is attached and a palm callback is registered.
     */
    private final ArcPalmNode.NodeCallback mPalmNodeCallback = new ArcPalmNode.NodeCallback() {
        @Override
        public void onPalmRect(Long timestamp, Rect rect) {
            if (mCamDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getPalmDetectionEventCallback())
                        .ifPresent(callback -> callback.onPalmDetection(timestamp, rect, mCamDevice));
            }
        }
    };

    /**
     * Encoder events for the JPEG node; the HEIF callback below uses the same mapping.
     */
    private final JpegNodeBase.NodeCallback mJpegNodeCallback = new JpegNodeBase.NodeCallback() {
        @Override
        public void onError(int error) {
            CallbackHelper.PictureCallbackHelper.onError(BEAUTY_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
        }

        @Override
        public void onProgress(int percentage) {
            // Encoding fills the last tenth of overall progress, with integer division mapping 0
            // to 90, 55 to 95 and 100 to 100.
            CallbackHelper.PictureCallbackHelper.onProgress(BEAUTY_PHOTO_TAG, mPictureCallback, 90 + (percentage / 10), mCamDevice);
        }

        @Override
        public void onThumbnail(DirectBuffer data, int imgFormat, Size size) {
            // The thumbnail arrives as a raw buffer, so it is wrapped with an ImageInfo that
            // carries its size, its format and a stride derived from the size alone before the
            // thumbnail helper sees it.
            ImageBuffer imageBuffer = ImageBuffer.wrap(data, ImageInfo.create(info -> {
                info.setSize(size);
                info.setFormat(imgFormat);
                info.setStrideInfo(new StrideInfo(size));
            }));
            CallbackHelper.ThumbnailCallbackHelper.onThumbnailTaken(BEAUTY_PHOTO_TAG, mThumbnailCallback, imageBuffer, mCamDevice);
        }
    };

    /**
     * Alignment data reaches the client only while a device is attached and a callback is
     * registered.
     */
    private final FaceAlignmentNodeBase.NodeCallback mFaceAlignmentNodeCallback = new FaceAlignmentNodeBase.NodeCallback() {
        @Override
        public void onFaceAlignmentData(byte[] data) {
            if (mCamDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getFaceAlignmentEventCallback())
                        .ifPresent(callback -> callback.onFaceAlignmentData(data, mCamDevice));
            }
        }
    };

    /**
     * Same forwarding rule as face alignment, applied to landmark data.
     */
    private final FaceLandmarkNodeBase.NodeCallback mFaceLandmarkNodeCallback = new FaceLandmarkNodeBase.NodeCallback() {
        @Override
        public void onFaceLandmarkData(byte[] data) {
            if (mCamDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getFaceLandmarkEventCallback())
                        .ifPresent(callback -> callback.onFaceLandmarkData(data, mCamDevice));
            }
        }
    };

    /**
     * QR errors and detections go to the same client callback, each guarded by the attached-device
     * check.
     */
    private final SaivQRCodeNode.NodeCallback mQRCodeCallback = new SaivQRCodeNode.NodeCallback() {
        @Override
        public void onError(int error) {
            if (mCamDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getQRCodeDetectionEventCallback())
                        .ifPresent(callback -> callback.onError(error, mCamDevice));
            }
        }

        @Override
        public void onQRCodeDetected(String qrData, int[] points, Bitmap croppedQRImage) {
            if (mCamDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getQRCodeDetectionEventCallback())
                        .ifPresent(callback -> callback.onQRCodeDetected(qrData, points, croppedQRImage, mCamDevice));
            }
        }
    };

    /**
     * Scene results are forwarded whenever a scene callback is registered, with no attached-device
     * check.
     */
    private final SceneDetectionNodeBase.NodeCallback mSceneDetectionCallback = new SceneDetectionNodeBase.NodeCallback() {
        @Override
        public void onDetectScene(int sceneIndex, long[] sceneInfo) {
            Optional.ofNullable(mMakerCallbackManager.getSceneDetectionEventCallback())
                    .ifPresent(callback -> callback.onSceneDetectionEvent(sceneIndex, sceneInfo, mCamDevice));
        }
    };

    /**
     * Effect processor errors produce no client notification.
     */
    private final SecEffectProcessorNode.NodeCallback mEffectProcessorNodeCallback = new SecEffectProcessorNode.NodeCallback() {
        @Override
        public void onError(int errorCode) {
            // no operation
        }
    };

    /**
     * Uses the same error reporting and 90–100 progress mapping as the JPEG callback, so either
     * encoder reports the same way.
     */
    private final SecHeifNode.NodeCallback mHeifNodeCallback = new SecHeifNode.NodeCallback() {
        @Override
        public void onError(int error) {
            CallbackHelper.PictureCallbackHelper.onError(BEAUTY_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
        }

        @Override
        public void onProgress(int percentage) {
            CallbackHelper.PictureCallbackHelper.onProgress(BEAUTY_PHOTO_TAG, mPictureCallback, 90 + (percentage / 10), mCamDevice);
        }

        @Override
        public void onThumbnail(DirectBuffer data, int imgFormat, Size size) {
            ImageBuffer imageBuffer = ImageBuffer.wrap(data, ImageInfo.create(info -> {
                info.setSize(size);
                info.setFormat(imgFormat);
                info.setStrideInfo(new StrideInfo(size));
            }));
            CallbackHelper.ThumbnailCallbackHelper.onThumbnailTaken(BEAUTY_PHOTO_TAG, mThumbnailCallback, imageBuffer, mCamDevice);
        }
    };

    /**
     * An SEF error surfaces as an InvalidOperationException thrown on whatever thread the node
     * invokes the callback from; no picture error callback is sent.
     */
    protected final SefNode.NodeCallback mSefNodeCallback = new SefNode.NodeCallback() {
        @Override
        public void onError() {
            throw new InvalidOperationException("SefNode.NodeCallback throws Error");
        }
    };

    /**
     * Restoration progress is ignored, and an error throws InvalidOperationException out of the
     * node's callback.
     */
    private final FaceRestoNodeBase.NodeCallback mFaceRestoNodeCallback = new FaceRestoNodeBase.NodeCallback() {
        @Override
        public void onProgress(ExtraBundle extraBundle, int progress) {
            // no operation
        }

        @Override
        public void onError(ExtraBundle extraBundle) {
            throw new InvalidOperationException("FaceRestoNodeBase.NodeCallback mFaceRestoNodeCallback throws Error");
        }
    };

    /**
     * Document detection results go to the client only while a device is attached.
     */
    private final SmartScanNodeBase.NodeCallback mSmartScanCallback = new SmartScanNodeBase.NodeCallback() {
        @Override
        public void onSmartScanResult(boolean isDocument, float[] corners) {
            if (mCamDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getSmartScanEventCallback())
                        .ifPresent(callback -> callback.onSmartScanResult(isDocument, corners, mCamDevice));
            }
        }
    };

    /**
     * Terminal callback of the picture chain, attached to the SEF output in initializeMaker; it
     * passes the finished encoded image and its bundle to sendPictureData.
     */
    private final Node.OutputPort.PortDataCallback<ImageBuffer> mEncodeResultCallback = (data, extraBundle) -> {
        CLog.v(BEAUTY_PHOTO_TAG, "onDataReceived : " + "mEncodeJpeg " + data);
        sendPictureData(BEAUTY_PHOTO_TAG, mPictureCallback, data, extraBundle);
    };

    /**
     * Sets the callback formats before any session is configured. Compressed picture streams are
     * JPEG; uncompressed streams, previews and thumbnails are YUV_420_888; the sub preview runs at
     * half the frame rate. Main preview images are routed to convertPreviewDataOnImageSet.
     */
    public BeautyPhotoMaker(Handler eventHandler, Context context) {
        super(eventHandler, context);
        // Update image format
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mSubPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
        mFirstUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mSecondCompPicCbImageFormat = ImageFormat.JPEG;
        mSecondUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mThirdCompPicCbImageFormat = ImageFormat.JPEG;
        mThirdUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mThumbnailCbImageFormat = ImageFormat.YUV_420_888;
        mPreviewUpdateByHal = false;
        mSubPreviewCbFrameRate = FrameRate.RATIO_1_OVER_2;
        mCamDeviceMainPreviewCallback = this::convertPreviewDataOnImageSet;

        // Single-shot picture handling: the format of the delivered image decides whether it goes
        // straight to the client or into the processing chain.
        mCamDevicePictureCallback = new CamDevice.PictureCallback() {
            @Override
            public void onError(CaptureFailure failure) {
                CLog.i(BEAUTY_PHOTO_TAG, "PictureCallback onError %d", failure.getReason());
                CallbackHelper.PictureCallbackHelper.onError(BEAUTY_PHOTO_TAG, mPictureCallback, failure.getReason(), mCamDevice);

            }

            @Override
            public void onPictureTaken(ImageBuffer pictureData, ExtraBundle extraBundle, CamCapability resultCapability,
                                       boolean hasThumbnailImage) {
                CLog.i(BEAUTY_PHOTO_TAG, "PictureCallback onPictureTaken - pictureData %s, hasThumbnailImage %b",
                        pictureData, hasThumbnailImage);
                // lockIfFlagEnabled fails while picture processing is disabled. The image is then
                // dropped and an error with code 0 is reported instead of entering the chain.
                if (!mPictureProcessLock.lockIfFlagEnabled()) {
                    CLog.e(BEAUTY_PHOTO_TAG, "PictureCallback onPictureTaken fail - pictureProcess is not enabled");
                    CallbackHelper.PictureCallbackHelper.onError(BEAUTY_PHOTO_TAG, mPictureCallback, 0,
                            mCamDevice);
                    return;
                }
                try {
                    ImageInfo imageInfo = pictureData.getImageInfo();
                    switch (imageInfo.getFormat()) {
                        case JPEG:
                            // When the device did not supply a thumbnail, one is generated from
                            // the JPEG before the picture callback.
                            if (!hasThumbnailImage) {
                                sendJpegThumbnail(pictureData);
                            }
                            CallbackHelper.PictureCallbackHelper.onPictureTaken(BEAUTY_PHOTO_TAG, mPictureCallback, pictureData, extraBundle,
                                    mCamDevice);
                            break;
                        case YUV_420_888:
                            // Only the encoder matching mPictureEncodeFormat is initialized here,
                            // lazily on the first uncompressed picture; both encoders still
                            // receive the compress configuration below.
                            if (mPictureEncodeFormat == ImageFormat.HEIC) {
                                if (!mHeifNode.isInitialized()) {
                                    mHeifNode.initialize(true, false);
                                }
                            } else {
                                if (!mJpegNode.isInitialized()) {
                                    mJpegNode.initialize(true, false);
                                }
                            }

                            // The configuration comes from the result capability and image info.
                            // When the effect processor is active, its format is replaced with
                            // FLEX_RGBA_8888 for both encoders.
                            CompressConfiguration compressConfig = new CompressConfiguration(resultCapability, imageInfo);
                            if (mEffectProcessorNode != null && mEffectProcessorNode.isActivated()) {
                                compressConfig.format = ImageFormat.FLEX_RGBA_8888;
                            }
                            mHeifNode.setCompressConfiguration(compressConfig);
                            mJpegNode.setCompressConfiguration(compressConfig);
                            // Restoration is decided per picture. A missing dynamic-shot extra
                            // info key counts as 0, and the decoded flag switches the face
                            // restoration node on or off before the image enters the chain.
                            boolean needFaceRestoration =
                                    DynamicShotUtils.getDsExtraInfoNeedFaceRestoration(Optional.ofNullable
                                            (SemCaptureResult.get(pictureData.getImageInfo().getCaptureResult(), SemCaptureResult.CONTROL_DYNAMIC_SHOT_EXTRA_INFO)).orElse(0));
                            mFaceRestoNode.setActivate(needFaceRestoration);
                            // Face restoration is the head of the chain, so this hands the image
                            // to every following node, through to the encode result callback.
                            Node.set(mFaceRestoNode.INPUTPORT_PICTURE, pictureData, extraBundle);
                            break;
                        default:
                            CLog.e(BEAUTY_PHOTO_TAG, "PictureCallback onPictureTaken fail - unsupported pictureFormat"
                                    + imageInfo.getFormat());
                            break;
                    }
                } finally {
                    mPictureProcessLock.unlock();
                }
            }

            @Override
            public void onPictureSequenceCompleted(int sequenceId, long frameNumber) {
                CLog.i(BEAUTY_PHOTO_TAG, "PictureCallback onPictureSequenceCompleted - sequenceId %d, frameNumber %d",
                        sequenceId, frameNumber);
            }

            @Override
            public void onShutter(Long timestamp) {
                CallbackHelper.PictureCallbackHelper.onShutter(BEAUTY_PHOTO_TAG, mPictureCallback, timestamp, mCamDevice);
            }
        };

        // Burst frames and events are routed by the tag stored for their sequence ID.
        mCamDeviceBurstPictureCallback = new CamDevice.BurstPictureCallback() {
            @Override
            public void onBurstPictureTaken(ImageBuffer pictureData, CamCapability resultCapability, boolean hasThumbnailImage) {
                CLog.i(BEAUTY_PHOTO_TAG, "BurstPictureCallback onBurstPictureTaken - pictureData %s, hasThumbnailImage %b",
                        pictureData, hasThumbnailImage);
                // The sequence ID comes from the frame's capture result, so a frame without a
                // result cannot be routed and is logged and dropped.
                CaptureResult captureResult = pictureData.getImageInfo().getCaptureResult();

                if (captureResult != null) {
                    int sequenceId = captureResult.getSequenceId();

                    // AGIF frames enter the AGIF node only while the picture lock can be taken;
                    // otherwise they are logged and dropped. NORMAL frames go to the client burst
                    // callback after an optional generated thumbnail, and untagged IDs are
                    // ignored.
                    if (Objects.equals(mBurstSequenceIdMap.get(sequenceId), BURST_MODE.AGIF)) {
                        if (mPictureProcessLock.lockIfFlagEnabled()) {
                            try {
                                Node.set(mAgifNode.INPUTPORT_PICTURE, pictureData);
                            } finally {
                                mPictureProcessLock.unlock();
                            }
                        } else {
                            CLog.e(BEAUTY_PHOTO_TAG, "BurstPictureCallback onBurstPictureTaken fail - pictureProcess is not enabled");
                        }
                    } else if (Objects.equals(mBurstSequenceIdMap.get(sequenceId), BURST_MODE.NORMAL)) {
                        if (!hasThumbnailImage) {
                            sendJpegThumbnail(pictureData);
                        }
                        CallbackHelper.BurstPictureCallbackHelper.onBurstPictureTaken(BEAUTY_PHOTO_TAG, mBurstPictureCallback,
                                pictureData, mCamDevice);
                    }
                } else {
                    CLog.e(BEAUTY_PHOTO_TAG, "BurstPictureCallback onBurstPictureTaken fail - captureResult is null");
                }
            }

            @Override
            public void onBurstRequestError(CaptureFailure captureFailure) {
                CLog.e(BEAUTY_PHOTO_TAG, "BurstPictureCallback onBurstRequestError - sequenceId %d",
                        captureFailure.getSequenceId());
            }

            @Override
            public void onBurstRequestApplied(int sequenceId) {
                CLog.i(BEAUTY_PHOTO_TAG, "BurstPictureCallback onBurstRequestApplied - sequenceId %d",
                        sequenceId);

                // The device applying a request becomes a start event for whichever client
                // callback owns the sequence.
                if (Objects.equals(mBurstSequenceIdMap.get(sequenceId), BURST_MODE.AGIF)) {
                    Optional.ofNullable(mMakerCallbackManager.getAgifEventCallback())
                            .ifPresent(callback -> callback.onAgifBurstPictureStarted(sequenceId, mCamDevice));
                } else if (Objects.equals(mBurstSequenceIdMap.get(sequenceId), BURST_MODE.NORMAL)) {
                    CallbackHelper.BurstPictureCallbackHelper.onBurstPictureStarted(BEAUTY_PHOTO_TAG, mBurstPictureCallback,
                            sequenceId, mCamDevice);
                }
            }

            @Override
            public void onBurstRequestRemoved(int sequenceId) {
                CLog.i(BEAUTY_PHOTO_TAG, "BurstPictureCallback onBurstRequestRemoved - sequenceId %d",
                        sequenceId);

                // Completion is reported before the entry is removed, because the lookup needs the
                // entry.
                if (Objects.equals(mBurstSequenceIdMap.get(sequenceId), BURST_MODE.AGIF)) {
                    Optional.ofNullable(mMakerCallbackManager.getAgifEventCallback())
                            .ifPresent(callback -> callback.onAgifBurstPictureCompleted(sequenceId, mCamDevice));
                } else if (Objects.equals(mBurstSequenceIdMap.get(sequenceId), BURST_MODE.NORMAL)) {
                    CallbackHelper.BurstPictureCallbackHelper.onBurstPictureCompleted(BEAUTY_PHOTO_TAG, mBurstPictureCallback,
                            sequenceId, mCamDevice);
                }
                // Removing the entry ends routing for this sequence; later events with the same ID
                // are ignored.
                mBurstSequenceIdMap.remove(sequenceId);
            }

        };
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return BEAUTY_PHOTO_TAG;
    }

    @Override
    public int getMakerShootingMode() {
        return 2;
    }

    /**
     * Chooses the raw stream list. Super-night streams are used when
     * isBeautyPhotoSuperNightSupported passes, otherwise UDC raw streams when that flag is set,
     * otherwise an empty list. The list is de-duplicated and passed to setRawPicCbConfig even when
     * empty.
     */
    @Override
    protected void prepareRawPicCbConfig(CamCapability camCapability, DeviceConfiguration initialConfiguration) {

        List<CamCapabilityContainer.SecStreamConfig> availableRawStreamConfig = new ArrayList<>();

        if (isBeautyPhotoSuperNightSupported(camCapability)) {
            availableRawStreamConfig = camCapability.getSamsungScalerAvailableSuperNightRawStreamConfigs();
        } else if (camCapability.getSamsungFeatureUdcAvailable()) {
            availableRawStreamConfig = camCapability.getSamsungScalerAvailableUdcRawStreamConfigs();
        }

        availableRawStreamConfig = StreamConfigUtils.getDistinctRawStreamConfigs(availableRawStreamConfig);

        setRawPicCbConfig(camCapability, availableRawStreamConfig);
    }

    /**
     * Returns early, leaving the fields unchanged, when the second picture callback is
     * unsupported. Otherwise it records the fusion high-res flag, which takePicture later reads to
     * rewrite the dynamic-shot condition, and picks the matching configuration path.
     */
    @Override
    protected void prepareSecondPicCbConfig(CamCapability camCapability, DeviceConfiguration initialConfiguration) {
        if (!isSecondPicCbImageSupported()) {
            return;
        }

        boolean extraShotInfoNeedFusionHighres = initialConfiguration.getExtraShotInfoNeedFusionHighres();
        mNeedFusionHighres = extraShotInfoNeedFusionHighres;

        if (extraShotInfoNeedFusionHighres) {
            prepareFusionHighResSecondPicCbConfig(camCapability, initialConfiguration);
        } else {
            prepareNormalSecondPicCbConfig(camCapability, initialConfiguration);
        }
    }

    /**
     * The compressed and uncompressed callbacks share the compressed size config, which must be
     * non-null here because it is dereferenced without a check. The raw size is null when no raw
     * config was prepared.
     */
    @Override
    protected SessionConfig.PicCbConfigCollector createFirstPicCbConfig() {
        return new SessionConfig.PicCbConfigCollector(
                new SessionConfig.ImageCbConfig(mFirstCompPicCbImageFormat, mFirstCompPicCbImgSizeConfig.getSize(),
                        mFirstCompPicCbOption),
                new SessionConfig.ImageCbConfig(mFirstUnCompPicCbImageFormat, mFirstCompPicCbImgSizeConfig.getSize(),
                        mFirstUnCompPicCbOption),
                new SessionConfig.ImageCbConfig(mFirstRawPicCbImageFormat,
                        mFirstRawPicCbImgSizeConfig != null ? mFirstRawPicCbImgSizeConfig.getSize() : null,
                        mFirstRawPicCbOption));
    }

    /**
     * Same layout for the second stream, with null-safe sizes; on the fusion high-res path the
     * compressed entry carries format UNKNOWN.
     */
    @Override
    protected SessionConfig.PicCbConfigCollector createSecondPicCbConfig() {
        return new SessionConfig.PicCbConfigCollector(
                new SessionConfig.ImageCbConfig(mSecondCompPicCbImageFormat,
                        mSecondCompPicCbImgSizeConfig != null ? mSecondCompPicCbImgSizeConfig.getSize() : null,
                        mSecondCompPicCbOption),
                new SessionConfig.ImageCbConfig(mSecondUnCompPicCbImageFormat,
                        mSecondCompPicCbImgSizeConfig != null ? mSecondCompPicCbImgSizeConfig.getSize() : null,
                        mSecondUnCompPicCbOption),
                new SessionConfig.ImageCbConfig(mSecondRawPicCbImageFormat,
                        mSecondRawPicCbImgSizeConfig != null ? mSecondRawPicCbImgSizeConfig.getSize() : null,
                        mSecondRawPicCbOption));
    }

    /**
     * Same layout for the third stream, with every size null-safe.
     */
    @Override
    protected SessionConfig.PicCbConfigCollector createThirdPicCbConfig() {
        return new SessionConfig.PicCbConfigCollector(
                new SessionConfig.ImageCbConfig(mThirdCompPicCbImageFormat,
                        mThirdCompPicCbImgSizeConfig != null ? mThirdCompPicCbImgSizeConfig.getSize() : null,
                        mThirdCompPicCbOption),
                new SessionConfig.ImageCbConfig(mThirdUnCompPicCbImageFormat,
                        mThirdCompPicCbImgSizeConfig != null ? mThirdCompPicCbImgSizeConfig.getSize() : null,
                        mThirdUnCompPicCbOption),
                new SessionConfig.ImageCbConfig(mThirdRawPicCbImageFormat,
                        mThirdRawPicCbImgSizeConfig != null ? mThirdRawPicCbImgSizeConfig.getSize() : null,
                        mThirdRawPicCbOption));
    }

    /**
     * Built once and cached. Each entry turns a private-key value into an enable flag for a
     * repeating key. Boolean keys pass through, LABS_CAPTURE_MODE enables for any value above 0,
     * and SCENE_DETECTION_MODE enables for any mode above 0.
     */
    @Override
    protected HashMap<MakerPrivateKey<?>, MakerBase.ApplyRepeatingKeyExecutor<Object, Integer>> getApplyRepeatingKeyExecutionMap() {
        if (mApplyRepeatingKeyExecutionMap == null) {
            mApplyRepeatingKeyExecutionMap = super.getApplyRepeatingKeyExecutionMap();
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION, value -> applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION, (boolean) value));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_FACE_ALIGNMENT, value -> applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_FACE_ALIGNMENT, (boolean) value));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_FACE_LANDMARK, value -> applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_FACE_LANDMARK, (boolean) value));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_QR_CODE_DETECTION, value -> applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_QR_CODE_DETECTION, (boolean) value));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_RELIGHT_BEAUTY, value -> applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_RELIGHT_BEAUTY, (boolean) value));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_SW_FACE_DETECTION, value -> applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_SW_FACE_DETECTION, (boolean) value));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.LABS_CAPTURE_MODE, value -> {
                PrivateMetadata.LabsCaptureMode labsCaptureMode = (PrivateMetadata.LabsCaptureMode) value;
                return applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_LABS_CAPTURE_MODE, labsCaptureMode.getValue() > 0);
            });
            // PALM_DETECTION_MODE first applies the mode to the palm node and uses setMode's
            // boolean result as the enable flag. It shares its repeating key with
            // ENABLE_PALM_DETECTION.
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.PALM_DETECTION_MODE, value -> applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION, mArcPalmNode.setMode((int) value)));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.SCENE_DETECTION_MODE, value -> applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_SCENE_DETECTION, ((int) value) > 0));
        }
        return mApplyRepeatingKeyExecutionMap;
    }

    /**
     * Adds bit 0x200000 to the base dynamic-shot extra info when extra post-processing is needed
     * and the device is not overheated. Example: a base of 0x1 becomes 0x200001; under overheat
     * the base is returned unchanged.
     */
    @Override
    protected int getDsExtraInfo(CaptureResult captureResult) {
        int dsExtraInfo = super.getDsExtraInfo(captureResult);

        if (isExtraPostProcessCondition() && !isOverHeatCondition()) {
            dsExtraInfo |= 0x200000;
        }

        return dsExtraInfo;
    }

    /**
     * The map is built once and then cached. Like the setter map below, its lambdas read the
     * node fields at call time.
     */
    @Override
    protected HashMap<MakerPrivateKey<?>, Supplier<Object>> getMakerPrivateKeyGetterExecutionMap() {
        // Entries put after the super map is fetched replace any super entries for the same key.
        // Most lambdas dereference node fields, so they throw NullPointerException when called
        // outside initializeMaker–releaseMaker.
        if (mMakerPrivateKeyGetterExecutionMap == null) {
            mMakerPrivateKeyGetterExecutionMap = super.getMakerPrivateKeyGetterExecutionMap();
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_BRIGHTEN_LEVEL, () -> mBeautyNode.getSkinBrightLevel());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_EFFECT_IGNORE, () -> mBeautyNode.getBeautyEffectIgnore());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_EYE_ENLARGE_LEVEL, () -> mBeautyNode.getEyeEnlargementLevel());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_COLOR_LEVEL, () -> mBeautyNode.getFaceColorLevel());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_RETOUCH_LEVEL, () -> mBeautyNode.getBeautyFaceRetouchLevel());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_DIRECTION, () -> mBeautyNode.getRelightDirection());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_LEVEL, () -> mBeautyNode.getRelightLevel());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_AUTO_SUPPORT, () -> mBeautyNode.getReshapeAutoSupport());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_CHEEK_LEVEL, () -> mBeautyNode.getReshapeCheekLevel());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_CHIN_LEVEL, () -> mBeautyNode.getReshapeChinLevel());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_EYE_LEVEL, () -> mBeautyNode.getReshapeEyeLevel());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_LIP_LEVEL, () -> mBeautyNode.getReshapeLipLevel());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_NOSE_LEVEL, () -> mBeautyNode.getReshapeNoseLevel());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_SELFIE_TONE_MODE, () -> mBeautyNode.getSelfieToneMode());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_SLIM_FACE_LEVEL, () -> mBeautyNode.getSlimFaceLevel());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_SMOOTHNESS_LEVEL, () -> mBeautyNode.getBeautySmoothnessLevel());
            // Orientation is read from the beauty node alone, although setDeviceOrientation writes
            // to six nodes.
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION, () -> mBeautyNode.getDeviceOrientation());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_BYPASS, () -> mBeautyNode.getBeautyBypass());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_STR, () -> mBeautyNode.getBeautyStrEnable());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_CROPPED_QR_IMG_CB, () -> mSaivQRCodeNode.getCroppedQRImgCbEnable());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_FACE_ALIGNMENT, () -> mFaceAlignmentNode.isActivated());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_FACE_LANDMARK, () -> mFaceLandmarkNode.isActivated());
            // Checks the same node that enableFaceShapeCorrection would have initialized.
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_FACE_SHAPE_CORRECTION, () -> ((NodeFeatureUtil.isSupportNodeFeature(NodeFeature.NodeFeatureGroup.SELFIE_CORRECTION)) ? mSelfieCorrectionNode : mEffectProcessorNode).isActivated());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION, () -> mArcPalmNode.isActivated());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_QR_CODE_DETECTION, () -> mSaivQRCodeNode.isActivated());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_RELIGHT_BEAUTY, () -> mBeautyNode.getRelightEnabled());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_SMART_BEAUTY, () -> mBeautyNode.getSmartBeautyEnable());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_SW_FACE_DETECTION, () -> mBeautyNode.getFaceDetectionEnable());
            // Returns the stored int, not the LabsCaptureMode object the setter received, so the
            // result is 0 or 2.
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.LABS_CAPTURE_MODE, () -> mLabsCaptureMode);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.FACE_ALIGNMENT_TYPE, () -> mFaceAlignmentNode.getFaceAlignmentType());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.FACE_LANDMARK_MODE, () -> mFaceLandmarkNode.getFaceLandmarkMode());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.FACE_LANDMARK_TYPE, () -> mFaceLandmarkNode.getFaceLandmarkType());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_INTERVAL, () -> mArcPalmNode.getInterval());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_MODE, () -> mArcPalmNode.getMode());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.QR_CODE_DETECTION_INTERVAL, () -> mSaivQRCodeNode.getInterval());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.QR_CODE_DETECTION_MODE, () -> mSaivQRCodeNode.getQRDetectionMode());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.SCENE_DETECTION_MODE, () -> mSceneDetectionNode.getSceneDetectMode());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.SMART_BEAUTY_LEVEL, () -> mBeautyNode.getSmartBeautyLevel());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.SMART_SCAN_CORNER, () -> mSmartScanNode.getCorners());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.SMART_SCAN_INTERVAL, () -> mSmartScanNode.getInterval());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.SUPPORTED_SCENE_MODE, () -> mSceneDetectionNode.getSupportedSceneMode());
        }
        return mMakerPrivateKeyGetterExecutionMap;
    }

    /**
     * Built once and cached, like the getter map. Values are cast to the type each node setter
     * expects, so a value of another type throws ClassCastException when applied.
     */
    @Override
    protected HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        if (mMakerPrivateKeySetterExecutionMap == null) {
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_BRIGHTEN_LEVEL, value -> mBeautyNode.setSkinBrightLevel((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_EFFECT_IGNORE, value -> mBeautyNode.setBeautyEffectIgnore((Boolean) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_EYE_ENLARGE_LEVEL, value -> mBeautyNode.setEyeEnlargementLevel((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_COLOR_LEVEL, value -> mBeautyNode.setFaceColorLevel((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_RETOUCH_LEVEL, value -> mBeautyNode.setBeautyFaceRetouchLevel((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_DIRECTION, value -> mBeautyNode.setRelightDirection((Point) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_LEVEL, value -> mBeautyNode.setRelightLevel((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_AUTO_SUPPORT, value -> mBeautyNode.setReshapeAutoSupport((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_CHEEK_LEVEL, value -> mBeautyNode.setReshapeCheekLevel((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_CHIN_LEVEL, value -> mBeautyNode.setReshapeChinLevel((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_EYE_LEVEL, value -> mBeautyNode.setReshapeEyeLevel((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_LIP_LEVEL, value -> mBeautyNode.setReshapeLipLevel((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_NOSE_LEVEL, value -> mBeautyNode.setReshapeNoseLevel((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_SELFIE_TONE_MODE, value -> mBeautyNode.setSelfieToneMode((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_SLIM_FACE_LEVEL, value -> mBeautyNode.setSlimFaceLevel((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_SMOOTHNESS_LEVEL, value -> mBeautyNode.setBeautySmoothnessLevel((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION, value -> setDeviceOrientation((Integer) value));
            // The key disables frame production, so its value is inverted before enabling; a null
            // Boolean throws on unboxing.
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DISABLE_PREVIEW_SURFACE_UPDATING, value -> enableProducePreviewFrame(!(Boolean) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_BYPASS, value -> mBeautyNode.setBeautyBypass((Boolean) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_STR, value -> mBeautyNode.setBeautyStrEnable((Boolean) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_CROPPED_QR_IMG_CB, value -> mSaivQRCodeNode.setCroppedQRImgCbEnable((Boolean) value));
            // Maps true to mode 2 and false to mode 0 on the palm node. This is the same setter
            // PALM_DETECTION_MODE uses through the repeating-key map.
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION, value -> mArcPalmNode.setMode((Boolean) value ? 2 : 0));
            // The boolean goes to initializeNode with false as the second argument, as it does for
            // QR code and face alignment below.
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_FACE_LANDMARK, value -> mFaceLandmarkNode.initializeNode((Boolean) value, false));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_RELIGHT_BEAUTY, value -> mBeautyNode.setRelightEnabled((Boolean) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_SMART_BEAUTY, value -> mBeautyNode.setSmartBeautyEnable((Boolean) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_SW_FACE_DETECTION, value -> mBeautyNode.setFaceDetectionEnable((Boolean) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_QR_CODE_DETECTION, value -> mSaivQRCodeNode.initializeNode((Boolean) value, false));
            // Routes through setLabsCaptureMode, which ignores repeats and unsupported values.
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.LABS_CAPTURE_MODE, value -> setLabsCaptureMode((PrivateMetadata.LabsCaptureMode) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_FACE_ALIGNMENT, value -> mFaceAlignmentNode.initializeNode((Boolean) value, false));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_FACE_SHAPE_CORRECTION, value -> enableFaceShapeCorrection((Boolean) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.FACE_ALIGNMENT_TYPE, value -> mFaceAlignmentNode.setFaceAlignmentType((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.FACE_LANDMARK_TYPE, value -> mFaceLandmarkNode.setFaceLandmarkType((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.FACE_LANDMARK_MODE, value -> mFaceLandmarkNode.setFaceLandmarkMode((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_INTERVAL, value -> mArcPalmNode.setInterval((Long) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.QR_CODE_DETECTION_INTERVAL, value -> mSaivQRCodeNode.setInterval((Long) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.QR_CODE_DETECTION_MODE, value -> mSaivQRCodeNode.setQRDetectionMode((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.SCENE_DETECTION_MODE, value -> mSceneDetectionNode.setSceneDetectMode((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.SMART_BEAUTY_LEVEL, value -> mBeautyNode.setSmartBeautyLevel((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.SMART_SCAN_CORNER, value -> mSmartScanNode.setCorners((float[]) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.SMART_SCAN_INTERVAL, value -> mSmartScanNode.setInterval((Long) value));
        }
        return mMakerPrivateKeySetterExecutionMap;
    }

    /**
     * Runs after the base initialization, which supplies fields used here, such as the watermark
     * node, the preview size and the first picture size config. Both locks are taken preview
     * first, then picture. releaseMaker takes them in the same order, which avoids a lock-order
     * deadlock between the two.
     */
    @Override
    protected void initializeMaker(CamCapability camSystemCapability) {
        super.initializeMaker(camSystemCapability);
        CLog.i(BEAUTY_PHOTO_TAG, "initializeMaker E");

        mPreviewProcessLock.lock();
        try {
            mPictureProcessLock.lock();
            try {
                mFaceRestoNode = NodeFactory.create(FaceRestoNodeBase.class, camSystemCapability, mFaceRestoNodeCallback);
                try {
                    // An IllegalStateException from face restoration init is swallowed; the node
                    // is still created and connected below.
                    mFaceRestoNode.initialize(false, true);
                } catch (IllegalStateException e) {
                    // initialization failure is ignored
                }
                // The beauty node is sized to the main preview callback and serves both preview
                // and picture processing.
                mBeautyNode = NodeFactory.create(BeautyNodeBase.class,
                        new BeautyNodeBase.BeautyInitParam(mMainPreviewCbSize, camSystemCapability), mBeautyNodeCallback);
                mBeautyNode.initialize(true, true);
                mEffectProcessorNode = new SecEffectProcessorNode(camSystemCapability, mEffectProcessorNodeCallback, mContext);
                mSelfieCorrectionNode = new SecSelfieCorrectionNode(camSystemCapability, mContext);
                mJpegNode = NodeFactory.create(JpegNodeBase.class, mJpegNodeCallback);
                mHeifNode = new SecHeifNode(camSystemCapability, mHeifNodeCallback);
                mSefNode = new SefNode(mSefNodeCallback);
                mSefNode.initialize(true);
                // The AGIF frame size is the nearest size with width 640 derived from the first
                // compressed picture size, so that config must be set before this runs.
                final Size agifSize = ImageUtils.getNearestSizeWithFixedWidth(mFirstCompPicCbImgSizeConfig.getSize(),
                        640);
                mAgifNode = new AgifNode(agifSize, 30, mAgifNodeCallback, mContext);
                mAgifNode.initialize(true);
                /* For full picture process case */
                Node.connectPort(mFaceRestoNode.OUTPUTPORT_PICTURE, mBeautyNode.INPUTPORT_PICTURE);
                // Together with the connection above, this wires the picture chain: face
                // restoration, beauty, effect processor, selfie correction, watermark, JPEG, HEIF,
                // SEF, ending at mEncodeResultCallback. onPictureTaken feeds YUV images into the
                // first port, so reordering these calls changes the processing order for every
                // uncompressed shot.
                Node.connectPort(mBeautyNode.OUTPUTPORT_PICTURE, mEffectProcessorNode.INPUTPORT_PICTURE);
                Node.connectPort(mEffectProcessorNode.OUTPUTPORT_PICTURE, mSelfieCorrectionNode.INPUTPORT_PICTURE);
                Node.connectPort(mSelfieCorrectionNode.OUTPUTPORT_PICTURE, mWatermarkNode.INPUTPORT_PICTURE);
                Node.connectPort(mWatermarkNode.OUTPUTPORT_PICTURE, mJpegNode.INPUTPORT_PICTURE);
                Node.connectPort(mJpegNode.OUTPUTPORT_PICTURE, mHeifNode.INPUTPORT_PICTURE);
                Node.connectPort(mHeifNode.OUTPUTPORT_PICTURE, mSefNode.INPUTPORT_PICTURE);
                Node.setOutputPortDataCallback(mSefNode.OUTPUTPORT_PICTURE, mEncodeResultCallback);
            } finally {
                mPictureProcessLock.unlock();
            }

            /** Add nodes to preview node chain */
            enableProducePreviewFrame(true);
            // Preview frame production, preview beauty and the live-beauty repeating key are
            // turned on before the chain exists. Frames reach the chain only through
            // convertPreviewDataOnImageSet, which needs the preview lock still held here.
            mBeautyNode.setPreviewBeautyEnable(true);
            mRepeatingModeManager.enableRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_LIVE_BEAUTY, true);
            mPreviewNodeChain = new NodeChain<>(new NodeChain.Key<Image, Image>(1, Node.PORT_TYPE_PREVIEW) {
            });
            mPreviewNodeChain.addNode(mBeautyNode, BeautyNodeBase.class, Node.PORT_TYPE_PREVIEW);

            /** Add nodes to preview background node chain*/
            mSaivQRCodeNode = new SaivQRCodeNode(mMainPreviewCbSize, mQRCodeCallback);
            // The background nodes are created under the preview lock only, after the picture lock
            // was released, because the picture chain does not use them.
            mFaceAlignmentNode = NodeFactory.create(FaceAlignmentNodeBase.class,
                    new FaceAlignmentNodeBase.FaceAlignmentInitParam(mMainPreviewCbSize, camSystemCapability), mFaceAlignmentNodeCallback);
            mFaceLandmarkNode = NodeFactory.create(FaceLandmarkNodeBase.class,
                    new FaceLandmarkNodeBase.FaceLandmarkInitParam(mMainPreviewCbSize, camSystemCapability), mFaceLandmarkNodeCallback);
            mArcPalmNode = new ArcPalmNode(mMainPreviewCbSize, camSystemCapability, mPalmNodeCallback);
            mSceneDetectionNode = NodeFactory.create(SceneDetectionNodeBase.class,
                    new SceneDetectionNodeBase.SceneDetectionInitParam(mMainPreviewCbSize, camSystemCapability, mContext), mSceneDetectionCallback);
            mSmartScanNode = NodeFactory.create(SmartScanNodeBase.class, mMainPreviewCbSize, mSmartScanCallback);
            // Nodes are added in this order: QR code, face alignment, face landmark, palm, scene
            // detection, smart scan. The executor below receives each main preview image at the
            // main preview size.
            NodeChain<ImageBuffer, Void> bgNodeChain = new NodeChain<>(new NodeChain.Key<ImageBuffer, Void>(2, Node.PORT_TYPE_BACKGROUND_PREVIEW) {
            });
            bgNodeChain.addNode(mSaivQRCodeNode, SaivQRCodeNode.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            bgNodeChain.addNode(mFaceAlignmentNode, FaceAlignmentNodeBase.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            bgNodeChain.addNode(mFaceLandmarkNode, FaceLandmarkNodeBase.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            bgNodeChain.addNode(mArcPalmNode, ArcPalmNode.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            bgNodeChain.addNode(mSceneDetectionNode, SceneDetectionNodeBase.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            bgNodeChain.addNode(mSmartScanNode, SmartScanNodeBase.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            mBeautyBgNodeChainExecutor = new MakerUtils.BgNodeChainExecutor(bgNodeChain, mMainPreviewCbSize);
        } finally {
            mPreviewProcessLock.unlock();
        }

        CLog.i(BEAUTY_PHOTO_TAG, "initializeMaker X");
    }

    /**
     * Stamps each new sequence with the preview brighten value, an origin-keeping flag and, for
     * UDC raw dynamic-shot modes, the preview sensor capture EV. A missing DISABLE_NON_DESTRUCTION
     * key counts as false, so the origin image is kept whenever the effect filter is on, unless
     * the client disabled it.
     */
    @Override
    protected void initializeSequence(ProcessRequest.Sequence<?> sequence) {
        super.initializeSequence(sequence);
        sequence.set(ExtraBundle.BEAUTY_CONTROL_PREVIEW_BRIGHTEN, mBeautyPreviewBrighten);
        boolean disableNonDestruction = Optional.ofNullable((Boolean) mMakerPrivateKeys.get(MakerPrivateKey.DISABLE_NON_DESTRUCTION))
                .orElse(Boolean.FALSE);
        if (isEffectFilterEnabled() && !disableNonDestruction) {
            sequence.set(ExtraBundle.JPEG_INFO_NEED_KEEP_ORIGIN_IMAGE, Boolean.TRUE);
        }
        // The EV is copied from the latest repeating result only when present; otherwise the
        // bundle key stays unset.
        if (DynamicShotUtils.isUdcRawDsMode(sequence.getMode())) {
            Optional.ofNullable(SemCaptureResult.get(mLatestRepeatingCaptureResult.get(), SemCaptureResult.SENSOR_CAPTURE_EV))
                    .ifPresent(evComp -> sequence.set(ExtraBundle.CONTROL_PREVIEW_SENSOR_CAPTURE_EV, evComp));
        }
    }

    /**
     * True when any post-processing is required: picture beauty, an active effect processor or
     * selfie correction node, or HEIC encoding. Null nodes count as not requiring it.
     * getDsExtraInfo uses this, and takePicture tests the same four conditions inline to choose
     * uncompressed capture.
     */
    protected boolean isExtraPostProcessCondition() {
        return (mBeautyNode != null && mBeautyNode.needPictureBeauty())
                || (mEffectProcessorNode != null && mEffectProcessorNode.isActivated())
                || (mSelfieCorrectionNode != null && mSelfieCorrectionNode.isActivated())
                || ImageFormat.HEIC == mPictureEncodeFormat;
    }

    /**
     * Fields are read into locals once, so a concurrent releaseMaker that nulls them cannot cause
     * a NullPointerException between the check and the call.
     */
    @Override
    protected void onPreviewResult(CaptureResult result, CamCapability camResultCapability) {
        BeautyNodeBase beautyNode = mBeautyNode;
        if (beautyNode != null && beautyNode.isInitialized()) {
            beautyNode.setPreviewProperties(result);
        }

        MakerUtils.BgNodeChainExecutor bgNodeChain = mBeautyBgNodeChainExecutor;
        if (bgNodeChain != null) {
            // A missing transient-action value counts as 0, and the background chain runs only
            // while the value is 0. A value of 0 activates it and any other value, such as 1,
            // pauses it. setActivate is called only when the state changes.
            int current3AIbStatus = Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.CONTROL_TRANSIENT_ACTION)).orElse(0);
            boolean isActivated = (current3AIbStatus == 0);
            if (bgNodeChain.isActivated() != isActivated) {
                CLog.i(BEAUTY_PHOTO_TAG, "beautyBgNodeChainExecutor activate %b", isActivated);
                bgNodeChain.setActivate(isActivated);
            }
        }

        // While mIsIPPCapturing is set, active scene detection receives false, and QR detection
        // and smart scan preview work are turned off. Landmark nodes get the latest result
        // regardless.
        Optional.ofNullable(mSceneDetectionNode).filter(Node::isActivated).ifPresent(node -> node.onRepeatingCaptureResult(result, !mIsIPPCapturing));

        Optional.ofNullable(mSaivQRCodeNode).filter(Node::isActivated).ifPresent(node -> node.enablePreviewDetection(!mIsIPPCapturing));

        Optional.ofNullable(mFaceLandmarkNode).filter(Node::isActivated).ifPresent(node -> node.setLatestRepeatingCaptureResult(result));

        Optional.ofNullable(mSmartScanNode).filter(Node::isActivated).ifPresent(node -> node.enablePreviewScan(!mIsIPPCapturing));
    }

    /**
     * Handles each main preview image only while the preview lock's flag is enabled; otherwise the
     * frame is skipped entirely. The background chain sees the original image first, and the
     * beauty chain output becomes the produced preview. The extra preview and the client callback
     * both get the original image.
     */
    private void convertPreviewDataOnImageSet(Image image, CamCapability camCapability) {
        if (mPreviewProcessLock.lockIfFlagEnabled()) {
            try {
                mBeautyBgNodeChainExecutor.execute(image, new ExtraBundle());
                producePreviewFrame(mPreviewNodeChain.process(image));
                produceExtraPreviewFrame(image);
                CallbackHelper.PreviewCallbackHelper.onPreviewFrame(BEAUTY_PHOTO_TAG, mMainPreviewCallback, image, mCamDevice);
            } finally {
                mPreviewProcessLock.unlock();
            }
        }
    }

    /**
     * Takes the locks in initializeMaker's order and releases the picture-chain nodes under both,
     * so no picture callback can be inside the chain while they go. The preview chain, background
     * executor and smart scan node are released under the preview lock only. The remaining
     * background node fields are set to null, and the base release runs last.
     */
    @Override
    protected void releaseMaker(CamCapability camSystemCapability) {
        CLog.i(BEAUTY_PHOTO_TAG, "releaseMaker");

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

                if (mEffectProcessorNode != null) {
                    mEffectProcessorNode.release();
                    mEffectProcessorNode = null;
                }

                if (mHeifNode != null) {
                    mHeifNode.release();
                    mHeifNode = null;
                }

                if (mJpegNode != null) {
                    mJpegNode.release();
                    mJpegNode = null;
                }

                if (mSelfieCorrectionNode != null) {
                    mSelfieCorrectionNode.release();
                    mSelfieCorrectionNode = null;
                }

                if (mFaceRestoNode != null) {
                    mFaceRestoNode.release();
                    mFaceRestoNode = null;
                }

                if (mSefNode != null) {
                    mSefNode.release();
                    mSefNode = null;
                }
            } finally {
                mPictureProcessLock.unlock();
            }

            // The preview chain is released while the preview lock is held, so no preview frame is
            // being processed through it at that moment.
            if (mPreviewNodeChain != null) {
                mPreviewNodeChain.release();
                mPreviewNodeChain = null;
            }

            if (mBeautyBgNodeChainExecutor != null) {
                mBeautyBgNodeChainExecutor.release();
                mBeautyBgNodeChainExecutor = null;
            }

            if (mSmartScanNode != null) {
                mSmartScanNode.release();
                mSmartScanNode = null;
            }

            mArcPalmNode = null;
            mSaivQRCodeNode = null;
            mFaceAlignmentNode = null;
            mFaceLandmarkNode = null;
            mSceneDetectionNode = null;
        } finally {
            mPreviewProcessLock.unlock();
        }

        super.releaseMaker(camSystemCapability);
    }

    /**
     * Synchronized with the other capture calls. The capture physical ID comes from the running
     * physical ID, or from the camera ID when none is set. It is parsed as an int before the
     * argument checks, so it is updated even when a check then throws.
     */
    @Override
    public synchronized int startAgifBurstPictureRepeating(DynamicShotInfo dynamicShotInfo, Uri uri, int burstFps) throws CamAccessException {
        CLog.i(BEAUTY_PHOTO_TAG, "startAgifBurstPictureRepeating - %s burstFps %d runningPhysicalId %s DFovStreamType %s"
                , dynamicShotInfo, burstFps, mRunningPhysicalId, mDFovStreamType);

        CamCapability camSystemCapability = mCamDevice.getCamCapability();

        mCapturePhysicalId = Integer.parseInt(Optional.ofNullable(mRunningPhysicalId).orElse(camSystemCapability.getCameraId()));

        ConditionChecker.checkPositive(burstFps, "burstFps");
        ConditionChecker.checkNotNull(dynamicShotInfo, "dynamicShotInfo");
        ConditionChecker.checkNotNull(uri, "resultUri");
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

        // The frame interval in milliseconds is 1000 / burstFps with integer division: 10 fps
        // gives 100 and 3 fps gives 333. A false return means the node is still busy, so nothing
        // is sent to the device.
        if (!mAgifNode.prepareTakePicture(uri, 1000 / burstFps)) {
            throw new InvalidOperationException("Agif is capturing");
        }

        CamDeviceRequestOptions.Builder builder = CamDeviceRequestOptions.createRequestOptions();
        // Both burst variants turn auto-exposure on and pass burstFps to the device; they differ
        // in capture hint, 2 here and 1 for the normal burst.
        builder.put(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        builder.put(SemCaptureRequest.CONTROL_BURST_SHOT_FPS, burstFps);
        builder.put(SemCaptureRequest.CONTROL_CAPTURE_HINT, 2);
        if (camSystemCapability.getSamsungFeatureDynamicShotInfoAvailable()) {
            builder.put(SemCaptureRequest.CONTROL_CAPTURE_PHYSICAL_ID, mCapturePhysicalId);
        }
        builder.setPreview(true);

        // AGIF bursts request uncompressed frames, which onBurstPictureTaken passes to the AGIF
        // node.
        PictureDataInfo.PicFormat picFormat = PictureDataInfo.PicFormat.UN_COMP;
        builder.setPictureRequestOption(getPicType(picFormat, dynamicShotInfo, mDFovStreamType), picFormat, true);

        int sequenceId = super.startBurstPictureRepeatingInternal(builder.build());
        // Tagging the sequence once its ID is known lets the burst callbacks route it to the AGIF
        // node.
        mBurstSequenceIdMap.put(sequenceId, BURST_MODE.AGIF);

        return sequenceId;
    }

    /**
     * Differs from the AGIF variant in three ways: it requests compressed frames, it requests a
     * thumbnail when a thumbnail size is configured, and it tags the sequence NORMAL. No AGIF node
     * state is touched.
     */
    @Override
    public synchronized int startBurstPictureRepeating(DynamicShotInfo dynamicShotInfo, int burstFps) throws CamAccessException {
        CLog.i(BEAUTY_PHOTO_TAG, "startBurstPictureRepeating - %s burstFps %d runningPhysicalId %s DFovStreamType %s"
                , dynamicShotInfo, burstFps, mRunningPhysicalId, mDFovStreamType);

        CamCapability camSystemCapability = mCamDevice.getCamCapability();

        mCapturePhysicalId = Integer.parseInt(Optional.ofNullable(mRunningPhysicalId).orElse(camSystemCapability.getCameraId()));

        ConditionChecker.checkPositive(burstFps, "burstFps");
        ConditionChecker.checkNotNull(dynamicShotInfo, "dynamicShotInfo");
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

        CamDeviceRequestOptions.Builder builder = CamDeviceRequestOptions.createRequestOptions();
        builder.put(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        builder.put(SemCaptureRequest.CONTROL_BURST_SHOT_FPS, burstFps);
        builder.put(SemCaptureRequest.CONTROL_CAPTURE_HINT, 1);
        if (camSystemCapability.getSamsungFeatureDynamicShotInfoAvailable()) {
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

    @Override
    public synchronized int stopAgifBurstPictureRepeating() throws CamAccessException {
        CLog.i(BEAUTY_PHOTO_TAG, "stopAgifBurstPictureRepeating");
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        // The AGIF node is told to stop before the device burst repeating is stopped.
        mAgifNode.stopPicture();
        return super.stopBurstPictureRepeatingInternal();
    }

    @Override
    public synchronized int stopBurstPictureRepeating() throws CamAccessException {
        CLog.v(BEAUTY_PHOTO_TAG, "stopBurstPictureRepeating");
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        return super.stopBurstPictureRepeatingInternal();
    }

    /**
     * Builds one capture request. Dynamic-shot keys are added only when the capability supports
     * them. High-resolution modes override the hint to 8 and the extra info to 0, other modes copy
     * the caller's values, and the preview target follows the extra info.
     */
    @Override
    public synchronized void takePicture(DynamicShotInfo dynamicShotInfo, WatermarkInfo watermarkInfo) throws CamAccessException {
        CLog.i(BEAUTY_PHOTO_TAG, "takePicture - dynamicShotInfo %s runningPhysicalId %s DFovStreamType %s",
                dynamicShotInfo, mRunningPhysicalId, mDFovStreamType);

        ConditionChecker.checkNotNull(dynamicShotInfo, "dynamicShotInfo");

        CamCapability camSystemCapability = mCamDevice.getCamCapability();

        mCapturePhysicalId = Integer.parseInt(Optional.ofNullable(mRunningPhysicalId).orElse(camSystemCapability.getCameraId()));
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

        CamDeviceRequestOptions.Builder builder = CamDeviceRequestOptions.createRequestOptions();
        if (camSystemCapability.getSamsungFeatureDynamicShotInfoAvailable()) {
            if (DynamicShotUtils.isHighResolutionDsMode(dynamicShotInfo.getDsMode())) {
                CLog.i(BEAUTY_PHOTO_TAG, "takePicture - single remosaic shot, so set dsHint(0x%d) dsExtraInfo(0x%d)",
                        8, 0);
                builder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_HINT, 8);
                builder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_EXTRA_INFO, 0);
            } else {
                builder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_HINT, dynamicShotInfo.getDsCondition());
                builder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_EXTRA_INFO, dynamicShotInfo.getDsExtraInfo());
            }
            if (camSystemCapability.getSamsungFeatureDynamicShotDeviceInfoAvailable()) {
                builder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_DEVICE_INFO, dynamicShotInfo.getDsDeviceInfo());
            }
            builder.put(SemCaptureRequest.CONTROL_CAPTURE_PHYSICAL_ID, mCapturePhysicalId);
            builder.setPreview(DynamicShotUtils.getDsExtraInfoNeedPreviewTarget(dynamicShotInfo.getDsExtraInfo()));
        }

        // Tests the same four conditions as isExtraPostProcessCondition but without null checks,
        // so the nodes must exist. When none holds, the device delivers a compressed picture and a
        // thumbnail. Otherwise it delivers an uncompressed image that onPictureTaken runs through
        // the processing chain.
        if (!(mBeautyNode.needPictureBeauty() || (ImageFormat.HEIC == mPictureEncodeFormat)
                || mEffectProcessorNode.isActivated() || mSelfieCorrectionNode.isActivated())) {
            PictureDataInfo.PicFormat picFormat = PictureDataInfo.PicFormat.COMP;
            builder.setPictureRequestOption(getPicType(picFormat, dynamicShotInfo, mDFovStreamType), picFormat, true);
            builder.setThumbnail(mThumbnailCbImageSize != null);
        } else {
            // The rewritten condition goes into a new DynamicShotInfo built from the caller's. It
            // is rewritten only when prepareSecondPicCbConfig recorded the fusion high-res flag.
            DynamicShotInfo modifiedDynamicShotData = new DynamicShotInfo(dynamicShotInfo);
            if (mNeedFusionHighres) {
                modifiedDynamicShotData.setDsCondition(13893633);
            }
            PictureDataInfo.PicFormat picFormat = PictureDataInfo.PicFormat.UN_COMP;
            builder.setPictureRequestOption(getPicType(picFormat, modifiedDynamicShotData, mDFovStreamType), picFormat, true);
        }

        // A device failure is rethrown as InvalidOperationException, with the original exception
        // as its cause.
        try {
            mCamDevice.takePicture(builder.build());
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("takePicture fail", e);
        }
    }
}
