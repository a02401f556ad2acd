/*
 * Runs on-device scene classification on background preview frames and reports each detected
 * category and region through NodeCallback. setSceneDetectMode stores the mode and then
 * initialises the node, and onInitialized builds the full detector, the lite detector or both. The
 * detectors finish initialising asynchronously; once every detector that was built reports
 * success, the SceneStateManager is started. When the manager enters ANALYZING, the next preview
 * frame is copied and submitted as a SceneDetectionProcessTask, which classifies the frame under
 * mSceneDetectorLock. That same lock lets onDeinitialized destroy the detectors without racing a
 * running task.
 */
package com.samsung.android.camera.core2.node.sceneDetection.samsung.v1;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.sceneDetection.SceneDetectionNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.SceneStateManager;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import vizinsight.atl.vzimageclassifier.SceneDetector;
import vizinsight.atl.vzimageclassifier.SceneDetectorDestroyer;
import vizinsight.atl.vzimageclassifier.SceneDetectorParam;
import vizinsight.atl.vzimageclassifier.VZEntity;

public class SribSceneDetectionNode extends SceneDetectionNodeBase {
    private static final CLog.Tag SRIB_SCENEDETECTION_V1_TAG = new CLog.Tag("SribSceneDetectionNode");
    private final Size mPreviewSize;
    private final CamCapability mCamCapability;
    private final Context mContext;
    private final NodeCallback mNodeCallback;
    private final Integer mLensFacing;
    private final Integer mSensorOrientation;
    private final Object mSceneDetectorLock = new Object();
    private final Object mSceneDetectorInitLock = new Object();
    private SceneDetector mSceneDetector = null;
    private SceneDetector mSceneDetectorLite = null;
    private boolean mNeedWaitSceneDetectorInit = true;
    private boolean mNeedWaitSceneDetectorLiteInit = true;
    private CaptureResult mLatestCaptureResult;
    private boolean mNeedProcessing;
    private ByteBuffer mPreviewBuffer;
    private Rect mActiveArraySize;
    /**
     * Stays at Integer.MIN_VALUE until setDeviceOrientation is called; the value is fed into
     * ImageUtils.getImageOrientation for each submitted frame.
     */
    private int mDeviceOrientation = Integer.MIN_VALUE;
    /**
     * 0 means no detector. onInitialized maps 1 to the full detector, 2 to the lite detector and 3
     * to both.
     */
    private int mMode = 0;
    private List<SceneDetector.SceneCategory> mSceneCategory;

    public SribSceneDetectionNode(SceneDetectionInitParam param, NodeCallback callback) {
        // Node id 290, with no native callback. Lens facing and sensor orientation are read from
        // the capability once, because they are fixed for the camera.
        super(290, SRIB_SCENEDETECTION_V1_TAG, false);
        ConditionChecker.checkNotNull(param, "param");
        ConditionChecker.checkNotNull(callback, "callback");
        CLog.v(SRIB_SCENEDETECTION_V1_TAG, "SribSceneDetectionNode - previewSize: %s, callback: %s", param.previewSize,
                callback);

        mPreviewSize = param.previewSize;
        mCamCapability = param.camCapability;
        mContext = param.context;
        mNodeCallback = callback;
        mLensFacing = mCamCapability.getLensFacing();
        mSensorOrientation = mCamCapability.getSensorOrientation();
    }

    /**
     * Returns null before any detector has been created and again after deinitialisation, since
     * onDeinitialized clears mSceneCategory. Otherwise it returns the category values in the order
     * the detector lists them.
     */
    @Override
    public int[] getSupportedSceneMode() {
        if (mSceneCategory == null) {
            CLog.e(SRIB_SCENEDETECTION_V1_TAG, "getSupportedSceneMode SceneCategory is null");
            return null;
        }
        int []category = new int[mSceneCategory.size()];
        int index = 0;
        for (SceneDetector.SceneCategory sceneCategory : mSceneCategory) {
            category[index++] = sceneCategory.getValue();
        }
        return category;
    }

