/*
 * Takes single JPEG photos and, when the camera has no hardware object detector, runs a saliency
 * food node on preview frames to report food regions. A two-step sequencer gates the node.
 * onPreviewResult watches capture results for an AF trigger and a settled AF state, then either
 * completes DETECT_AF with that state and timestamp, or sends the node's default region and aborts
 * if AF did not focus. The preview callback then hands the first frame at or after that timestamp
 * to a background node chain, completing GET_DATA. A new seed point restarts the sequence, and
 * mPreviewProcessLock keeps setup, per-frame work and teardown from overlapping.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.hardware.camera2.CaptureResult;
import android.os.Handler;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.CamDeviceRequestOptions;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.callback.FoodEventCallback;
import com.samsung.android.camera.core2.callback.MakerStateCallback;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.DynamicShotInfo;
import com.samsung.android.camera.core2.container.WatermarkInfo;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.food.FoodNodeBase;
import com.samsung.android.camera.core2.node.food.saliencyFood.SaliencyFoodNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ExecutorServiceEx;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.Sequencer;

import java.util.HashMap;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * PhotoMaker who uses saliency food node's seedPoint or its default food result region
 * in order to deliver food events
 */
class SaliencyFoodPhotoMaker extends PhotoMakerBase {
    private static final CLog.Tag SALIENCY_FOOD_PHOTO_TAG
            = new CLog.Tag(SaliencyFoodPhotoMaker.class.getSimpleName());

    /**
     * Created only when the hardware detector is missing; it is null before initializeMaker, after
     * releaseMaker, and in hardware-detector mode.
     */
    private SaliencyFoodNodeBase mSaliencyFoodNode;
    /**
     * Runs the one-node background chain holding mSaliencyFoodNode on preview images; it is built
     * and released together with the node under mPreviewProcessLock.
     */
    private MakerUtils.BgNodeChainExecutor mSaliencyFoodBgNodeChainExecutor;

    /**
     * Wraps the single-thread scheduler made in createExecutorService so shutdownExecutorService
     * can stop it; the sequencer delivers its callbacks on that thread.
     */
    private ExecutorServiceEx mExecutorServiceEx;
    /**
     * Orders DETECT_AF before GET_DATA; null in hardware-detector mode and after release, which is
     * why onPreviewResult reads it through a local copy.
     */
    private Sequencer mFoodResultRegionSequencer;

    /**
     * Polled by onPreviewResult and armed or disarmed by mSequenceCallback on the executor thread;
     * its methods are synchronized so both threads see one consistent state.
     */
    private final AfDetector mAfDetector = new AfDetector();

    /**
     * Sensor timestamp of the AfResult that completed DETECT_AF last; frames older than it leave
     * GET_DATA pending.
     */
    private volatile long mAfResultTimeStamp;

    /**
     * Set in connectCamDevice from the capability; true makes the seed-point accessors,
     * onPreviewResult and the preview-frame check skip the food node.
     */
    private boolean mObjectDetectorAvailable;

    public SaliencyFoodPhotoMaker(Handler cameraHandler, Context appContext) {
        super(cameraHandler, appContext);

        // YUV preview frames feed the food node; the first composite picture is delivered as JPEG.
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
        mThumbnailCbImageFormat = ImageFormat.YUV_420_888;

        // Runs for each main preview frame, but only when the preview lock is obtained; a frame
        // that gets the lock is forwarded to the client callback whether or not the food node ran
        // on it.
        mCamDeviceMainPreviewCallback = (image, capability) -> {
            if (mPreviewProcessLock.lockIfFlagEnabled()) {
                try {
                    // Example: with AF settled at timestamp 1000, a frame stamped 990 leaves
                    // GET_DATA pending and is only forwarded. A frame stamped 1005 completes
                    // GET_DATA, is checked again against the timestamp stored as DETECT_AF step
                    // data, and is handed to the background chain. A null result from completeStep
                    // means nothing runs.
                    if (!mObjectDetectorAvailable
                            && mFoodResultRegionSequencer.isCurrentStep(SequenceStep.GET_DATA)
                            && image.getTimestamp() >= mAfResultTimeStamp) {
                        /**
                         * Invoke foodNode only when image is after AF result
                         */
                        Optional.ofNullable(mFoodResultRegionSequencer.completeStep(SequenceStep.GET_DATA))
                                .map(
                                        sequenceInfo -> (AfDetector.AfResult) sequenceInfo
                                                .getSequenceBundle()
                                                .getStepData(SequenceStep.DETECT_AF)
                                )
                                .filter(afResult -> image.getTimestamp() >= afResult.timeStamp)
                                .ifPresent(
                                        afResult -> mSaliencyFoodBgNodeChainExecutor
                                                .execute(image, new ExtraBundle())
                                );
                    }
                    CallbackHelper.PreviewCallbackHelper.onPreviewFrame(
                            SALIENCY_FOOD_PHOTO_TAG, mMainPreviewCallback, image, mCamDevice);
                } finally {
                    mPreviewProcessLock.unlock();
                }
            }
        };
    }

