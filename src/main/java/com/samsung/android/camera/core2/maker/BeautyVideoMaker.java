/*
 * Runs a beauty video mode that sends each main preview frame through a background palm-detection
 * chain and then to the preview callback, and that delivers still pictures either straight as JPEG
 * or through a beauty node followed by a JPEG encoder. initializeMaker builds the beauty node, the
 * JPEG node wired after it and the palm chain, and releaseMaker tears them down. Both run under
 * the preview and picture process locks, which the camera callbacks also hold while they touch
 * those objects. takePicture asks the beauty node whether the picture needs beauty, and requests
 * an uncompressed (YUV) or a compressed (JPEG) picture to match. The private-key maps read and
 * change retouch level, orientation and palm-detection settings on the live nodes.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.params.Face;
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
import com.samsung.android.camera.core2.container.FrameRate;
import com.samsung.android.camera.core2.container.PictureDataInfo;
import com.samsung.android.camera.core2.container.WatermarkInfo;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.beauty.BeautyNodeBase;
import com.samsung.android.camera.core2.node.jpeg.JpegNodeBase;
import com.samsung.android.camera.core2.node.palm.ArcPalmNode;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;

import java.util.HashMap;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Only adds the beauty and palm pipeline, the picture routing and the key maps to VideoMakerBase,
 * which supplies the locks, the callbacks and the session state used here.
 */
class BeautyVideoMaker extends VideoMakerBase {
    private final static CLog.Tag BEAUTY_VIDEO_TAG = new CLog.Tag("BeautyVideoMaker");

    /**
     * Beauty video maker background node executor
     */
    private MakerUtils.BgNodeChainExecutor mBeautyBgNodeChainExecutor;

    /**
     * Created in initializeMaker and set to null in releaseMaker. The picture callback,
     * takePicture and the key-map lambdas call it directly, so they must run only between those
     * two calls.
     */
    private BeautyNodeBase mBeautyNode;

    /**
     * BeautyNode callback
     */
    private final BeautyNodeBase.NodeCallback mBeautyNodeCallback = new BeautyNodeBase.NodeCallback() {
        @Override
        public void onPreviewProcessResult(int type, Object result) {
        }

        @Override
        public void onError() {
            // Beauty node errors carry no code, so the picture callback gets 0 as the reason.
            CallbackHelper.PictureCallbackHelper.onError(BEAUTY_VIDEO_TAG, mPictureCallback, 0, mCamDevice);
        }

        @Override
        public void onSwFaceDetection(Face[] faces) {
        }
    };

    /* JPEG callback */
    private final JpegNodeBase.NodeCallback mJpegNodeCallback =
            new JpegNodeBase.NodeCallback() {
                @Override
                public void onThumbnail(DirectBuffer thumbnail, int format, Size size) {
                }

                @Override
                public void onProgress(int progress) {
                    // Maps encoder progress into the last tenth of the overall picture progress
                    // with integer division. For progress 0 to 100, 0 gives 90, 55 gives 95 and
                    // 100 gives 100.
                    CallbackHelper.PictureCallbackHelper.onProgress(BEAUTY_VIDEO_TAG, mPictureCallback,
                            (progress / 10) + 90, mCamDevice);
                }

                @Override
                public void onError(int error) {
                    // The encoder's error value is dropped, and 0 is reported in its place.
                    CallbackHelper.PictureCallbackHelper.onError(BEAUTY_VIDEO_TAG, mPictureCallback, 0, mCamDevice);
                }

            };

    private JpegNodeBase mJpegNode;
    private ArcPalmNode mArcPalmNode;

