/*
 * Builds a preview-only photo maker that runs each YUV preview frame through on-device analysis
 * and beauty nodes, then reports their results to clients through the maker callback manager.
 * initializeMaker creates the nodes and wires them under the preview lock into two chains. The
 * foreground chain (human tracking, FR tracking, beauty) produces the shown preview. The
 * background chain feeds the face landmark node, whose custom FA output port is connected to the
 * facial attribute node. The constructor's preview callback pushes every locked frame through both
 * chains, and releaseMaker takes them apart under the same lock.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.media.Image;
import android.os.Handler;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.beauty.BeautyNodeBase;
import com.samsung.android.camera.core2.node.fRTracking.FRTrackingNodeBase;
import com.samsung.android.camera.core2.node.faceLandmark.FaceLandmarkNodeBase;
import com.samsung.android.camera.core2.node.facialAttribute.FacialAttrNodeBase;
import com.samsung.android.camera.core2.node.humanTracking.HumanTrackingNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Sets up no still-picture, depth or thumbnail outputs: the three PicCb config methods and the
 * depth and thumbnail config methods return null, and createBuilderConfig passes only the preview
 * request builder map.
 */
class ArPhotoMaker extends PhotoMakerBase {
    /**
     * Returned by both getMakerTag and the static getPhotoTag, so the maker and its node callbacks
     * log under one tag.
     */
    private static final CLog.Tag AR_PHOTO_TAG = new CLog.Tag("ArPhotoMaker");
    // Node
    private BeautyNodeBase mBeautyNode;
    private FaceLandmarkNodeBase mFaceLandmarkNode;
    private FRTrackingNodeBase mFRTrackingNode;
    private FacialAttrNodeBase mFacialAttrNode;
    private HumanTrackingNodeBase mHumanTrackingNode;
    /**
     * Its output Image is the frame handed to producePreviewFrame. The field is null before
     * initializeMaker and after releaseMaker.
     */
    private NodeChain<Image, Image> mPreviewNodeChain;
    /**
     * Runs the background chain on each frame passed to execute. The face landmark node is the
     * only node added to that chain.
     */
    private MakerUtils.BgNodeChainExecutor mBgNodeChainExecutor;

    /**
     * Of the three beauty node callbacks, only onSwFaceDetection forwards anything; preview
     * process results and errors are dropped here.
     */
    private final BeautyNodeBase.NodeCallback mBeautyNodeCallback = new BeautyNodeBase.NodeCallback() {
        @Override
        public void onPreviewProcessResult(int type, Object result) {
        }

        @Override
        public void onSwFaceDetection(Face[] faces) {
            // mCamDevice is read once into a local, so the null check and the device passed to the
            // client use the same value. The other node callbacks below follow the same pattern.
            CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                // The manager may hold no callback for this event; Optional.ofNullable skips the
                // call when the getter returns null.
                Optional.ofNullable(mMakerCallbackManager.getSwFaceDetectionEventCallback())
                        .ifPresent(callback -> callback.onSwFaceDetection(faces, camDevice));
            }
        }