    /**
     * Builds the single thread that runs sequencer callbacks and keeps a wrapper of it for
     * shutdownExecutorService.
     */
    private ExecutorService createExecutorService() {
        ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
        mExecutorServiceEx = new ExecutorServiceEx(service);

        return service;
    }

    /**
     * Returns null in hardware-detector mode, so FOOD_SHOT_FOCUS_POSITION reads as null there;
     * otherwise the food node must already exist, which initializeMaker ensures.
     */
    private PointF getSeedPoint() {
        if (mObjectDetectorAvailable) {
            return null;
        }

        final PointF seedPoint = mSaliencyFoodNode.getSeedPoint();
        CLog.d(SALIENCY_FOOD_PHOTO_TAG, "getSeedPoint - %s", seedPoint);
        return seedPoint;
    }

    @Override
    public synchronized void connectCamDevice(CamDevice camDevice,
                                              DeviceConfiguration deviceConfiguration,
                                              MakerStateCallback makerStateCallback,
                                              Handler cameraHandler) throws CamAccessException {
        // The parent connect runs first; if it throws CamAccessException, the detector choice
        // below is not made.
        super.connectCamDevice(camDevice, deviceConfiguration, makerStateCallback, cameraHandler);

        final CamCapability cameraDeviceCapability = camDevice.getCamCapability();
        mObjectDetectorAvailable = cameraDeviceCapability.getSamsungFeatureObjectDetectorAvailable();
        if (mObjectDetectorAvailable) {
            CLog.i(SALIENCY_FOOD_PHOTO_TAG, "connectCamDevice - use uniHAL objectDetector");
        } else {
            CLog.i(SALIENCY_FOOD_PHOTO_TAG, "connectCamDevice - use foodNode objectDetector");
            // Only the food-node path needs the food repeating key, so it is enabled just here.
            mRepeatingModeManager.enableRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_FOOD_MAKER, true);
        }
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, Supplier<Object>> getMakerPrivateKeyGetterExecutionMap() {
        // Built once on first use as the parent's map plus a getter for FOOD_SHOT_FOCUS_POSITION;
        // later calls return the cached map.
        if (mMakerPrivateKeyGetterExecutionMap == null) {
            mMakerPrivateKeyGetterExecutionMap = super.getMakerPrivateKeyGetterExecutionMap();
            mMakerPrivateKeyGetterExecutionMap.put(
                    MakerPrivateKey.FOOD_SHOT_FOCUS_POSITION,
                    () -> getSeedPoint()
            );
        }
        return mMakerPrivateKeyGetterExecutionMap;
    }

    /**
     * Ignored in hardware-detector mode. Otherwise it hands the point to the food node and
     * restarts the sequencer, so a new AF result must be detected before a frame is analysed with
     * this seed.
     */
    private void setSeedPoint(PointF seedPoint) {
        if (mObjectDetectorAvailable) {
            return;
        }

        CLog.d(SALIENCY_FOOD_PHOTO_TAG, "setSeedPoint - %s", seedPoint);
        mSaliencyFoodNode.setSeedPoint(seedPoint);
        mFoodResultRegionSequencer.restartSequence();
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        // Built once, like the getter map; the setter casts the value to PointF, so a value of any
        // other type fails with ClassCastException.
        if (mMakerPrivateKeySetterExecutionMap == null) {
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();

            mMakerPrivateKeySetterExecutionMap.put(
                    MakerPrivateKey.FOOD_SHOT_FOCUS_POSITION,
                    makerPrivateKeyValue -> setSeedPoint((PointF) makerPrivateKeyValue)
            );
        }
        return mMakerPrivateKeySetterExecutionMap;
    }