    private final ArcPalmNode.NodeCallback mPalmNodeCallback = new ArcPalmNode.NodeCallback() {
        @Override
        public void onPalmRect(Long timestamp, Rect rect) {
            // Reads mCamDevice once so that the null check and the lambda below use the same
            // reference.
            CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                // The palm event callback may not be registered. In that case the Optional skips
                // delivery and nothing is reported.
                Optional.ofNullable(mMakerCallbackManager.getPalmDetectionEventCallback()).ifPresent(
                        palmDetectionEventCallback -> palmDetectionEventCallback.onPalmDetection(timestamp, rect, camDevice));
            }
        }
    };

    /**
     * Last stage of the YUV picture path. It receives the JPEG node's encoded output and reports
     * it to the picture callback as the taken picture.
     */
    private final Node.OutputPort.PortDataCallback<ImageBuffer> mEncodeResultCallback =
            (imageBuffer, extraBundle) -> {
                CLog.v(BEAUTY_VIDEO_TAG, "onDataReceived : mEncodeJpeg " + imageBuffer);
                CallbackHelper.PictureCallbackHelper.onPictureTaken(BEAUTY_VIDEO_TAG, mPictureCallback,
                        imageBuffer, extraBundle, mCamDevice);
            };

    public BeautyVideoMaker(Handler makerHandler, Context context) {
        super(makerHandler, context);
        // Uncompressed picture streams are YUV_420_888, which the picture callback sends through
        // beauty. Compressed streams are JPEG, which it passes straight through.
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
        mFirstUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mSecondCompPicCbImageFormat = ImageFormat.JPEG;
        mSecondUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mThirdCompPicCbImageFormat = ImageFormat.JPEG;
        mThirdUnCompPicCbImageFormat = ImageFormat.YUV_420_888;

        /*
         * Preview callback in camDevice
         */
        mCamDeviceMainPreviewCallback = (previewData, camCapability) -> {
            // Frames that arrive while preview processing is disabled are dropped entirely, with
            // no preview callback. Holding the lock while executing keeps releaseMaker from
            // releasing the executor in the middle of a frame, because releaseMaker takes the same
            // lock.
            if (mPreviewProcessLock.lockIfFlagEnabled()) {
                try {
                    // Each frame gets a fresh ExtraBundle, so no metadata carries over between
                    // frames. Palm processing runs before the preview callback is told about the
                    // frame.
                    mBeautyBgNodeChainExecutor.execute(previewData, new ExtraBundle());
                    CallbackHelper.PreviewCallbackHelper.onPreviewFrame(BEAUTY_VIDEO_TAG, mMainPreviewCallback, previewData, mCamDevice);
                } finally {
                    mPreviewProcessLock.unlock();
                }
            }
        };

        /*
         * Picture callback in camDevice
         */
        mCamDevicePictureCallback = new CamDevice.PictureCallback() {
            @Override
            public void onPictureTaken(ImageBuffer pictureData, ExtraBundle metaData,
                                       CamCapability camCapability, boolean hasThumbnailImage) {
                CLog.i(BEAUTY_VIDEO_TAG, "PictureCallback onPictureTaken - pictureData %s, hasThumbnailImage %b",
                        pictureData, hasThumbnailImage);
                // Taken only when picture processing is enabled, so the beauty and JPEG nodes
                // cannot be released while this capture is fed to them.
                if (mPictureProcessLock.lockIfFlagEnabled()) {
                    try {
                        ImageInfo imageInfo = pictureData.getImageInfo();
                        switch (imageInfo.getFormat()) {
                            // A JPEG capture did not go through beauty and is handed to the caller
                            // as it is.
                            case JPEG:
                                CallbackHelper.PictureCallbackHelper.onPictureTaken(BEAUTY_VIDEO_TAG, mPictureCallback, pictureData, metaData, mCamDevice);
                                break;
                            case YUV_420_888:
                                // The compression settings come from this capture's capability and
                                // image info, and are set before the image enters the beauty node.
                                // The JPEG node downstream then encodes with settings that match
                                // this frame.
                                mJpegNode.setCompressConfiguration(new CompressConfiguration(camCapability, imageInfo));
                                Node.set(mBeautyNode.INPUTPORT_PICTURE, pictureData, metaData);
                                break;
                            // Any other format is ignored silently, so the picture callback hears
                            // nothing for such a capture.
                            default:
                                break;
                        }
                    } finally {
                        mPictureProcessLock.unlock();
                    }
                } else {
                    // A capture that arrives while picture processing is disabled is reported as
                    // an error with code 0 rather than dropped quietly.
                    CLog.e(BEAUTY_VIDEO_TAG, "PictureCallback onPictureTaken fail - pictureProcess is not enabled");
                    CallbackHelper.PictureCallbackHelper.onError(BEAUTY_VIDEO_TAG, mPictureCallback, 0, mCamDevice);
                }
            }

            @Override
            public void onPictureSequenceCompleted(int sequenceId, long frameNumber) {
                CLog.i(BEAUTY_VIDEO_TAG, "PictureCallback onPictureSequenceCompleted - sequenceId %d, frameNumber %d",
                        sequenceId, frameNumber);
            }

            @Override
            public void onError(CaptureFailure captureFailure) {
                CLog.i(BEAUTY_VIDEO_TAG, "PictureCallback onError %d", captureFailure.getReason());
                CallbackHelper.PictureCallbackHelper.onError(BEAUTY_VIDEO_TAG, mPictureCallback, captureFailure.getReason(), mCamDevice);
            }

            @Override
            public void onShutter(Long timestamp) {
                CallbackHelper.PictureCallbackHelper.onShutter(BEAUTY_VIDEO_TAG, mPictureCallback, timestamp, mCamDevice);
            }
        };
    }

    @Override
    protected void initializeMaker(CamCapability camCapability) {
        // The base class is initialized first, so mMainPreviewCbSize and the locks are ready
        // before the nodes are sized from them.
        super.initializeMaker(camCapability);
        CLog.i(BEAUTY_VIDEO_TAG, "initializeMaker E");
        // The preview lock is taken before the picture lock, in the same order as releaseMaker.
        // Keeping one order prevents the two methods from deadlocking against each other.
        mPreviewProcessLock.lock();
        try {
            mPictureProcessLock.lock();
            try {
                mBeautyNode = NodeFactory.create(BeautyNodeBase.class,
                        new BeautyNodeBase.BeautyInitParam(mMainPreviewCbSize, camCapability, true),
                        mBeautyNodeCallback);
                mBeautyNode.initialize(true, true);
                mJpegNode = NodeFactory.create(JpegNodeBase.class, mJpegNodeCallback);
                mJpegNode.initialize(true, true);
                // Wires the beauty output straight into the encoder, so a YUV picture set on the
                // beauty input ends up in mEncodeResultCallback without the maker stepping in.
                Node.connectPort(mBeautyNode.OUTPUTPORT_PICTURE, mJpegNode.INPUTPORT_PICTURE);
                Node.setOutputPortDataCallback(mJpegNode.OUTPUTPORT_PICTURE, mEncodeResultCallback);
            } finally {
                mPictureProcessLock.unlock();
            }

            // Built under the preview lock only, because the palm node is driven by the preview
            // chain rather than the picture path.
            mArcPalmNode = new ArcPalmNode(mMainPreviewCbSize, camCapability, mPalmNodeCallback);

            NodeChain<ImageBuffer, Void> chain = new NodeChain<ImageBuffer, Void>(
                    new NodeChain.Key<ImageBuffer, Void>(2,
                            Node.PORT_TYPE_BACKGROUND_PREVIEW) {
                    });
            // The palm node is the only node in the background preview chain.
            chain.addNode(mArcPalmNode, ArcPalmNode.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            // The executor is sized to the main preview callback size, the same size the palm and
            // beauty nodes were given.
            mBeautyBgNodeChainExecutor = new MakerUtils.BgNodeChainExecutor(chain, mMainPreviewCbSize);

        } finally {
            mPreviewProcessLock.unlock();
        }
        CLog.i(BEAUTY_VIDEO_TAG, "initializeMaker X");
    }

    @Override
    protected void releaseMaker(CamCapability camCapability) {
        CLog.i(BEAUTY_VIDEO_TAG, "releaseMaker");
        mPreviewProcessLock.lock();
        try {
            mPictureProcessLock.lock();
            try {
                // The null checks let release run safely after a partial initialization or a
                // second time.
                if (mBeautyNode != null) {
                    mBeautyNode.release();
                    mBeautyNode = null;
                }
                if (mJpegNode != null) {
                    mJpegNode.release();
                    mJpegNode = null;
                }
            } finally {
                mPictureProcessLock.unlock();
            }
            // Released outside the picture lock but still under the preview lock, so no preview
            // frame can be running through the chain at the same moment.
            if (mBeautyBgNodeChainExecutor != null) {
                mBeautyBgNodeChainExecutor.release();
                mBeautyBgNodeChainExecutor = null;
            }
            // Only the palm node reference is cleared here. The later key-map calls that use it
            // would then fail until the next initializeMaker.
            mArcPalmNode = null;
        } finally {
            mPreviewProcessLock.unlock();
        }
        // The base class is released last, after this maker's own nodes are gone.
        super.releaseMaker(camCapability);
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, Supplier<Object>> getMakerPrivateKeyGetterExecutionMap() {
        // Built once and then reused. The lambdas read the node fields at call time, so they
        // follow the nodes created by the latest initializeMaker.
        if (mMakerPrivateKeyGetterExecutionMap == null) {
            mMakerPrivateKeyGetterExecutionMap = super.getMakerPrivateKeyGetterExecutionMap();
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_RETOUCH_LEVEL, () -> mBeautyNode.getBeautyFaceRetouchLevel());
            // Palm getters read the palm node's current state. Calling them after releaseMaker
            // fails, because the field is null by then.
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION, () -> mArcPalmNode.isActivated());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION, () -> mBeautyNode.getDeviceOrientation());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_INTERVAL, () -> mArcPalmNode.getInterval());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_MODE, () -> mArcPalmNode.getMode());
        }
        return mMakerPrivateKeyGetterExecutionMap;
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        if (mMakerPrivateKeySetterExecutionMap == null) {
            // Like the getters, these lambdas read the node fields at call time. A setting of
            // the wrong type fails on the cast, and a null Boolean fails on unboxing.
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_RETOUCH_LEVEL, (setting) -> {
                mBeautyNode.setBeautyFaceRetouchLevel((Integer) setting);
            });
            // Palm detection mode: 2 when enabled, 0 when disabled
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION, (setting) -> mArcPalmNode.setMode((Boolean) setting ? 2 : 0));
            // Orientation goes through setDeviceOrientation so that the beauty node and the palm
            // node always get the same value.
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION, (setting) -> this.setDeviceOrientation((Integer) setting));
            // The interval must arrive as a Long. An Integer value fails the cast.
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_INTERVAL, (interval) -> mArcPalmNode.setInterval((Long) interval));
        }
        return mMakerPrivateKeySetterExecutionMap;
    }

    /**
     * Updates the beauty node first and then the palm node. Both must exist, so this only works
     * between initializeMaker and releaseMaker.
     */
    private void setDeviceOrientation(int deviceOrientation) {
        mBeautyNode.setDeviceOrientation(deviceOrientation);
        mArcPalmNode.setDeviceOrientation(deviceOrientation);
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, ApplyRepeatingKeyExecutor<Object, Integer>> getApplyRepeatingKeyExecutionMap() {
        if (mApplyRepeatingKeyExecutionMap == null) {
            mApplyRepeatingKeyExecutionMap = super.getApplyRepeatingKeyExecutionMap();
            // Passes the Boolean straight to the palm-detection repeating key. The setter map
            // turns the same key into palm mode 2 or 0.
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION, (detection) -> applyRepeatingKey(VideoMakerBase.VideoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION, (Boolean) detection));
            // Repeating-key hook for the extra surface update rate. The value must be a FrameRate.
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.EXTRA_SURFACE_UPDATING_RATE, (rate) -> setExtraSurfaceUpdateRate((FrameRate) rate));
            // Sets the mode on the palm node first, then applies whatever setMode returns as the
            // value of the palm-detection repeating key.
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.PALM_DETECTION_MODE, (mode) -> applyRepeatingKey(VideoMakerBase.VideoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION, mArcPalmNode.setMode((Integer) mode)));
        }

        return mApplyRepeatingKeyExecutionMap;
    }

    @Override
    public int getMakerShootingMode() {
        // Fixed shooting-mode number that identifies this maker.
        return 3;
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return BEAUTY_VIDEO_TAG;
    }

    @Override
    public synchronized void takePicture(DynamicShotInfo dynamicShotInfo, WatermarkInfo watermarkInfo)
            throws CamAccessException {
        CLog.i(BEAUTY_VIDEO_TAG, "takePicture dynamicShotInfo %s runningPhysicalId %s DFovStreamType %s",
                dynamicShotInfo, mRunningPhysicalId, mDFovStreamType);
        // A null dynamicShotInfo is rejected here, before any request is built.
        ConditionChecker.checkNotNull(dynamicShotInfo, "dynamicShotInfo");

        CamCapability camCapability = mCamDevice.getCamCapability();
        // Use the running physical id if set, otherwise the camera id.
        mCapturePhysicalId = Integer.parseInt(Optional.ofNullable(mRunningPhysicalId)
                .orElse(camCapability.getCameraId()));

        // Requires a connected session before a request is built.
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        CamDeviceRequestOptions.Builder requestOptionBuilder = CamDeviceRequestOptions
                .createRequestOptions();

        // Set the capture physical id when dynamic shot info is available
        if (camCapability.getSamsungFeatureDynamicShotInfoAvailable()) {
            requestOptionBuilder.put(SemCaptureRequest.CONTROL_CAPTURE_PHYSICAL_ID,
                    mCapturePhysicalId);
        }

        // A preview target is added to the snapshot request unless the device reports support for
        // video snapshots without preview.
        if (!mCamDevice.getCamCapability().getSamsungFeatureNoPreviewVideoSnap()) {
            requestOptionBuilder.setPreview(true);
        }
        // This choice has to agree with the picture callback. An uncompressed request comes back
        // as YUV and goes through beauty and the encoder, while a compressed request comes back as
        // JPEG and is delivered directly.
        if (mBeautyNode.needPictureBeauty()) {
            // capture picture as YUV for beauty processing
            requestOptionBuilder.setPictureRequestOption(getPicType(PictureDataInfo.PicFormat.UN_COMP, dynamicShotInfo,
                    mDFovStreamType), PictureDataInfo.PicFormat.UN_COMP, true);
        } else {
            // capture picture as JPEG
            requestOptionBuilder.setPictureRequestOption(getPicType(PictureDataInfo.PicFormat.COMP, dynamicShotInfo,
                    mDFovStreamType), PictureDataInfo.PicFormat.COMP, true);
        }

        try {
            mCamDevice.takePicture(requestOptionBuilder.build());
        } catch (CamDeviceException e) {
            // Device failures are rethrown as InvalidOperationException, with the original
            // exception kept as the cause.
            throw new InvalidOperationException("takePicture fail", e);
        }
    }
}
