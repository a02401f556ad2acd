/*
 * Builds a slow-motion video maker that sends each YUV main preview callback frame through a
 * background node chain holding an event-detection node and a palm node. It passes their results
 * to callbacks registered in the maker callback manager. initializeMaker creates the nodes and the
 * chain executor and releaseMaker drops them; both hold mPreviewProcessLock, so a frame in flight
 * never sees them half built. Repeating counts for each output surface come from the record,
 * preview callback and preview frame rates. Private keys and one private command reach the nodes
 * through lazily built lookup maps and setPrivateCommandInternal.
 */
package com.samsung.android.camera.core2.maker;

import static com.samsung.android.camera.core2.maker.MakerRepeatingModeManager.RepeatingMode.FIRST_RECORD_SURFACE;
import static com.samsung.android.camera.core2.maker.MakerRepeatingModeManager.RepeatingMode.MAIN_PREVIEW_CALLBACK;
import static com.samsung.android.camera.core2.maker.MakerRepeatingModeManager.RepeatingMode.PREVIEW_EXTRA_SURFACE;
import static com.samsung.android.camera.core2.maker.MakerRepeatingModeManager.RepeatingMode.PREVIEW_SURFACE;
import static com.samsung.android.camera.core2.maker.VideoMakerBase.VideoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION;
import static com.samsung.android.camera.core2.node.Node.PORT_TYPE_BACKGROUND_PREVIEW;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.os.Handler;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateCommand;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.container.SlowMotionEvent;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.eventDetection.EventDetectNodeBase;
import com.samsung.android.camera.core2.node.palm.ArcPalmNode;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

class SlowMotionVideoMaker extends SlowMotionVideoMakerBase {
    private static final CLog.Tag SLOW_MOTION_VIDEO_TAG = new CLog.Tag("SlowMotionVideoMaker");

    /**
     * Created in initializeMaker and set to null in releaseMaker. The frame callback reads it only
     * while it holds mPreviewProcessLock.
     */
    private MakerUtils.BgNodeChainExecutor mSlowMotionBgNodeChainExecutor;
    /**
     * These node fields share the executor's lifetime. The key maps, the private command and the
     * record-repeating hooks dereference them, so they may only be called between initializeMaker
     * and releaseMaker.
     */
    private ArcPalmNode mArcPalmNode;
    private EventDetectNodeBase mEventDetectNode;

    private final EventDetectNodeBase.NodeCallback mEventDetectNodeCallback = new EventDetectNodeBase.NodeCallback() {
        @Override
        public void onEventDetectionResult(SlowMotionEvent[] slowMotionEvents) {
            // Reads mCamDevice once, so the device that passes the null check is the same one
            // handed to the listener.
            CamDevice camDevice = mCamDevice;
            if (camDevice == null) {
                return;
            }

            CLog.i(getSlowMotionVideoTag(), "onEventDetectionResult %s", Arrays.toString(slowMotionEvents));

            // No listener may be registered; the empty Optional then skips delivery, but the
            // result is still logged.
            Optional.ofNullable(mMakerCallbackManager.getSlowMotionEventDetectionEventCallback())
                    .ifPresent(slowMotionEventDetectionEventCallback -> {
                        slowMotionEventDetectionEventCallback.onEventDetectionResult(slowMotionEvents, camDevice);
                    });
        }
    };

    private final ArcPalmNode.NodeCallback mPalmNodeCallback = new ArcPalmNode.NodeCallback() {
        @Override
        public void onPalmRect(Long timeStamp, Rect palmRect) {
            // As in the event callback, it takes one snapshot of the device and returns early
            // while no device is attached.
            CamDevice camDevice = mCamDevice;
            if (camDevice == null) {
                return;
            }

            Optional.ofNullable(mMakerCallbackManager.getPalmDetectionEventCallback())
                    .ifPresent(palmDetectionEventCallback -> {
                        palmDetectionEventCallback.onPalmDetection(timeStamp, palmRect, camDevice);
                    });
        }
    };


