/*
 * Runs a depth-based food shot. Setting a seed point through the maker private key starts
 * DETECT_AF, and onPreviewResult then watches capture results until autofocus settles. If it
 * focused, GET_DATA starts with the AF result: the next main preview frame and the next depth
 * frame at or after its timestamp go to the depth food node, which reports a food region through
 * mDepthFoodCallback to the FoodEventCallback. If AF settles unfocused, the node's default region
 * is reported and the sequence cleared. initializeMaker must build the node before seed points or
 * frames can use it, and takePicture sends a separate first-composite JPEG capture.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.hardware.camera2.CaptureResult;
import android.media.Image;
import android.os.Handler;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.CamDeviceRequestOptions;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.callback.FoodEventCallback;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.DynamicShotInfo;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.food.FoodNodeBase;
import com.samsung.android.camera.core2.node.food.depthFood.DepthFoodNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.NativeUtils;
import com.samsung.android.camera.core2.util.Sequencer;

import java.util.HashMap;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

/* Maker for depth food shots */
/* package */ class DepthFoodPhotoMaker extends PhotoMakerBase {
    private static final CLog.Tag DEPTH_FOOD_PHOTO_TAG = new CLog.Tag(DepthFoodPhotoMaker.class.getSimpleName());
    /**
     * Enabled and reset only by the sequencer callback, and read by onPreviewResult. Its methods
     * are synchronized so a reset never interleaves with a result check.
     */
    private final AfDetector mAfDetector = new AfDetector();
    /**
     * DETECT_AF runs while waiting for AF to settle after a seed point. GET_DATA then carries the
     * AfResult while the two preview streams are fed to the node.
     */
    private final Sequencer mFoodResultRegionSequencer
            = new Sequencer("FoodResultRegionSequencer", "DETECT_AF", "GET_DATA");
    /**
     * Created in initializeMaker and nulled in releaseMaker, both while holding the two preview
     * locks.
     */
    private NodeChain<Image, Image> mPreviewNodeChain;
    private DepthFoodNodeBase mDepthFoodNode;

    public DepthFoodPhotoMaker(Handler handler, Context context) {
        super(handler, context);

        // Main preview and thumbnail use YUV, the first composite picture uses JPEG and preview
        // depth uses raw sensor buffers. The node is sized from the main preview size and the
        // preview depth size.
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
        mPreviewDepthCbImageFormat = ImageFormat.RAW_SENSOR;
        mThumbnailCbImageFormat = ImageFormat.YUV_420_888;

        /* Main Preview callback */
        mCamDeviceMainPreviewCallback = (image, camCapability) -> {
            // A frame is handled only when lockIfFlagEnabled succeeds. initializeMaker and
            // releaseMaker take the same lock, so the node chain cannot be replaced while a frame
            // is inside it.
            if (mPreviewProcessLock.lockIfFlagEnabled()) {
                try {
                    if (mFoodResultRegionSequencer.isValidSequence("GET_DATA", "GET_PREVIEW")) {
                        AfDetector.AfResult afResult =
                                (AfDetector.AfResult) mFoodResultRegionSequencer.getSequenceData("GET_DATA");
                        // Frames older than the AF result are skipped so the node sees a frame
                        // taken after focus settled. For example, with an AF timestamp of 1000, a
                        // frame at 990 is ignored and the next one at 1033 is processed.
                        if (afResult != null && image.getTimestamp() >= afResult.timeStamp) {
                            mPreviewNodeChain.process(image);

                            try {
                                // Ending the GET_PREVIEW condition marks the preview half of
                                // GET_DATA as done. A failure here is only logged, so the frame
                                // still reaches the app callback below.
                                mFoodResultRegionSequencer.endSequence("GET_DATA", "GET_PREVIEW");
                            } catch (IllegalArgumentException | InvalidOperationException e) {
                                CLog.w(DEPTH_FOOD_PHOTO_TAG, "onPreviewFrame - " + e);
                            }
                        }
                    }

                    // The app preview callback gets every locked frame, whether or not it went to
                    // the food node.
                    CallbackHelper.PreviewCallbackHelper.onPreviewFrame(
                            DEPTH_FOOD_PHOTO_TAG, mMainPreviewCallback, image, mCamDevice);
                } finally {
                    mPreviewProcessLock.unlock();
                }
            }
        };

        /*  Preview Depth callback */
        mCamDevicePreviewDepthCallback = (image, camCapability) -> {
            if (mPreviewDepthProcessLock.lockIfFlagEnabled()) {
                try {
                    if (mFoodResultRegionSequencer.isValidSequence("GET_DATA", "GET_PREVIEW_DEPTH")) {
                        AfDetector.AfResult afResult =
                                (AfDetector.AfResult) mFoodResultRegionSequencer.getSequenceData("GET_DATA");
                        if (afResult != null && image.getTimestamp() >= afResult.timeStamp) {

                            // The depth frame bypasses the node chain and is set directly on the
                            // node's depth-map input port. It is wrapped as a direct buffer
                            // together with its image info.
                            Node.set(mDepthFoodNode.INPUTPORT_DEPTHMAP, ImageBuffer.wrap(
                                    NativeUtils.getDirectBufferfromImage(image), new ImageInfo(image, null)));

                            try {
                                mFoodResultRegionSequencer.endSequence("GET_DATA", "GET_PREVIEW_DEPTH");
                            } catch (IllegalArgumentException | InvalidOperationException e) {
                                CLog.w(DEPTH_FOOD_PHOTO_TAG, "onPreviewDepth - " + e);
                            }
                        }
                    }
                } finally {
                    mPreviewDepthProcessLock.unlock();
                }
            }
        };

        // GET_DATA has one condition per stream, so the preview callback and the depth callback
        // each end their own part.
        mFoodResultRegionSequencer.addCondition("GET_DATA", "GET_PREVIEW", "GET_PREVIEW_DEPTH");
        // The detector looks at results only while DETECT_AF runs. Starting DETECT_AF resets and
        // enables detection, and completing it resets and disables detection.
        mFoodResultRegionSequencer.setSequenceCallback(new Sequencer.SequenceCallback() {
            @Override
            public void onSequenceStarted(String sequenceName) {
                if ("DETECT_AF".equals(sequenceName)) {
                    mAfDetector.enableDetection(true);
                }
            }

            @Override
            public void onSequenceComplete(String sequenceName) {
                if ("DETECT_AF".equals(sequenceName)) {
                    mAfDetector.enableDetection(false);
                }
            }
        });
    }

    @Override
    public synchronized void takePicture(DynamicShotInfo dsInfo) throws CamAccessException {
        CLog.i(
                DEPTH_FOOD_PHOTO_TAG,
                "takePicture - dynamicShotInfo %s runningPhysicalId %s DFovStreamType %s",
                dsInfo,
                mRunningPhysicalId,
                mDFovStreamType
        );
        CamCapability myCamCap = mCamDevice.getCamCapability();

        //  physical id to capture: running physical id, or the camera id if none is running
        mCapturePhysicalId = Integer.parseInt(
                Optional.ofNullable(mRunningPhysicalId).orElse(myCamCap.getCameraId())
        );

        // The session must be CONNECTED before any request is built.
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        CamDeviceRequestOptions.Builder builder = CamDeviceRequestOptions.createRequestOptions();
        // Dynamic shot keys are added only when the capability reports support. The device-info
        // key needs its own capability flag, and whether the preview target is included follows
        // the dynamic shot extra info.
        if(myCamCap.getSamsungFeatureDynamicShotInfoAvailable()) {
            builder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_HINT, dsInfo.getDsCondition());

            builder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_EXTRA_INFO, dsInfo.getDsExtraInfo());
            if(myCamCap.getSamsungFeatureDynamicShotDeviceInfoAvailable()) {
                builder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_DEVICE_INFO, dsInfo.getDsDeviceInfo());
            }

            builder.put(SemCaptureRequest.CONTROL_CAPTURE_PHYSICAL_ID, mCapturePhysicalId);

            builder.setPreview(DynamicShotUtils.getDsExtraInfoNeedPreviewTarget(dsInfo.getDsExtraInfo()));
        }
        builder.setPicture(CamDeviceRequestOptions.PictureRequestType.FIRST_COMP, true);
        // The thumbnail and picture depth outputs are requested only when their callback sizes are
        // set.
        builder.setThumbnail(mThumbnailCbImageSize != null);
        builder.setPicDepth(mPictureDepthCbImageSize != null);

        try {
            mCamDevice.takePicture(builder.build());
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("takePicture fail", e);
        }
    }

    @Override
    protected void onPreviewResult(CaptureResult result, CamCapability camCapability) {
        // checkAfState returns true only once per detection: on the first result after an AF
        // trigger start whose state is no longer scanning.
        if (mFoodResultRegionSequencer.isValidSequence("DETECT_AF") && mAfDetector.checkAfState(result)) {
            AfDetector.AfResult afResult = mAfDetector.getAfResult();
            if (afResult != null) {
                // PASSIVE_FOCUSED or FOCUSED_LOCKED counts as success: DETECT_AF ends and GET_DATA
                // starts carrying the AfResult for the frame timestamp checks. Any other settled
                // state, such as NOT_FOCUSED_LOCKED, takes the else branch.
                if (afResult.afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED
                        || afResult.afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED) {

                    try {
                        mFoodResultRegionSequencer.endSequence("DETECT_AF");
                        mFoodResultRegionSequencer.startSequence("GET_DATA", afResult);
                    } catch (IllegalArgumentException | InvalidOperationException e) {
                        CLog.w(DEPTH_FOOD_PHOTO_TAG, "onPreviewResult - " + e);
                    }

                } else {
                    /* AF did not focus: report the default food region and stop detecting */
                    DepthFoodNodeBase depthFoodNode = mDepthFoodNode;
                    FoodEventCallback foodEventCallback = mMakerCallbackManager.getFoodEventCallback();
                    // If the node is absent (before initializeMaker or after releaseMaker) or no
                    // food callback is registered, nothing is reported, but the sequence is still
                    // cleared.
                    if (depthFoodNode != null && foodEventCallback != null) {
                        int[] defaultFoodRegion = depthFoodNode.getDefaultFoodResultRegion();
                        if (defaultFoodRegion != null) {
                            foodEventCallback.onFoodResultRegion(defaultFoodRegion, mCamDevice);
                        }
                    }

                    // Clearing drops DETECT_AF, so no further results are examined until
                    // setSeedPoint starts it again.
                    mFoodResultRegionSequencer.clearSequence();
                }
            }
        }
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, Supplier<Object>> getMakerPrivateKeyGetterExecutionMap() {
        // Built once on first call, extending the base map. The getter reads the current node on
        // each call.
        if (mMakerPrivateKeyGetterExecutionMap == null) {
            mMakerPrivateKeyGetterExecutionMap = super.getMakerPrivateKeyGetterExecutionMap();

            // The lambda reads mDepthFoodNode at call time, so getting this key needs the node
            // created by initializeMaker.
            mMakerPrivateKeyGetterExecutionMap.put(
                    MakerPrivateKey.FOOD_SHOT_FOCUS_POSITION,
                    () -> mDepthFoodNode.getSeedPoint());
        }

        return mMakerPrivateKeyGetterExecutionMap;
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        // Built once, in the same way as the getter map. The value must be a PointF, because it is
        // cast before setSeedPoint.
        if (mMakerPrivateKeySetterExecutionMap == null) {
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();

            mMakerPrivateKeySetterExecutionMap.put(
                    MakerPrivateKey.FOOD_SHOT_FOCUS_POSITION,
                    (Consumer<Object>) value -> setSeedPoint((PointF) value));
        }

        return mMakerPrivateKeySetterExecutionMap;
    }

    /**
     * A new seed point restarts the whole flow: any DETECT_AF or GET_DATA in progress is cleared
     * and DETECT_AF starts again, which resets the AF detector. The node must already exist.
     */
    private void setSeedPoint(PointF seedPoint) {
        CLog.v(DEPTH_FOOD_PHOTO_TAG, "setSeedPoint - %s", seedPoint);
        mDepthFoodNode.setSeedPoint(seedPoint);

        try {
            mFoodResultRegionSequencer.clearSequence();
            mFoodResultRegionSequencer.startSequence("DETECT_AF");
        } catch (IllegalArgumentException | InvalidOperationException e) {
            CLog.e(DEPTH_FOOD_PHOTO_TAG, "setSeedPoint fail - " + e);
        }
    }

    @Override
    protected void initializeMaker() {
        CLog.i(DEPTH_FOOD_PHOTO_TAG, "initializeMaker E");
        // The main lock is taken before the depth lock, in the same order as releaseMaker, so
        // neither frame callback can see a half-built node or chain.
        mPreviewProcessLock.lock();
        mPreviewDepthProcessLock.lock();
        try {
            mDepthFoodNode = NodeFactory.create(
                    DepthFoodNodeBase.class,
                    mMainPreviewCbSize,
                    mPreviewDepthCbImageSize,
                    mDepthFoodCallback
            );
            mDepthFoodNode.initialize(true);

            mPreviewNodeChain = new NodeChain<>(new NodeChain.Key<Image, Image>(1, Node.PORT_TYPE_PREVIEW) {
            });
            mPreviewNodeChain.addNode(mDepthFoodNode, DepthFoodNodeBase.class, Node.PORT_TYPE_PREVIEW);
        } finally {
            mPreviewDepthProcessLock.unlock();
            mPreviewProcessLock.unlock();
        }

        // Runs after the locks are released: the food-maker and preview-depth repeating keys are
        // enabled once the node and chain exist.
        mRepeatingModeManager.enableRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_FOOD_MAKER, true);
        mRepeatingModeManager.enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_PREVIEW_DEPTH, true);
        CLog.i(DEPTH_FOOD_PHOTO_TAG, "initializeMaker X");
    }

    @Override
    protected void releaseMaker() {
        CLog.i(DEPTH_FOOD_PHOTO_TAG, "releaseMaker");
        mPreviewProcessLock.lock();
        mPreviewDepthProcessLock.lock();
        try {
            //  drop any pending food region sequence before releasing the nodes
            mFoodResultRegionSequencer.clearSequence();

            if (mPreviewNodeChain != null) {
                mPreviewNodeChain.release();
                mPreviewNodeChain = null;
            }

            // With the node nulled, onPreviewResult skips the default-region report.
            mDepthFoodNode = null;
        } finally {
            mPreviewDepthProcessLock.unlock();
            mPreviewProcessLock.unlock();
        }
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return DEPTH_FOOD_PHOTO_TAG;
    }

    @Override
    public int getMakerShootingMode() {
        return 9;
    }

    /**
     * Tracks one AF attempt. It first waits for a result whose AF trigger is START. It then keeps
     * the first later result that has both an AF state and a timestamp and is not in an active or
     * passive scan.
     */
    private static class AfDetector {
        private boolean mDetectionStarted;
        private boolean mAfTriggered;
        private AfResult mAfResult;

        private synchronized boolean checkAfState(CaptureResult result) {
            if (!mDetectionStarted) {
                return false;
            }

            if (!mAfTriggered) {
                // Once a trigger start is seen, the flag stays set until enableDetection resets
                // it.
                mAfTriggered = Objects.equals(
                        SemCaptureResult.get(result, CaptureResult.CONTROL_AF_TRIGGER),
                        CaptureResult.CONTROL_AF_TRIGGER_START);
            }

            // Checking for a null mAfResult makes detection fire only once. For example, START
            // with ACTIVE_SCAN returns false, a later ACTIVE_SCAN returns false, and then
            // FOCUSED_LOCKED at 5000 is stored and returns true, with every result after that
            // returning false.
            if (mAfTriggered && mAfResult == null) {
                Integer afState = SemCaptureResult.get(result, CaptureResult.CONTROL_AF_STATE);
                Long timeStamp = SemCaptureResult.get(result, CaptureResult.SENSOR_TIMESTAMP);
                if (afState != null && timeStamp != null && !Objects.equals(
                        afState, CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN)
                        && !Objects.equals(afState, CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN)) {
                    mAfResult = new AfResult(afState, timeStamp);
                    CLog.i(
                            DEPTH_FOOD_PHOTO_TAG, "AF Result Detected - state %d, timeStamp %d",
                            mAfResult.afState, mAfResult.timeStamp);
                    return true;
                }
            }
            return false;
        }

        /**
         * Enabling and disabling both clear the trigger flag and the result, so each DETECT_AF
         * starts from a clean state.
         */
        private synchronized void enableDetection(boolean enable) {
            mAfTriggered = false;
            mAfResult = null;
            mDetectionStarted = enable;
        }

        synchronized AfResult getAfResult() {
            return mAfResult;
        }

        private static class AfResult {
            private final int afState;
            private final long timeStamp;

            private AfResult(int afState, long timeStamp) {
                this.afState = afState;
                this.timeStamp = timeStamp;
            }
        }
    }

    /* Callback from Depth Food node */
    private final FoodNodeBase.NodeCallback mDepthFoodCallback
            = new FoodNodeBase.NodeCallback() {
        @Override
        public void onFoodResultRegion(int[] foodResultRegion) {
            // mCamDevice is read once into a local, and the report is dropped if there is no
            // device. A missing FoodEventCallback is also skipped.
            CamDevice camDevice = mCamDevice;
            if (camDevice == null) {
                return;
            }

            FoodEventCallback foodEventCallback = mMakerCallbackManager.getFoodEventCallback();

            Optional.ofNullable(foodEventCallback).ifPresent(it
                    -> it.onFoodResultRegion(foodResultRegion, camDevice)
            );
        }
    };
}