    /**
     * Step order matters: GET_DATA can complete only after DETECT_AF has, and the preview callback
     * relies on that.
     */
    private void initFoodResultRegionSequencer(ExecutorService executorService) {
        mFoodResultRegionSequencer = new Sequencer(
                new Sequencer.Configuration.Builder("FoodResultRegionSequencer")
                        .addStep(SequenceStep.DETECT_AF)
                        .addStep(SequenceStep.GET_DATA)
                        .build()
        );

        // Callbacks, including the AF detector switches, run on the given single-thread executor
        // rather than on the caller's thread.
        mFoodResultRegionSequencer.setSequenceCallback(mSequenceCallback, executorService);
    }

    @Override
    protected void initializeMaker(CamCapability camCapability) {
        CLog.i(SALIENCY_FOOD_PHOTO_TAG, "initializeMaker E");

        if (camCapability.getSamsungFeatureObjectDetectorAvailable()) {
            /**
             * use uniHAL objectDetector - no need to set foodNode object into bgNodeChainExecutor
             */
        } else {
            // The executor is created before the lock is taken. Everything the preview callback
            // reads is then built while holding mPreviewProcessLock, so a frame cannot see the
            // sequencer set while the chain is still missing.
            final ExecutorService executorService = createExecutorService();

            mPreviewProcessLock.lock();
            try {
                initFoodResultRegionSequencer(executorService);

                mSaliencyFoodNode = NodeFactory.create(SaliencyFoodNodeBase.class,
                        mMainPreviewCbSize, mSaliencyFoodCallback);
                mSaliencyFoodNode.initialize(true);

                NodeChain<ImageBuffer, Void> nodeChain
                        = new NodeChain<ImageBuffer, Void>(
                        new NodeChain.Key<ImageBuffer, Void>(
                                2, Node.PORT_TYPE_BACKGROUND_PREVIEW) {
                        }
                );
                nodeChain.addNode(
                        mSaliencyFoodNode,
                        SaliencyFoodNodeBase.class,
                        Node.PORT_TYPE_BACKGROUND_PREVIEW
                );

                // The chain executor takes frames at the main preview callback size, the same size
                // the node was created with.
                mSaliencyFoodBgNodeChainExecutor = new MakerUtils.BgNodeChainExecutor(nodeChain, mMainPreviewCbSize);
            } finally {
                mPreviewProcessLock.unlock();
            }
        }

        CLog.i(SALIENCY_FOOD_PHOTO_TAG, "initializeMaker X");
    }

    @Override
    protected void onPreviewResult(CaptureResult partialResult, CamCapability cameraCapability) {
        if (mObjectDetectorAvailable) {
            /**
             * use uniHAL objectDetector - no need to execute this method
             */
            return;
        }
        // A local copy, so that a release which nulls the field cannot change the sequencer used
        // while this result is handled.
        final Sequencer mFoodMakerSequencer = mFoodResultRegionSequencer;
        // Acts only while DETECT_AF is current and the detector reports a fresh settled result,
        // which happens at most once per armed round. For example, ACTIVE_SCAN after the trigger
        // gives nothing, then FOCUSED_LOCKED at timestamp 2000 yields one AfResult.
        Optional.ofNullable(mFoodMakerSequencer)
                .filter(
                        sequencer -> sequencer.isCurrentStep(SequenceStep.DETECT_AF) &&
                                mAfDetector.checkAfState(partialResult)
                )
                .map(sequencer -> mAfDetector.getAfResult())
                .ifPresent(afResult -> {
                    final int afState = afResult.afState;
                    // AF did not focus: report the default region and stop the sequence
                    if (afState != CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED
                            && afState != CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED) {
                        // Local copies of the node and callback fields; the default region is sent
                        // only if both exist and the node returns a non-null array.
                        final FoodNodeBase foodNode = mSaliencyFoodNode;
                        final FoodEventCallback foodEventCallback = mMakerCallbackManager.getFoodEventCallback();
                        if (foodNode != null && foodEventCallback != null) {
                            final int[] defaultFoodRegionArray = foodNode.getDefaultFoodResultRegion();
                            if (defaultFoodRegionArray != null) {
                                foodEventCallback.onFoodResultRegion(defaultFoodRegionArray, mCamDevice);
                            }
                        }
                        // Aborting ends this round without running the node on any frame.
                        mFoodMakerSequencer.abortSequence();
                    } else {
                        // The volatile timestamp is written before DETECT_AF completes, so when
                        // GET_DATA becomes current the preview callback compares frames against
                        // this round's value.
                        mAfResultTimeStamp = afResult.timeStamp;
                        mFoodMakerSequencer.completeStep(SequenceStep.DETECT_AF, afResult);
                    }
                });
    }