    /**
     * Each listener clears its own wait flag under mSceneDetectorInitLock. The manager is started
     * only when the other flag is also clear, so in mode 3 it starts after whichever detector
     * finishes second. In modes 1 and 2, onInitialized has already cleared the unused flag, so a
     * single success is enough. A failed init leaves the flag set and the manager is never
     * started.
     */
    private final SceneDetector.StatusChangeListener mSceneDetectorListener = new SceneDetector.StatusChangeListener() {
        @Override
        public void onInitComplete(boolean success) {
            CLog.i(SRIB_SCENEDETECTION_V1_TAG, "onInitComplete isSuccess: " + success);
            if (success) {
                synchronized (mSceneDetectorInitLock) {
                    mNeedWaitSceneDetectorInit = false;
                    if (!mNeedWaitSceneDetectorLiteInit) {
                        mSceneManager.run();
                    }
                }
            }
        }
    };

    private final SceneDetector.StatusChangeListener mSceneDetectorLiteListener = new SceneDetector.StatusChangeListener() {
        @Override
        public void onInitComplete(boolean success) {
            CLog.i(SRIB_SCENEDETECTION_V1_TAG, "onInitComplete isSuccess: " + success);
            if (success) {
                synchronized (mSceneDetectorInitLock) {
                    mNeedWaitSceneDetectorLiteInit = false;
                    if (!mNeedWaitSceneDetectorInit) {
                        mSceneManager.run();
                    }
                }
            }
        }
    };


    /**
     * Starts with a 1500 ms break and a 0 ms interval, with AF_CHECK. Entering ANALYZING arms
     * mNeedProcessing so that the next preview frame is taken. Entering WAITING reports category
     * -1 with an all-zero seven-value array, so the receiver clears the scene shown earlier.
     */
    private final SceneStateManager mSceneManager = new SceneStateManager(SRIB_SCENEDETECTION_V1_TAG, DEFAULT_ANALYZING_BREAK_TIME_MILLIS, DEFAULT_INTERVAL_TIME_MILLIS,
            new SceneStateManager.StateChangedCallback() {
                public void onStateChanged(SceneStateManager.State state) {
                    if (state == SceneStateManager.State.ANALYZING) {
                        mNeedProcessing = true;
                    }
                    if (state == SceneStateManager.State.WAITING) {
                        mNodeCallback.onDetectScene(-1, new long[]{0, 0, 0, 0, 0, 0, 0});
                    }
                }
            }, SceneStateManager.AF_CHECK);

    /**
     * Re-arms the wait flag before creating the detector, so the manager waits for this detector's
     * onInitComplete. The detector's categories become the supported list, and a positive idle
     * time replaces the default break time.
     */
    private void setSceneDetector() {
        mNeedWaitSceneDetectorInit = true;
        mSceneDetector = new SceneDetector(mContext, 0);
        mSceneDetector.setStatusChangeListener(mSceneDetectorListener);
        mSceneCategory = mSceneDetector.getSupportedSceneCategory();
        int idleTime = mSceneDetector.getIdleTime();
        if (idleTime > 0) {
            mSceneManager.setBreakTime(idleTime);
        }
    }

    /**
     * Uses the same steps as setSceneDetector for the lite detector. In mode 3 it runs first, so
     * the full detector's categories and idle time overwrite the ones set here.
     */
    private void setSceneDetectorLite() {
        mNeedWaitSceneDetectorLiteInit = true;
        mSceneDetectorLite = new SceneDetector(mContext, 1);
        mSceneDetectorLite.setStatusChangeListener(mSceneDetectorLiteListener);
        mSceneCategory = mSceneDetectorLite.getSupportedSceneCategory();
        int idleTime = mSceneDetectorLite.getIdleTime();
        if (idleTime > 0) {
            mSceneManager.setBreakTime(idleTime);
        }
    }