    public SlowMotionVideoMaker(Handler handler, Context context) {
        super(handler, context);

        // Preview callback frames are requested as YUV_420_888, the format the node chain below
        // consumes.
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;

        mCamDeviceMainPreviewCallback = (bayer, camCapability) -> {
            // If the lock is not taken, the frame is dropped instead of waiting, so the preview
            // callback thread never blocks. The finally block releases the lock even when a node
            // throws.
            if (!mPreviewProcessLock.lockIfFlagEnabled()) {
                return;
            }

            try {
                mSlowMotionBgNodeChainExecutor.execute(bayer, new ExtraBundle());
            } finally {
                mPreviewProcessLock.unlock();
            }
        };

    }

    @Override
    protected void calculateSlowMotionRecordRepeatingCnt(int outFPS) {
        // The capability may report no preview callback stream fps; the next step falls back to
        // the maximum preview fps.
        Integer availableSMPreviewCallbackStreamFps = mCamDevice.getCamCapability().getSamsungControlAvailableSMPreviewCallbackStreamFps();

        CLog.i(SLOW_MOTION_VIDEO_TAG, "calculateSlowMotionRecordRepeatingCnt - availableSMPreviewCallbackStreamFps : " +
                availableSMPreviewCallbackStreamFps);

        int previewCbStreamFps = Optional.ofNullable(availableSMPreviewCallbackStreamFps).orElse(mSlowMotionPreviewMaxFps);

        // Each repeating count is its stream's fps reduced by the common divisor of all fps values.
        List<Integer> fpsList = Arrays.asList(outFPS, previewCbStreamFps, mSlowMotionPreviewMaxFps);
        // The HashSet removes duplicate rates, which leaves the gcd unchanged. For example, outFPS
        // 240, preview callback 60 and preview max 30 give gcd 30, so the counts are 8, 2 and 1.
        int gcd = CalculationUtils.gcd(new HashSet<>(fpsList));

        int firstRecordSurfaceRepeatingCnt = outFPS / gcd;
        int previewCbRepeatingCnt = previewCbStreamFps / gcd;
        int previewSurfaceRepeatingCnt = mSlowMotionPreviewMaxFps / gcd;

        // The map is rebuilt from scratch, so a surface whose mode was turned off since the last
        // call gets 0 rather than a stale count.
        mSlowMotionRecordRepeatingCntMap.clear();
        mSlowMotionRecordRepeatingCntMap.put(FIRST_RECORD_SURFACE, mRepeatingModeManager.isRepeatingModeEnabled(FIRST_RECORD_SURFACE) ? firstRecordSurfaceRepeatingCnt : 0);
        // && binds tighter than ||, so the preview callback stream keeps its count either when its
        // mode is enabled or when a non-null event-detection node is activated.
        mSlowMotionRecordRepeatingCntMap.put(MAIN_PREVIEW_CALLBACK, (mRepeatingModeManager.isRepeatingModeEnabled(MAIN_PREVIEW_CALLBACK) || mEventDetectNode != null && mEventDetectNode.isActivated()) ? previewCbRepeatingCnt : 0);
        mSlowMotionRecordRepeatingCntMap.put(PREVIEW_SURFACE, mRepeatingModeManager.isRepeatingModeEnabled(PREVIEW_SURFACE) ? previewSurfaceRepeatingCnt : 0);
        // The extra preview surface shares the preview surface count, because both run at
        // mSlowMotionPreviewMaxFps.
        mSlowMotionRecordRepeatingCntMap.put(PREVIEW_EXTRA_SURFACE, mRepeatingModeManager.isRepeatingModeEnabled(PREVIEW_EXTRA_SURFACE) ? previewSurfaceRepeatingCnt : 0);
    }

