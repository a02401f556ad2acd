/*
 * Runs an AR photo maker's preview path, sending each YUV preview frame through beauty, face
 * landmark, face recognition and human tracking nodes and passing their results to listeners
 * registered with the callback manager. initializeMaker builds the nodes, two foreground preview
 * chains and two background executors, and releaseMaker tears them down. Both do this while
 * holding mPreviewProcessLock, the same lock the frame callback holds, so a frame never sees
 * half-built nodes. Clients read and change node settings through the three lazily built maps
 * keyed by MakerPrivateKey. The repeating-key map then updates the repeating request and turns
 * produced preview frames on or off.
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
import com.samsung.android.camera.core2.container.FRFeatureDataRequest;
import com.samsung.android.camera.core2.container.FaceRecognitionFeatureData;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.beauty.BeautyNodeBase;
import com.samsung.android.camera.core2.node.faceLandmark.FaceLandmarkNodeBase;
import com.samsung.android.camera.core2.node.faceRecognition.FaceRecogNodeBase;
import com.samsung.android.camera.core2.node.humanTracking.HumanTrackingNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.HashMap;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

class ArCorePlusPhotoMaker extends ArCorePhotoMakerBase {

    /**
     * Log tag shared by every message from this maker and returned by getMakerTag.
     */
    private static final CLog.Tag ARCORE_PLUS_PHOTO_TAG = new CLog.Tag(ArCorePlusPhotoMaker.class.getSimpleName());

    // Static Nodes
    private BeautyNodeBase mBeautyNode;
    /**
     * Created in initializeMaker; in this class it changes state only through the
     * ENABLE_FACE_LANDMARK setter, which calls initializeNode.
     */
    private FaceLandmarkNodeBase mFaceLandmarkNode;
    private FaceRecogNodeBase mFaceRecogNode;
    private HumanTrackingNodeBase mHumanTrackingNode;

    // NodeChains for preview
    private NodeChain<Image, Image> mPreviewNodeChain; // output - Image(preview callback),  input - Image
    /**
     * Used instead of mPreviewNodeChain when the face retouch level is 0 or below; it runs the
     * human tracking node on the frame.
     */
    private NodeChain<Image, Image> mPreviewNodeChain2; // output - Image(preview callback),  input - Image
    /**
     * Background runners paired with the two preview chains. The first runs face landmark and then
     * human tracking; the second runs face landmark only.
     */
    private MakerUtils.BgNodeChainExecutor mArBgNodeChainExecutor;
    private MakerUtils.BgNodeChainExecutor mArBgNodeChainExecutor2;

    /**
     * Only onSwFaceDetection forwards anything; preview results and errors from the beauty node
     * are dropped.
     */
    private final BeautyNodeBase.NodeCallback mBeautyNodeCallback = new BeautyNodeBase.NodeCallback() {
        @Override
        public void onPreviewProcessResult(int type, Object result) {
            // do nothing
        }

        @Override
        public void onSwFaceDetection(Face[] faces) {
            // The field is read once into a local so the null check and the forwarded device are
            // the same reference, even if releaseMaker or another thread changes mCamDevice in
            // between.
            final CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                // Optional.ofNullable skips the call when no listener is registered, so an event
                // without a listener is dropped silently.
                Optional.ofNullable(mMakerCallbackManager.getSwFaceDetectionEventCallback()).ifPresent(callback -> callback.onSwFaceDetection(faces, camDevice));
            }
        }

        @Override
        public void onError() {
            // do nothing
        }
    };

    private final FaceLandmarkNodeBase.NodeCallback mFaceLandmarkNodeCallback = new FaceLandmarkNodeBase.NodeCallback() {
        @Override
        public void onFaceLandmarkData(byte[] data) {
            final CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getFaceLandmarkEventCallback()).ifPresent(callback -> callback.onFaceLandmarkData(data, camDevice));
            }
        }
    };
    /**
     * Errors and extracted feature data both go to the same face recognition listener, each tagged
     * with the current device.
     */
    private final FaceRecogNodeBase.NodeCallback mFaceRecogNodeCallback = new FaceRecogNodeBase.NodeCallback() {
        @Override
        public void onError(int error) {
            final CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getFaceRecognitionEventCallback()).ifPresent(callback -> callback.onError(error, camDevice));
            }
        }


        @Override
        public void onExtractFeatureData(FaceRecognitionFeatureData[] data) {
            final CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getFaceRecognitionEventCallback()).ifPresent(callback -> callback.onExtractFeatureData(data, camDevice));
            }
        }
    };
    private final HumanTrackingNodeBase.NodeCallback mHumanTrackingNodeCallback = new HumanTrackingNodeBase.NodeCallback() {
        @Override
        public void onHumanTrackingData(final byte[] data, final Rect[] faces, final Rect[] bodies) {
            final CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                // Logs the array lengths before forwarding, so both arrays must be non-null when
                // this callback fires.
                CLog.i(ARCORE_PLUS_PHOTO_TAG, "onHumanTrackingData - face num=%d, body num=%d", faces.length, bodies.length);
                Optional.ofNullable(mMakerCallbackManager.getHumanTrackingEventCallback()).ifPresent(callback -> callback.onHumanTrackingData(data, faces, bodies, camDevice));
            }
        }
    };

    /**
     * Sets up the YUV preview callback format and the per-frame handler that chooses between the
     * beauty path and the human tracking path.
     */
    public ArCorePlusPhotoMaker(final Handler hal3Handler, final Context context) {
        super(hal3Handler, context);

        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mCamDeviceMainPreviewCallback = (image, partialResult) -> {
            // The frame is processed only when lockIfFlagEnabled succeeds; otherwise it is skipped
            // and no listener, extra frame or preview callback sees it.
            if (mPreviewProcessLock.lockIfFlagEnabled()) {
                try {
                    // The retouch level picks the path. For example, level 3 runs the
                    // landmark-plus-tracking background chain and the beauty preview chain, while
                    // level 0 runs the landmark-only background chain and the tracking preview
                    // chain.
                    final int rt = mBeautyNode.getBeautyFaceRetouchLevel();
                    CLog.v(ARCORE_PLUS_PHOTO_TAG, "MainPreviewCallback onPreviewFrame - beautyFaceRetouchLevel=%d", rt);
                    if (rt > 0) {
                        // The background executor gets the unprocessed image first, and only then
                        // does the foreground chain produce the frame sent on by
                        // producePreviewFrame.
                        mArBgNodeChainExecutor.execute(image, new ExtraBundle());
                        final Image processedImage = mPreviewNodeChain.process(image);
                        producePreviewFrame(processedImage);
                    } else {
                        mArBgNodeChainExecutor2.execute(image, new ExtraBundle());
                        final Image processedImage = mPreviewNodeChain2.process(image);
                        producePreviewFrame(processedImage);
                    }
                    // The extra preview frame and the client preview callback both get the
                    // original camera image, not the chain's processed output.
                    produceExtraPreviewFrame(image);
                    CallbackHelper.PreviewCallbackHelper.onPreviewFrame(ARCORE_PLUS_PHOTO_TAG, mMainPreviewCallback, image, mCamDevice);
                } finally {
                    // Unlocking in finally keeps the lock from staying held if a node or callback
                    // throws, which would otherwise stall initializeMaker and releaseMaker.
                    mPreviewProcessLock.unlock();
                }
            }
        };
    }

    @Override
    protected SessionConfig.PreviewCbConfigCollector createPreviewCbConfig(CamCapability camCapability) {
        // Declares a single image callback stream built from the format, size and option fields;
        // the second argument is passed as null.
        return new SessionConfig.PreviewCbConfigCollector(
                new SessionConfig.ImageCbConfig(mMainPreviewCbImageFormat, mMainPreviewCbSize, mMainPreviewCbOption),
                null);
    }

    @Override
    protected void onPreviewResult(final CaptureResult partialResult, final CamCapability camCapability) {
        // Optional guards the window before initializeMaker or after releaseMaker, when the field
        // is null. The beauty node only gets results once initialized; the landmark node only gets
        // them while activated.
        Optional.ofNullable(mBeautyNode).filter(node -> node.isInitialized())
                .ifPresent(node -> node.setPreviewProperties(partialResult));

        Optional.ofNullable(mFaceLandmarkNode).filter(Node::isActivated)
                .ifPresent(node -> node.setLatestRepeatingCaptureResult(partialResult));
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, Supplier<Object>> getMakerPrivateKeyGetterExecutionMap() {
        // Built on first call by extending the parent's map, then cached and returned on every
        // later call.
        if (mMakerPrivateKeyGetterExecutionMap == null) {
            // Each lambda reads the node field each time it runs, like the setter map below, so
            // the getters always use the node instances that currently exist.
            mMakerPrivateKeyGetterExecutionMap = super.getMakerPrivateKeyGetterExecutionMap();

            // These suppliers dereference node fields, so reading a key before initializeMaker or
            // after releaseMaker hits a null node.
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_EFFECT_IGNORE, () -> mBeautyNode.getBeautyEffectIgnore());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_EYE_ENLARGE_LEVEL, () -> mBeautyNode.getEyeEnlargementLevel());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_RETOUCH_LEVEL, () -> mBeautyNode.getBeautyFaceRetouchLevel());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_DIRECTION, () -> mBeautyNode.getRelightDirection());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_LEVEL, () -> mBeautyNode.getRelightLevel());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_SLIM_FACE_LEVEL, () -> mBeautyNode.getSlimFaceLevel());
            // Orientation is read back from the beauty node alone, although the setter sends it to
            // three nodes.
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION, () -> mBeautyNode.getDeviceOrientation());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_BYPASS, () -> mBeautyNode.getBeautyBypass());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_STR, () -> mBeautyNode.getBeautyStrEnable());
            // The three ENABLE entries for landmark, recognition and tracking report the node's
            // activation state, not a stored flag.
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_FACE_LANDMARK, () -> mFaceLandmarkNode.isActivated());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_FACE_RECOGNITION, () -> mFaceRecogNode.isActivated());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_HUMAN_TRACKING, () -> mHumanTrackingNode.isActivated());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_RELIGHT_BEAUTY, () -> mBeautyNode.getRelightEnabled());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_SMART_BEAUTY, () -> mBeautyNode.getSmartBeautyEnable());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_SW_FACE_DETECTION, () -> mBeautyNode.getFaceDetectionEnable());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.FACE_LANDMARK_TYPE, () -> mFaceLandmarkNode.getFaceLandmarkType());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.FACE_LANDMARK_MODE, () -> mFaceLandmarkNode.getFaceLandmarkMode());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.HUMAN_TRACKING_MODE, () -> mHumanTrackingNode.getModeConfig());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.SMART_BEAUTY_LEVEL, () -> mBeautyNode.getSmartBeautyLevel());
        }
        return mMakerPrivateKeyGetterExecutionMap;
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        // Cached in the same way as the getter map: the parent's entries come first, and the puts
        // below replace any parent entry for the same key.
        if (mMakerPrivateKeySetterExecutionMap == null) {
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();

            // The casts need the boxed type to match exactly. For example, "(int) value" needs an
            // Integer, and passing a Long throws ClassCastException.
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_EFFECT_IGNORE, value -> mBeautyNode.setBeautyEffectIgnore((boolean) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_EYE_ENLARGE_LEVEL, value -> mBeautyNode.setEyeEnlargementLevel((int) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_RETOUCH_LEVEL, value -> mBeautyNode.setBeautyFaceRetouchLevel((int) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_DIRECTION, value -> mBeautyNode.setRelightDirection((Point) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_LEVEL, value -> mBeautyNode.setRelightLevel((int) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_SLIM_FACE_LEVEL, value -> mBeautyNode.setSlimFaceLevel((int) value));
            // Goes through setDeviceOrientation, so one value reaches the beauty, face landmark
            // and human tracking nodes.
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION, value -> setDeviceOrientation((int) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_BYPASS, value -> mBeautyNode.setBeautyBypass((boolean) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_STR, value -> mBeautyNode.setBeautyStrEnable((boolean) value));
            // Turning landmark or recognition on or off reinitialises the node with false as the
            // second argument, while human tracking below passes true.
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_FACE_LANDMARK, value -> mFaceLandmarkNode.initializeNode((boolean) value, false));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_FACE_RECOGNITION, value -> mFaceRecogNode.initializeNode((boolean) value, false));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_RELIGHT_BEAUTY, value -> mBeautyNode.setRelightEnabled((boolean) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_SMART_BEAUTY, value -> mBeautyNode.setSmartBeautyEnable((boolean) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_SW_FACE_DETECTION, value -> mBeautyNode.setFaceDetectionEnable((boolean) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_HUMAN_TRACKING, value -> mHumanTrackingNode.initializeNode((boolean) value, true));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.FACE_LANDMARK_TYPE, value -> mFaceLandmarkNode.setFaceLandmarkType(((int) value)));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.FACE_LANDMARK_MODE, value -> mFaceLandmarkNode.setFaceLandmarkMode(((int) value)));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.HUMAN_TRACKING_MODE, value -> mHumanTrackingNode.setModeConfig(((int) value)));
            // Setter-only key: it forwards the request object to the face recognition node and has
            // no matching getter entry.
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.REQUEST_FR_FEATURE_DATA, value -> mFaceRecogNode.requestFRFeatureData((FRFeatureDataRequest) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.SMART_BEAUTY_LEVEL, value -> mBeautyNode.setSmartBeautyLevel((int) value));
        }
        return mMakerPrivateKeySetterExecutionMap;
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, MakerBase.ApplyRepeatingKeyExecutor<Object, Integer>> getApplyRepeatingKeyExecutionMap() {
        // Each executor runs after a setter and returns the result of applyRepeatingKey, so the
        // request matches the node state the setter just changed.
        if (mApplyRepeatingKeyExecutionMap == null) {
            mApplyRepeatingKeyExecutionMap = super.getApplyRepeatingKeyExecutionMap();

            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.BEAUTY_EYE_ENLARGE_LEVEL,
                    value -> {
                        enableProducePreviewFrame(mBeautyNode.needPreviewBeauty());
                        return applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_LIVE_BEAUTY, mBeautyNode.needPreviewBeauty());
                    });
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_RETOUCH_LEVEL,
                    value -> {
                        enableProducePreviewFrame(mBeautyNode.needPreviewBeauty());
                        return applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_LIVE_BEAUTY, mBeautyNode.needPreviewBeauty());
                    });
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.BEAUTY_SLIM_FACE_LEVEL,
                    value -> {
                        enableProducePreviewFrame(mBeautyNode.needPreviewBeauty());
                        return applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_LIVE_BEAUTY, mBeautyNode.needPreviewBeauty());
                    });
            // Boolean keys pass the new value straight to their repeating key; the cast needs a
            // Boolean.
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_FACE_LANDMARK,
                    value -> applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_FACE_LANDMARK, (boolean) value));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_FACE_RECOGNITION,
                    value -> applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_FACE_RECOGNITION, (boolean) value));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_HUMAN_TRACKING,
                    value -> applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_HUMAN_TRACKING, (boolean) value));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_RELIGHT_BEAUTY,
                    value -> applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_RELIGHT_BEAUTY, (boolean) value));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_SW_FACE_DETECTION,
                    value -> applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_SW_FACE_DETECTION, (boolean) value));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.SMART_BEAUTY_LEVEL,
                    value -> {
                        enableProducePreviewFrame(mBeautyNode.needPreviewBeauty());
                        return applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_LIVE_BEAUTY, mBeautyNode.needPreviewBeauty());
                    });
        }
        return mApplyRepeatingKeyExecutionMap;
    }

    /**
     * All three nodes must exist, so this is valid only between initializeMaker and releaseMaker;
     * the beauty node is updated first, then landmark, then tracking.
     */
    private void setDeviceOrientation(int value) {
        mBeautyNode.setDeviceOrientation(value);
        mFaceLandmarkNode.setDeviceOrientation(value);
        mHumanTrackingNode.setDeviceOrientation(value);
    }

    @Override
    protected void initializeMaker() {
        // The parent is initialised first, so mCamDevice and mMainPreviewCbSize are set before the
        // capability and node sizes are read.
        super.initializeMaker();
        CLog.i(ARCORE_PLUS_PHOTO_TAG, "initializeMaker E");
        // Holding the lock makes the frame callback wait until every node, chain and executor it
        // uses has been assigned.
        mPreviewProcessLock.lock();
        try {
            final CamCapability cap = mCamDevice.getCamCapability();
            // initialize nodes
            {
                mBeautyNode = NodeFactory.create(BeautyNodeBase.class, new BeautyNodeBase.BeautyInitParam(mMainPreviewCbSize, cap), mBeautyNodeCallback);
                // In this class only the beauty node is initialised here; the other nodes wait for
                // their ENABLE setter to call initializeNode.
                mBeautyNode.setPreviewBeautyEnable(true);
                mBeautyNode.initialize(true, true);
                mHumanTrackingNode = NodeFactory.create(HumanTrackingNodeBase.class, new HumanTrackingNodeBase.HumanTrackingInitParam(mMainPreviewCbSize, cap), mHumanTrackingNodeCallback);
                mFaceLandmarkNode = NodeFactory.create(FaceLandmarkNodeBase.class, new FaceLandmarkNodeBase.FaceLandmarkInitParam(mMainPreviewCbSize, cap), mFaceLandmarkNodeCallback);
                mFaceRecogNode = NodeFactory.create(FaceRecogNodeBase.class, mMainPreviewCbSize, mFaceRecogNodeCallback);
            }
            // make nodeChains
            {
                // Each chain gets its own numeric key and port type. The preview chains map Image
                // to Image, while the background chains take ImageBuffer and return nothing.
                mPreviewNodeChain = new NodeChain<Image, Image>(new NodeChain.Key<Image, Image>(1, Node.PORT_TYPE_PREVIEW) { });
                mPreviewNodeChain.addNode(mBeautyNode, BeautyNodeBase.class, Node.PORT_TYPE_PREVIEW);

                mPreviewNodeChain2 = new NodeChain<Image, Image>(new NodeChain.Key<Image, Image>(2, Node.PORT_TYPE_PREVIEW) { });
                mPreviewNodeChain2.addNode(mHumanTrackingNode, HumanTrackingNodeBase.class, Node.PORT_TYPE_PREVIEW);
                // The same landmark and tracking node instances sit in both background chains and
                // in mPreviewNodeChain2, so their state is shared across both frame paths.
                final NodeChain<ImageBuffer, Void> bodyTrackingNodeChain = new NodeChain<ImageBuffer, Void>(new NodeChain.Key<ImageBuffer, Void>(3, Node.PORT_TYPE_BACKGROUND_PREVIEW) { });
                bodyTrackingNodeChain.addNode(mFaceLandmarkNode, FaceLandmarkNodeBase.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
                bodyTrackingNodeChain.addNode(mHumanTrackingNode, HumanTrackingNodeBase.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
                final NodeChain<ImageBuffer, Void> nodeChain2 = new NodeChain<ImageBuffer, Void>(new NodeChain.Key<ImageBuffer, Void>(4, Node.PORT_TYPE_BACKGROUND_PREVIEW) { });
                nodeChain2.addNode(mFaceLandmarkNode, FaceLandmarkNodeBase.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
                // Both executors are sized to the preview callback size, which matches the frames
                // that reach them.
                mArBgNodeChainExecutor = new MakerUtils.BgNodeChainExecutor(bodyTrackingNodeChain, mMainPreviewCbSize);
                mArBgNodeChainExecutor2 = new MakerUtils.BgNodeChainExecutor(nodeChain2, mMainPreviewCbSize);
            }

            // make node connections
            {
                // The face recognition node is in no chain, so its only input in this code is this
                // port fed by the landmark node's output.
                Node.connectPort(mFaceLandmarkNode.OUTPUTPORT_CUSTOM_FR, mFaceRecogNode.INPUT_PORT_CUSTOM_FR);
            }
        } finally {
            mPreviewProcessLock.unlock();
        }
        CLog.i(ARCORE_PLUS_PHOTO_TAG, "initializeMaker X");
    }

    @Override
    protected void releaseMaker() {
        // The parent is released before this class's own resources, the reverse of
        // initializeMaker, which calls the parent first.
        super.releaseMaker();
        CLog.i(ARCORE_PLUS_PHOTO_TAG, "releaseMaker");
        // The lock keeps a frame callback from running while fields are being released and set to
        // null.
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
            if (mPreviewNodeChain2 != null) {
                mPreviewNodeChain2.release();
                mPreviewNodeChain2 = null;
            }
            if (mArBgNodeChainExecutor != null) {
                mArBgNodeChainExecutor.release();
                mArBgNodeChainExecutor = null;
            }
            if (mArBgNodeChainExecutor2 != null) {
                mArBgNodeChainExecutor2.release();
                mArBgNodeChainExecutor2 = null;
            }
            // The landmark and tracking fields are only set to null here; release is called on the
            // beauty node, both chains, both executors and the face recognition node.
            mFaceLandmarkNode = null;
            if (mFaceRecogNode != null) {
                mFaceRecogNode.release();
            }
            mFaceRecogNode = null;
            mHumanTrackingNode = null;
        } finally {
            mPreviewProcessLock.unlock();
        }
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return ARCORE_PLUS_PHOTO_TAG;
    }
}