    @Override
    protected synchronized void onDeinitialized() {
        CLog.i(SRIB_SCENEDETECTION_V1_TAG, "onDeinitialized E");
        synchronized (mSceneDetectorLock) {
            mPreviewBuffer = null;

            // Both detectors are handed to the destroyer together; either one may be null when
            // only one mode was active.
            if (mSceneCategory != null) {
                mSceneCategory.clear();
                mSceneCategory = null;
            }
            if (mSceneDetector != null || mSceneDetectorLite != null) {
                SceneDetectorDestroyer.instance().destroy(mSceneDetector, mSceneDetectorLite);
                mSceneDetector = null;
                mSceneDetectorLite = null;
            }
            // The mode is reset to 0, so after a deinit, setSceneDetectMode treats any positive
            // mode as a change.
            mMode = 0;
        }
        CLog.i(SRIB_SCENEDETECTION_V1_TAG, "onDeinitialized X");
    }

    @Override
    protected synchronized void onInitialized(Map<NativeNode.Command<?>, Object[]> map) {
        CLog.i(SRIB_SCENEDETECTION_V1_TAG, "onInitialized E");
        try {
            synchronized (mSceneDetectorLock) {
                // Both flags are cleared first, so a detector that is not built for the current
                // mode never blocks the manager from starting.
                mNeedWaitSceneDetectorInit = false;
                mNeedWaitSceneDetectorLiteInit = false;
                switch (mMode) {
                    case 2:
                        setSceneDetectorLite();
                        break;
                    case 1:
                        setSceneDetector();
                        break;
                    case 3:
                        mNeedWaitSceneDetectorInit = true;
                        setSceneDetectorLite();
                        setSceneDetector();
                        break;
                    default:
                        CLog.i(SRIB_SCENEDETECTION_V1_TAG, "Wrong SceneDetection Mode value: " + mMode);
                        break;
                }
            }
        } catch (Exception e) {
            CLog.e(SRIB_SCENEDETECTION_V1_TAG, "SceneDetector creation failed!");
        }
        CLog.i(SRIB_SCENEDETECTION_V1_TAG, "onInitialized X");
        super.onInitialized(map);
    }

    @Override
    public void onRepeatingCaptureResult(CaptureResult captureResult, boolean partial) {
        // The stored result is read by the next processBackgroundPreview call. Until the first
        // result arrives, needProcessBackgroundPreview returns false.
        mSceneManager.onRepeatingCaptureResult(captureResult, partial);
        mLatestCaptureResult = captureResult;
    }

    @Override
    public synchronized ImageBuffer processBackgroundPreview(ImageBuffer buffer, ExtraBundle metaBundle) {
        try {
            // The field is copied into a local so the whole frame uses one consistent result, even
            // if a new repeating result arrives during processing.
            CaptureResult captureResult = mLatestCaptureResult;
            ImageInfo imageInfo = buffer.getImageInfo();
            // The frame is copied into a node-owned direct buffer, passing the previous buffer in,
            // so that the submitted task does not depend on the incoming ImageBuffer.
            mPreviewBuffer = ImageUtils.allocateDirectByteBuffer(mPreviewBuffer, imageInfo, mPreviewSize);
            buffer.get(mPreviewBuffer);

            // The active array size is looked up on the first frame only. When sensor crop is
            // supported, the lookup uses the stream type from that frame's result.
            if (mActiveArraySize == null) {
                Integer sensorStreamType = null;
                if (mCamCapability.getSamsungFeatureSensorCropAvailable()) {
                    sensorStreamType = SemCaptureResult.get(captureResult,
                            SemCaptureResult.SENSOR_STREAM_TYPE);
                }
                mActiveArraySize = mCamCapability.getSensorInfoActiveArraySize(sensorStreamType);
            }
            Integer afMode = captureResult.get(CaptureResult.CONTROL_AF_MODE);
            // AF state 0x65 is passed on as AF mode off
            if (Objects.equals(captureResult.get(CaptureResult.CONTROL_AF_STATE), 0x65)) {
                afMode = CaptureRequest.CONTROL_AF_MODE_OFF;
            }
            // Prefers the vendor crop-region key and falls back to the standard SCALER_CROP_REGION
            // when the vendor value is null.
            Rect cropRegion = Optional.ofNullable(SemCaptureResult.get(captureResult,
                    SemCaptureResult.SCALER_CROP_REGION)).orElse(SemCaptureResult.get(captureResult,
                    CaptureResult.SCALER_CROP_REGION));
            mSceneManager.submitTask(new SceneDetectionProcessTask(mPreviewBuffer, buffer.getImageInfo().getTimestamp(),
                    new SceneDetectionParam(mPreviewSize, imageInfo.getStrideInfo(),
                            ImageUtils.getImageOrientation(mDeviceOrientation, mLensFacing, mSensorOrientation),
                            captureResult.get(CaptureResult.STATISTICS_FACES), mActiveArraySize, cropRegion, afMode,
                            captureResult.get(CaptureResult.LENS_FOCUS_DISTANCE),
                            captureResult.get(SemCaptureResult.CONTROL_BRIGHTNESS_VALUE), 0)));

            // Cleared after submission, so needProcessBackgroundPreview returns false until the
            // manager enters ANALYZING again.
            mNeedProcessing = false;
            return buffer;
        } catch (Exception e) {
            CLog.e(SRIB_SCENEDETECTION_V1_TAG, "processBackgroundPreview fail - " + e);
            // Any failure, such as a missing capture result, is logged and null is returned in
            // place of the buffer.
            return null;
        }
    }