    @Override
    protected SessionConfig.PreviewCbConfigCollector createPreviewCbConfig() {
        boolean bDisablePreviewCallback = mCamDevice.getCamCapability().getSamsungFeatureChsDisablePreviewCb();

        // When the capability disables the preview callback, no main callback config is passed, so
        // mCamDeviceMainPreviewCallback never gets frames. The second slot of the collector is
        // always null here.
        SessionConfig.ImageCbConfig mainPreviewCbConfig = bDisablePreviewCallback ? null
                : new SessionConfig.ImageCbConfig(mMainPreviewCbImageFormat, mMainPreviewCbSize, mMainPreviewCbOption);

        return new SessionConfig.PreviewCbConfigCollector(mainPreviewCbConfig, null);
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, ApplyRepeatingKeyExecutor<Object, Integer>> getApplyRepeatingKeyExecutionMap() {
        // Built once and cached. Later calls return the same map, extended with entries from the
        // superclass map.
        if (mApplyRepeatingKeyExecutionMap != null) {
            return mApplyRepeatingKeyExecutionMap;
        }

        mApplyRepeatingKeyExecutionMap = super.getApplyRepeatingKeyExecutionMap();
        mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION, value -> applyRepeatingKey(REPEATING_KEY_PALM_DETECTION, (Boolean) value));
        // The value returned by setMode is what gets applied under the palm-detection repeating
        // key, not the raw mode.
        mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.PALM_DETECTION_MODE, value -> applyRepeatingKey(REPEATING_KEY_PALM_DETECTION, mArcPalmNode.setMode((Integer) value)));

