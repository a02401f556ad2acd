/*
 * Turns camera frames into sticker-mode preview output and still pictures. Each preview frame
 * feeds a background chain of face alignment, face landmark and palm nodes. The frame then runs
 * through one of two foreground chains, picked by the beauty node's face retouch level: a beauty
 * chain, or a human tracking plus facial attribute chain. A captured picture is delivered directly
 * when it arrives as JPEG; when it arrives as YUV it passes through the beauty node and then the
 * JPEG node. initializeMaker builds all nodes and chains and releaseMaker tears them down, both
 * under the preview and picture locks that the frame callbacks also take. Private keys reach the
 * nodes through lazily built getter, setter and repeating-key maps.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.media.Image;
import android.os.Handler;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.CamDeviceRequestOptions;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.DynamicShotInfo;
import com.samsung.android.camera.core2.container.PictureDataInfo;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.beauty.BeautyNodeBase;
import com.samsung.android.camera.core2.node.faceAlignment.FaceAlignmentNodeBase;
import com.samsung.android.camera.core2.node.faceLandmark.FaceLandmarkNodeBase;
import com.samsung.android.camera.core2.node.facialAttribute.FacialAttrNodeBase;
import com.samsung.android.camera.core2.node.humanTracking.HumanTrackingNodeBase;
import com.samsung.android.camera.core2.node.jpeg.JpegNodeBase;
import com.samsung.android.camera.core2.node.palm.ArcPalmNode;
import com.samsung.android.camera.core2.processor.ProcessRequest;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.HashMap;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Sticker photo maker.
 */
class StickerPhotoMaker extends ProcessingPhotoMakerBase {

    /**
     * Shared tag for every log line and for each CallbackHelper call, so all messages from this
     * maker carry the same label.
     */
    private static final CLog.Tag STICKER_PHOTO_TAG = new CLog.Tag(StickerPhotoMaker.class.getSimpleName());
    /**
     * Holds the last brighten value the beauty node reported for preview. It stays 0 until the
     * first report arrives, and initializeSequence copies it into each capture sequence.
     */
    private int mBeautyPreviewBrighten = 0;

    /**
     * Used twice: as the only node of the first preview chain, and as the first stage of the YUV
     * picture path, where its picture output port feeds mJpegNode.
     */
    private BeautyNodeBase mBeautyNode;
    /**
     * Encodes the beauty-processed picture. Its output port is bound to mEncodeJpeg in
     * initializeMaker.
     */
    private JpegNodeBase mJpegNode;
    private FacialAttrNodeBase mFacialAttrNode;
    /**
     * Foreground preview chain holding only the beauty node. It runs when the face retouch level
     * is above 0.
     */
    private NodeChain<Image, Image> mPreviewNodeChain;
    /**
     * Foreground preview chain of human tracking followed by facial attribute. It runs when the
     * face retouch level is 0 or below.
     */
    private NodeChain<Image, Image> mPreviewNodeChain2;
    private ArcPalmNode mArcPalmNode;
    private FaceAlignmentNodeBase mFaceAlignmentNode;
    private FaceLandmarkNodeBase mFaceLandmarkNode;
    private HumanTrackingNodeBase mHumanTrackingNode;
    /**
     * Runs the background chain that also contains human tracking. It is paired with
     * mPreviewNodeChain.
     */
    private MakerUtils.BgNodeChainExecutor mStickerBgNodeChainExecutor;
    /**
     * Runs the background chain without human tracking. It is paired with mPreviewNodeChain2,
     * which already contains the human tracking node.
     */
    private MakerUtils.BgNodeChainExecutor mStickerBgNodeChainExecutor2;

