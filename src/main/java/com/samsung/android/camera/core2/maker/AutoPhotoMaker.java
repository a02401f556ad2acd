/*
 * Auto shooting-mode photo maker that analyses preview frames and routes still and burst captures
 * to the app. Each preview frame first runs through a background chain of QR code, scene detection
 * and palm nodes, then goes to the app's preview callback. A JPEG still from the device is passed
 * straight to the app. A YUV still is pushed into the watermark node, whose output runs through
 * the JPEG, HEIF and SEF nodes, and the SEF output reaches the app through mEncodeResultCallback.
 * Burst frames are routed by capture sequence id to either the AGIF node or the app. The nodes
 * exist only between initializeMaker and releaseMaker, guarded by the preview and picture process
 * locks.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.net.Uri;
import android.os.Handler;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.CamDeviceRequestOptions;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.CompressConfiguration;
import com.samsung.android.camera.core2.container.DynamicShotInfo;
import com.samsung.android.camera.core2.container.PictureDataInfo;
import com.samsung.android.camera.core2.container.WatermarkInfo;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.node.AgifNode;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.SecHeifNode;
import com.samsung.android.camera.core2.node.SefNode;
import com.samsung.android.camera.core2.node.jpeg.JpegNodeBase;
import com.samsung.android.camera.core2.node.palm.ArcPalmNode;
import com.samsung.android.camera.core2.node.qrCode.SaivQRCodeNode;
import com.samsung.android.camera.core2.node.sceneDetection.SceneDetectionNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.ImgFormat;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

/*package*/ class AutoPhotoMaker extends ProcessingPhotoMakerBase {
    /**
     * Tag passed to every log call and callback-helper call in this maker.
     */
    private static final CLog.Tag AUTO_PHOTO_TAG = new CLog.Tag("AutoPhotoMaker");

    /**
     * Kind of burst a capture sequence was started for: AGIF frames feed the animation node,
     * NORMAL frames go to the app's burst callback.
     */
    private enum BURST_MODE {
        NORMAL,
        AGIF
    }

    /**
     * Picture-encoding nodes, created in initializeMaker and released and nulled in releaseMaker
     * while mPictureProcessLock is held.
     */
    private SecHeifNode mHeifNode;
    private JpegNodeBase mJpegNode;
    private AgifNode mAgifNode;
    /**
     * Runs the background preview chain (QR code, scene detection, palm) on each preview frame;
     * replaced on each initializeMaker and released in releaseMaker under mPreviewProcessLock.
     */
    private MakerUtils.BgNodeChainExecutor mAutoBgNodeChainExecutor;
    private ArcPalmNode mArcPalmNode;
    private SaivQRCodeNode mSaivQRCodeNode;
    private SceneDetectionNodeBase mSceneDetectionNode;
    private SefNode mSefNode;

    /**
     * Maps a sequence id returned by startBurstPictureRepeatingInternal to its burst kind. The
     * synchronized start methods write entries, the unsynchronized device callbacks read them, and
     * onBurstRequestRemoved removes them. A sequence id with no entry matches neither branch in
     * the burst callbacks, so its frames and start/complete events are not forwarded.
     */
    private final Map<Integer, BURST_MODE> mBurstSequenceIdMap = new ConcurrentHashMap<>();

    /**
     * Sets the image formats used for each callback slot: YUV for preview, thumbnail and every
     * uncompressed picture slot, and JPEG for every compressed slot. It then installs the device
     * callbacks, which use nodes that exist only after initializeMaker has run.
     */
    public AutoPhotoMaker(final Handler handler,
                          Context context) {
        super(handler, context);

        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
        mFirstUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mSecondCompPicCbImageFormat = ImageFormat.JPEG;
        mSecondUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mThirdCompPicCbImageFormat = ImageFormat.JPEG;
        mThirdUnCompPicCbImageFormat = ImageFormat.YUV_420_888;

        mThumbnailCbImageFormat = ImageFormat.YUV_420_888;

        // A frame is handled only when lockIfFlagEnabled succeeds; otherwise it is neither
        // analysed nor forwarded to the app. The background chain runs before the app's preview
        // callback, on the same frame.
        mCamDeviceMainPreviewCallback = (previewData, camCapability) -> {
            if (mPreviewProcessLock.lockIfFlagEnabled()) {
                try {
                    mAutoBgNodeChainExecutor.execute(previewData, new ExtraBundle());
                    CallbackHelper.PreviewCallbackHelper.onPreviewFrame(AUTO_PHOTO_TAG,
                            mMainPreviewCallback, previewData, mCamDevice);
                } finally {
                    // Unlocking in finally keeps the preview lock from staying held if the chain
                    // or the app callback throws.
                    mPreviewProcessLock.unlock();
                }
            }
        };

        mCamDevicePictureCallback = new CamDevice.PictureCallback() {
            @Override
            public void onError(CaptureFailure failure) {
                CLog.i(AUTO_PHOTO_TAG, "PictureCallback onError %d", failure.getReason());
                CallbackHelper.PictureCallbackHelper.onError(AUTO_PHOTO_TAG, mPictureCallback,
                        failure.getReason(), mCamDevice);
            }

            @Override
            public void onPictureTaken(ImageBuffer pictureData, ExtraBundle extraBundle,
                                       CamCapability camCapability, boolean hasThumbnailImage) {
                CLog.i(AUTO_PHOTO_TAG, "PictureCallback onPictureTaken - pictureData %s, "
                        + "hasThumbnailImage %b", pictureData, hasThumbnailImage);

                // The picture lock keeps the encoding nodes from being released while this picture
                // is being routed into them.
                if (mPictureProcessLock.lockIfFlagEnabled()) {
                    try {
                        ImageInfo imageInfo = pictureData.getImageInfo();
                        switch (imageInfo.getFormat()) {
                            case JPEG:
                                // A JPEG produced by the device goes to the app as is. When the
                                // device produced no thumbnail, one is derived from this JPEG by
                                // sendJpegThumbnail before the picture itself is delivered.
                                if (!hasThumbnailImage) {
                                    sendJpegThumbnail(pictureData);
                                }
                                CallbackHelper.PictureCallbackHelper.onPictureTaken(AUTO_PHOTO_TAG,
                                        mPictureCallback, pictureData, extraBundle, mCamDevice);

                                break;
                            case YUV_420_888:
                                // A YUV still is encoded in software. Only the encoder matching
                                // mPictureEncodeFormat is initialized, and only on first use. Both
                                // nodes get a compression configuration built from this frame's
                                // capability and image info. Setting the watermark input then
                                // starts the chain wired in initializeMaker: watermark, JPEG,
                                // HEIF, SEF, and finally mEncodeResultCallback.
                                boolean isHeifFormat = mPictureEncodeFormat == ImageFormat.HEIC;
                                if (isHeifFormat) {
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
                                Node.set(mWatermarkNode.INPUTPORT_PICTURE, pictureData, extraBundle);
                                break;
                            default:
                                // Other formats are only logged: the app gets neither the picture
                                // nor an error callback.
                                CLog.e(AUTO_PHOTO_TAG, "PictureCallback onPictureTaken fail - unsupported pictureFormat"
                                        + imageInfo.getFormat());
                                break;
                        }
                    } finally {
                        mPictureProcessLock.unlock();
                    }
                } else {
                    // With picture processing disabled, the app gets onError with reason 0 in
                    // place of the picture.
                    CLog.e(AUTO_PHOTO_TAG, "PictureCallback onPictureTaken fail - pictureProcess is not enabled");
                    CallbackHelper.PictureCallbackHelper.onError(AUTO_PHOTO_TAG,
                            mPictureCallback, 0, mCamDevice);
                }
            }

            @Override
            public void onPictureSequenceCompleted(int sequenceId, long frameNumber) {
                // Only logs the completion; no app callback is made for single-picture sequences.
                CLog.i(AUTO_PHOTO_TAG, "PictureCallback onPictureSequenceCompleted - sequenceId %d,"
                        + " frameNumber %d", sequenceId, frameNumber);
            }

            @Override
            public void onShutter(Long timeStamp) {
                CallbackHelper.PictureCallbackHelper.onShutter(AUTO_PHOTO_TAG,
                        mPictureCallback, timeStamp, mCamDevice);
            }
        };

        mCamDeviceBurstPictureCallback = new CamDevice.BurstPictureCallback() {
            @Override
            public void onBurstPictureTaken(ImageBuffer pictureData, CamCapability camCapability,
                                            boolean hasThumbnailImage) {
                CLog.i(AUTO_PHOTO_TAG, "BurstPictureCallback onBurstPictureTaken - pictureData %s, "
                        + "hasThumbnailImage %b", pictureData, hasThumbnailImage);
                // The capture result carries the sequence id used as the key into
                // mBurstSequenceIdMap; without it the frame cannot be matched to a burst, so it is
                // logged and dropped.
                CaptureResult captureResult = pictureData.getImageInfo().getCaptureResult();
                if (captureResult != null) {
                    int sequenceId = captureResult.getSequenceId();
                    // AGIF frames go into the AGIF node under the picture lock, so they cannot
                    // reach a node that releaseMaker is tearing down. When processing is disabled
                    // they are only logged.
                    if (Objects.equals(mBurstSequenceIdMap.get(sequenceId), BURST_MODE.AGIF)) {
                        if (mPictureProcessLock.lockIfFlagEnabled()) {
                            try {
                                Node.set(mAgifNode.INPUTPORT_PICTURE, pictureData);
                            } finally {
                                mPictureProcessLock.unlock();
                            }
                        } else {
                            CLog.e(AUTO_PHOTO_TAG, "BurstPictureCallback onBurstPictureTaken fail - pictureProcess is not enabled");
                        }
                    } else if (Objects.equals(mBurstSequenceIdMap.get(sequenceId), BURST_MODE.NORMAL)) {
                        // Normal burst frames take no lock. As with single JPEG stills, a
                        // thumbnail is derived from the frame when the device supplied none.
                        if (!hasThumbnailImage) {
                            sendJpegThumbnail(pictureData);
                        }
                        CallbackHelper.BurstPictureCallbackHelper.onBurstPictureTaken(AUTO_PHOTO_TAG,
                                mBurstPictureCallback, pictureData, mCamDevice);
                    }
                } else {
                    CLog.e(AUTO_PHOTO_TAG, "BurstPictureCallback onBurstPictureTaken fail - captureResult is null");
                }
            }

            @Override
            public void onBurstRequestApplied(int sequenceID) {
                CLog.i(AUTO_PHOTO_TAG, "BurstPictureCallback onBurstRequestApplied - sequenceId %d", sequenceID);

                // When a burst sequence is applied, the start event goes to the AGIF event
                // callback or to the app's burst callback, according to the mode recorded when the
                // burst was started.
                if (Objects.equals(mBurstSequenceIdMap.get(sequenceID), BURST_MODE.AGIF)) {
                    Optional.ofNullable(mMakerCallbackManager.getAgifEventCallback())
                            .ifPresent(cb -> cb.onAgifBurstPictureStarted(sequenceID, mCamDevice));
                } else if (Objects.equals(mBurstSequenceIdMap.get(sequenceID), BURST_MODE.NORMAL)) {
                    CallbackHelper.BurstPictureCallbackHelper.onBurstPictureStarted(AUTO_PHOTO_TAG,
                            mBurstPictureCallback, sequenceID, mCamDevice);
                }
            }

            @Override
            public void onBurstRequestRemoved(int sequenceID) {
                CLog.i(AUTO_PHOTO_TAG, "BurstPictureCallback onBurstRequestRemoved - sequenceId %d", sequenceID);

                // The completion event is sent before the map entry is removed. Removing the entry
                // first would make both mode checks fail and skip the completion callbacks.
                if (Objects.equals(mBurstSequenceIdMap.get(sequenceID), BURST_MODE.AGIF)) {
                    Optional.ofNullable(mMakerCallbackManager.getAgifEventCallback())
                            .ifPresent(cb -> cb.onAgifBurstPictureCompleted(sequenceID, mCamDevice));
                } else if (Objects.equals(mBurstSequenceIdMap.get(sequenceID), BURST_MODE.NORMAL)) {
                    CallbackHelper.BurstPictureCallbackHelper.onBurstPictureCompleted(AUTO_PHOTO_TAG,
                            mBurstPictureCallback, sequenceID, mCamDevice);
                }

                mBurstSequenceIdMap.remove(sequenceID);
            }

            @Override
            public void onBurstRequestError(CaptureFailure captureFailure) {
                // Only logs; the sequence's map entry is left in place until
                // onBurstRequestRemoved.
                CLog.e(AUTO_PHOTO_TAG, "BurstPictureCallback onBurstRequestError - sequenceId %d", captureFailure.getSequenceId());
            }
        };
    }

    @Override
    public int getMakerShootingMode() {
        return 1;
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return AUTO_PHOTO_TAG;
    }

    /**
     * Built once, on top of the base class map. ENABLE_PALM_DETECTION and ENABLE_QR_CODE_DETECTION
     * pass their boolean through to the matching repeating key. PALM_DETECTION_MODE first applies
     * the mode to the palm node and uses setMode's result as the repeating value.
     * SCENE_DETECTION_MODE turns scene detection on for any value above zero: 0 gives false, 3
     * gives true. The lambdas read the node fields when they run, so they need an initialized
     * maker.
     */
    @Override
    protected HashMap<MakerPrivateKey<?>, MakerBase.ApplyRepeatingKeyExecutor<Object, Integer>> getApplyRepeatingKeyExecutionMap() {
        if (mApplyRepeatingKeyExecutionMap == null) {
            mApplyRepeatingKeyExecutionMap = super.getApplyRepeatingKeyExecutionMap();
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION,
                    value -> applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION, (boolean) value));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_QR_CODE_DETECTION,
                    value -> applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_QR_CODE_DETECTION, (boolean) value));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.PALM_DETECTION_MODE,
                    value -> applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION,
                            mArcPalmNode.setMode((int) value)));

            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.SCENE_DETECTION_MODE,
                    value -> applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_SCENE_DETECTION, ((int) value) > 0));
        }

        return mApplyRepeatingKeyExecutionMap;
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, Supplier<Object>> getMakerPrivateKeyGetterExecutionMap() {
        // Built once and cached. These lambdas read the node fields at call time, so they follow
        // the nodes created by the latest initializeMaker.
        if (mMakerPrivateKeyGetterExecutionMap == null) {
            mMakerPrivateKeyGetterExecutionMap = super.getMakerPrivateKeyGetterExecutionMap();
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_CROPPED_QR_IMG_CB, () -> mSaivQRCodeNode.getCroppedQRImgCbEnable());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION, () -> mArcPalmNode.isActivated());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_QR_CODE_DETECTION, () -> mSaivQRCodeNode.isActivated());
            // The orientation is read back from the palm node only, although the setter writes it
            // to both the scene and palm nodes.
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION, () -> mArcPalmNode.getDeviceOrientation());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_INTERVAL, () -> mArcPalmNode.getInterval());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_MODE, () -> mArcPalmNode.getMode());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.QR_CODE_DETECTION_INTERVAL, () -> mSaivQRCodeNode.getInterval());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.QR_CODE_DETECTION_MODE, () -> mSaivQRCodeNode.getQRDetectionMode());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.SCENE_DETECTION_MODE, () -> mSceneDetectionNode.getSceneDetectMode());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.SUPPORTED_SCENE_MODE, () -> mSceneDetectionNode.getSupportedSceneMode());
        }

        return mMakerPrivateKeyGetterExecutionMap;
    }

    /**
     * Built once, on top of the base class map. Each entry casts the value to the type its node
     * method takes, so a value of another type fails with ClassCastException when the setter runs.
     */
    @Override
    protected HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        if (mMakerPrivateKeySetterExecutionMap == null) {
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_CROPPED_QR_IMG_CB, value -> mSaivQRCodeNode.setCroppedQRImgCbEnable((boolean) value));
            // A boolean enable becomes a palm mode: true gives setMode(2) and false gives
            // setMode(0).
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION, value -> mArcPalmNode.setMode((boolean) value ? 2 : 0));
            // Enabling or disabling QR detection re-initializes the QR node with the new flag,
            // rather than toggling an activation state.
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_QR_CODE_DETECTION, value -> mSaivQRCodeNode.initializeNode((boolean) value, false));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION, value -> setDeviceOrientation((int) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_INTERVAL, value -> mArcPalmNode.setInterval((long) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.QR_CODE_DETECTION_INTERVAL, value -> mSaivQRCodeNode.setInterval((long) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.QR_CODE_DETECTION_MODE, value -> mSaivQRCodeNode.setQRDetectionMode((int) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.SCENE_DETECTION_MODE, value -> mSceneDetectionNode.setSceneDetectMode((int) value));
        }

        return mMakerPrivateKeySetterExecutionMap;
    }

    /**
     * Orientation is pushed to the scene detection and palm nodes, so both must have been created
     * by initializeMaker.
     */
    private void setDeviceOrientation(int orientation) {
        mSceneDetectionNode.setDeviceOrientation(orientation);
        mArcPalmNode.setDeviceOrientation(orientation);
    }

    /**
     * The Optional chains make this a no-op while the nodes are null, before initializeMaker or
     * after releaseMaker, and also for nodes that are not activated. Scene detection receives each
     * repeating result, and both detections are told to skip preview analysis while
     * mIsIPPCapturing is set.
     */
    @Override
    protected void onPreviewResult(CaptureResult result, CamCapability camCapability) {
        Optional.ofNullable(mSceneDetectionNode)
                .filter(Node::isActivated)
                .ifPresent(node -> node.onRepeatingCaptureResult(result, !mIsIPPCapturing));
        Optional.ofNullable(mSaivQRCodeNode)
                .filter(Node::isActivated)
                .ifPresent(node -> node.enablePreviewDetection(!mIsIPPCapturing));
    }

    @Override
    protected void initializeMaker(CamCapability camCapability) {
        // The base class is initialized first; the watermark node wired below is a field of that
        // base class.
        super.initializeMaker(camCapability);
        CLog.i(AUTO_PHOTO_TAG, "initializeMaker E");

        // The preview lock is taken before the picture lock, the same order releaseMaker uses, so
        // the two methods cannot each hold one lock while waiting for the other.
        mPreviewProcessLock.lock();
        try {
            mPictureProcessLock.lock();
            try {
                // Both the JPEG and HEIF nodes are created on every initialize; which one gets
                // initialized is decided per picture in the picture callback.
                mJpegNode = NodeFactory.create(JpegNodeBase.class, mJpegNodeCallback);
                mHeifNode = new SecHeifNode(camCapability, mHeifNodeCallback);
                mSefNode = new SefNode(mSefNodeCallback);
                mSefNode.initialize(true);
                // The AGIF frame size is the size nearest the first compressed picture size with
                // its width fixed at 640.
                Size agifNodeSize = ImageUtils.getNearestSizeWithFixedWidth(mFirstCompPicCbImgSizeConfig.getSize(), 640);
                mAgifNode = new AgifNode(agifNodeSize, 30, mAgifNodeCallback, mContext);
                mAgifNode.initialize(true);
                // Wires the software encode path in its fixed order (watermark, JPEG, HEIF, SEF),
                // with the SEF output ending at mEncodeResultCallback.
                Node.connectPort(mWatermarkNode.OUTPUTPORT_PICTURE, mJpegNode.INPUTPORT_PICTURE);
                Node.connectPort(mJpegNode.OUTPUTPORT_PICTURE, mHeifNode.INPUTPORT_PICTURE);
                Node.connectPort(mHeifNode.OUTPUTPORT_PICTURE, mSefNode.INPUTPORT_PICTURE);
                Node.setOutputPortDataCallback(mSefNode.OUTPUTPORT_PICTURE, mEncodeResultCallback);
            } finally {
                mPictureProcessLock.unlock();
            }

            // The preview analysis nodes are built outside the picture lock and sized to the main
            // preview callback size, because they only process preview frames.
            mSaivQRCodeNode = new SaivQRCodeNode(mMainPreviewCbSize, mQRCodeCallback);
            mArcPalmNode = new ArcPalmNode(mMainPreviewCbSize, camCapability, mPalmNodeCallback);
            mSceneDetectionNode = NodeFactory.create(SceneDetectionNodeBase.class,
                    new SceneDetectionNodeBase.SceneDetectionInitParam(mMainPreviewCbSize, camCapability, mContext),
                    mSceneDetectionCallback);

            // Frames pass through the chain on the background preview port, in the order QR code,
            // scene detection, palm; the executor runs this chain for each preview frame.
            NodeChain<ImageBuffer, Void> bgNodeChain =
                    new NodeChain<>(new NodeChain.Key<ImageBuffer, Void>(1, Node.PORT_TYPE_BACKGROUND_PREVIEW) {
                    });
            bgNodeChain.addNode(mSaivQRCodeNode, SaivQRCodeNode.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            bgNodeChain.addNode(mSceneDetectionNode, SceneDetectionNodeBase.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            bgNodeChain.addNode(mArcPalmNode, ArcPalmNode.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);

            mAutoBgNodeChainExecutor = new MakerUtils.BgNodeChainExecutor(bgNodeChain, mMainPreviewCbSize);
        } finally {
            mPreviewProcessLock.unlock();
        }
        CLog.i(AUTO_PHOTO_TAG, "initializeMaker X");
    }

    /**
     * Tears down in the same lock order as initializeMaker, and calls the base class only after
     * this maker's nodes are gone. Each null check lets release run safely after a partial or
     * repeated initialize.
     */
    @Override
    protected void releaseMaker(CamCapability camCapability) {
        CLog.i(AUTO_PHOTO_TAG, "releaseMaker");

        mPreviewProcessLock.lock();
        try {
            mPictureProcessLock.lock();
            try {
                if (mAgifNode != null) {
                    mAgifNode.release();
                    mAgifNode = null;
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

            if (mAutoBgNodeChainExecutor != null) {
                mAutoBgNodeChainExecutor.release();
                mAutoBgNodeChainExecutor = null;
            }
            // The preview analysis nodes are only dropped here; the executor's release is the only
            // release call made on the preview side.
            mArcPalmNode = null;
            mSaivQRCodeNode = null;
            mSceneDetectionNode = null;
        } finally {
            mPreviewProcessLock.unlock();
        }

        super.releaseMaker(camCapability);
    }

    /**
     * Starts an AGIF burst of uncompressed frames and records its sequence id as AGIF, so burst
     * callbacks route its frames to the AGIF node. The capture physical id is parsed from
     * mRunningPhysicalId, or from the camera id when none is running.
     */
    @Override
    public synchronized int startAgifBurstPictureRepeating(DynamicShotInfo dynamicShotInfo,
                                                           Uri resultUri, int burstFps) throws CamAccessException {
        CLog.i(AUTO_PHOTO_TAG, "startAgifBurstPictureRepeating - %s burstFps %d runningPhysicalId %s DFovStreamType %s", dynamicShotInfo, burstFps, mRunningPhysicalId, mDFovStreamType);
        CamCapability camCapability = mCamDevice.getCamCapability();
        mCapturePhysicalId = Integer.parseInt(Optional.ofNullable(mRunningPhysicalId).orElse(camCapability.getCameraId()));

        ConditionChecker.checkPositive(burstFps, "burstFps");
        ConditionChecker.checkNotNull(dynamicShotInfo, "dynamicShotInfo");
        ConditionChecker.checkNotNull(resultUri, "resultUri");
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        // checkPositive above rules out a zero divisor. The frame interval is 1000 / burstFps in
        // whole milliseconds: 15 fps gives 66. A false return means an AGIF capture is already in
        // progress, and the call fails before any request is sent.
        if (!mAgifNode.prepareTakePicture(resultUri, 1000 / burstFps)) {
            throw new InvalidOperationException("Agif is capturing");
        }

        CamDeviceRequestOptions.Builder requestOptionsBuilder = CamDeviceRequestOptions.createRequestOptions();
        requestOptionsBuilder.put(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        requestOptionsBuilder.put(SemCaptureRequest.CONTROL_BURST_SHOT_FPS, burstFps);
        requestOptionsBuilder.put(SemCaptureRequest.CONTROL_CAPTURE_HINT, 2);
        if (camCapability.getSamsungFeatureDynamicShotInfoAvailable()) {
            requestOptionsBuilder.put(SemCaptureRequest.CONTROL_CAPTURE_PHYSICAL_ID, mCapturePhysicalId);
        }
        requestOptionsBuilder.setPreview(true);
        requestOptionsBuilder.setPictureRequestOption(
                getPicType(PictureDataInfo.PicFormat.UN_COMP, dynamicShotInfo, mDFovStreamType), PictureDataInfo.PicFormat.UN_COMP, true);
        int ret = super.startBurstPictureRepeatingInternal(requestOptionsBuilder.build());
        // Recording the mode after the request starts lets the burst callbacks tell this sequence
        // apart from a normal burst.
        mBurstSequenceIdMap.put(ret, BURST_MODE.AGIF);
        return ret;
    }

    /**
     * Starts a normal burst of device-compressed pictures and records its sequence id as NORMAL,
     * so burst callbacks deliver its frames to the app's burst callback. A thumbnail is requested
     * only when a thumbnail size has been configured.
     */
    @Override
    public synchronized int startBurstPictureRepeating(
            DynamicShotInfo dynamicShotInfo, int burstFps) throws CamAccessException {
        CLog.i(AUTO_PHOTO_TAG, "startBurstPictureRepeating - %s burstFps %d runningPhysicalId %s DFovStreamType %s", dynamicShotInfo, burstFps, mRunningPhysicalId, mDFovStreamType);
        CamCapability camCapability = mCamDevice.getCamCapability();
        mCapturePhysicalId = Integer.parseInt(Optional.ofNullable(mRunningPhysicalId).orElse(camCapability.getCameraId()));

        ConditionChecker.checkPositive(burstFps, "burstFps");
        ConditionChecker.checkNotNull(dynamicShotInfo, "dynamicShotInfo");
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

        CamDeviceRequestOptions.Builder requestOptionsBuilder = CamDeviceRequestOptions.createRequestOptions();
        requestOptionsBuilder.put(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        requestOptionsBuilder.put(SemCaptureRequest.CONTROL_BURST_SHOT_FPS, burstFps);
        requestOptionsBuilder.put(SemCaptureRequest.CONTROL_CAPTURE_HINT, 1);
        if (camCapability.getSamsungFeatureDynamicShotInfoAvailable()) {
            requestOptionsBuilder.put(SemCaptureRequest.CONTROL_CAPTURE_PHYSICAL_ID, mCapturePhysicalId);
        }
        requestOptionsBuilder.setPreview(true);
        requestOptionsBuilder.setPictureRequestOption(
                getPicType(PictureDataInfo.PicFormat.COMP, dynamicShotInfo, mDFovStreamType), PictureDataInfo.PicFormat.COMP, true);
        requestOptionsBuilder.setThumbnail(mThumbnailCbImageSize != null);

        int ret = super.startBurstPictureRepeatingInternal(requestOptionsBuilder.build());
        mBurstSequenceIdMap.put(ret, BURST_MODE.NORMAL);
        return ret;
    }

    /**
     * Stops the AGIF node before stopping the repeating request; the sequence's map entry stays
     * until onBurstRequestRemoved.
     */
    @Override
    public synchronized int stopAgifBurstPictureRepeating() throws CamAccessException {
        CLog.i(AUTO_PHOTO_TAG, "stopAgifBurstPictureRepeating");
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        mAgifNode.stopPicture();
        return super.stopBurstPictureRepeatingInternal();
    }

    @Override
    public synchronized int stopBurstPictureRepeating() throws CamAccessException {
        CLog.v(AUTO_PHOTO_TAG, "stopBurstPictureRepeating");
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        return super.stopBurstPictureRepeatingInternal();
    }

    /**
     * Sends a single capture request. Dynamic-shot hints, the capture physical id and the
     * preview-target flag are added only when the capability reports dynamic-shot info. The
     * device-info hint also needs its own capability flag.
     */
    @Override
    public synchronized void takePicture(DynamicShotInfo dynamicShotInfo,
                                         WatermarkInfo watermarkInfo) throws CamAccessException {
        CLog.i(AUTO_PHOTO_TAG, "takePicture - dynamicShotInfo %s runningPhysicalId %s DFovStreamType %s", dynamicShotInfo, mRunningPhysicalId, mDFovStreamType);
        ConditionChecker.checkNotNull(dynamicShotInfo, "dynamicShotInfo");
        CamCapability camCapability = mCamDevice.getCamCapability();
        mCapturePhysicalId = Integer.parseInt(Optional.ofNullable(mRunningPhysicalId).orElse(camCapability.getCameraId()));
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

        CamDeviceRequestOptions.Builder requestOptionsBuilder = CamDeviceRequestOptions.createRequestOptions();
        if (camCapability.getSamsungFeatureDynamicShotInfoAvailable()) {
            requestOptionsBuilder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_HINT, dynamicShotInfo.getDsCondition());
            requestOptionsBuilder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_EXTRA_INFO, dynamicShotInfo.getDsExtraInfo());
            if (camCapability.getSamsungFeatureDynamicShotDeviceInfoAvailable()) {
                requestOptionsBuilder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_DEVICE_INFO, dynamicShotInfo.getDsDeviceInfo());
            }
            requestOptionsBuilder.put(SemCaptureRequest.CONTROL_CAPTURE_PHYSICAL_ID, mCapturePhysicalId);
            requestOptionsBuilder.setPreview(
                    DynamicShotUtils.getDsExtraInfoNeedPreviewTarget(dynamicShotInfo.getDsExtraInfo()));
        }

        // HEIC requests an uncompressed YUV picture, so encoding happens in the node chain. Any
        // other format asks the device for a compressed JPEG, with a thumbnail only when a
        // thumbnail size is set.
        if (mPictureEncodeFormat == ImageFormat.HEIC) {
            requestOptionsBuilder.setPictureRequestOption(
                    getPicType(PictureDataInfo.PicFormat.UN_COMP, dynamicShotInfo, mDFovStreamType), PictureDataInfo.PicFormat.UN_COMP, true);
        } else {
            requestOptionsBuilder.setPictureRequestOption(
                    getPicType(PictureDataInfo.PicFormat.COMP, dynamicShotInfo, mDFovStreamType), PictureDataInfo.PicFormat.COMP, true);
            requestOptionsBuilder.setThumbnail(mThumbnailCbImageSize != null);
        }

        // A device failure reaches the caller as InvalidOperationException, with the
        // CamDeviceException kept as its cause.
        try {
            mCamDevice.takePicture(requestOptionsBuilder.build());
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("takePicture fail", e);
        }
    }

    /**
     * Relays AGIF node events to the app: thumbnails are sent as JPEG, and progress reports the
     * node's current capture count instead of the progress argument.
     */
    private final AgifNode.NodeCallback mAgifNodeCallback = new AgifNode.NodeCallback() {
        @Override
        public void onThumbnail(ByteBuffer image, Size imageSize, CaptureResult captureResult) {
            CallbackHelper.ThumbnailCallbackHelper.onThumbnailTaken(AUTO_PHOTO_TAG, mThumbnailCallback,
                    image, ImgFormat.JPEG, imageSize, captureResult, mCamDevice);
        }

        @Override
        public void onComplete(Uri resultUri, Size resultSize) {
            Optional.ofNullable(mMakerCallbackManager.getAgifEventCallback())
                    .ifPresent(cb -> cb.onCaptureResult(resultUri, resultSize, mCamDevice));
        }

        @Override
        public void onProgress(int progress) {
            Optional.ofNullable(mMakerCallbackManager.getAgifEventCallback()).ifPresent(cb ->
                    cb.onProgress(mAgifNode.getCurrentCaptureCount(),
                            mCamDevice));
        }
    };

    /**
     * Final stage of the software encode chain: the SEF node's output picture and its data bundle
     * go to the app through sendPictureData.
     */
    private final Node.OutputPort.PortDataCallback<ImageBuffer> mEncodeResultCallback = (encodedImage, dataBundle) -> {
        CLog.v(AUTO_PHOTO_TAG, "onDataReceived : mEncodeJpeg " + encodedImage);
        sendPictureData(AUTO_PHOTO_TAG, mPictureCallback, encodedImage, dataBundle);
    };

    private final ArcPalmNode.NodeCallback mPalmNodeCallback = new ArcPalmNode.NodeCallback() {
        @Override
        public void onPalmRect(Long timestamp, Rect rect) {
            // mCamDevice is read once into a local, so the null check and the callback use the
            // same reference even if the field changes in between.
            CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getPalmDetectionEventCallback()).ifPresent(cb ->
                        cb.onPalmDetection(timestamp, rect, camDevice));
            }
        }
    };

    /**
     * The thumbnail arrives as a raw DirectBuffer. It is wrapped with its format, size and a
     * stride derived from that size before being handed to the thumbnail callback.
     */
    private final JpegNodeBase.NodeCallback mJpegNodeCallback = new JpegNodeBase.NodeCallback() {

        @Override
        public void onThumbnail(DirectBuffer buffer, int format, Size thumbSize) {
            ImageBuffer thumbnailImage = ImageBuffer.wrap(buffer, ImageInfo.create(
                    info -> {
                        info.setSize(thumbSize);
                        info.setFormat(format);
                        info.setStrideInfo(new StrideInfo(thumbSize));
                    }
            ));
            CallbackHelper.ThumbnailCallbackHelper.onThumbnailTaken(AUTO_PHOTO_TAG, mThumbnailCallback, thumbnailImage, mCamDevice);
        }

        @Override
        public void onError(int error) {
            // The encoder's error code is not forwarded; the app always receives reason 0.
            CallbackHelper.PictureCallbackHelper.onError(AUTO_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
        }

        // Integer division gives, for example, 0 to 90, 55 to 95 and 100 to 100.
        @Override
        public void onProgress(int progress) {
            // encoder progress is mapped into the 90~100 range of the overall picture progress
            CallbackHelper.PictureCallbackHelper.onProgress(AUTO_PHOTO_TAG, mPictureCallback, progress / 10 + 90, mCamDevice);
        }
    };

    private final SaivQRCodeNode.NodeCallback mQRCodeCallback = new SaivQRCodeNode.NodeCallback() {

        @Override
        public void onQRCodeDetected(String qrData, int[] points, Bitmap croppedQRImage) {
            // As with palm events, the device reference is read once and checked, so QR results
            // and errors are dropped while no device is set.
            CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getQRCodeDetectionEventCallback()).ifPresent(cb ->
                        cb.onQRCodeDetected(qrData, points, croppedQRImage, camDevice));
            }
        }

        @Override
        public void onError(int errorCode) {
            CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getQRCodeDetectionEventCallback())
                        .ifPresent(cb -> cb.onError(errorCode, camDevice));
            }
        }
    };

    /**
     * Forwards each detected scene index and its info array to the scene detection event callback,
     * when one is registered.
     */
    private final SceneDetectionNodeBase.NodeCallback mSceneDetectionCallback = new SceneDetectionNodeBase.NodeCallback() {
        @Override
        public void onDetectScene(int sceneIndex, long[] sceneInfo) {
            Optional.ofNullable(mMakerCallbackManager.getSceneDetectionEventCallback())
                    .ifPresent(cb -> cb.onSceneDetectionEvent(sceneIndex, sceneInfo, mCamDevice));
        }
    };

    /**
     * Same thumbnail, error and progress handling as the JPEG node callback, applied to HEIF
     * encoding.
     */
    private final SecHeifNode.NodeCallback mHeifNodeCallback = new SecHeifNode.NodeCallback() {

        @Override
        public void onThumbnail(DirectBuffer buffer, int format, Size thumbSize) {
            ImageBuffer thumbnailImage = ImageBuffer.wrap(buffer, ImageInfo.create(
                    info -> {
                        info.setSize(thumbSize);
                        info.setFormat(format);
                        info.setStrideInfo(new StrideInfo(thumbSize));
                    }
            ));
            CallbackHelper.ThumbnailCallbackHelper.onThumbnailTaken(AUTO_PHOTO_TAG, mThumbnailCallback, thumbnailImage, mCamDevice);
        }

        @Override
        public void onError(int error) {
            CallbackHelper.PictureCallbackHelper.onError(AUTO_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
        }

        @Override
        public void onProgress(int progress) {
            // encoder progress is mapped into the 90~100 range of the overall picture progress
            CallbackHelper.PictureCallbackHelper.onProgress(AUTO_PHOTO_TAG, mPictureCallback, progress / 10 + 90, mCamDevice);
        }
    };

    /**
     * An SEF error is raised as InvalidOperationException on the thread that invokes this
     * callback, rather than being reported through the picture callback.
     */
    protected final SefNode.NodeCallback mSefNodeCallback = new SefNode.NodeCallback() {
        @Override
        public void onError() {
            throw new InvalidOperationException("SefNode.NodeCallback throws Error");
        }
    };
}