        return mApplyRepeatingKeyExecutionMap;
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, Supplier<Object>> getMakerPrivateKeyGetterExecutionMap() {
        if (mMakerPrivateKeyGetterExecutionMap != null) {
            return mMakerPrivateKeyGetterExecutionMap;
        }

        mMakerPrivateKeyGetterExecutionMap = super.getMakerPrivateKeyGetterExecutionMap();
        // These lambdas read the node fields at call time, so they follow the nodes created by
        // the latest initializeMaker.
        mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION, () -> mArcPalmNode.isActivated());
        // Each getter dereferences the current node fields at call time, so a lookup after
        // releaseMaker hits a null node.
        mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_SLOWMOTION_EVENT_DETECT, () -> mEventDetectNode.isActivated());
        mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION, () -> mArcPalmNode.getDeviceOrientation());
        mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_INTERVAL, () -> mArcPalmNode.getInterval());
        mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_MODE, () -> mArcPalmNode.getMode());

        return mMakerPrivateKeyGetterExecutionMap;
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        if (mMakerPrivateKeySetterExecutionMap != null) {
            return mMakerPrivateKeySetterExecutionMap;
        }

        mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();
        // Maps the boolean to a palm mode: true sets mode 2 and false sets mode 0.
        mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION, value -> mArcPalmNode.setMode((Boolean) value ? 2 : 0));
        // Re-initializes the event-detection node with the requested activation; the second
        // argument is always false from this path.
        mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_SLOWMOTION_EVENT_DETECT, value -> mEventDetectNode.initializeNode((Boolean) value, false));
        mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION, value -> mArcPalmNode.setDeviceOrientation((Integer) value));
        mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_INTERVAL, value -> mArcPalmNode.setInterval((Long) value));

        return mMakerPrivateKeySetterExecutionMap;
    }


    @Override
    protected void initializeMaker(CamCapability camCapability) {
        CLog.i(SLOW_MOTION_VIDEO_TAG, "initializeMaker E");

        // Unlike the per-frame path, this takes the lock unconditionally. It waits for any frame
        // in flight, so the executor is never swapped while a frame is running.
        mPreviewProcessLock.lock();

        try {
            mEventDetectNode = NodeFactory.create(EventDetectNodeBase.class, new EventDetectNodeBase.EventDetectionInitParam(mMainPreviewCbSize, camCapability), mEventDetectNodeCallback);
            mArcPalmNode = new ArcPalmNode(mMainPreviewCbSize, camCapability, mPalmNodeCallback);

            // Both nodes are attached on the background-preview port, and the executor below feeds
            // them with buffers of the main preview callback size.
            NodeChain<ImageBuffer, Void> nodeChain = new NodeChain<ImageBuffer, Void>(new NodeChain.Key<ImageBuffer, Void>(2, PORT_TYPE_BACKGROUND_PREVIEW) {
            });
            nodeChain.addNode(mEventDetectNode, EventDetectNodeBase.class, PORT_TYPE_BACKGROUND_PREVIEW);
            nodeChain.addNode(mArcPalmNode, ArcPalmNode.class, PORT_TYPE_BACKGROUND_PREVIEW);

            mSlowMotionBgNodeChainExecutor = new MakerUtils.BgNodeChainExecutor(nodeChain, mMainPreviewCbSize);
        } finally {
            mPreviewProcessLock.unlock();
        }

        CLog.i(SLOW_MOTION_VIDEO_TAG, "initializeMaker X");
    }

    @Override
    protected void prepareStartRecordRepeating() {
        if (!mPreviewProcessLock.lockIfFlagEnabled()) {
            return;
        }

        try {
            // Uses the same conditional locking as frames, so a record start is skipped rather
            // than blocked when the lock is not granted.
            mEventDetectNode.initEventDetection();
        } finally {
            mPreviewProcessLock.unlock();
        }
    }

    @Override
    protected void prepareStopRecordRepeating() {
        if (!mPreviewProcessLock.lockIfFlagEnabled()) {
            return;
        }

        try {
            mEventDetectNode.releaseEventDetection();
        } finally {
            mPreviewProcessLock.unlock();
        }
    }

    @Override
    protected void releaseMaker(CamCapability camCapability) {
        CLog.i(SLOW_MOTION_VIDEO_TAG, "releaseMaker");

        // Holding the lock keeps a late preview frame from calling into the executor while it is
        // being released.
        mPreviewProcessLock.lock();

        try {
            // The null check makes a second release, or a release before any initialization, skip
            // this step.
            if (mSlowMotionBgNodeChainExecutor != null) {
                mSlowMotionBgNodeChainExecutor.release();
                mSlowMotionBgNodeChainExecutor = null;
            }

            mEventDetectNode = null;
            mArcPalmNode = null;
        } finally {
            mPreviewProcessLock.unlock();
        }

        // Base class cleanup runs only after the lock is dropped.
        super.releaseMaker(camCapability);
    }

    @Override
    protected int setPrivateCommandInternal(MakerPrivateCommand privateCommand) {
        MakerPrivateCommand.ID privateCommandID = privateCommand.getID();

        switch (privateCommandID) {
            case REQUEST_SLOW_MOTION_EVENT_RESULT:
                // The call only requests a result, and -1 is returned. Detection results are
                // delivered through mEventDetectNodeCallback.
                mEventDetectNode.requestEventDetectionResult();
                return -1;
            default:
                // Any other command ID throws, in line with the single command advertised by
                // getAvailableMakerPrivateCommandsInternal.
                throw new UnsupportedOperationException(String.format(Locale.UK, "privateCommand: %s is not supported in %s", privateCommand, getMakerTag().toString()));
        }
    }

    /**
     * Static, so the anonymous event callback can log under this maker's tag.
     */
    static CLog.Tag getSlowMotionVideoTag() {
        return SLOW_MOTION_VIDEO_TAG;
    }

    @Override
    protected final List<MakerPrivateCommand> getAvailableMakerPrivateCommandsInternal() {
        // This maker advertises only this one command, and setPrivateCommandInternal handles only
        // this ID.
        return Collections.singletonList(MakerPrivateCommand.REQUEST_SLOW_MOTION_EVENT_RESULT);
    }

    @Override
    public int getMakerShootingMode() {
        // A fixed shooting mode constant for this maker that does not depend on any state.
        return 13;
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return SLOW_MOTION_VIDEO_TAG;
    }
}