    private class SceneDetectionProcessTask extends SceneStateManager.Task {

        private final SceneDetectorParam sceneDetectorParam = new SceneDetectorParam();

        private final Size bufferSize;
        private final StrideInfo bufferStride;
        private final int orientation;

        private final Rect cropRegion;

        SceneDetectionProcessTask(ByteBuffer buffer, long timeStampNs, SceneDetectionParam param) {
            super(buffer, timeStampNs);
            List<SceneDetectorParam.Face> faceList = new ArrayList<>();
            Point pointLeftEye;
            Point pointRightEye;
            Point pointMouth;
            // Converts each camera face into the detector's face type. A missing left-eye,
            // right-eye or mouth landmark is sent as point (0, 0).
            for (Face f : param.faces) {
                pointLeftEye = new Point(0, 0);
                pointRightEye = new Point(0, 0);
                pointMouth = new Point(0, 0);
                if (f.getLeftEyePosition() != null) {
                    pointLeftEye.set(f.getLeftEyePosition().x, f.getLeftEyePosition().y);
                }
                if (f.getRightEyePosition() != null) {
                    pointRightEye.set(f.getRightEyePosition().x, f.getRightEyePosition().y);
                }
                if (f.getMouthPosition() != null) {
                    pointMouth.set(f.getMouthPosition().x, f.getMouthPosition().y);
                }
                faceList.add(new SceneDetectorParam.Face(
                        new SceneDetectorParam.Rectangle(f.getBounds().left, f.getBounds().top, f.getBounds().right,
                                f.getBounds().bottom), f.getScore(), f.getId(),
                        new SceneDetectorParam.Point(pointLeftEye.x, pointLeftEye.y),
                        new SceneDetectorParam.Point(pointRightEye.x, pointRightEye.y),
                        new SceneDetectorParam.Point(pointMouth.x, pointMouth.y)));
            }
            sceneDetectorParam.setFaces(faceList);
            sceneDetectorParam
                    .setActiveArraySize(new SceneDetectorParam.Rectangle(param.activeArraySize.left, param.activeArraySize.top,
                            param.activeArraySize.right, param.activeArraySize.bottom));
            sceneDetectorParam.setCropRegion(
                    new SceneDetectorParam.Rectangle(param.cropRegion.left, param.cropRegion.top, param.cropRegion.right,
                            param.cropRegion.bottom));
            sceneDetectorParam.autoMode = param.autoMode;
            sceneDetectorParam.lensFocusDistance = param.lensFocusDistance;
            sceneDetectorParam.brightnessValue = param.brightnessValue;
            bufferSize = param.imageSize;
            bufferStride = param.strideInfo;
            orientation = param.imageOrientation;
            cropRegion = param.cropRegion;
        }

        /**
         * Classifies the copied frame with its row stride and height slice, and takes the first
         * entity of the returned list. A null list yields null.
         */
        private VZEntity acquireSceneEntity(SceneDetector detector) {
            VZEntity entity = null;
            List<VZEntity> vzEntityList = detector.classify(previewBuffer, bufferSize.getWidth(),
                    bufferSize.getHeight(), bufferStride.getRowStride(), bufferStride.getHeightSlice(),
                    0, orientation, sceneDetectorParam);
            if (vzEntityList != null) {
                entity = vzEntityList.get(0);
            }
            return entity;
        }