    /**
     * Receives preview results, errors and software face detections from the beauty node and
     * forwards them to the picture callback, the SW face detection listener, or
     * mBeautyPreviewBrighten.
     */
    private final BeautyNodeBase.NodeCallback mBeautyNodeCallback = new BeautyNodeBase.NodeCallback() {
        @Override
        public void onPreviewProcessResult(int key, Object data) {
            // This key carries the preview brighten value
            if (key == PREVIEW_RESULT_BRIGHTEN) {
                // The data must be a boxed Integer for this key; any other type throws
                // ClassCastException during unboxing.
                mBeautyPreviewBrighten = (Integer) data;
            }
        }

        @Override
        public void onError() {
            // The beauty node's onError has no reason argument, so the picture callback receives 0
            // as the reason.
            CallbackHelper.PictureCallbackHelper.onError(STICKER_PHOTO_TAG, mPictureCallback, 0,
                    mCamDevice);
        }

        @Override
        public void onSwFaceDetection(Face[] faces) {
            // Copies the field into a local, so the null check and the lambda below use the same
            // device even if mCamDevice is reassigned in between.
            CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                // If no listener is registered, the faces are dropped without any error. The other
                // event callbacks in this class use the same device snapshot and Optional pattern.
                Optional.ofNullable(mMakerCallbackManager.getSwFaceDetectionEventCallback())
                        .ifPresent(cb -> cb.onSwFaceDetection(faces, camDevice));
            }
        }
    };

    /**
     * Last step of the YUV picture path: beauty output, then JPEG encoding, then this callback. It
     * passes the encoded buffer and its extra bundle on as the picture result.
     */
    private final Node.OutputPort.PortDataCallback<ImageBuffer> mEncodeJpeg = (data, extraBundle) -> {
        CLog.v(STICKER_PHOTO_TAG, "onDataReceived : mEncodeJpeg " + data);
        sendPictureData(STICKER_PHOTO_TAG, mPictureCallback, data, extraBundle);
    };

    /**
     * Forwards the alignment bytes unchanged, together with the current device. Nothing happens
     * when the device is null or no alignment listener is set.
     */
    private final FaceAlignmentNodeBase.NodeCallback mFaceAlignmentNodeCallback = new FaceAlignmentNodeBase.NodeCallback() {
        @Override
        public void onFaceAlignmentData(byte[] data) {
            CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getFaceAlignmentEventCallback())
                        .ifPresent(cb -> cb.onFaceAlignmentData(data, camDevice));
            }
        }
    };

    /**
     * Forwards the landmark bytes to the landmark listener and skips them when there is no device
     * or no listener.
     */
    private final FaceLandmarkNodeBase.NodeCallback mFaceLandmarkNodeCallback = new FaceLandmarkNodeBase.NodeCallback() {
        @Override
        public void onFaceLandmarkData(byte[] data) {
            CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getFaceLandmarkEventCallback())
                        .ifPresent(cb -> cb.onFaceLandmarkData(data, camDevice));
            }
        }
    };

    /**
     * Reports facial attribute errors and results to the same facial attribute listener, each
     * gated on a non-null device.
     */
    private final FacialAttrNodeBase.NodeCallback mFacialAttrCallback = new FacialAttrNodeBase.NodeCallback() {
        @Override
        public void onError(int error) {
            CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getFacialAttributeEventCallback())
                        .ifPresent(cb -> cb.onError(error, camDevice));
            }
        }

        @Override
        public void onFacialAttributeResult(long frameNumber, byte[] bytes) {
            // Takes its own device snapshot, separate from onError's, so each event checks the
            // device at the moment it fires.
            CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getFacialAttributeEventCallback())
                        .ifPresent(cb -> cb.onFacialAttributeResult(frameNumber, bytes, camDevice));
            }
        }
    };

    /**
     * Relays human tracking output. Both ROI arrays must be non-null, because their lengths are
     * logged before any listener is looked up.
     */
    private final HumanTrackingNodeBase.NodeCallback mHumanTrackingNodeCallback = new HumanTrackingNodeBase.NodeCallback() {
        @Override
        public void onHumanTrackingData(byte[] data, Rect[] faceROI, Rect[] bodyROI) {
            CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                CLog.i(STICKER_PHOTO_TAG, "onHumanTrackingData - face num=%d, body num=%d", faceROI.length, bodyROI.length);
                Optional.ofNullable(mMakerCallbackManager.getHumanTrackingEventCallback())
                        .ifPresent(cb -> cb.onHumanTrackingData(data, faceROI, bodyROI, camDevice));
            }
        }
    };

    /**
     * Maps JPEG node events onto the picture and thumbnail callbacks. Encoder errors are reported
     * with reason 0, like beauty node errors.
     */
    private final JpegNodeBase.NodeCallback mJpegNodeCallback = new JpegNodeBase.NodeCallback() {
        @Override
        public void onError(int error) {
            CallbackHelper.PictureCallbackHelper.onError(STICKER_PHOTO_TAG, mPictureCallback, 0,
                    mCamDevice);
        }

        @Override
        public void onProgress(int progress) {
            // Scales encoder progress into the 90 to 100 band of overall progress using integer
            // division. For example, 50 gives 90 + 5 = 95, 100 gives 100, and any value from 0 to
            // 9 gives 90.
            CallbackHelper.PictureCallbackHelper.onProgress(STICKER_PHOTO_TAG, mPictureCallback, 90 + progress / 10, mCamDevice);
        }

        @Override
        public void onThumbnail(DirectBuffer directBuffer, int format, Size size) {
            // The stride info comes from the size alone. The thumbnail buffer is described as
            // tightly packed at that size and is wrapped without copying through ImageBuffer.wrap.
            StrideInfo strideInfo = new StrideInfo(size);
            ImageInfo imageInfo = new ImageInfo(size, format, strideInfo);
            CallbackHelper.ThumbnailCallbackHelper.onThumbnailTaken(STICKER_PHOTO_TAG, mThumbnailCallback, ImageBuffer.wrap(directBuffer, imageInfo),
                    mCamDevice);
        }
    };

    /**
     * Forwards each detected palm rectangle with its frame number, gated on a non-null device and
     * a registered palm listener.
     */
    private final ArcPalmNode.NodeCallback mPalmNodeCallback = new ArcPalmNode.NodeCallback() {
        @Override
        public void onPalmRect(Long frameNumber, Rect palmRect) {
            CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getPalmDetectionEventCallback())
                        .ifPresent(cb -> cb.onPalmDetection(frameNumber, palmRect, camDevice));
            }
        }
    };

    /**
     * Sets up the formats: YUV for preview and thumbnail, and JPEG compressed or YUV uncompressed
     * for each of the three picture slots. It also installs the preview and picture device
     * callbacks. The nodes these callbacks use are only created later, in initializeMaker.
     */
    public StickerPhotoMaker(Handler handler, Context context) {
        super(handler, context);
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;

        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
        mFirstUnCompPicCbImageFormat = ImageFormat.YUV_420_888;

        mSecondCompPicCbImageFormat = ImageFormat.JPEG;
        mSecondUnCompPicCbImageFormat = ImageFormat.YUV_420_888;

        mThirdCompPicCbImageFormat = ImageFormat.JPEG;
        mThirdUnCompPicCbImageFormat = ImageFormat.YUV_420_888;

        mThumbnailCbImageFormat = ImageFormat.YUV_420_888;

        mPreviewUpdateByHal = false;

        // Runs for each main preview frame. When the preview lock's flag is not enabled, the whole
        // frame is skipped, including the extra preview output and the app's preview callback.
        mCamDeviceMainPreviewCallback = (image, camCapability) -> {
            if (mPreviewProcessLock.lockIfFlagEnabled()) {
                try {
                    // The retouch level selects the path. For example, level 3 runs background
                    // chain 1 (alignment, landmark, palm, tracking) and then the beauty chain.
                    // Level 0 runs background chain 2 (alignment, landmark, palm) and then the
                    // tracking and attribute chain.
                    int beautyFaceRetouchLevel = mBeautyNode.getBeautyFaceRetouchLevel();
                    CLog.v(STICKER_PHOTO_TAG, "MainPreviewCallback onPreviewFrame - beautyFaceRetouchLevel=%d", beautyFaceRetouchLevel);
                    if (beautyFaceRetouchLevel > 0) {
                        ExtraBundle emptyExtraBundle = new ExtraBundle();
                        // The background chain gets a fresh empty bundle for each frame. It is
                        // started before the foreground chain processes the same image.
                        mStickerBgNodeChainExecutor.execute(image, emptyExtraBundle);
                        // Only the output of the chosen foreground chain becomes the produced
                        // preview frame.
                        producePreviewFrame(mPreviewNodeChain.process(image));
                    } else {
                        ExtraBundle emptyExtraBundle = new ExtraBundle();
                        mStickerBgNodeChainExecutor2.execute(image, emptyExtraBundle);
                        producePreviewFrame(mPreviewNodeChain2.process(image));
                    }
                    // The extra preview output and the app callback receive the original image
                    // object, after the foreground chain has run on it.
                    produceExtraPreviewFrame(image);
                    CallbackHelper.PreviewCallbackHelper.onPreviewFrame(STICKER_PHOTO_TAG, mMainPreviewCallback, image, mCamDevice);
                } finally {
                    // Unlocking in finally means an exception thrown by a node cannot leave the
                    // lock held. If it did, initializeMaker and releaseMaker would block, since
                    // they take this lock unconditionally.
                    mPreviewProcessLock.unlock();
                }
            }
        };

        // Device-level picture events. onPictureTaken sends each buffer to direct delivery or to
        // the beauty pipeline, depending on its format.
        mCamDevicePictureCallback = new CamDevice.PictureCallback() {
            @Override
            public void onError(CaptureFailure captureFailure) {
                CLog.i(STICKER_PHOTO_TAG, "PictureCallback onError %d", captureFailure.getReason());
                // Unlike node errors, a device capture failure passes its real reason through to
                // the picture callback.
                CallbackHelper.PictureCallbackHelper.onError(STICKER_PHOTO_TAG, mPictureCallback, captureFailure.getReason(), mCamDevice);
            }

            @Override
            public void onPictureSequenceCompleted(int sequenceId, long frameNumber) {
                CLog.i(STICKER_PHOTO_TAG, "PictureCallback onPictureSequenceCompleted - sequenceId %d, frameNumber %d", sequenceId, frameNumber);
            }

            @Override
            public void onPictureTaken(ImageBuffer imageBuffer, ExtraBundle metadata, CamCapability capability, boolean hasThumbnailImage) {
                CLog.i(STICKER_PHOTO_TAG, "PictureCallback onPictureTaken - pictureData %s, hasThumbnailImage %b", imageBuffer, hasThumbnailImage);
                // The picture lock is what initializeMaker and releaseMaker hold while swapping
                // mBeautyNode and mJpegNode. Holding it here keeps those nodes stable while the
                // buffer is routed.
                if (mPictureProcessLock.lockIfFlagEnabled()) {
                    try {
                        ImageInfo imageinfo = imageBuffer.getImageInfo();
                        switch (imageinfo.getFormat()) {
                            case ImageFormat.JPEG:
                                // A JPEG from the device skips the beauty and JPEG nodes. A
                                // thumbnail is made from it only when the device did not already
                                // supply one.
                                if (!hasThumbnailImage) {
                                    sendJpegThumbnail(imageBuffer);
                                }
                                CallbackHelper.PictureCallbackHelper.onPictureTaken(STICKER_PHOTO_TAG, mPictureCallback, imageBuffer, metadata, mCamDevice);
                                break;
                            case ImageFormat.YUV_420_888:
                                // The compression settings must be set before the image is pushed
                                // into the beauty input. From there it flows to mJpegNode's input
                                // and is encoded with this configuration.
                                mJpegNode.setCompressConfiguration(new JpegNodeBase.CompressConfiguration(capability, imageinfo));
                                Node.set(mBeautyNode.INPUTPORT_PICTURE, imageBuffer, metadata);
                                break;
                            default:
                                // An unsupported format is only logged. The picture callback gets
                                // no error from this branch, so the caller receives no result for
                                // this buffer.
                                CLog.e(STICKER_PHOTO_TAG, "PictureCallback onPictureTaken fail - unsupported pictureFormat" + imageinfo.getFormat());
                                break;
                        }
                    } finally {
                        mPictureProcessLock.unlock();
                    }
                } else {
                    // Pictures that arrive while processing is disabled are reported as an error
                    // with reason 0 rather than being dropped without notice.
                    CLog.e(STICKER_PHOTO_TAG, "PictureCallback onPictureTaken fail - pictureProcess is not enabled");
                    CallbackHelper.PictureCallbackHelper.onError(STICKER_PHOTO_TAG, mPictureCallback, 0,
                            mCamDevice);
                }
            }

            @Override
            public void onShutter(Long frameNumber) {
                // Forwards the shutter frame number as it is, without taking the picture lock.
                CallbackHelper.PictureCallbackHelper.onShutter(STICKER_PHOTO_TAG, mPictureCallback, frameNumber, mCamDevice);
            }
        };
    }

    /**
     * Synchronized, so two takePicture calls cannot interleave their request building or their
     * calls to mCamDevice.takePicture.
     */
    @Override
    public synchronized void takePicture(DynamicShotInfo dynamicShotInfo) throws CamAccessException {
        CLog.i(STICKER_PHOTO_TAG, "takePicture - dynamicShotInfo %s runningPhysicalId %s DFovStreamType %s", dynamicShotInfo, mRunningPhysicalId,
                mDFovStreamType);
        ConditionChecker.checkNotNull(dynamicShotInfo, "dynamicShotInfo");
        // Uses the running physical id if one is set and otherwise the logical camera id, then
        // parses it as an int. For example, a null running id with camera id "2" gives 2. A
        // non-numeric id throws NumberFormatException.
        mCapturePhysicalId = Integer.parseInt(Optional.ofNullable(mRunningPhysicalId).orElse(mCamDevice.getCamCapability().getCameraId()));
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        final CamDeviceRequestOptions.Builder builder = CamDeviceRequestOptions.createRequestOptions();
        final CamCapability capability = mCamDevice.getCamCapability();
        // The dynamic shot keys are added only when the capability advertises them; device info
        // needs a second capability flag. The preview target is included only when the extra info
        // asks for it.
        if (capability.getSamsungFeatureDynamicShotInfoAvailable()) {
            builder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_HINT, dynamicShotInfo.getDsCondition());
            builder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_EXTRA_INFO, dynamicShotInfo.getDsExtraInfo());
            if (capability.getSamsungFeatureDynamicShotDeviceInfoAvailable()) {
                builder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_DEVICE_INFO, dynamicShotInfo.getDsDeviceInfo());
            }
            builder.put(SemCaptureRequest.CONTROL_CAPTURE_PHYSICAL_ID, mCapturePhysicalId);
            boolean needPreviewTarget = DynamicShotUtils.getDsExtraInfoNeedPreviewTarget(dynamicShotInfo.getDsExtraInfo());
            builder.setPreview(needPreviewTarget);
        }
        // When the picture needs beauty, an uncompressed frame is requested so it reaches the YUV
        // branch of onPictureTaken. Otherwise a compressed JPEG is requested, plus a device
        // thumbnail only when a thumbnail size is configured.
        if (mBeautyNode.needPictureBeauty()) {
            builder.setPictureRequestOption(getPicType(PictureDataInfo.PicFormat.UN_COMP, dynamicShotInfo), PictureDataInfo.PicFormat.UN_COMP, true);
        } else {
            builder.setPictureRequestOption(getPicType(PictureDataInfo.PicFormat.COMP, dynamicShotInfo), PictureDataInfo.PicFormat.COMP, true);
            builder.setThumbnail(mThumbnailCbImageSize != null);
        }
        try {
            mCamDevice.takePicture(builder.build());
        } catch (CamDeviceException ex) {
            throw new InvalidOperationException("takePicture fail", ex);
        }
    }

    /**
     * Passes each repeating preview result to the nodes that use it. The null and state checks
     * skip the nodes before initializeMaker has created them.
     */
    @Override
    protected void onPreviewResult(CaptureResult previewResult, CamCapability camCapability) {
        if (mBeautyNode != null && mBeautyNode.isInitialized()) {
            mBeautyNode.setPreviewProperties(previewResult);
        }
        // The landmark node receives the latest result only while it is activated; a missing or
        // inactive node is skipped.
        Optional.ofNullable(mFaceLandmarkNode)
                .filter(Node::isActivated)
                .ifPresent(node -> node.setLatestRepeatingCaptureResult(previewResult));
    }

    @Override
    protected void initializeSequence(ProcessRequest.Sequence<?> sequence) {
        // The base class fills the sequence first. The brighten value is added afterwards, so
        // picture processing sees the value the preview last used.
        super.initializeSequence(sequence);
        sequence.set(ExtraBundle.BEAUTY_CONTROL_PREVIEW_BRIGHTEN, mBeautyPreviewBrighten);
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, Supplier<Object>> getMakerPrivateKeyGetterExecutionMap() {
        if (mMakerPrivateKeyGetterExecutionMap == null) {
            mMakerPrivateKeyGetterExecutionMap = super.getMakerPrivateKeyGetterExecutionMap();
            // The map is built once and then reused. Its lambdas read the node fields at call
            // time, so they follow the nodes created by the latest initializeMaker.
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_EFFECT_IGNORE, () -> mBeautyNode.getBeautyEffectIgnore());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_EYE_ENLARGE_LEVEL, () -> mBeautyNode.getEyeEnlargementLevel());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_RETOUCH_LEVEL, () -> mBeautyNode.getBeautyFaceRetouchLevel());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_DIRECTION, () -> mBeautyNode.getRelightDirection());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_LEVEL, () -> mBeautyNode.getRelightLevel());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_SLIM_FACE_LEVEL, () -> mBeautyNode.getSlimFaceLevel());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION, () -> mBeautyNode.getDeviceOrientation());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_BYPASS, () -> mBeautyNode.getBeautyBypass());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_STR, () -> mBeautyNode.getBeautyStrEnable());
            // The enable keys report whether each node is currently activated, not the last value
            // given to the setter.
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_FACE_ALIGNMENT, () -> mFaceAlignmentNode.isActivated());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_FACE_LANDMARK, () -> mFaceLandmarkNode.isActivated());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_FACIAL_ATTRIBUTE, () -> mFacialAttrNode.isActivated());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_HUMAN_TRACKING, () -> mHumanTrackingNode.isActivated());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION, () -> mArcPalmNode.isActivated());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_RELIGHT_BEAUTY, () -> mBeautyNode.getRelightEnabled());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_SMART_BEAUTY, () -> mBeautyNode.getSmartBeautyEnable());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_SW_FACE_DETECTION, () -> mBeautyNode.getFaceDetectionEnable());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.FACE_ALIGNMENT_TYPE, () -> mFaceAlignmentNode.getFaceAlignmentType());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.FACE_LANDMARK_MODE, () -> mFaceLandmarkNode.getFaceLandmarkMode());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.FACE_LANDMARK_TYPE, () -> mFaceLandmarkNode.getFaceLandmarkType());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.FACIAL_ATTRIBUTE_EXPRESSION_MODE, () -> mFacialAttrNode.getFacialExpressionMode());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.FACIAL_ATTRIBUTE_INTERVAL, () -> mFacialAttrNode.getInterval());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.HUMAN_TRACKING_MODE, () -> mHumanTrackingNode.getModeConfig());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_INTERVAL, () -> mArcPalmNode.getInterval());
            // PALM_DETECTION_MODE can be read here but has no setter entry. It is changed only
            // through its repeating-key entry, which calls setMode.
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_MODE, () -> mArcPalmNode.getMode());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.SMART_BEAUTY_LEVEL, () -> mBeautyNode.getSmartBeautyLevel());
        }
        return mMakerPrivateKeyGetterExecutionMap;
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        if (mMakerPrivateKeySetterExecutionMap == null) {
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();
            // Like the getter map, these lambdas read the node fields on each call, so they act
            // on whichever nodes exist at that time. Each value must be the exact boxed type cast
            // here, for example Long for the interval keys and Point for the relight direction, or
            // the call throws ClassCastException.
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_EFFECT_IGNORE, value -> mBeautyNode.setBeautyEffectIgnore((Boolean) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_EYE_ENLARGE_LEVEL, value -> mBeautyNode.setEyeEnlargementLevel((Integer) value));
            mMakerPrivateKeySetterExecutionMap
                    .put(MakerPrivateKey.BEAUTY_FACE_RETOUCH_LEVEL, value -> mBeautyNode.setBeautyFaceRetouchLevel((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_DIRECTION, value -> mBeautyNode.setRelightDirection((Point) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_LEVEL, value -> mBeautyNode.setRelightLevel((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_SLIM_FACE_LEVEL, value -> mBeautyNode.setSlimFaceLevel((Integer) value));
            // Orientation goes through setDeviceOrientation, which passes one value to five nodes.
            mMakerPrivateKeySetterExecutionMap
                    .put(MakerPrivateKey.DEVICE_ORIENTATION, value -> setDeviceOrientation((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_BYPASS, value -> mBeautyNode.setBeautyBypass((Boolean) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_STR, value -> mBeautyNode.setBeautyStrEnable((Boolean) value));
            // The enable keys turn a node on or off with initializeNode. The second argument is
            // fixed per key: false for alignment and landmark, true for facial attribute and human
            // tracking.
            mMakerPrivateKeySetterExecutionMap
                    .put(MakerPrivateKey.ENABLE_FACE_ALIGNMENT, value -> mFaceAlignmentNode.initializeNode((Boolean) value, false));
            mMakerPrivateKeySetterExecutionMap
                    .put(MakerPrivateKey.ENABLE_FACE_LANDMARK, value -> mFaceLandmarkNode.initializeNode((Boolean) value, false));
            mMakerPrivateKeySetterExecutionMap
                    .put(MakerPrivateKey.ENABLE_FACIAL_ATTRIBUTE, value -> mFacialAttrNode.initializeNode((Boolean) value, true));
            mMakerPrivateKeySetterExecutionMap
                    .put(MakerPrivateKey.ENABLE_HUMAN_TRACKING, value -> mHumanTrackingNode.initializeNode((Boolean) value, true));
            // Palm detection is switched through its mode rather than initializeNode: true sets
            // mode 2 and false sets mode 0.
            mMakerPrivateKeySetterExecutionMap
                    .put(MakerPrivateKey.ENABLE_PALM_DETECTION, value -> mArcPalmNode.setMode((Boolean) value ? 2 : 0));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_RELIGHT_BEAUTY, value -> mBeautyNode.setRelightEnabled((Boolean) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_SMART_BEAUTY, value -> mBeautyNode.setSmartBeautyEnable((Boolean) value));
            mMakerPrivateKeySetterExecutionMap
                    .put(MakerPrivateKey.ENABLE_SW_FACE_DETECTION, value -> mBeautyNode.setFaceDetectionEnable((Boolean) value));
            mMakerPrivateKeySetterExecutionMap
                    .put(MakerPrivateKey.FACE_ALIGNMENT_TYPE, value -> mFaceAlignmentNode.setFaceAlignmentType((Integer) value));
            mMakerPrivateKeySetterExecutionMap
                    .put(MakerPrivateKey.FACIAL_ATTRIBUTE_EXPRESSION_MODE, value -> mFacialAttrNode.setFacialExpressionMode((Boolean) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.FACIAL_ATTRIBUTE_INTERVAL, value -> mFacialAttrNode.setInterval((Long) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.FACE_LANDMARK_TYPE, value -> mFaceLandmarkNode.setFaceLandmarkType((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.FACE_LANDMARK_MODE, value -> mFaceLandmarkNode.setFaceLandmarkMode((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.HUMAN_TRACKING_MODE, value -> mHumanTrackingNode.setModeConfig((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_INTERVAL, value -> mArcPalmNode.setInterval((Long) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.SMART_BEAUTY_LEVEL, value -> mBeautyNode.setSmartBeautyLevel((Integer) value));
        }
        return mMakerPrivateKeySetterExecutionMap;
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, MakerBase.ApplyRepeatingKeyExecutor<Object, Integer>> getApplyRepeatingKeyExecutionMap() {
        if (mApplyRepeatingKeyExecutionMap == null) {
            mApplyRepeatingKeyExecutionMap = super.getApplyRepeatingKeyExecutionMap();
            // Turns produced preview frames on or off to match the beauty state first, then
            // switches the live beauty repeating key with the same flag.
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.BEAUTY_EYE_ENLARGE_LEVEL, value -> {
                enableProducePreviewFrame(mBeautyNode.needPreviewBeauty());
                return applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_LIVE_BEAUTY, mBeautyNode.needPreviewBeauty());
            });
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_RETOUCH_LEVEL, value -> {
                enableProducePreviewFrame(mBeautyNode.needPreviewBeauty());
                return applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_LIVE_BEAUTY, mBeautyNode.needPreviewBeauty());
            });
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.BEAUTY_SLIM_FACE_LEVEL, value -> {
                enableProducePreviewFrame(mBeautyNode.needPreviewBeauty());
                return applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_LIVE_BEAUTY, mBeautyNode.needPreviewBeauty());
            });
            // The enable keys pass their boolean straight through as the on/off state of the
            // matching repeating key.
            mApplyRepeatingKeyExecutionMap
                    .put(MakerPrivateKey.ENABLE_FACE_ALIGNMENT,
                            value -> applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_FACE_ALIGNMENT, (Boolean) value));
            mApplyRepeatingKeyExecutionMap
                    .put(MakerPrivateKey.ENABLE_FACE_LANDMARK,
                            value -> applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_FACE_LANDMARK, (Boolean) value));
            mApplyRepeatingKeyExecutionMap
                    .put(MakerPrivateKey.ENABLE_FACIAL_ATTRIBUTE,
                            value -> applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_FACIAL_ATTRIBUTE, (Boolean) value));
            mApplyRepeatingKeyExecutionMap
                    .put(MakerPrivateKey.ENABLE_HUMAN_TRACKING,
                            value -> applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_HUMAN_TRACKING, (Boolean) value));
            mApplyRepeatingKeyExecutionMap
                    .put(MakerPrivateKey.ENABLE_PALM_DETECTION,
                            value -> applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION, (Boolean) value));
            mApplyRepeatingKeyExecutionMap
                    .put(MakerPrivateKey.ENABLE_RELIGHT_BEAUTY,
                            value -> applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_RELIGHT_BEAUTY, (Boolean) value));
            mApplyRepeatingKeyExecutionMap
                    .put(MakerPrivateKey.ENABLE_SW_FACE_DETECTION,
                            value -> applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_SW_FACE_DETECTION, (Boolean) value));
            // The value returned by setMode becomes the palm detection repeating state, so setting
            // the mode and updating the repeating request happen together.
            mApplyRepeatingKeyExecutionMap
                    .put(MakerPrivateKey.PALM_DETECTION_MODE,
                            value -> applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION,
                                    mArcPalmNode.setMode((Integer) value)));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.SMART_BEAUTY_LEVEL, value -> {
                enableProducePreviewFrame(mBeautyNode.needPreviewBeauty());
                return applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_LIVE_BEAUTY, mBeautyNode.needPreviewBeauty());
            });
        }
        return mApplyRepeatingKeyExecutionMap;
    }

    /**
     * Sends one orientation to the beauty, palm, alignment, landmark and tracking nodes; the
     * facial attribute node is not included. All five fields must be non-null, so this only works
     * between initializeMaker and releaseMaker.
     */
    private void setDeviceOrientation(int deviceOrientation) {
        mBeautyNode.setDeviceOrientation(deviceOrientation);
        mArcPalmNode.setDeviceOrientation(deviceOrientation);
        mFaceAlignmentNode.setDeviceOrientation(deviceOrientation);
        mFaceLandmarkNode.setDeviceOrientation(deviceOrientation);
        mHumanTrackingNode.setDeviceOrientation(deviceOrientation);
    }

    @Override
    protected void initializeMaker() {
        super.initializeMaker();
        CLog.i(STICKER_PHOTO_TAG, "initializeMaker E");
        mPreviewProcessLock.lock();
        try {
            mPictureProcessLock.lock();
            CamCapability camCapability = mCamDevice.getCamCapability();
            try {
                // The beauty node is sized to the main preview callback size. The two true flags
                // passed to initialize are the same as those used for the JPEG node.
                mBeautyNode = NodeFactory
                        .create(BeautyNodeBase.class, new BeautyNodeBase.BeautyInitParam(mMainPreviewCbSize, camCapability), mBeautyNodeCallback);
                mBeautyNode.initialize(true, true);

                mJpegNode = NodeFactory.create(JpegNodeBase.class, mJpegNodeCallback);
                mJpegNode.initialize(true, true);

                // Completes the YUV picture path: beauty picture output, then JPEG input, then
                // mEncodeJpeg. onPictureTaken depends on this wiring.
                Node.connectPort(mBeautyNode.OUTPUTPORT_PICTURE, mJpegNode.INPUTPORT_PICTURE);
                Node.setOutputPortDataCallback(mJpegNode.OUTPUTPORT_PICTURE, mEncodeJpeg);
            } finally {
                mPictureProcessLock.unlock();
            }

            // Enabling preview beauty happens after the picture lock is released but still under
            // the preview lock, so no preview frame reaches the beauty chain before this call.
            mBeautyNode.setPreviewBeautyEnable(true);

            mFacialAttrNode = NodeFactory.create(FacialAttrNodeBase.class, mMainPreviewCbSize, mFacialAttrCallback);
            mHumanTrackingNode = NodeFactory
                    .create(HumanTrackingNodeBase.class, new HumanTrackingNodeBase.HumanTrackingInitParam(mMainPreviewCbSize, camCapability),
                            mHumanTrackingNodeCallback);

            // Each chain gets its own key number and port type. Preview chains use
            // PORT_TYPE_PREVIEW; background chains use PORT_TYPE_BACKGROUND_PREVIEW.
            mPreviewNodeChain = new NodeChain<Image, Image>(new NodeChain.Key<Image, Image>(1, Node.PORT_TYPE_PREVIEW) {
            });
            mPreviewNodeChain.addNode(mBeautyNode, BeautyNodeBase.class, Node.PORT_TYPE_PREVIEW);

            mPreviewNodeChain2 = new NodeChain<Image, Image>(new NodeChain.Key<Image, Image>(2, Node.PORT_TYPE_PREVIEW) {
            });
            // Human tracking runs before facial attribute in this chain. The same tracking node
            // object is also added to the first background chain, so nodes are shared between
            // chains.
            mPreviewNodeChain2.addNode(mHumanTrackingNode, HumanTrackingNodeBase.class, Node.PORT_TYPE_PREVIEW);
            mPreviewNodeChain2.addNode(mFacialAttrNode, FacialAttrNodeBase.class, Node.PORT_TYPE_PREVIEW);

            // Unlike the other nodes, the palm node is built directly with its constructor rather
            // than through NodeFactory.
            mArcPalmNode = new ArcPalmNode(mMainPreviewCbSize, camCapability, mPalmNodeCallback);
            mFaceAlignmentNode = NodeFactory
                    .create(FaceAlignmentNodeBase.class, new FaceAlignmentNodeBase.FaceAlignmentInitParam(mMainPreviewCbSize, camCapability),
                            mFaceAlignmentNodeCallback);
            mFaceLandmarkNode = NodeFactory
                    .create(FaceLandmarkNodeBase.class, new FaceLandmarkNodeBase.FaceLandmarkInitParam(mMainPreviewCbSize, camCapability),
                            mFaceLandmarkNodeCallback);

            // Both background chains take an ImageBuffer and produce no result (Void). They differ
            // only in whether the human tracking node is included.
            NodeChain<ImageBuffer, Void> bgNodeChain = new NodeChain<ImageBuffer, Void>(
                    new NodeChain.Key<ImageBuffer, Void>(3, Node.PORT_TYPE_BACKGROUND_PREVIEW) {
                    });

            bgNodeChain.addNode(mFaceAlignmentNode, FaceAlignmentNodeBase.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            bgNodeChain.addNode(mFaceLandmarkNode, FaceLandmarkNodeBase.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            bgNodeChain.addNode(mArcPalmNode, ArcPalmNode.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            bgNodeChain.addNode(mHumanTrackingNode, HumanTrackingNodeBase.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);

            NodeChain<ImageBuffer, Void> bgNodeChain2 = new NodeChain<ImageBuffer, Void>(
                    new NodeChain.Key<ImageBuffer, Void>(4, Node.PORT_TYPE_BACKGROUND_PREVIEW) {
                    });
            bgNodeChain2.addNode(mFaceAlignmentNode, FaceAlignmentNodeBase.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            bgNodeChain2.addNode(mFaceLandmarkNode, FaceLandmarkNodeBase.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            bgNodeChain2.addNode(mArcPalmNode, ArcPalmNode.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);

            // Each executor is given the preview callback size together with its chain.
            mStickerBgNodeChainExecutor = new MakerUtils.BgNodeChainExecutor(bgNodeChain, mMainPreviewCbSize);
            mStickerBgNodeChainExecutor2 = new MakerUtils.BgNodeChainExecutor(bgNodeChain2, mMainPreviewCbSize);

            // Alignment, landmark and tracking outputs are all connected to the one facial
            // attribute input port.
            Node.connectPort(mFaceAlignmentNode.OUTPUT_PORT_CUSTOM_FA, mFacialAttrNode.INPUT_PORT_CUSTOM_FA);
            Node.connectPort(mFaceLandmarkNode.OUTPUTPORT_CUSTOM_FA, mFacialAttrNode.INPUT_PORT_CUSTOM_FA);
            Node.connectPort(mHumanTrackingNode.OUTPUT_PORT_CUSTOM_FA, mFacialAttrNode.INPUT_PORT_CUSTOM_FA);

        } finally {
            mPreviewProcessLock.unlock();
        }

        CLog.i(STICKER_PHOTO_TAG, "initializeMaker X");
    }

    @Override
    protected void releaseMaker() {
        super.releaseMaker();
        CLog.i(STICKER_PHOTO_TAG, "releaseMaker");
        mPreviewProcessLock.lock();
        try {
            mPictureProcessLock.lock();
            try {
                // The null checks let release run when initializeMaker never ran or stopped
                // partway. Each field is set to null once it is released.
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

            // Chains and executors are released and set to null before the node fields they refer
            // to are cleared.
            if (mPreviewNodeChain != null) {
                mPreviewNodeChain.release();
                mPreviewNodeChain = null;
            }

            if (mPreviewNodeChain2 != null) {
                mPreviewNodeChain2.release();
                mPreviewNodeChain2 = null;
            }
            if (mStickerBgNodeChainExecutor != null) {
                mStickerBgNodeChainExecutor.release();
                mStickerBgNodeChainExecutor = null;
            }
            if (mStickerBgNodeChainExecutor2 != null) {
                mStickerBgNodeChainExecutor2.release();
                mStickerBgNodeChainExecutor2 = null;
            }
            // These five fields are only set to null here, so after release the getter and setter
            // lambdas that use them would throw NullPointerException.
            mArcPalmNode = null;
            mFaceAlignmentNode = null;
            mFaceLandmarkNode = null;
            mFacialAttrNode = null;
            mHumanTrackingNode = null;
        } finally {
            mPreviewProcessLock.unlock();
        }
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return STICKER_PHOTO_TAG;
    }

    @Override
    public int getMakerShootingMode() {
        return 24;
    }
}
