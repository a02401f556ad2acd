/*
 * Runs a camera maker that sends each YUV preview frame through a beauty node chain and a
 * background chain of palm, scene and slow-motion event detection nodes, and takes multi-frame
 * dynamic-shot pictures. Detection results from the nodes reach listeners through the callbacks
 * held by mMakerCallbackManager. takeSTPicture builds one request option per dynamic-shot frame
 * and submits them together. It then records the sequence id, the process sequence and a frame
 * counter under mCurrentPictureProcessLock. The multi-picture callback checks every frame against
 * that recorded id, routes the frame by its format, and signals completion when the counter
 * reaches its total. initializeMaker must run before the preview callback or the key maps are
 * used, because they dereference the node fields it creates.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.media.Image;
import android.os.Handler;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.CamDeviceRequestOptions;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateCommand;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.callback.MakerStateCallback;
import com.samsung.android.camera.core2.callback.STPictureCallback;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.DynamicShotInfo;
import com.samsung.android.camera.core2.container.PictureDataInfo;
import com.samsung.android.camera.core2.container.SlowMotionEvent;
import com.samsung.android.camera.core2.container.WatermarkInfo;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.SrcbEventFinderNode;
import com.samsung.android.camera.core2.node.beauty.BeautyNodeBase;
import com.samsung.android.camera.core2.node.palm.ArcPalmNode;
import com.samsung.android.camera.core2.node.sceneDetection.SceneDetectionNodeBase;
import com.samsung.android.camera.core2.processor.ProcessRequest;
import com.samsung.android.camera.core2.processor.ProcessRequestImpl;
import com.samsung.android.camera.core2.processor.manager.PictureProcessorManager;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImgFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

class STPhotoMaker extends ProcessingPhotoMakerBase {
    private static final CLog.Tag ST_PHOTO_TAG = new CLog.Tag("STPhotoMaker");
    /**
     * Image-to-Image chain that holds only the beauty node. The preview callback passes its output
     * to producePreviewFrame.
     */
    private NodeChain<Image, Image> mPreviewNodeChain;
    private BeautyNodeBase mBeautyNode;
    private ArcPalmNode mArcPalmNode;
    private SceneDetectionNodeBase mSceneDetectionNode;
    /**
     * Wraps the background chain of palm, scene and event-finder nodes. The preview callback feeds
     * it each raw preview image before the beauty chain runs.
     */
    private MakerUtils.BgNodeChainExecutor mSTBgNodeChainExecutor;
    private SrcbEventFinderNode mSrcbEventFinderNode;
    /**
     * Read from the capability in connectCamDevice. Together with mStpSupportYuvCaptureOnly it
     * decides whether the first request of takeSTPicture also asks for a compressed picture.
     */
    private boolean mDynamicShotInfoAvailable;
    /**
     * When true, connectCamDevice sets the compressed picture and thumbnail callback formats to
     * UNKNOWN, and takeSTPicture requests no FIRST_COMP target.
     */
    private boolean mStpSupportYuvCaptureOnly;
    /**
     * Replaced on every successful takeSTPicture. The picture callbacks advance it once per
     * delivered frame to find the last one.
     */
    private STFrameCountInfo mSTFrameCountInfo;
    /**
     * Forwards beauty-node events. Preview results are ignored, software face detections go to the
     * listener, and errors go to the plain picture callback.
     */
    private final BeautyNodeBase.NodeCallback mBeautyNodeCallback = new BeautyNodeBase.NodeCallback() {
        @Override
        public void onPreviewProcessResult(int type, Object result) {
            // do nothing
        }

        @Override
        public void onSwFaceDetection(Face[] faces) {
            // Reads the field once, so the null check and the later use see the same device even
            // if the field is cleared between them.
            CamDevice camDevice = mCamDevice;
            if (camDevice == null) {
                return;
            }

            // If no listener is registered, the faces are dropped without any report.
            Optional.ofNullable(mMakerCallbackManager.getSwFaceDetectionEventCallback())
                    .ifPresent(c -> c.onSwFaceDetection(faces, camDevice));
        }

        @Override
        public void onError() {
            // Reports through mPictureCallback, not through the ST picture callback, with reason
            // 0.
            CallbackHelper.PictureCallbackHelper.onError(ST_PHOTO_TAG, mPictureCallback, 0,
                    mCamDevice);
        }
    };
    /**
     * Passes each palm rectangle and its id to the palm listener, but only while a camera device
     * is attached.
     */
    private final ArcPalmNode.NodeCallback mPalmNodeCallback = new ArcPalmNode.NodeCallback() {
        @Override
        public void onPalmRect(Long id, Rect palmRect) {
            // Uses a local copy so the device cannot change between the null check and the
            // callback.
            CamDevice camDevice = mCamDevice;
            if (camDevice == null) {
                return;
            }

            Optional.ofNullable(mMakerCallbackManager.getPalmDetectionEventCallback())
                    .ifPresent(c -> c.onPalmDetection(id, palmRect, camDevice));
        }
    };
    /**
     * Logs and forwards detected scenes to the scene listener. It passes mCamDevice as it stands
     * when the listener is present.
     */
    private final SceneDetectionNodeBase.NodeCallback mSceneDetectionCallback
            = new SceneDetectionNodeBase.NodeCallback() {
        @Override
        public void onDetectScene(int sceneIndex, long[] sceneInfo) {
            Optional.ofNullable(mMakerCallbackManager.getSceneDetectionEventCallback())
                    .ifPresent(c -> {
                        CLog.d(ST_PHOTO_TAG, "onDetectScene : sceneIndex=" + sceneIndex
                                + ", sceneInfo=" + Arrays.toString(sceneInfo));
                        c.onSceneDetectionEvent(sceneIndex, sceneInfo, mCamDevice);
                    });
        }
    };
    /**
     * Forwards slow-motion events found by the event-finder node, but only while a camera device
     * is attached.
     */
    private final SrcbEventFinderNode.NodeCallback mSrcbEventFinderNodeCallback =
            new SrcbEventFinderNode.NodeCallback() {
                @Override
                public void onEventFinderResult(SlowMotionEvent[] events) {
                    CamDevice camDevice = mCamDevice;
                    if (camDevice == null) {
                        return;
                    }

                    Optional.ofNullable(mMakerCallbackManager.getSlowMotionEventDetectionEventCallback())
                            .ifPresent(c -> c.onEventDetectionResult(events, camDevice));
                }
            };

    /**
     * Installs the preview callback, the single-picture callback and the multi-picture callback.
     * The node fields they use are filled in later by initializeMaker.
     */
    public STPhotoMaker(Handler makerHandler, Context context) {
        super(makerHandler, context);
        // Preview and both uncompressed picture streams are YUV. The compressed and thumbnail
        // formats depend on the capability and are set in connectCamDevice.
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mFirstUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mSecondUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        // Cleared here because the preview callback below pushes frames itself through
        // producePreviewFrame.
        mPreviewUpdateByHal = false;
        // When lockIfFlagEnabled fails, the whole frame is skipped, including the app preview
        // callback. The background chain and the extra preview get the raw image. Only
        // producePreviewFrame gets the beauty chain output. The lock is held for all four steps,
        // so the nodes cannot be released in the middle of a frame.
        mCamDeviceMainPreviewCallback = (image, camCapability) -> {
            if (mPreviewProcessLock.lockIfFlagEnabled()) {
                try {
                    mSTBgNodeChainExecutor.execute(image, new ExtraBundle());
                    producePreviewFrame(mPreviewNodeChain.process(image));
                    produceExtraPreviewFrame(image);
                    CallbackHelper.PreviewCallbackHelper.onPreviewFrame(ST_PHOTO_TAG,
                            mMainPreviewCallback, image, mCamDevice);
                } finally {
                    mPreviewProcessLock.unlock();
                }
            }
        };
        // Single-request path. Every delivered picture is passed through as it is and counted
        // toward the completion of the current ST capture.
        mCamDevicePictureCallback = new CamDevice.PictureCallback() {
            @Override
            public void onShutter(Long timestamp) {
                CallbackHelper.STPictureCallbackHelper.onShutter(ST_PHOTO_TAG,
                        mMakerCallbackManager.getSTPictureCallback(), timestamp, mCamDevice);
            }

            @Override
            public void onPictureTaken(ImageBuffer pictureData,
                    ExtraBundle extraBundle, CamCapability camCapability,
                    boolean hasThumbnailImage) {
                CLog.i(ST_PHOTO_TAG, "PictureCallback onPictureTaken - pictureData %s,"
                        + " hasThumbnailImage %b", pictureData, hasThumbnailImage);
                CallbackHelper.STPictureCallbackHelper.onPictureTaken(ST_PHOTO_TAG,
                        mMakerCallbackManager.getSTPictureCallback(),
                        pictureData, extraBundle, mCamDevice);
                // Counts this picture. Completion is reported only on the call that makes the
                // count equal the total.
                if (getSTFrameCountInfo().checkSTFrameCollection()) {
                    CallbackHelper.STPictureCallbackHelper.onPictureTakeCompleted(ST_PHOTO_TAG,
                            mMakerCallbackManager.getSTPictureCallback(), mCamDevice);
                }
            }

            @Override
            public void onError(CaptureFailure captureFailure) {
                CallbackHelper.STPictureCallbackHelper.onError(ST_PHOTO_TAG,
                        mMakerCallbackManager.getSTPictureCallback(), captureFailure.getReason(),
                        mCamDevice);
            }

            @Override
            public void onPictureSequenceCompleted(int sequenceId, long frameNumber) {
                CLog.i(ST_PHOTO_TAG, "PictureCallback onPictureSequenceCompleted - "
                        + "sequenceId %d, frameNumber %d", sequenceId, frameNumber);
                CallbackHelper.STPictureCallbackHelper.onPictureSequenceCompleted(ST_PHOTO_TAG,
                        mMakerCallbackManager.getSTPictureCallback(), sequenceId, frameNumber,
                        mCamDevice);
            }
        };
        // Main ST capture path for requests from takeMultiPicture. Frames are checked against the
        // current sequence and then delivered raw, processed, or turned into an error.
        mCamDeviceMultiPictureCallback = new CamDevice.MultiPictureCallback() {
            @Override
            public void onShutter(Long timestamp) {
                CallbackHelper.STPictureCallbackHelper.onShutter(ST_PHOTO_TAG,
                        mMakerCallbackManager.getSTPictureCallback(), timestamp, mCamDevice);
            }

            @Override
            public void onPictureTaken(ImageBuffer pictureData, CamCapability camCapability,
                    boolean hasThumbnailImage, int requestIndex, int requestListSize) {
                CLog.i(ST_PHOTO_TAG, "MultiPictureCallback onPictureTaken - pictureData %s,"
                        + " hasThumbnailImage %b, requestIndex %d, requestListSize %d,"
                        + " picType %s", pictureData, hasThumbnailImage, requestIndex,
                        requestListSize, pictureData.getImageInfo().getPicType());

                // The capture result attached to the image supplies both the sequence id and the
                // dynamic-shot vendor keys read below.
                ImageInfo imageInfo = pictureData.getImageInfo();
                TotalCaptureResult totalCaptureResult = imageInfo.getCaptureResult();
                STPictureCallback pictureCallback = mMakerCallbackManager.getSTPictureCallback();
                // Throws NullPointerException for an image without a capture result, before any
                // callback runs.
                Objects.requireNonNull(totalCaptureResult);
                int sequenceId = totalCaptureResult.getSequenceId();
                ProcessRequest.Sequence<ImageBuffer> sequence;
                // Reads the id and the sequence together under the lock that takeSTPicture writes
                // them under. A frame from an earlier capture gets an error with reason 0 and
                // returns before it is counted.
                synchronized (mCurrentPictureProcessLock) {
                    if (sequenceId != mCurrentPictureSequenceId) {
                        CLog.e(ST_PHOTO_TAG, "MultiPictureCallback onPictureTaken"
                                        + " - sequenceId %d is not equal with current sequence %d",
                                sequenceId,
                                mCurrentPictureSequenceId
                        );
                        CallbackHelper.STPictureCallbackHelper.onError(ST_PHOTO_TAG,
                                pictureCallback, 0, mCamDevice);
                        return;
                    }
                    sequence = mCurrentPictureProcessSequence;
                }

                // Both vendor values fall back to 0 when the result lacks the key.
                // DynamicShotUtils then receives 0 for that part.
                int dsHint = Optional.ofNullable(
                        SemCaptureResult.get(totalCaptureResult,
                                SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT)).orElse(0);
                int dsExtraInfo = Optional.ofNullable(
                        SemCaptureResult
                                .get(totalCaptureResult,
                                        SemCaptureResult.CONTROL_DYNAMIC_SHOT_EXTRA_INFO)).orElse(0);
                CLog.i(ST_PHOTO_TAG,
                        "MultiPictureCallback onPictureTaken - frameNumber: %d, timeStamp: %d,"
                                + " dsHint: 0x%X, dsExtraInfo: 0x%X",
                        totalCaptureResult.getFrameNumber(), imageInfo.getTimestamp(), dsHint,
                        dsExtraInfo);

                switch (imageInfo.getFormat()) {
                    case YUV_420_888:
                        // A YUV frame goes to the listener unprocessed when dynamic-shot
                        // processing is off for this hint and extra-info pair, or when it is the
                        // SECOND picture type. Otherwise it becomes the next resource image of the
                        // process sequence.
                        if (!DynamicShotUtils.isDsProcessingMode(dsHint, dsExtraInfo) ||
                                Objects.equals(PictureDataInfo.PicType.SECOND,
                                        imageInfo.getPicType())) {
                            CallbackHelper.STPictureCallbackHelper.onUnProcessedPictureTaken(
                                    ST_PHOTO_TAG, pictureCallback, pictureData,
                                    ExtraBundle.obtain(), mCamDevice);
                        } else {
                            // The flag is off after the maker is disabled. The frame is then
                            // turned into an error request instead of being processed.
                            if (mPictureProcessLock.lockIfFlagEnabled()) {
                                try {
                                    ProcessRequest<ImageBuffer> nextRequest =
                                            sequence.nextRequest(
                                                    ProcessRequest.Usage.RESOURCE_IMAGE,
                                                    pictureData, camCapability);
                                    // A null request ends the switch at the break below, so this
                                    // frame is not counted toward completion. The error callback
                                    // is skipped if the sequence already reported an error, which
                                    // keeps one failure from being reported twice.
                                    if (nextRequest == null) {
                                        CLog.e(ST_PHOTO_TAG,
                                                "MultiPictureCallback onPictureTaken"
                                                        + " - nextRequest is null");
                                        if (!sequence.isError()) {
                                            CallbackHelper.STPictureCallbackHelper.onError(
                                                    ST_PHOTO_TAG, pictureCallback, 0, mCamDevice
                                            );
                                        }
                                        break;
                                    }
                                    // Hands the request to the shared PictureProcessorManager with
                                    // the context captured from the constructor.
                                    PictureProcessorManager.getInstance()
                                            .process(nextRequest, context);
                                } finally {
                                    mPictureProcessLock.unlock();
                                }
                            } else {
                                processSTErrorRequest(sequence, imageInfo.getFormat());
                            }
                        }

                        // Every YUV frame that reaches here is counted once, whether it was
                        // delivered raw, processed or turned into an error. Example: three
                        // requests with two targets each plus dynamic-shot processing give a total
                        // of 7, so the seventh counted frame fires completion.
                        if (getSTFrameCountInfo().checkSTFrameCollection()) {
                            CallbackHelper.STPictureCallbackHelper.onPictureTakeCompleted(
                                    ST_PHOTO_TAG,
                                    mMakerCallbackManager.getSTPictureCallback(),
                                    mCamDevice);
                        }

                        break;
                    // A JPEG frame is delivered directly and counted only while the picture lock
                    // can be taken. In the error path it is not counted.
                    case JPEG:
                        if (mPictureProcessLock.lockIfFlagEnabled()) {
                            try {
                                CallbackHelper.STPictureCallbackHelper.onPictureTaken(
                                        ST_PHOTO_TAG, pictureCallback, pictureData,
                                        ExtraBundle.obtain(), mCamDevice);

                                if (getSTFrameCountInfo().checkSTFrameCollection()) {
                                    CallbackHelper.STPictureCallbackHelper.onPictureTakeCompleted(
                                            ST_PHOTO_TAG,
                                            mMakerCallbackManager.getSTPictureCallback(),
                                            mCamDevice);
                                }
                            } finally {
                                mPictureProcessLock.unlock();
                            }
                        } else {
                            processSTErrorRequest(sequence, imageInfo.getFormat());
                        }
                        break;
                    // Frames of any other format are only logged and do not advance the counter.
                    default:
                        CLog.w(ST_PHOTO_TAG, "unsupported format(" + imageInfo.getFormat() + ").");
                        break;
                }
            }

            @Override
            public void onPictureDepth(ImageBuffer pictureData, CamCapability camCapability) {
                // do nothing
            }

            // A capture failure for the current sequence becomes an error request plus an error
            // callback carrying the failure reason. A failure for another sequence is only logged.
            @Override
            public void onError(CaptureFailure captureFailure, int requestIndex, int requestListSize) {
                CLog.e(ST_PHOTO_TAG, "MultiPictureCallback onError - reason %d",
                        captureFailure.getReason());
                ProcessRequest.Sequence<ImageBuffer> sequence;
                synchronized (mCurrentPictureProcessLock) {
                    int sequenceId = captureFailure.getSequenceId();
                    if (sequenceId != mCurrentPictureSequenceId) {
                        CLog.e(ST_PHOTO_TAG, "MultiPictureCallback onError "
                                        + "- sequenceId %d is not equal with current sequence %d",
                                captureFailure.getSequenceId(), mCurrentPictureSequenceId);
                        return;
                    }
                    sequence = mCurrentPictureProcessSequence;
                }

                // A null errorRequest skips both the processor and the callback. Locale.UK keeps
                // the digits of the formatted message independent of the device locale.
                ProcessRequest<ImageBuffer> errorRequest = sequence.errorRequest(
                        captureFailure.getReason(),
                        String.format(Locale.UK,
                                "%s : getting onError sequenceId %d, frameNumber %d, requestIndex %d/%d, reason %d",
                                getMakerTag(), captureFailure.getSequenceId(),
                                captureFailure.getFrameNumber(), requestIndex, requestListSize,
                                captureFailure.getReason())
                );
                if (errorRequest != null) {
                    PictureProcessorManager.getInstance()
                            .process(errorRequest, context);
                    CallbackHelper.STPictureCallbackHelper.onError(ST_PHOTO_TAG,
                            mMakerCallbackManager.getSTPictureCallback(),
                            captureFailure.getReason(), mCamDevice);
                }
            }

            @Override
            public void onPictureSequenceCompleted(int sequenceId, long frameNumber) {
                CLog.i(ST_PHOTO_TAG,
                        "MultiPictureCallback onPictureSequenceCompleted - sequenceId %d,"
                                + " frameNumber %d",
                        sequenceId, frameNumber);
                CallbackHelper.STPictureCallbackHelper.onPictureSequenceCompleted(ST_PHOTO_TAG,
                        mMakerCallbackManager.getSTPictureCallback(),
                        sequenceId, frameNumber, mCamDevice);
            }
        };
    }

    /**
     * Runs under the preview lock, so the event finder is never set up or released while a preview
     * frame is going through the background chain. Nothing happens when the flag is disabled.
     */
    private void enableEventDetection(boolean enable) {
        if (mPreviewProcessLock.lockIfFlagEnabled()) {
            try {
                CLog.d(ST_PHOTO_TAG, "enableEventDetection : " + enable);
                if (enable) {
                    mSrcbEventFinderNode.initEventFinderNode();
                } else {
                    mSrcbEventFinderNode.releaseEventFinder();
                }
            } finally {
                mPreviewProcessLock.unlock();
            }
        }
    }

    /**
     * Sends one orientation to all four nodes. All four must exist, so this works only between
     * initializeMaker and releaseMaker.
     */
    private void setDeviceOrientation(int orientation) {
        mArcPalmNode.setDeviceOrientation(orientation);
        mSceneDetectionNode.setDeviceOrientation(orientation);
        mSrcbEventFinderNode.setDeviceOrientation(orientation);
        mBeautyNode.setDeviceOrientation(orientation);
    }

    /**
     * Decides the compressed picture and thumbnail formats from the capability before the base
     * class connects. Example: YUV-only true gives UNKNOWN for both, and false gives JPEG and a
     * YUV thumbnail.
     */
    @Override
    public synchronized void connectCamDevice(CamDevice camDevice,
            DeviceConfiguration deviceConfig, MakerStateCallback callback, Handler stateCbHandler)
            throws CamAccessException {
        mDynamicShotInfoAvailable = camDevice.getCamCapability()
                .getSamsungFeatureDynamicShotInfoAvailable();
        mStpSupportYuvCaptureOnly = camDevice.getCamCapability()
                .getSamsungFeatureStpSupportYuvCaptureOnly();

        mFirstCompPicCbImageFormat =
                mStpSupportYuvCaptureOnly ? ImageFormat.UNKNOWN : ImageFormat.JPEG;
        mThumbnailCbImageFormat =
                !mStpSupportYuvCaptureOnly ? ImageFormat.YUV_420_888 : ImageFormat.UNKNOWN;
        super.connectCamDevice(camDevice, deviceConfig, callback, stateCbHandler);
    }

    /**
     * Built once and cached. Entries are added to the base map, and each one turns a private key
     * value into a repeating-mode switch.
     */
    @Override
    protected HashMap<MakerPrivateKey<?>, MakerBase.ApplyRepeatingKeyExecutor<Object, Integer>> getApplyRepeatingKeyExecutionMap() {
        if (mApplyRepeatingKeyExecutionMap == null) {
            mApplyRepeatingKeyExecutionMap = super.getApplyRepeatingKeyExecutionMap();
            // The value must be a Boolean. Any other type makes the cast throw ClassCastException.
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION,
                    value -> applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager
                                    .REPEATING_KEY_PALM_DETECTION, (boolean) value));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_RELIGHT_BEAUTY,
                    value -> applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager
                                    .REPEATING_KEY_RELIGHT_BEAUTY, (boolean) value));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_SLOWMOTION_EVENT_DETECT,
                    value -> applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager
                                    .REPEATING_KEY_EVENT_DRIVEN, (boolean) value));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_SW_FACE_DETECTION,
                    value -> applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager
                                    .REPEATING_KEY_SW_FACE_DETECTION, (boolean) value));
            // The mode is stored on the palm node first, and the boolean that setMode returns
            // decides whether palm detection stays in the repeating mode.
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.PALM_DETECTION_MODE,
                    value -> applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager
                                    .REPEATING_KEY_PALM_DETECTION,
                            mArcPalmNode.setMode((int) value)));
            // Any positive mode turns scene detection on in the repeating mode, and 0 or a
            // negative mode turns it off. Example: 0 disables and 3 enables.
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.SCENE_DETECTION_MODE,
                    value -> applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager
                                    .REPEATING_KEY_SCENE_DETECTION,
                            ((int) value) > 0));
        }
        return mApplyRepeatingKeyExecutionMap;
    }

    /**
     * Cached map from private keys to getters. Every entry reads a node field, so a get before
     * initializeMaker or after releaseMaker dereferences null.
     */
    @Override
    protected HashMap<MakerPrivateKey<?>, Supplier<Object>> getMakerPrivateKeyGetterExecutionMap() {
        if (mMakerPrivateKeyGetterExecutionMap == null) {
            mMakerPrivateKeyGetterExecutionMap = super.getMakerPrivateKeyGetterExecutionMap();
            // Like the setter lambdas below, these read the node fields at call time, so they
            // follow the nodes created by the latest initializeMaker.
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION,
                    () -> mBeautyNode.getDeviceOrientation());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_BRIGHTEN_LEVEL,
                    () -> mBeautyNode.getSkinBrightLevel());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_EFFECT_IGNORE,
                    () -> mBeautyNode.getBeautyEffectIgnore());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_EYE_ENLARGE_LEVEL,
                    () -> mBeautyNode.getEyeEnlargementLevel());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_COLOR_LEVEL,
                    () -> mBeautyNode.getFaceColorLevel());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_RETOUCH_LEVEL,
                    () -> mBeautyNode.getBeautyFaceRetouchLevel());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_DIRECTION,
                    () -> mBeautyNode.getRelightDirection());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_LEVEL,
                    () -> mBeautyNode.getRelightLevel());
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
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_SLIM_FACE_LEVEL,
                    () -> mBeautyNode.getSlimFaceLevel());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_SMOOTHNESS_LEVEL,
                    () -> mBeautyNode.getBeautySmoothnessLevel());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_BYPASS,
                    () -> mBeautyNode.getBeautyBypass());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_STR,
                    () -> mBeautyNode.getBeautyStrEnable());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_RELIGHT_BEAUTY,
                    () -> mBeautyNode.getRelightEnabled());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_SMART_BEAUTY,
                    () -> mBeautyNode.getSmartBeautyEnable());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_SW_FACE_DETECTION,
                    () -> mBeautyNode.getFaceDetectionEnable());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.SMART_BEAUTY_LEVEL,
                    () -> mBeautyNode.getSmartBeautyLevel());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_SELFIE_TONE_MODE,
                    () -> mBeautyNode.getSelfieToneMode());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION,
                    () -> mArcPalmNode.isActivated());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_INTERVAL,
                    () -> mArcPalmNode.getInterval());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_MODE,
                    () -> mArcPalmNode.getMode());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.SCENE_DETECTION_MODE,
                    () -> mSceneDetectionNode.getSceneDetectMode());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.SUPPORTED_SCENE_MODE,
                    () -> mSceneDetectionNode.getSupportedSceneMode());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_SLOWMOTION_EVENT_DETECT,
                    () -> mSrcbEventFinderNode.isActivated());
            // This key reports whether the event finder is initialized, which matches what its
            // setter changes through enableEventDetection.
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.SLOWMOTION_EVENT_DETECT_MODE,
                    () -> mSrcbEventFinderNode.isEventFinderNodeInitialized());
        }
        return mMakerPrivateKeyGetterExecutionMap;
    }

    /**
     * Cached map from private keys to setters. Each value is cast to the type that its node method
     * takes, and a wrong type throws ClassCastException.
     */
    @Override
    protected HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        if (mMakerPrivateKeySetterExecutionMap == null) {
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_BRIGHTEN_LEVEL,
                    value -> mBeautyNode.setSkinBrightLevel((int) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_EFFECT_IGNORE,
                    value -> mBeautyNode.setBeautyEffectIgnore((boolean) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_EYE_ENLARGE_LEVEL,
                    value -> mBeautyNode.setEyeEnlargementLevel((int) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_COLOR_LEVEL,
                    value -> mBeautyNode.setFaceColorLevel((int) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_RETOUCH_LEVEL,
                    value -> mBeautyNode.setBeautyFaceRetouchLevel((int) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_DIRECTION,
                    value -> mBeautyNode.setRelightDirection((Point) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_LEVEL,
                    value -> mBeautyNode.setRelightLevel((int) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_AUTO_SUPPORT,
                    value -> mBeautyNode.setReshapeAutoSupport((int) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_CHEEK_LEVEL,
                    value -> mBeautyNode.setReshapeCheekLevel((int) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_CHIN_LEVEL,
                    value -> mBeautyNode.setReshapeChinLevel((int) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_EYE_LEVEL,
                    value -> mBeautyNode.setReshapeEyeLevel((int) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_LIP_LEVEL,
                    value -> mBeautyNode.setReshapeLipLevel((int) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_NOSE_LEVEL,
                    value -> mBeautyNode.setReshapeNoseLevel((int) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_SELFIE_TONE_MODE,
                    value -> mBeautyNode.setSelfieToneMode((int) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_SLIM_FACE_LEVEL,
                    value -> mBeautyNode.setSlimFaceLevel((int) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_SMOOTHNESS_LEVEL,
                    value -> mBeautyNode.setBeautySmoothnessLevel((int) value));
            // One orientation value goes to all four nodes through setDeviceOrientation.
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION,
                    value -> setDeviceOrientation((int) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_BYPASS,
                    value -> mBeautyNode.setBeautyBypass((boolean) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_STR,
                    value -> mBeautyNode.setBeautyStrEnable((boolean) value));
            // Turns the boolean into palm node mode 2 for true and 0 for false.
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION,
                    value -> mArcPalmNode.setMode((boolean) value ? 2 : 0));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_RELIGHT_BEAUTY,
                    value -> mBeautyNode.setRelightEnabled((boolean) value));
            // Turning slow-motion detection on or off calls initializeNode on the event finder
            // with a second argument that is always true. Setting up or releasing the finder
            // itself is the job of SLOWMOTION_EVENT_DETECT_MODE.
            mMakerPrivateKeySetterExecutionMap.put(
                    MakerPrivateKey.ENABLE_SLOWMOTION_EVENT_DETECT,
                    value -> mSrcbEventFinderNode.initializeNode((boolean) value, true));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_SMART_BEAUTY,
                    value -> mBeautyNode.setSmartBeautyEnable((boolean) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_SW_FACE_DETECTION,
                    value -> mBeautyNode.setFaceDetectionEnable((boolean) value));
            // Casting Object to long needs a Long value. An Integer argument throws
            // ClassCastException here.
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_INTERVAL,
                    value -> mArcPalmNode.setInterval((long) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.SCENE_DETECTION_MODE,
                    value -> mSceneDetectionNode.setSceneDetectMode((int) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.SLOWMOTION_EVENT_DETECT_MODE,
                    value -> enableEventDetection((boolean) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.SMART_BEAUTY_LEVEL,
                    value -> mBeautyNode.setSmartBeautyLevel((int) value));
        }
        return mMakerPrivateKeySetterExecutionMap;
    }

    /**
     * Builds every node under the preview lock, so the preview callback never sees a half-built
     * set. The base class is initialized first, and the node sizes come from mMainPreviewCbSize.
     */
    @Override
    protected void initializeMaker(CamCapability camCapability) {
        super.initializeMaker(camCapability);
        CLog.i(ST_PHOTO_TAG, "initializeMaker E");

        mPreviewProcessLock.lock();
        try {
            mBeautyNode = NodeFactory.create(BeautyNodeBase.class,
                    new BeautyNodeBase.BeautyInitParam(mMainPreviewCbSize,
                            camCapability, true),
                    mBeautyNodeCallback);
            // Turns on frame production and limits the repeating request to the main preview
            // callback, because preview output now comes from the node chain.
            enableProducePreviewFrame(true);
            mRepeatingModeManager.enableRepeatingKey(MakerRepeatingModeManager
                    .REPEATING_KEY_MAIN_PREVIEW_CALLBACK_ONLY, true);
            // The beauty node is enabled and initialized before it is added to the preview chain.
            mBeautyNode.setPreviewBeautyEnable(true);
            mBeautyNode.initialize(true, true);
            mPreviewNodeChain = new NodeChain<Image, Image>(
                    new NodeChain.Key<Image, Image>(1, Node.PORT_TYPE_PREVIEW) {
                    });
            mPreviewNodeChain.addNode(mBeautyNode, BeautyNodeBase.class,
                    Node.PORT_TYPE_PREVIEW);

            mArcPalmNode = new ArcPalmNode(mMainPreviewCbSize, camCapability, mPalmNodeCallback,
                    true);
            mSrcbEventFinderNode = new SrcbEventFinderNode(mMainPreviewCbSize, camCapability,
                    mSrcbEventFinderNodeCallback);
            mSceneDetectionNode = NodeFactory.create(SceneDetectionNodeBase.class,
                    new SceneDetectionNodeBase.SceneDetectionInitParam(mMainPreviewCbSize,
                            camCapability, mContext),
                    mSceneDetectionCallback);

            // Background chain that takes ImageBuffer input and produces no output. Its nodes run
            // in the order palm, scene detection, event finder.
            NodeChain<ImageBuffer, Void> backgroundNodeChain = new NodeChain<>(
                    new NodeChain.Key<ImageBuffer, Void>(2, Node.PORT_TYPE_BACKGROUND_PREVIEW) {
                    });
            backgroundNodeChain.addNode(mArcPalmNode, ArcPalmNode.class,
                    Node.PORT_TYPE_BACKGROUND_PREVIEW);
            backgroundNodeChain.addNode(mSceneDetectionNode, SceneDetectionNodeBase.class,
                    Node.PORT_TYPE_BACKGROUND_PREVIEW);
            backgroundNodeChain.addNode(mSrcbEventFinderNode, SrcbEventFinderNode.class,
                    Node.PORT_TYPE_BACKGROUND_PREVIEW);
            // The executor is the only entry point to the background chain that the preview
            // callback uses.
            mSTBgNodeChainExecutor = new MakerUtils.BgNodeChainExecutor(backgroundNodeChain,
                    mMainPreviewCbSize);
        } finally {
            mPreviewProcessLock.unlock();
        }

        CLog.i(ST_PHOTO_TAG, "initializeMaker X");
    }

    /**
     * Both nodes are null-checked because results can arrive before initializeMaker or after
     * releaseMaker. Scene detection gets results only while activated, and beauty only once
     * initialized.
     */
    @Override
    protected void onPreviewResult(CaptureResult result, CamCapability camCapability) {
        Optional.ofNullable(mSceneDetectionNode)
                .filter(Node::isActivated)
                .ifPresent(n -> n.onRepeatingCaptureResult(result, true));
        if (mBeautyNode != null && mBeautyNode.isInitialized()) {
            mBeautyNode.setPreviewProperties(result);
        }
    }

    /**
     * Clears the node fields under the preview lock, so a running preview frame finishes first.
     * Beauty, the preview chain and the executor get release calls, while the other three nodes
     * are only set to null. The base class is released after the lock is dropped.
     */
    @Override
    protected void releaseMaker(CamCapability camCapability) {
        CLog.i(ST_PHOTO_TAG, "releaseMaker");

        mPreviewProcessLock.lock();
        try {
            if (mBeautyNode != null) {
                mBeautyNode.release();
                mBeautyNode = null;
            }
            if (mPreviewNodeChain != null) {
                mPreviewNodeChain.release();
                mPreviewNodeChain = null;
            }
            if (mSTBgNodeChainExecutor != null) {
                mSTBgNodeChainExecutor.release();
                mSTBgNodeChainExecutor = null;
            }
            mArcPalmNode = null;
            mSceneDetectionNode = null;
            mSrcbEventFinderNode = null;
        } finally {
            mPreviewProcessLock.unlock();
        }
        super.releaseMaker(camCapability);
    }

    /**
     * Only REQUEST_SLOW_MOTION_EVENT_RESULT is accepted, and any other command throws
     * UnsupportedOperationException. The result arrives later through the event-finder callback,
     * and the return value is always -1.
     */
    @Override
    protected int setPrivateCommandInternal(MakerPrivateCommand privateCommand) {
        if (privateCommand.getID() != MakerPrivateCommand.ID.REQUEST_SLOW_MOTION_EVENT_RESULT) {
            throw new UnsupportedOperationException(String.format(Locale.UK,
                    "privateCommand: %s is not supported in %s", privateCommand,
                    getMakerTag().toString()));
        }
        mSrcbEventFinderNode.requestEventFinderResult();
        return -1;
    }

    /**
     * Builds one request option per dynamic-shot frame, submits them all in one takeMultiPicture
     * call, and then records the capture state that the multi-picture callback checks.
     */
    @Override
    public synchronized void takeSTPicture(DynamicShotInfo dynamicShotInfo, File watermarkFile,
            int watermarkViewWidth, int cameraMode)
            throws CamAccessException {
        CLog.i(ST_PHOTO_TAG,
                "takeSTPicture - dynamicShotInfo %s, runningPhysicalId %s, extraInfo %d"
                        + " captureMode %d ",
                dynamicShotInfo, mRunningPhysicalId, watermarkViewWidth, cameraMode);
        // The session must be CONNECTED before mCamDevice is used below.
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        CamCapability camCapability = mCamDevice.getCamCapability();
        // Uses the running physical id if there is one, otherwise the camera id. A non-numeric id
        // throws NumberFormatException.
        mCapturePhysicalId = Integer.parseInt(Optional.ofNullable(mRunningPhysicalId)
                .orElse(camCapability.getCameraId()));

        ProcessRequestImpl.Sequence<ImageBuffer> imagePicProcessSequence;
        // The dynamic-shot condition gives both the mode and the main picture count. A count of 0
        // leaves the option list empty.
        final int dynamicShotCondition = dynamicShotInfo.getDsCondition();
        int dynamicShotExtraInfo = dynamicShotInfo.getDsExtraInfo();
        long dynamicShotDeviceInfo = dynamicShotInfo.getDsDeviceInfo();
        int dsMode = DynamicShotUtils.getDsMode(dynamicShotCondition);
        final int dsPicCnt = DynamicShotUtils.getDsPicMainCount(dynamicShotCondition);
        CLog.i(ST_PHOTO_TAG,
                "dsMode : 0x%X dsPicCnt : %d dsExtraInfo 0x%X dsDeviceInfo 0x%X",
                dsMode, dsPicCnt, dynamicShotExtraInfo, dynamicShotDeviceInfo);

        CamDeviceRequestOptions.Builder requestOptionsBuilder =
                CamDeviceRequestOptions.createRequestOptions();

        // These vendor keys are put once before the loop and are not put again for each frame. The
        // device-info key needs its own separate capability.
        if (camCapability.getSamsungFeatureDynamicShotInfoAvailable()) {
            requestOptionsBuilder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_HINT,
                    dynamicShotCondition);
            requestOptionsBuilder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_EXTRA_INFO,
                    dynamicShotExtraInfo);
            if (camCapability.getSamsungFeatureDynamicShotDeviceInfoAvailable()) {
                requestOptionsBuilder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_DEVICE_INFO,
                        dynamicShotDeviceInfo);
            }
            requestOptionsBuilder.put(SemCaptureRequest.CONTROL_CAPTURE_PHYSICAL_ID,
                    mCapturePhysicalId);
        }

        boolean extraInfoRequestPreview = DynamicShotUtils.getDsExtraInfoNeedPreviewTarget(
                dynamicShotExtraInfo);

        // The compressed first picture is requested only when the device reports dynamic-shot info
        // and is not limited to YUV capture.
        boolean isDsHdrMode = mDynamicShotInfoAvailable && !mStpSupportYuvCaptureOnly;

        // A second uncompressed picture is requested only when its size is configured and
        // cameraMode is not 1.
        boolean usePictureS = mSecondCompPicCbImgSizeConfig != null && cameraMode != 1;

        // mFirstCompPicCbImgSizeConfig must not be null here, even in YUV-only mode.
        Size size = mFirstCompPicCbImgSizeConfig.getSize();
        imagePicProcessSequence = new ProcessRequestImpl.Sequence<>(mPictureEncodeFormat,
                size, null, dynamicShotInfo,
                mMakerPrivateKeys, mPictureDepthCbImageSize != null);

        // The user's current exposure compensation, or 0 when none is set, is added to each
        // frame's HDR offset.
        int currentAEEvCompensation = Optional.ofNullable(
                getPublicSetting(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION))
                .orElse(0);

        int totalFrameCount = 0;
        List<CamDeviceRequestOptions> optionList = new ArrayList<>();
        // The builder is reused for every frame. clearStreamOption runs after each build, and the
        // preview and picture targets are set again on every pass.
        for (int frameIndex = 0; frameIndex < dsPicCnt; frameIndex++) {
            // The EV offset for a frame is the list entry times the step reciprocal plus the
            // current compensation, truncated to int, and 0.0 is used past the end of the list.
            // Example: entry -2.0, reciprocal 3 and current 1 give (int)(-6+1) = -5. An entry of
            // -0.5 with current 0 gives -1.5, which truncates to -1.
            if (DynamicShotUtils.isMfHdrDsMode(dsMode)) {
                requestOptionsBuilder.put(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION,
                        (int) ((camCapability.getSamsungControlMfHdrEvCompensationList()
                                .length - 1 >= frameIndex ?
                                camCapability.getSamsungControlMfHdrEvCompensationList()[frameIndex]
                                        : 0.0f)
                                * camCapability.getControlAeCompensationStepReciprocal()
                                + currentAEEvCompensation));
            } else if (DynamicShotUtils.isLlHdrDsMode(dsMode)) {
                requestOptionsBuilder.put(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION,
                        (int) ((camCapability.getSamsungControlLlHdrEvCompensationList()
                                .length - 1 >= frameIndex ?
                                camCapability.getSamsungControlLlHdrEvCompensationList()[frameIndex]
                                        : 0.0f)
                                * camCapability.getControlAeCompensationStepReciprocal()
                                + currentAEEvCompensation));
            }
            // Only the first frame of an HDR dynamic shot asks for the compressed picture, plus a
            // thumbnail when its size is configured.
            if (frameIndex == 0 && isDsHdrMode) {
                requestOptionsBuilder.setPicture(CamDeviceRequestOptions.PictureRequestType
                        .FIRST_COMP, true);
                requestOptionsBuilder.setThumbnail(mThumbnailCbImageSize != null);
            }
            requestOptionsBuilder.setPreview(extraInfoRequestPreview);
            requestOptionsBuilder.setPicture(CamDeviceRequestOptions.PictureRequestType
                    .FIRST_UN_COMP, true);
            requestOptionsBuilder.setPicture(CamDeviceRequestOptions.PictureRequestType
                    .SECOND_UN_COMP, usePictureS);

            CamDeviceRequestOptions requestOptions = requestOptionsBuilder.build();
            // Adds up the picture targets of each request, which gives the number of frames the
            // callbacks expect. Example: three requests reporting 2 targets each give 6.
            totalFrameCount += requestOptions.getRequestedPictureTargetCnt();
            optionList.add(requestOptions);
            requestOptionsBuilder.clearStreamOption();
        }

        try {
            // The sequence id, process sequence and frame counter are set together under the lock
            // that the callbacks read them under. If takeMultiPicture throws, none of them changes
            // and the exception is rethrown as InvalidOperationException.
            synchronized (mCurrentPictureProcessLock) {
                mCurrentPictureSequenceId = mCamDevice.takeMultiPicture(optionList);
                mCurrentPictureProcessSequence = imagePicProcessSequence;
                // in DS processing mode one more frame is counted
                mSTFrameCountInfo = new STFrameCountInfo(totalFrameCount,
                        DynamicShotUtils.isDsProcessingMode(dynamicShotCondition,
                                dynamicShotExtraInfo));
            }
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("takeSTPicture fail", e);
        }
    }

    /**
     * Post-processing capture is not offered by this maker, and every call throws.
     */
    @Override
    public void takePostProcessingPicture(DynamicShotInfo dynamicShotInfo, File watermarkFile,
            WatermarkInfo watermarkInfo) {
        throw new UnsupportedOperationException(
                "MakerInterface variants cannot support takePostProcessingPicture");

    }

    /**
     * Processing capture is not offered either, and every call throws.
     */
    @Override
    public void takeProcessingPicture(DynamicShotInfo dynamicShotInfo,
            WatermarkInfo watermarkInfo) {
        throw new UnsupportedOperationException(
                "MakerInterface variants cannot support takeProcessingPicture");
    }

    /**
     * The one command listed here is the only one that setPrivateCommandInternal accepts.
     */
    @Override
    protected final List<MakerPrivateCommand> getAvailableMakerPrivateCommandsInternal() {
        return Collections.singletonList(MakerPrivateCommand.REQUEST_SLOW_MOTION_EVENT_RESULT);
    }

    /**
     * Counter that has no lock of its own. The frame that brings the count up to the total is the
     * only one that reports completion.
     */
    static private class STFrameCountInfo {
        private final int totalFrameCount;
        private int currentFrameCount;

        public STFrameCountInfo(int totalCaptureRequestCount, boolean needProcessedBuffers) {
            // Example: 4 requested targets with processed buffers needed give a total of 5.
            int newTotalFrameCount = totalCaptureRequestCount;
            if (needProcessedBuffers) {
                newTotalFrameCount += 1;
            }
            this.totalFrameCount = newTotalFrameCount;
        }

        /**
         * Returns true only on the call that reaches the total, and later calls return false. With
         * a total of 0 it never returns true, because the first call already makes the count 1.
         */
        public boolean checkSTFrameCollection() {
            currentFrameCount += 1;
            CLog.i(ST_PHOTO_TAG, "addSTFrameCount - currentFrameCount: %d,"
                    + " totalFrameCount: %d", currentFrameCount, totalFrameCount);
            return currentFrameCount == totalFrameCount;
        }
    }

    /**
     * Returns null until the first successful takeSTPicture.
     */
    private STFrameCountInfo getSTFrameCountInfo() {
        return mSTFrameCountInfo;
    }

    /**
     * Returns 34 when the attached device faces front. Otherwise it returns 33, which includes the
     * case where no device is attached.
     */
    @Override
    public int getMakerShootingMode() {
        if (mCamDevice != null && Objects.equals(mCamDevice.getCamCapability().getLensFacing(),
                CameraCharacteristics.LENS_FACING_FRONT)) {
            return 34;
        }
        return 33;
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return ST_PHOTO_TAG;
    }

    /**
     * Handles a frame that arrives while picture processing is disabled. If the sequence gives an
     * error request, it goes to the processor with mContext and the ST listener gets reason 0. If
     * the request is null, nothing happens at all.
     */
    private void processSTErrorRequest(ProcessRequest.Sequence<ImageBuffer> sequence,
            ImgFormat format) {
        ProcessRequest<ImageBuffer> errorRequest = sequence.errorRequest(0,
                String.format(Locale.UK, "%s : was disconnected but getting image(%s)",
                        getMakerTag(), format));
        if (errorRequest == null) {
            return;
        }
        CLog.e(ST_PHOTO_TAG, "processStErrorRequest - pictureProcess is not enabled");
        PictureProcessorManager.getInstance().process(errorRequest, mContext);
        CallbackHelper.STPictureCallbackHelper.onError(ST_PHOTO_TAG,
                mMakerCallbackManager.getSTPictureCallback(), 0, mCamDevice);
    }
}