        @Override
        public void process() {
            try {
                // The lock is held across classification, so onDeinitialized cannot destroy a
                // detector while it is in use.
                synchronized (mSceneDetectorLock) {
                    CLog.i(SRIB_SCENEDETECTION_V1_TAG, "process SceneDetector E");
                    VZEntity entity = null;
                    CLog.v(SRIB_SCENEDETECTION_V1_TAG, "SceneDetectionProcessTask: PreviewSize(%s), StrideInfo(%s)",
                            mPreviewSize.toString(), bufferStride.toString());
                    if (isActivated()) {
                        boolean processed = false;
                        // The full detector is tried first. The lite detector runs only when the
                        // full result is null or SCENE_INVALID. If no lite detector exists, an
                        // invalid entity from the full detector is still reported.
                        if (mSceneDetector != null) {
                            entity = acquireSceneEntity(mSceneDetector);
                            if (entity != null && entity.getCategoryId() != SceneDetector.SceneCategory.SCENE_INVALID) {
                                processed = true;
                            }
                        }
                        if (mSceneDetectorLite != null && !processed) {
                            entity = acquireSceneEntity(mSceneDetectorLite);
                        }
                    }
                    if (entity != null) {
                        // The entity region is in image coordinates and is mapped to active-array
                        // coordinates using the buffer size and the frame's crop region. The score
                        // is cast to long, so a score of 0.87 is sent as 0.
                        Rect entityRegion = new Rect(entity.getRegion());
                        CalculationUtils.convertRectImageBaseToActiveArrayBase(entityRegion, bufferSize,
                                cropRegion);
                        mNodeCallback.onDetectScene(entity.getCategoryId().getValue(),
                                new long[]{timestamp, entity.getCategoryId().getValue(), (long) entity.getScore(),
                                        entityRegion.left, entityRegion.top, entityRegion.right,
                                        entityRegion.bottom});
                    }
                }
                CLog.i(SRIB_SCENEDETECTION_V1_TAG, "process SceneDetector X");
            } catch (Exception e) {
                CLog.e(SRIB_SCENEDETECTION_V1_TAG, "SceneDetectionProcessTask fail - " + e);
            }
        }
    }

    @Override
    public void release() {
        // The state manager is released before the base node, so no more tasks are scheduled while
        // the node tears down.
        mSceneManager.release();
        super.release();
    }

    @Override
    public int getDeviceOrientation() {
        return mDeviceOrientation;
    }

    @Override
    public void setDeviceOrientation(int orientation) {
        CLog.v(SRIB_SCENEDETECTION_V1_TAG, "setDeviceOrientation " + orientation);
        mDeviceOrientation = orientation;
    }

    @Override
    public int getSceneDetectMode() {
        return mMode;
    }

    /**
     * Any mode above 0 enables the node. An active node switching to a different mode is
     * deinitialised first, so its detectors are destroyed before the new ones are built. For
     * example, moving from 1 to 3 destroys the full detector, then creates the lite and full
     * detectors. A mode of 0 or below only deinitialises, and onDeinitialized resets mMode to 0.
     */
    @Override
    public void setSceneDetectMode(int mode) {
        boolean enableNode = mode > 0 ? true : false;
        CLog.i(SRIB_SCENEDETECTION_V1_TAG, "SCENE_DETECTION_MODE : mode = %d, enable = %b", mode, enableNode);

        if (enableNode) {
            if (isActivated() && mode != getSceneDetectMode()) {
                deinitialize();
            }
            mMode = mode;
            initialize(true, true);
        } else {
            deinitialize();
        }
    }

    @Override
    public boolean needProcessBackgroundPreview() {
        // All three conditions must hold: the base node allows it, at least one capture result has
        // arrived, and the state manager has asked for a frame by entering ANALYZING.
        return super.needProcessBackgroundPreview() && mLatestCaptureResult != null && mNeedProcessing;
    }
}