    @Override
    protected void releaseMaker(CamCapability camCapability) {
        CLog.i(SALIENCY_FOOD_PHOTO_TAG, "releaseMaker");

        if (camCapability.getSamsungFeatureObjectDetectorAvailable()) {
            /**
             * use uniHAL objectDetector - no food-specific resources to release
             */
            super.releaseMaker(camCapability);
            return;
        }

        // Torn down under the preview lock, so a frame already being processed finishes before the
        // chain, node and sequencer go away. The executor is shut down after unlocking, and the
        // parent releases its own state last.
        mPreviewProcessLock.lock();
        try {
            if (mSaliencyFoodBgNodeChainExecutor != null) {
                mSaliencyFoodBgNodeChainExecutor.release();
                mSaliencyFoodBgNodeChainExecutor = null;
            }
            mSaliencyFoodNode = null;
            releaseFoodResultRegionSequencer();
        } finally {
            mPreviewProcessLock.unlock();
        }

        shutdownExecutorService();

        super.releaseMaker(camCapability);
    }

    @Override
    public int getMakerShootingMode() {
        return 9;
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return SALIENCY_FOOD_PHOTO_TAG;
    }

    @Override
    public synchronized void takePicture(DynamicShotInfo dynamicShotInfo, WatermarkInfo watermarkInfo) throws CamAccessException {
        CLog.i(SALIENCY_FOOD_PHOTO_TAG,
                "takePicture - dynamicShotInfo %s runningPhysicalId %s DFovStreamType %s",
                dynamicShotInfo, mRunningPhysicalId, mDFovStreamType);

        CamCapability camCapability = mCamDevice.getCamCapability();

        // Uses the running physical camera when one is set, else the logical camera id; either id
        // must parse as an int or parseInt throws NumberFormatException.
        String physicalId = Optional.ofNullable(mRunningPhysicalId).orElse(camCapability.getCameraId());
        mCapturePhysicalId = Integer.parseInt(physicalId);
        // Throws if the session is not connected; by then mCapturePhysicalId has already been
        // updated.
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

        final CamDeviceRequestOptions.Builder optionsBuilder
                = CamDeviceRequestOptions.createRequestOptions();

        // Dynamic-shot keys are added only when the device supports them; dynamicShotInfo is read
        // only in this branch, so a null value fails only on such devices.
        if (camCapability.getSamsungFeatureDynamicShotInfoAvailable()) {
            optionsBuilder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_HINT, dynamicShotInfo.getDsCondition());
            optionsBuilder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_EXTRA_INFO, dynamicShotInfo.getDsExtraInfo());
            if (camCapability.getSamsungFeatureDynamicShotDeviceInfoAvailable()) {
                optionsBuilder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_DEVICE_INFO, dynamicShotInfo.getDsDeviceInfo());
            }
            optionsBuilder.put(SemCaptureRequest.CONTROL_CAPTURE_PHYSICAL_ID, mCapturePhysicalId);
            final boolean needPreviewTarget = DynamicShotUtils.getDsExtraInfoNeedPreviewTarget(dynamicShotInfo.getDsExtraInfo());
            optionsBuilder.setPreview(needPreviewTarget);
        }

        // Requests the first composite picture, whose callback format was set to JPEG in the
        // constructor.
        optionsBuilder.setPicture(CamDeviceRequestOptions.PictureRequestType.FIRST_COMP, true);

        try {
            mCamDevice.takePicture(optionsBuilder.build());
        } catch (CamDeviceException e) {
            // Device failures reach callers as InvalidOperationException, with the cause kept.
            throw new InvalidOperationException("takePicture fail", e);
        }
    }

    /**
     * Does nothing when the executor was never created or is already shut down; nulling the field
     * makes repeated calls do nothing.
     */
    private void shutdownExecutorService() {
        if (mExecutorServiceEx != null) {
            mExecutorServiceEx.shutdownSafely(TAG, 3L);
            mExecutorServiceEx = null;
        }
    }

    /**
     * Does nothing when the sequencer is already released; nulling the field also stops the
     * guarded paths in onPreviewResult from using it.
     */
    private void releaseFoodResultRegionSequencer() {
        if (mFoodResultRegionSequencer != null) {
            mFoodResultRegionSequencer.release();
            mFoodResultRegionSequencer = null;
        }
    }

    /**
     * Only step start and step completion matter here; sequence-level events are ignored.
     */
    private final Sequencer.SequenceCallback mSequenceCallback
            = new Sequencer.SequenceCallback() {
        @Override
        public void onSequenceStarted(Sequencer.SequenceInfo sequenceInfo) {

        }

        @Override
        public void onSequenceCompleted(Sequencer.SequenceInfo sequenceInfo) {

        }

        @Override
        public void onSequenceAborted(Sequencer.SequenceInfo sequenceInfo) {

        }

        @Override
        public void onStepStarted(Sequencer.SequenceInfo sequenceInfo) {
            // Entering DETECT_AF resets and arms the detector, so an AF trigger seen before this
            // round started is not counted.
            if (SequenceStep.DETECT_AF.equals(sequenceInfo.getStep().getStepName())) {
                mAfDetector.enableDetection(true);
            }
        }

        @Override
        public void onStepCompleted(Sequencer.SequenceInfo sequenceInfo) {
            // Leaving DETECT_AF disarms the detector and clears its stored result; the AfResult
            // already saved as step data is still referenced there and is unaffected.
            if (SequenceStep.DETECT_AF.equals(sequenceInfo.getStep().getStepName())) {
                mAfDetector.enableDetection(false);
            }
        }
    };

    /**
     * Receives regions computed by the food node on the background chain and forwards them to the
     * registered food event callback, if one is registered.
     */
    private final FoodNodeBase.NodeCallback mSaliencyFoodCallback = new FoodNodeBase.NodeCallback() {
        @Override
        public void onFoodResultRegion(int[] foodResultRegion) {
            // A local copy of the device; results that arrive after it is cleared are dropped.
            CamDevice camDevice = mCamDevice;
            if (camDevice == null) {
                return;
            }

            Optional.ofNullable(mMakerCallbackManager.getFoodEventCallback())
                    .ifPresent(foodCallback -> foodCallback.onFoodResultRegion(foodResultRegion, camDevice));
        }
    };

    /**
     * Step names shared by the sequencer configuration and the step checks in this class.
     */
    private static class SequenceStep {
        static final String DETECT_AF = "DETECT_AF";
        static final String GET_DATA = "GET_DATA";
    }

    /**
     * Latches the first settled AF state that follows an AF trigger start in the capture results,
     * for the DETECT_AF step.
     */
    private static class AfDetector {
        private synchronized boolean checkAfState(CaptureResult partialResult) {
            if (!mDetectionStarted) {
                return false;
            }

            // The trigger is latched: once a result carries CONTROL_AF_TRIGGER_START, later
            // results need not repeat it until detection is re-armed.
            if (!mAfTriggered) {
                mAfTriggered = Objects.equals(
                        SemCaptureResult.get(partialResult, CaptureResult.CONTROL_AF_TRIGGER),
                        CaptureResult.CONTROL_AF_TRIGGER_START
                );
            }
            // After the trigger, the first result that has both a state and a timestamp and is not
            // scanning is stored; this may be the trigger result itself. Because mAfResult is set
            // afterwards, each armed round returns true at most once.
            if (mAfTriggered && mAfResult == null) {
                final Integer afState = SemCaptureResult.get(partialResult, CaptureResult.CONTROL_AF_STATE);
                final Long sensorTimeStamp = SemCaptureResult.get(partialResult, CaptureResult.SENSOR_TIMESTAMP);
                if (afState != null && sensorTimeStamp != null
                        && !Objects.equals(afState, CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN)
                        && !Objects.equals(afState, CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN)) {

                    mAfResult = new AfResult(afState, sensorTimeStamp);

                    CLog.i(SALIENCY_FOOD_PHOTO_TAG,
                            "AF Result Detected - state %d, timeStamp %d",
                            mAfResult.afState, mAfResult.timeStamp);

                    return true;
                }
            }
            return false;
        }

        /**
         * Arming and disarming both clear the trigger latch and the stored result, so each arm
         * starts a fresh round.
         */
        public synchronized void enableDetection(boolean enable) {
            mAfTriggered = false;
            mAfResult = null;
            mDetectionStarted = enable;
        }

        synchronized AfResult getAfResult() {
            return mAfResult;
        }

        /**
         * AF state and sensor timestamp of the result that ended scanning; stored as DETECT_AF
         * step data and read back by the preview callback.
         */
        public static class AfResult {
            public int afState;
            public long timeStamp;

            public AfResult(int afState, long timeStamp) {
                this.afState = afState;
                this.timeStamp = timeStamp;
            }
        }
        private boolean mAfTriggered;
        private boolean mDetectionStarted;
        private AfResult mAfResult;
    }
}
