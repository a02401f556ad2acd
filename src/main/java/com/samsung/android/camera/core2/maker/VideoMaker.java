/*
 * Runs a video-mode camera maker that passes each main-preview YUV frame through a background node
 * chain holding a palm-detection node before handing it to the app's preview callback. Palm
 * rectangles found by that node are forwarded with the current device to the palm detection event
 * callback. The inherited repeating-key, getter and setter maps are extended so that palm settings
 * read and write the node. initializeMaker builds the node and chain under the preview lock and
 * releaseMaker tears them down under the same lock, so preview frames never meet a half-built or
 * half-released chain. takePicture issues a single compressed still request on the connected
 * device.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;
import android.os.Handler;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.CamDeviceRequestOptions;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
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
import com.samsung.android.camera.core2.node.palm.ArcPalmNode;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.HashMap;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

class VideoMaker extends VideoMakerBase {
    private static final CLog.Tag VIDEO_TAG = new CLog.Tag("VideoMaker");

    /**
     * Copies mCamDevice into a local once, so the null check and the callback see the same device;
     * with no device or no registered event callback, the rectangle is dropped.
     */
    private final ArcPalmNode.NodeCallback mPalmNodeCallback = new ArcPalmNode.NodeCallback() {
        @Override
        public void onPalmRect(Long timestamp, Rect rect) {
            CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getPalmDetectionEventCallback())
                        .ifPresent(callback -> callback.onPalmDetection(timestamp, rect, camDevice));
            }
        }
    };
    private ArcPalmNode mArcPalmNode;
    private MakerUtils.BgNodeChainExecutor mBgNodeChainExecutor;

    /**
     * Preview callbacks arrive as YUV_420_888 and all three compressed picture callbacks as JPEG;
     * every main preview frame is routed to processMainPreviewFrame.
     */
    public VideoMaker(Handler handler, Context context) {
        super(handler, context);
        this.mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        this.mFirstCompPicCbImageFormat = ImageFormat.JPEG;
        this.mSecondCompPicCbImageFormat = ImageFormat.JPEG;
        this.mThirdCompPicCbImageFormat = ImageFormat.JPEG;
        this.mCamDeviceMainPreviewCallback = (image, camCapability) -> processMainPreviewFrame(image, camCapability);
    }

    private void processMainPreviewFrame(Image image, CamCapability camCapability) {
        // A frame is handled only when lockIfFlagEnabled returns true; otherwise this method skips
        // it entirely, including the app preview callback.
        if (this.mPreviewProcessLock.lockIfFlagEnabled()) {
            try {
                // The background chain sees the frame before the app callback gets it, and each
                // frame gets a fresh ExtraBundle.
                this.mBgNodeChainExecutor.execute(image, new ExtraBundle());
                CallbackHelper.PreviewCallbackHelper.onPreviewFrame(VIDEO_TAG, this.mMainPreviewCallback, image, this.mCamDevice);
            } finally {
                // Unlocking in finally keeps an exception in the chain or callback from leaving
                // initializeMaker and releaseMaker blocked.
                this.mPreviewProcessLock.unlock();
            }
        }
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, MakerBase.ApplyRepeatingKeyExecutor<Object, Integer>> getApplyRepeatingKeyExecutionMap() {
        // Built on the first call by taking the base class's map and adding the palm entries;
        // later calls return the stored map.
        if (this.mApplyRepeatingKeyExecutionMap == null) {
            this.mApplyRepeatingKeyExecutionMap = super.getApplyRepeatingKeyExecutionMap();
            this.mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION,
                    value -> applyRepeatingKey(VideoMakerBase.VideoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION, (Boolean) value));
            this.mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.EXTRA_SURFACE_UPDATING_RATE,
                    value -> setExtraSurfaceUpdateRate((FrameRate) value));
            // Sets the node's mode first and passes whatever setMode returns as the value for the
            // same palm-detection repeating key that ENABLE_PALM_DETECTION uses.
            this.mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.PALM_DETECTION_MODE,
                    value -> applyRepeatingKey(VideoMakerBase.VideoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION, this.mArcPalmNode.setMode((Integer) value)));
        }
        return this.mApplyRepeatingKeyExecutionMap;
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, Supplier<Object>> getMakerPrivateKeyGetterExecutionMap() {
        // Built once on first use. Every entry reads the palm node field at call time.
        if (this.mMakerPrivateKeyGetterExecutionMap == null) {
            this.mMakerPrivateKeyGetterExecutionMap = super.getMakerPrivateKeyGetterExecutionMap();
            this.mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION, () -> this.mArcPalmNode.isActivated());
            this.mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION, () -> this.mArcPalmNode.getDeviceOrientation());
            this.mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_INTERVAL, () -> this.mArcPalmNode.getInterval());
            this.mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_MODE, () -> this.mArcPalmNode.getMode());
        }
        return this.mMakerPrivateKeyGetterExecutionMap;
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        // Like the getter map, these lambdas dereference mArcPalmNode only when invoked, so they
        // rely on initializeMaker having created the node and releaseMaker not yet having cleared
        // it.
        if (this.mMakerPrivateKeySetterExecutionMap == null) {
            this.mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();
            // Enabling maps onto the node's mode: true sets mode 2 and false sets mode 0.
            this.mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION,
                    value -> this.mArcPalmNode.setMode((Boolean) value ? 2 : 0));
            this.mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION,
                    value -> this.mArcPalmNode.setDeviceOrientation((Integer) value));
            this.mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_INTERVAL,
                    value -> this.mArcPalmNode.setInterval((Long) value));
        }
        return this.mMakerPrivateKeySetterExecutionMap;
    }

    @Override
    protected void initializeMaker(CamCapability camCapability) {
        super.initializeMaker(camCapability);
        CLog.i(VIDEO_TAG, "initializeMaker E");
        // Holding the preview lock while the node and executor are created keeps
        // processMainPreviewFrame from running the chain during setup.
        this.mPreviewProcessLock.lock();
        try {
            this.mArcPalmNode = new ArcPalmNode(this.mMainPreviewCbSize, camCapability, this.mPalmNodeCallback);
            // The chain takes ImageBuffer input with no output on the background-preview port, and
            // the palm node is attached to that same port below.
            NodeChain nodeChain = new NodeChain(new NodeChain.Key<ImageBuffer, Void>(2, Node.PORT_TYPE_BACKGROUND_PREVIEW) {
            });
            nodeChain.addNode(this.mArcPalmNode, ArcPalmNode.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            // Node and executor both use mMainPreviewCbSize, so the frames the executor feeds in
            // match the size the palm node was built for.
            this.mBgNodeChainExecutor = new MakerUtils.BgNodeChainExecutor(nodeChain, this.mMainPreviewCbSize);
        } finally {
            this.mPreviewProcessLock.unlock();
        }
        CLog.i(VIDEO_TAG, "initializeMaker X");
    }

    @Override
    protected void releaseMaker(CamCapability camCapability) {
        CLog.i(VIDEO_TAG, "releaseMaker");
        this.mPreviewProcessLock.lock();
        try {
            // The null check lets release run before initialization, or a second time, without
            // touching a missing executor.
            if (this.mBgNodeChainExecutor != null) {
                this.mBgNodeChainExecutor.release();
                this.mBgNodeChainExecutor = null;
            }
            this.mArcPalmNode = null;
        } finally {
            this.mPreviewProcessLock.unlock();
        }
        // The base class is released only after the local chain is gone and the lock has been
        // dropped.
        super.releaseMaker(camCapability);
    }

    @Override
    public synchronized void takePicture(DynamicShotInfo dynamicShotInfo, WatermarkInfo watermarkInfo) throws CamAccessException {
        CLog.i(VIDEO_TAG, "takePicture dynamicShotInfo %s runningPhysicalId %s DFovStreamType %s", dynamicShotInfo, this.mRunningPhysicalId, this.mDFovStreamType);
        ConditionChecker.checkNotNull(dynamicShotInfo, "dynamicShotInfo");
        CamCapability camCapability = this.mCamDevice.getCamCapability();
        // Uses the running physical id when one is set and otherwise the logical camera id; for
        // example, a null running id with camera id "0" gives 0.
        this.mCapturePhysicalId = Integer.parseInt(Optional.ofNullable(this.mRunningPhysicalId).orElse(camCapability.getCameraId()));
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        CamDeviceRequestOptions.Builder requestOptionsBuilder = CamDeviceRequestOptions.createRequestOptions();
        // The physical id goes into the request only when the capability reports dynamic shot info
        // support.
        if (camCapability.getSamsungFeatureDynamicShotInfoAvailable()) {
            requestOptionsBuilder.put(SemCaptureRequest.CONTROL_CAPTURE_PHYSICAL_ID, this.mCapturePhysicalId);
        }
        // The request is marked as a preview request unless the capability reports no-preview
        // video snapshots.
        if (!this.mCamDevice.getCamCapability().getSamsungFeatureNoPreviewVideoSnap()) {
            requestOptionsBuilder.setPreview(true);
        }
        requestOptionsBuilder.setPictureRequestOption(getPicType(PictureDataInfo.PicFormat.COMP, dynamicShotInfo, this.mDFovStreamType), PictureDataInfo.PicFormat.COMP, true);
        try {
            this.mCamDevice.takePicture(requestOptionsBuilder.build());
        } catch (CamDeviceException e) {
            // A device failure reaches the caller as InvalidOperationException, with the original
            // exception as its cause.
            throw new InvalidOperationException("takePicture fail", e);
        }
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return VIDEO_TAG;
    }

    @Override
    public int getMakerShootingMode() {
        return 3;
    }
}