        @Override
        public void onError() {
        }
    };
    /**
     * Forwards the face landmark node's raw byte[] result unchanged, together with the current
     * device.
     */
    private final FaceLandmarkNodeBase.NodeCallback mFaceLandmarkNodeCallback = new
            FaceLandmarkNodeBase.NodeCallback() {
        @Override
        public void onFaceLandmarkData(byte[] result) {
            CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getFaceLandmarkEventCallback())
                        .ifPresent(callback -> callback.onFaceLandmarkData(result, camDevice));
            }
        }
    };
    private final FRTrackingNodeBase.NodeCallback mFRTrackingNodeCallback = new FRTrackingNodeBase.NodeCallback() {
        @Override
        public void onFRTrackingData(int[] faceLandmarkLength, byte[] humanInfo, Rect[] detectedFaces,
                Rect[] detectedBodies) {
            CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                // Logs the FR result array and the humanInfo size, then forwards all four results
                // with the device.
                CLog.i(getPhotoTag(), "onFRTrackingData: FR Result = %s, humanInfo.length = %d",
                        Arrays.toString(faceLandmarkLength), humanInfo.length);
                Optional.ofNullable(mMakerCallbackManager.getFRTrackingEventCallback())
                        .ifPresent(callback -> callback.onFRTrackingData(faceLandmarkLength, humanInfo,
                                detectedFaces, detectedBodies, camDevice));
            }
        }
    };
    /**
     * Results and errors both go to the facial attribute event callback; onError passes errorCode
     * through unchanged.
     */
    private final FacialAttrNodeBase.NodeCallback mFacialAttrCallback = new FacialAttrNodeBase.NodeCallback() {
        @Override
        public void onFacialAttributeResult(long id, byte[] result) {
            CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getFacialAttributeEventCallback())
                        .ifPresent(callback -> callback.onFacialAttributeResult(id, result, camDevice));
            }
        }

        @Override
        public void onError(int errorCode) {
            CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getFacialAttributeEventCallback())
                        .ifPresent(callback -> callback.onError(errorCode, camDevice));
            }
        }
    };
    /**
     * Logs face and body counts, then forwards the human tracking data and the detected
     * rectangles.
     */
    private final HumanTrackingNodeBase.NodeCallback mHumanTrackingNodeCallback = new HumanTrackingNodeBase
            .NodeCallback() {
        @Override
        public void onHumanTrackingData(byte[] humanInfo, Rect[] detectedFaces, Rect[] detectedBodies) {
            CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                CLog.i(getPhotoTag(), "onHumanTrackingData - face num=%d, body num=%d", detectedFaces.length,
                        detectedBodies.length);
                Optional.ofNullable(mMakerCallbackManager.getHumanTrackingEventCallback())
                        .ifPresent(callback -> callback.onHumanTrackingData(humanInfo, detectedFaces,
                                detectedBodies, camDevice));
            }
        }
    };

    /**
     * Requests YUV_420_888 preview callback frames, the format fed to both node chains, and sets
     * mPreviewUpdateByHal to false. The callback below builds the displayed preview itself through
     * producePreviewFrame.
     */
    public ArPhotoMaker(Handler handler, Context context) {
        super(handler, context);
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mPreviewUpdateByHal = false;
        mCamDeviceMainPreviewCallback = (yuvImage, camCapability) -> {
            // A frame is processed only when lockIfFlagEnabled returns true; otherwise it is
            // dropped, and unlock runs only on the path that took the lock. initializeMaker and
            // releaseMaker hold the same lock, so the chains are not replaced while a frame is in
            // flight.
            if (mPreviewProcessLock.lockIfFlagEnabled()) {
                try {
                    // The background chain sees the frame before the foreground chain, with a
                    // fresh empty ExtraBundle for each frame.
                    mBgNodeChainExecutor.execute(yuvImage, new ExtraBundle());
                    // Only the foreground result reaches the main preview. The extra preview frame
                    // and the client preview callback get the yuvImage reference, not
                    // processedYuvImage.
                    Image processedYuvImage = mPreviewNodeChain.process(yuvImage);
                    producePreviewFrame(processedYuvImage);
                    produceExtraPreviewFrame(yuvImage);
                    CallbackHelper.PreviewCallbackHelper.onPreviewFrame(AR_PHOTO_TAG, mMainPreviewCallback, yuvImage,
                            mCamDevice);
                } finally {
                    mPreviewProcessLock.unlock();
                }
            }
        };
    }

    @Override
    protected void checkValidConnectionInternal(CamDevice camDevice, DeviceConfiguration config) {
        // Rejects the connection only when both the preview surface and its size are null; either
        // one alone is accepted.
        if (config.getMainPreviewSurface() == null && config.getMainPreviewSurfaceSize() == null) {
            throw new IllegalArgumentException("cannot configure previewCb");
        }
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, ApplyRepeatingKeyExecutor<Object, Integer>>
    getApplyRepeatingKeyExecutionMap() {
        // Built on first call from the base map and cached, so the entries below are added once
        // and later calls return the same map.
        if (mApplyRepeatingKeyExecutionMap == null) {
            mApplyRepeatingKeyExecutionMap = super.getApplyRepeatingKeyExecutionMap();

            // BEAUTY_EYE_ENLARGE_LEVEL, BEAUTY_FACE_RETOUCH_LEVEL, BEAUTY_SLIM_FACE_LEVEL and
            // SMART_BEAUTY_LEVEL share one handler. It ignores the passed value, and the beauty
            // node's needPreviewBeauty decides both whether preview frames are produced and the
            // live beauty repeating key.
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.BEAUTY_EYE_ENLARGE_LEVEL, value -> {
                enableProducePreviewFrame(mBeautyNode.needPreviewBeauty());
                return applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_LIVE_BEAUTY,
                        mBeautyNode.needPreviewBeauty());
            });
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_RETOUCH_LEVEL, value -> {
                enableProducePreviewFrame(mBeautyNode.needPreviewBeauty());
                return applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_LIVE_BEAUTY,
                        mBeautyNode.needPreviewBeauty());
            });
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.BEAUTY_SLIM_FACE_LEVEL, value -> {
                enableProducePreviewFrame(mBeautyNode.needPreviewBeauty());
                return applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_LIVE_BEAUTY,
                        mBeautyNode.needPreviewBeauty());
            });
            // The enable keys unbox the value to boolean and pass it straight to the matching
            // repeating key, so a null value fails with an exception here.
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_FACE_LANDMARK, value ->
                    applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_FACE_LANDMARK, (boolean) value));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_FR_TRACKING, value ->
                    applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_FR_TRACKING, (boolean) value));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_FACIAL_ATTRIBUTE, value ->
                    applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_FACIAL_ATTRIBUTE, (boolean) value));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_HUMAN_TRACKING, value ->
                    applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_HUMAN_TRACKING, (boolean) value));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_RELIGHT_BEAUTY, value ->
                    applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_RELIGHT_BEAUTY, (boolean) value));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_SW_FACE_DETECTION, value ->
                    applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_SW_FACE_DETECTION,
                            (boolean) value));
            // Same body as the three beauty level handlers above, so changing smart beauty level
            // also recomputes live beauty from the node.
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.SMART_BEAUTY_LEVEL, value -> {
                        enableProducePreviewFrame(mBeautyNode.needPreviewBeauty());
                        return applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_LIVE_BEAUTY,
                                mBeautyNode.needPreviewBeauty());
                    }
            );
        }
        return mApplyRepeatingKeyExecutionMap;
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, Supplier<Object>> getMakerPrivateKeyGetterExecutionMap() {
        // These lambdas read the node fields each time they run, so they follow the nodes created
        // by the latest initializeMaker.
        if (mMakerPrivateKeyGetterExecutionMap == null) {
            // Starts from the base getter map, so keys put here replace any base entry with the
            // same key.
            mMakerPrivateKeyGetterExecutionMap = super.getMakerPrivateKeyGetterExecutionMap();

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
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_SLIM_FACE_LEVEL,
                    () -> mBeautyNode.getSlimFaceLevel());
            // DEVICE_ORIENTATION is read back only from the beauty node, although its setter
            // pushes the value to three nodes.
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION,
                    () -> mBeautyNode.getDeviceOrientation());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_BYPASS,
                    () -> mBeautyNode.getBeautyBypass());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_STR,
                    () -> mBeautyNode.getBeautyStrEnable());
            // For the analysis nodes, the ENABLE_* getters return isActivated rather than a stored
            // flag, so they report the node's own state.
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_FACE_LANDMARK,
                    () -> mFaceLandmarkNode.isActivated());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_FR_TRACKING, () -> mFRTrackingNode.isActivated());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_FACIAL_ATTRIBUTE,
                    () -> mFacialAttrNode.isActivated());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_HUMAN_TRACKING,
                    () -> mHumanTrackingNode.isActivated());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_RELIGHT_BEAUTY,
                    () -> mBeautyNode.getRelightEnabled());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_SMART_BEAUTY,
                    () -> mBeautyNode.getSmartBeautyEnable());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_SW_FACE_DETECTION,
                    () -> mBeautyNode.getFaceDetectionEnable());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.FACE_LANDMARK_MODE,
                    () -> mFaceLandmarkNode.getFaceLandmarkMode());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.FACE_LANDMARK_TYPE,
                    () -> mFaceLandmarkNode.getFaceLandmarkType());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.FACIAL_ATTRIBUTE_EXPRESSION_MODE,
                    () -> mFacialAttrNode.getFacialExpressionMode());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.FACIAL_ATTRIBUTE_INTERVAL,
                    () -> mFacialAttrNode.getInterval());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.HUMAN_TRACKING_MODE,
                    () -> mHumanTrackingNode.getModeConfig());
        }
        return mMakerPrivateKeyGetterExecutionMap;
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        // Like the getter map, these lambdas read the node fields when they run. A setter called
        // after releaseMaker therefore hits a null node.
        if (mMakerPrivateKeySetterExecutionMap == null) {
            // Built once and cached like the other two maps; entries here override base entries
            // with the same key.
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();

            // Each value is cast to the type the node setter takes, so a value of the wrong type
            // fails with ClassCastException.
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
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_SLIM_FACE_LEVEL,
                    value -> mBeautyNode.setSlimFaceLevel((Integer) value));
            // Goes through setDeviceOrientation rather than a single node, so one set updates
            // beauty, face landmark and human tracking.
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION,
                    value -> setDeviceOrientation((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_BYPASS,
                    value -> mBeautyNode.setBeautyBypass((Boolean) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_STR,
                    value -> mBeautyNode.setBeautyStrEnable((Boolean) value));
            // The second initializeNode argument differs between nodes: false for face landmark
            // and FR tracking, true for facial attribute and human tracking.
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_FACE_LANDMARK,
                    value -> mFaceLandmarkNode.initializeNode((Boolean) value, false));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_FR_TRACKING, value -> {
                // The same Boolean enables FR tracking and is passed to the human tracking node,
                // so this key changes the state of two nodes.
                Boolean enable = (Boolean) value;
                mFRTrackingNode.initializeNode(enable, false);
                mHumanTrackingNode.setFrTrackingActivated(enable);
            });
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_FACIAL_ATTRIBUTE,
                    value -> mFacialAttrNode.initializeNode((Boolean) value, true));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_HUMAN_TRACKING,
                    value -> mHumanTrackingNode.initializeNode((Boolean) value, true));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_RELIGHT_BEAUTY,
                    value -> mBeautyNode.setRelightEnabled((Boolean) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_SMART_BEAUTY,
                    value -> mBeautyNode.setSmartBeautyEnable((Boolean) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_SW_FACE_DETECTION,
                    value -> mBeautyNode.setFaceDetectionEnable((Boolean) value));
            // BEAUTY_SELFIE_TONE_MODE is settable here but has no entry in the getter map above.
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_SELFIE_TONE_MODE,
                    value -> mBeautyNode.setSelfieToneMode((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.FACIAL_ATTRIBUTE_EXPRESSION_MODE,
                    value -> mFacialAttrNode.setFacialExpressionMode((Boolean) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.FACIAL_ATTRIBUTE_INTERVAL,
                    value -> mFacialAttrNode.setInterval((Long) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.FACE_LANDMARK_TYPE,
                    value -> mFaceLandmarkNode.setFaceLandmarkType((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.FACE_LANDMARK_MODE,
                    value -> mFaceLandmarkNode.setFaceLandmarkMode((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.HUMAN_TRACKING_MODE,
                    value -> mHumanTrackingNode.setModeConfig((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.SMART_BEAUTY_LEVEL,
                    value -> mBeautyNode.setSmartBeautyLevel((Integer) value));
            // FR_TRACKING_REGISTER_FACE passes an Integer to the FR tracking node and has no
            // matching getter.
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.FR_TRACKING_REGISTER_FACE,
                    value -> mFRTrackingNode.registerFace((Integer) value));
        }
        return mMakerPrivateKeySetterExecutionMap;
    }

    @Override
    protected SessionConfig.BuilderConfig createBuilderConfig() {
        return new SessionConfig.BuilderConfig(mPreviewRequestBuilderMap, null, null);
    }

    @Override
    protected SessionConfig.PicCbConfigCollector createFirstPicCbConfig() {
        return null;
    }

    @Override
    protected SessionConfig.PicCbConfigCollector createSecondPicCbConfig() {
        return null;
    }

    @Override
    protected SessionConfig.PicCbConfigCollector createThirdPicCbConfig() {
        return null;
    }

    @Override
    protected SessionConfig.DepthCbConfigCollector createDepthCbConfig() {
        return null;
    }

    @Override
    protected SessionConfig.ImageCbConfig createThumbnailCbConfig() {
        return null;
    }

    @Override
    public int getMakerShootingMode() {
        return 24;
    }

    /**
     * Base initialization runs first, outside the preview lock. Node creation and chain wiring
     * then happen under the lock, so the preview callback sees either no chains or fully built
     * ones.
     */
    @Override
    protected void initializeMaker(CamCapability camCapability) {
        super.initializeMaker(camCapability);
        CLog.i(AR_PHOTO_TAG, "initializeMaker E");
        mPreviewProcessLock.lock();
        try {
            // Every analysis node gets the preview callback size and the capability; the facial
            // attribute node gets only the size.
            mBeautyNode = NodeFactory.create(BeautyNodeBase.class,
                    new BeautyNodeBase.BeautyInitParam(mMainPreviewCbSize, camCapability), mBeautyNodeCallback);
            // Preview beauty is switched on and the node initialized before it joins the preview
            // chain.
            mBeautyNode.setPreviewBeautyEnable(true);
            mBeautyNode.initialize(true, true);

            mHumanTrackingNode = NodeFactory.create(HumanTrackingNodeBase.class,
                    new HumanTrackingNodeBase.HumanTrackingInitParam(mMainPreviewCbSize, camCapability),
                    mHumanTrackingNodeCallback);
            mFRTrackingNode = NodeFactory.create(FRTrackingNodeBase.class,
                    new FRTrackingNodeBase.FRTrackingInitParam(mMainPreviewCbSize, camCapability),
                    mFRTrackingNodeCallback);
            mFaceLandmarkNode = NodeFactory.create(FaceLandmarkNodeBase.class,
                    new FaceLandmarkNodeBase.FaceLandmarkInitParam(mMainPreviewCbSize, camCapability),
                    mFaceLandmarkNodeCallback);
            // The facial attribute node is put on neither chain; its only input is the port
            // connection made at the end of this block.
            mFacialAttrNode = NodeFactory.create(FacialAttrNodeBase.class, mMainPreviewCbSize, mFacialAttrCallback);

            mPreviewNodeChain = new NodeChain<>(new NodeChain.Key<Image, Image>(
                    1,
                    Node.PORT_TYPE_PREVIEW) {
            });
            mPreviewNodeChain.addNode(mHumanTrackingNode, HumanTrackingNodeBase.class, Node.PORT_TYPE_PREVIEW);
            mPreviewNodeChain.addNode(mFRTrackingNode, FRTrackingNodeBase.class, Node.PORT_TYPE_PREVIEW);
            mPreviewNodeChain.addNode(mBeautyNode, BeautyNodeBase.class, Node.PORT_TYPE_PREVIEW);

            // The background chain takes ImageBuffer input and yields Void, so its nodes report
            // only through their callbacks and ports.
            NodeChain<ImageBuffer, Void> bgNodeChain = new NodeChain<>(new NodeChain.Key<ImageBuffer, Void>(
                            4,
                            Node.PORT_TYPE_BACKGROUND_PREVIEW) {
            });
            bgNodeChain.addNode(mFaceLandmarkNode, FaceLandmarkNodeBase.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            // The executor gets the preview callback size along with the chain.
            mBgNodeChainExecutor = new MakerUtils.BgNodeChainExecutor(bgNodeChain, mMainPreviewCbSize);
            // Connects the face landmark node's custom FA output to the facial attribute node's
            // input, so facial attribute data comes from the background chain.
            Node.connectPort(mFaceLandmarkNode.OUTPUTPORT_CUSTOM_FA, mFacialAttrNode.INPUT_PORT_CUSTOM_FA);
        } finally {
            mPreviewProcessLock.unlock();
        }
        CLog.i(AR_PHOTO_TAG, "initializeMaker X");
    }

    @Override
    protected void onPreviewResult(CaptureResult result, CamCapability camCapability) {
        // Beauty gets preview properties only once initialized, and face landmark gets the latest
        // repeating result only while activated. The null checks cover results that arrive before
        // initializeMaker or after releaseMaker.
        if (mBeautyNode != null && mBeautyNode.isInitialized()) {
            mBeautyNode.setPreviewProperties(result);
        }
        Optional.ofNullable(mFaceLandmarkNode).filter(Node::isActivated)
                .ifPresent(node -> node.setLatestRepeatingCaptureResult(result));
    }

    @Override
    protected void releaseMaker(CamCapability camCapability) {
        CLog.i(AR_PHOTO_TAG, "releaseMaker");
        // Holding the preview lock stops the preview callback from using a chain or executor while
        // it is being released and nulled.
        mPreviewProcessLock.lock();
        try {
            // The beauty node and the facial attribute node, which is on no chain, are released
            // directly. The other nodes are only dropped after their chain and the background
            // executor are released.
            if (mBeautyNode != null) {
                mBeautyNode.release();
                mBeautyNode = null;
            }

            if (mPreviewNodeChain != null) {
                mPreviewNodeChain.release();
                mPreviewNodeChain = null;
            }
            if (mBgNodeChainExecutor != null) {
                mBgNodeChainExecutor.release();
                mBgNodeChainExecutor = null;
            }
            mFaceLandmarkNode = null;
            mFRTrackingNode = null;
            if (mFacialAttrNode != null) {
                mFacialAttrNode.release();
                mFacialAttrNode = null;
            }
            mHumanTrackingNode = null;
        } finally {
            mPreviewProcessLock.unlock();
        }
        // Base release runs last, after the lock is dropped, mirroring initializeMaker where base
        // initialization runs first.
        super.releaseMaker(camCapability);
    }

    /**
     * Pushes orientation to the beauty, face landmark and human tracking nodes but not to FR
     * tracking or facial attribute. The fields are read directly, so it needs initializeMaker to
     * have run.
     */
    private void setDeviceOrientation(int orientation) {
        mBeautyNode.setDeviceOrientation(orientation);
        mFaceLandmarkNode.setDeviceOrientation(orientation);
        mHumanTrackingNode.setDeviceOrientation(orientation);
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return AR_PHOTO_TAG;
    }

    /**
     * Static so the anonymous node callbacks above can log under the maker's tag.
     */
    static CLog.Tag getPhotoTag() {
        return AR_PHOTO_TAG;
    }
}
