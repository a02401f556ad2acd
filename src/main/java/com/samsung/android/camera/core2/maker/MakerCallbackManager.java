/*
 * Turns camera capture result metadata into calls on registered maker callbacks, and for most
 * kinds sends a call only when the values read differ from the last values sent. Each send method
 * reads keys from a partial CaptureResult through SemCaptureResult.get and compares them with a
 * cached field or a cached info object. When they differ, it updates the cache and then calls the
 * callback with a freshly built value object. Each set method wraps the given callback in a
 * forwarder bound to the caller's handler, or to this manager's handler when none is given, and
 * many set methods also reset the matching cache. Event callbacks with no send method here are
 * only stored and returned by getters, and dynamic-shot reporting mixes in values injected through
 * setInjectedDSC.
 */
package com.samsung.android.camera.core2.maker;

import static com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult.*;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.ActionShotResultCallback;
import com.samsung.android.camera.core2.callback.AdaptiveLensModeInfoCallback;
import com.samsung.android.camera.core2.callback.AeInfoCallback;
import com.samsung.android.camera.core2.callback.AfInfoCallback;
import com.samsung.android.camera.core2.callback.AgifEventCallback;
import com.samsung.android.camera.core2.callback.AutoFramingInfoCallback;
import com.samsung.android.camera.core2.callback.BokehInfoCallback;
import com.samsung.android.camera.core2.callback.BrightnessValueCallback;
import com.samsung.android.camera.core2.callback.BurstShotFpsCallback;
import com.samsung.android.camera.core2.callback.CameraRunningDebugInfoCallback;
import com.samsung.android.camera.core2.callback.ColorTemperatureCallback;
import com.samsung.android.camera.core2.callback.CompositionGuideEventCallback;
import com.samsung.android.camera.core2.callback.CompositionGuideInfoCallback;
import com.samsung.android.camera.core2.callback.DepthInfoCallback;
import com.samsung.android.camera.core2.callback.DofMultiInfoCallback;
import com.samsung.android.camera.core2.callback.DynamicShotCaptureDurationCallback;
import com.samsung.android.camera.core2.callback.DynamicShotInfoCallback;
import com.samsung.android.camera.core2.callback.EvCompensationValueCallback;
import com.samsung.android.camera.core2.callback.EventFinderResultCallback;
import com.samsung.android.camera.core2.callback.ExposureTimeCallback;
import com.samsung.android.camera.core2.callback.FRTrackingEventCallback;
import com.samsung.android.camera.core2.callback.FaceAlignmentEventCallback;
import com.samsung.android.camera.core2.callback.FaceDetectionInfoCallback;
import com.samsung.android.camera.core2.callback.FaceLandmarkEventCallback;
import com.samsung.android.camera.core2.callback.FacialAttributeEventCallback;
import com.samsung.android.camera.core2.callback.FoodEventCallback;
import com.samsung.android.camera.core2.callback.HandGestureDetectionInfoCallback;
import com.samsung.android.camera.core2.callback.HumanTrackingEventCallback;
import com.samsung.android.camera.core2.callback.HyperlapseInfoCallback;
import com.samsung.android.camera.core2.callback.LensDirtyDetectCallback;
import com.samsung.android.camera.core2.callback.LensInfoCallback;
import com.samsung.android.camera.core2.callback.LensSuggestionCallback;
import com.samsung.android.camera.core2.callback.LightConditionCallback;
import com.samsung.android.camera.core2.callback.LiveHdrStateCallback;
import com.samsung.android.camera.core2.callback.MakerCallback;
import com.samsung.android.camera.core2.callback.MultiViewInfoCallback;
import com.samsung.android.camera.core2.callback.NaturalBlurInfoCallback;
import com.samsung.android.camera.core2.callback.ObjectDetectionInfoCallback;
import com.samsung.android.camera.core2.callback.ObjectTrackingInfoCallback;
import com.samsung.android.camera.core2.callback.PalmDetectionEventCallback;
import com.samsung.android.camera.core2.callback.PanoramaEventCallback;
import com.samsung.android.camera.core2.callback.PostProcessorStatusCallback;
import com.samsung.android.camera.core2.callback.PreviewSnapShotCallback;
import com.samsung.android.camera.core2.callback.PreviewStateCallback;
import com.samsung.android.camera.core2.callback.QRCodeDetectionEventCallback;
import com.samsung.android.camera.core2.callback.RecordingMotionSpeedModeInfoCallback;
import com.samsung.android.camera.core2.callback.STPictureCallback;
import com.samsung.android.camera.core2.callback.SceneDetectionEventCallback;
import com.samsung.android.camera.core2.callback.SceneDetectionInfoCallback;
import com.samsung.android.camera.core2.callback.SensorSensitivityCallback;
import com.samsung.android.camera.core2.callback.SingleBokehEventCallback;
import com.samsung.android.camera.core2.callback.SlowMotionEventDetectionEventCallback;
import com.samsung.android.camera.core2.callback.SmartScanEventCallback;
import com.samsung.android.camera.core2.callback.StillCaptureProgressCallback;
import com.samsung.android.camera.core2.callback.SuperSlowMotionInfoCallback;
import com.samsung.android.camera.core2.callback.SwFaceDetectionEventCallback;
import com.samsung.android.camera.core2.callback.TouchAeStateCallback;
import com.samsung.android.camera.core2.callback.ZoomLockStateCallback;
import com.samsung.android.camera.core2.callback.forwarder.ActionShotResultCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.AdaptiveLensModeInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.AeInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.AfInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.AgifEventCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.AutoFramingInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.BokehInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.BrightnessValueCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.BurstShotFpsCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.CameraRunningDebugInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.ColorTemperatureCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.CompositionGuideEventCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.CompositionGuideInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.DepthInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.DofMultiInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.DynamicShotCaptureDurationCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.DynamicShotInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.EvCompensationValueCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.EventFinderResultCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.ExposureTimeCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.FRTrackingEventCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.FaceAlignmentEventCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.FaceDetectionInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.FaceLandmarkEventCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.FacialAttributeEventCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.FoodEventCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.HandGestureDetectionInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.HumanTrackingEventCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.HyperlapseInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.LensDirtyDetectCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.LensInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.LensSuggestionCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.LightConditionCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.LiveHdrStateCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.MultiViewInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.NaturalBlurInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.ObjectDetectionInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.ObjectTrackingInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.PalmDetectionEventCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.PanoramaEventCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.PostProcessorStatusCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.PreviewSnapShotCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.PreviewStateCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.QRCodeDetectionEventCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.RecordingMotionSpeedModeInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.STPictureCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.SceneDetectionEventCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.SceneDetectionInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.SensorSensitivityCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.SingleBokehEventCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.SlowMotionEventDetectionEventCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.SmartScanEventCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.StillCaptureProgressCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.SuperSlowMotionInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.SwFaceDetectionEventCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.TouchAeStateCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.ZoomLockStateCallbackForwarder;
import com.samsung.android.camera.core2.container.CompositionGuideInfo;
import com.samsung.android.camera.core2.container.DynamicShotInfo;
import com.samsung.android.camera.core2.container.HandGestureInfo;
import com.samsung.android.camera.core2.container.SunDetectionInfo;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.processor.PostProcessThread;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DebugUtils;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.StringUtils;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

/**
 * Maker callback manager which dispatches callback
 * @hide
 */
class MakerCallbackManager {
    /**
     * Negative on purpose: sendDynamicShotInfoCallback injects a value only when it is >= 0, so
     * -10 means nothing is injected.
     */
    public static final int DEFAULT_INJECTED_DS_VALUE = -10;
    /**
     * Log tag given to the constructor and used by every CLog call in this class.
     */
    private final CLog.Tag TAG;
    /**
     * Computed once in the constructor and true only when both debug flags are on. It gates the
     * PostProcessThread logging messages sent for dynamic-shot info and sun detection.
     */
    private final boolean mEnableCameraLogging;
    /**
     * Built in the constructor on the looper that was chosen there. Each set method falls back to
     * it when it gets a null handler, and getEventHandler returns it.
     */
    private final Handler mEventHandler;
    protected final ActivityManager mActivityManager;

    /**
     * Holds a forwarder and stays null until setActionShotResultCallback runs. The matching send
     * method does nothing while it is null.
     */
    private ActionShotResultCallback mActionShotResultCallback;
    /**
     * Last action-shot array sent. It is compared by content, so a new array with equal elements
     * does not trigger a send.
     */
    private long[] mActionShotResult;

    private AdaptiveLensModeInfoCallback mAdaptiveLensModeInfoCallback;
    /**
     * Mutable cache of the last adaptive-lens values. The callback always gets a new object, so
     * later frames that overwrite this cache never change an object a receiver already holds.
     */
    private final AdaptiveLensModeInfoCallback.AdaptiveLensModeInfo mAdaptiveLensModeInfo =
            new AdaptiveLensModeInfoCallback.AdaptiveLensModeInfo();

    /**
     * Forwarder for AE info, null until setAeInfoCallback runs.
     */
    private AeInfoCallback mAeInfoCallback;
    /**
     * Cache of the last AE mode, state, regions and extra mode. setAeInfoCallback resets it.
     */
    private final AeInfoCallback.AeInfo mAeInfo = new AeInfoCallback.AeInfo();

    /**
     * Forwarder for AF info, null until setAfInfoCallback runs.
     */
    private AfInfoCallback mAfInfoCallback;
    /**
     * Cache of the last AF mode, state, trigger and regions that were sent.
     */
    private final AfInfoCallback.AfInfo mAfInfo = new AfInfoCallback.AfInfo();

    /**
     * Only stored and returned by getAgifEventCallback. Other code calls it directly, with no
     * change filtering here.
     */
    private AgifEventCallback mAgifEventCallback;

    private AutoFramingInfoCallback mAutoFramingInfoCallback;
    /**
     * Cache of the last auto-framing tracking state, both region arrays and the crop region.
     */
    private final AutoFramingInfoCallback.AutoFramingInfo mAutoFramingInfo = new AutoFramingInfoCallback.AutoFramingInfo();

    private BokehInfoCallback mBokehInfoCallback;
    /**
     * Cache of the last bokeh values. Its crop region is stored on each send but takes no part in
     * the change test.
     */
    private final BokehInfoCallback.BokehInfo mBokehInfo = new BokehInfoCallback.BokehInfo();

    private BrightnessValueCallback mBrightnessValueCallback;
    /**
     * Last brightness value read. It is updated even when no brightness callback is registered, so
     * getBrightnessValue can report it.
     */
    private Integer mBrightnessValue;

    private BurstShotFpsCallback mBurstShotFpsCallback;
    /**
     * Last burst-shot FPS sent. Null means nothing has been seen since registration.
     */
    private Integer mBurstShotFps;

    private CameraRunningDebugInfoCallback mCameraRunningDebugInfoCallback;
    /**
     * Last debug-info byte array, compared by content.
     */
    private byte[] mCameraRunningDebugInfo;

    private ColorTemperatureCallback mColorTemperatureCallback;
    /**
     * Last color temperature sent.
     */
    private Integer mColorTemperature;

    /**
     * Only stored and returned by its getter. The info callback below is separate and is driven by
     * metadata.
     */
    private CompositionGuideEventCallback mCompositionGuideEventCallback;
    private CompositionGuideInfoCallback mCompositionGuideInfoCallback;
    /**
     * Cache of the last composition-guide moveX, moveY, angle and status.
     */
    private final CompositionGuideInfo mCompositionGuideInfo = new CompositionGuideInfo();

    private DepthInfoCallback mDepthInfoCallback;
    /**
     * Holds only the first element of the depth-info array, or null when that array is missing or
     * empty.
     */
    private Integer mCenterDepth;

    /**
     * Has no value cache. Its send method sends on every frame that passes its checks.
     */
    private DofMultiInfoCallback mDofMultiInfoCallback;

    private DynamicShotCaptureDurationCallback mDynamicShotCaptureDurationCallback;
    /**
     * MIN_VALUE sentinel. The send method turns a missing key into 0, so the first frame after
     * registration always differs from it and is delivered.
     */
    private Integer mDsCaptureDuration = Integer.MIN_VALUE;
    private DynamicShotInfoCallback mDynamicShotInfoCallback;
    /**
     * Cache of the last processing mode, condition, extra info and device info sent for dynamic
     * shot.
     */
    private final DynamicShotInfo mDynamicShotInfo = new DynamicShotInfo();

    private EvCompensationValueCallback mEvCompensationValueCallback;
    /**
     * Last EV compensation value sent.
     */
    private Integer mEvCompensationValue;

    /**
     * Has no value cache. It fires on every frame that carries a result.
     */
    private EventFinderResultCallback mEventFinderResultCallback;

    private ExposureTimeCallback mExposureTimeCallback;
    /**
     * Last exposure time sent, as a Long.
     */
    private Long mExposureTime;

    /**
     * The FR tracking and face alignment callbacks are only stored for their getters.
     */
    private FRTrackingEventCallback mFRTrackingEventCallback;
    private FaceAlignmentEventCallback mFaceAlignmentEventCallback;

    /**
     * Has no value cache. Repeats are limited by mNeedNullFaceCb instead.
     */
    private FaceDetectionInfoCallback mFaceDetectionInfoCallback;
    /**
     * These event callbacks are only stored and returned by getters.
     */
    private FaceLandmarkEventCallback mFaceLandmarkEventCallback;
    private FacialAttributeEventCallback mFacialAttributeEventCallback;
    private FoodEventCallback mFoodEventCallback;

    /**
     * Has no value cache. mNeedHgNotDetectedCb limits the not-detected calls.
     */
    private HandGestureDetectionInfoCallback mHandGestureDetectionInfoCallback;
    /**
     * Only stored and returned by getHumanTrackingEventCallback.
     */
    private HumanTrackingEventCallback mHumanTrackingEventCallback;
    private HyperlapseInfoCallback mHyperlapseInfoCallback;
    /**
     * Cache of the last hyperlapse state and trigger.
     */
    private final HyperlapseInfoCallback.HyperlapseInfo mHyperlapseInfo = new HyperlapseInfoCallback.HyperlapseInfo();

    private LensDirtyDetectCallback mLensDirtyDetectCallback;
    /**
     * Last lens-dirty flag, a Boolean, so null, true and false are three different states.
     */
    private Boolean mLensDirtyDetect;

    private LensInfoCallback mLensInfoCallback;
    /**
     * Cache of aperture, current lens position, focus distance and lens state.
     */
    private final LensInfoCallback.LensInfo mLensInfo = new LensInfoCallback.LensInfo();

    private LensSuggestionCallback mLensSuggestionCallback;
    /**
     * Last lens suggestion sent.
     */
    private Integer mLensSuggestion;

    private LightConditionCallback mLightConditionCallback;
    /**
     * Last light condition sent. It is logged in hex.
     */
    private Integer mLightCondition;

    private LiveHdrStateCallback mLiveHdrStateCallback;
    /**
     * Last live HDR state sent.
     */
    private Integer mLiveHdrState;

    private MultiViewInfoCallback mMultiViewInfoCallback;
    /**
     * Last multi-view crop rectangles, compared element by element.
     */
    private MeteringRectangle[] mMultiViewCropRoiRects;

    private NaturalBlurInfoCallback mNaturalBlurInfoCallback;
    /**
     * Cache of the natural-blur regions, tracking state and crop region. All four take part in the
     * change test.
     */
    private final NaturalBlurInfoCallback.NaturalBlurInfo mNaturalBlurInfo = new NaturalBlurInfoCallback.NaturalBlurInfo();

    private ObjectDetectionInfoCallback mObjectDetectionInfoCallback;
    /**
     * Last object-detection rectangles sent.
     */
    private MeteringRectangle[] mObjectDetectionResult;
    /**
     * Has no value cache. It fires on each frame whose AF mode qualifies.
     */
    private ObjectTrackingInfoCallback mObjectTrackingInfoCallback;

    /**
     * Only stored and returned by its getter.
     */
    private PalmDetectionEventCallback mPalmDetectionEventCallback;

    /**
     * These callbacks up to the QR one are only stored and returned by getters. Other code invokes
     * them.
     */
    private PanoramaEventCallback mPanoramaEventCallback;
    private PostProcessorStatusCallback mPostProcessorStatusCallback;
    private PreviewSnapShotCallback mPreviewSnapShotCallback;
    private PreviewStateCallback mPreviewStateCallback;
    private QRCodeDetectionEventCallback mQRCodeDetectionEventCallback;
    /**
     * Forwarder built from a typed callback. Unlike the others, its setter takes the interface
     * type directly rather than casting a MakerCallback.
     */
    private RecordingMotionSpeedModeInfoCallback mRecordingMotionSpeedModeInfoCallback;
    /**
     * Cache of the last recording motion-speed mode and suggested mode. It is updated only while
     * the mode is one of the two values the send method accepts.
     */
    private final RecordingMotionSpeedModeInfoCallback.RecordingMotionSpeedModeInfo mRecordingMotionSpeedModeInfo =
            new RecordingMotionSpeedModeInfoCallback.RecordingMotionSpeedModeInfo();

    /**
     * The ST picture and scene-detection event callbacks are only stored for their getters.
     */
    private STPictureCallback mSTPictureCallback;
    private SceneDetectionEventCallback mSceneDetectionEventCallback;

    private SceneDetectionInfoCallback mSceneDetectionInfoCallback;
    /**
     * Last scene-detection array, compared by content.
     */
    private long[] mSceneDetectionInfo;

    private SensorSensitivityCallback mSensorSensitivityCallback;
    /**
     * Last sensor sensitivity sent.
     */
    private Integer mSensorSensitivity;
    /**
     * The single-bokeh, slow-motion event and smart-scan callbacks are only stored for their
     * getters.
     */
    private SingleBokehEventCallback mSingleBokehEventCallback;
    private SlowMotionEventDetectionEventCallback mSlowMotionEventDetectionEventCallback;
    private SmartScanEventCallback mSmartScanEventCallback;

    private StillCaptureProgressCallback mStillCaptureProgressCallback;
    /**
     * Last still-capture progress read, including null, even though null is never passed to the
     * callback.
     */
    private Integer mStillCaptureProgress;

    private SuperSlowMotionInfoCallback mSuperSlowMotionInfoCallback;
    /**
     * Cache of the last super-slow-motion mode, state, trigger and HAL FRC results.
     */
    private final SuperSlowMotionInfoCallback.SuperSlowMotionInfo mSuperSlowMotionInfo =
            new SuperSlowMotionInfoCallback.SuperSlowMotionInfo();

    /**
     * Only stored and returned by getSwFaceDetectionEventCallback.
     */
    private SwFaceDetectionEventCallback mSwFaceDetectionEventCallback;
    private TouchAeStateCallback mTouchAeStateCallback;
    /**
     * Last touch-AE state sent.
     */
    private Integer mTouchAeState;

    private ZoomLockStateCallback mZoomLockStateCallback;
    /**
     * Last zoom-lock state sent.
     */
    private Integer mZoomLockState;

    /* Flags to send one more callback with an empty result after detection stops */
    private boolean mNeedNullFaceCb;
    /**
     * Each flag is set after any call that reported a detection and cleared after the one empty
     * call that follows, so repeated empty frames cause no further calls.
     */
    private boolean mNeedHgNotDetectedCb;

    /* DS Tuning Flags */
    private int mDetectedSunInfo = Integer.MIN_VALUE;
    /**
     * MIN_VALUE seeds the sun-detection cache, so the first logged frame always counts as a
     * change, even when the key is missing and both values default to 0.
     */
    private int mConfidenceScore = Integer.MIN_VALUE;
    /**
     * Both injected values start at the negative default, so dynamic-shot info uses only caller
     * values until setInjectedDSC stores a value >= 0.
     */
    private int mInjectedDsCondition = DEFAULT_INJECTED_DS_VALUE;
    private int mInjectedDsExtraInfo = DEFAULT_INJECTED_DS_VALUE;

    /**
     * Picks the looper for the event handler: the given handler's looper first, then the calling
     * thread's looper, then the main looper. It throws only if all of these are missing. The
     * context must be non-null, because getSystemService is called on it.
     */
    MakerCallbackManager(CLog.Tag tag, Context context, Handler handler) {
        Looper looper;
        if (handler != null) {
            looper = handler.getLooper();
        } else {
            // With no handler given, callbacks set later without their own handler run on the
            // thread that constructs this manager, if that thread has a looper.
            looper = Looper.myLooper();
            if (looper == null) {
                looper = Looper.getMainLooper();
                if (looper == null) {
                    throw new IllegalArgumentException("No handler given, and current thread has no looper!");
                }
            }
        }

        TAG = tag;
        // A new Handler is created even when one is passed in, so mEventHandler shares the
        // caller's looper but is a separate Handler object.
        mEventHandler = new Handler(looper);
        mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Both checks must pass, so enabling only one of the debug flags leaves the logging
        // messages off.
        mEnableCameraLogging = DebugUtils.isDebugModeEnabled() && DebugUtils.isPostProcessorLoggingEnabled();
    }

    /**
     * Sends the action-shot result only when its content changed. Arrays.equals treats two nulls
     * as equal, so a missing key sends once, with null, and only after a non-null result was sent.
     */
    void sendActionShotResultCallback(CamDevice camDevice, Long timestamp, CaptureResult partialMetadata) {
        if (mActionShotResultCallback != null && camDevice != null) {
            long[] actionShotResult = SemCaptureResult.get(partialMetadata, CONTROL_ACTION_SHOT_RESULT);
            if (!Arrays.equals(mActionShotResult, actionShotResult)) {
                mActionShotResult = actionShotResult;
                mActionShotResultCallback.onActionShotResultChanged(timestamp, actionShotResult, camDevice);
            }
        }
    }

    /**
     * Reads mode, condition and state, and sends when any one of them differs from the cache. A
     * key that disappears counts as a change to null and is delivered.
     */
    void sendAdaptiveLensInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialMetadata) {
        if (mAdaptiveLensModeInfoCallback != null && camDevice != null) {

            Integer adaptiveLensMode = SemCaptureResult.get(partialMetadata, CONTROL_ADAPTIVE_LENS_MODE);
            Integer adaptiveLensCondition = SemCaptureResult.get(partialMetadata, CONTROL_ADAPTIVE_LENS_CONDITION);
            Integer adaptiveLensModeState = SemCaptureResult.get(partialMetadata, CONTROL_ADAPTIVE_LENS_MODE_STATE);

            if (!Objects.equals(mAdaptiveLensModeInfo.getAdaptiveLensCondition(), adaptiveLensCondition) ||
                    !Objects.equals(mAdaptiveLensModeInfo.getAdaptiveLensModeState(), adaptiveLensModeState) ||
                    !Objects.equals(mAdaptiveLensModeInfo.getAdaptiveLensMode(), adaptiveLensMode)) {

                mAdaptiveLensModeInfo.setAdaptiveLensCondition(adaptiveLensCondition);
                mAdaptiveLensModeInfo.setAdaptiveLensModeState(adaptiveLensModeState);
                mAdaptiveLensModeInfo.setAdaptiveLensMode(adaptiveLensMode);

                // The argument order here is condition, state, mode, which differs from the order
                // the keys are read in above.
                mAdaptiveLensModeInfoCallback.onAdaptiveLensModeInfoChanged(
                        new AdaptiveLensModeInfoCallback.AdaptiveLensModeInfo(adaptiveLensCondition, adaptiveLensModeState, adaptiveLensMode),
                        camDevice);
            }
        }
    }

    /**
     * Sends AE mode, state, regions and extra mode when any of them changed. The extra mode is
     * read only when the device reports AE priority mode support; otherwise it stays null, so it
     * never triggers a change.
     */
    void sendAeInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialMetadata) {
        if (mAeInfoCallback != null && camDevice != null) {
            Integer aeMode = SemCaptureResult.get(partialMetadata, CaptureResult.CONTROL_AE_MODE);
            Integer aeState = SemCaptureResult.get(partialMetadata, CaptureResult.CONTROL_AE_STATE);
            MeteringRectangle[] aeRegions = SemCaptureResult.get(partialMetadata, CaptureResult.CONTROL_AE_REGIONS);
            Integer aeExtraMode = null;

            // This capability lookup sits outside the try block, so an exception from it reaches
            // the caller instead of being logged.
            if (camDevice.getCamCapability().getSamsungFeatureAePriorityModeAvailable()) {
                aeExtraMode = SemCaptureResult.get(partialMetadata, SemCaptureResult.CONTROL_AE_EXTRA_MODE);
            }

            // Any exception from the comparison, the setters, the callback or the log is logged
            // and swallowed, so one bad frame does not stop later frames. Setters that already ran
            // before the exception keep their new values.
            try {
                if (!Objects.equals(mAeInfo.getAeMode(), aeMode) ||
                        !Objects.equals(mAeInfo.getAeState(), aeState) ||
                        !Objects.deepEquals(mAeInfo.getAeRegions(), aeRegions) ||
                        !Objects.equals(mAeInfo.getAeExtraMode(), aeExtraMode)) {

                    mAeInfo.setAeMode(aeMode);
                    mAeInfo.setAeState(aeState);
                    mAeInfo.setAeRegions(aeRegions);
                    mAeInfo.setAeExtraMode(aeExtraMode);
                    mAeInfoCallback.onAeInfoChanged(timestamp,
                            new AeInfoCallback.AeInfo(aeMode, aeState, aeRegions, aeExtraMode), camDevice);
                    CLog.v(TAG, "sendAeInfoCallback - TimeStamp(%d) %s, camDevice: %s", timestamp, mAeInfo, camDevice);
                }
            } catch (Exception e) {
                CLog.e(TAG, "sendAeInfoCallback fail - " + e);
            }
        }
    }

    /**
     * A change in AF trigger alone is enough to send, even when the mode, state and regions are
     * unchanged.
     */
    void sendAfInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialMetadata) {
        if (mAfInfoCallback != null && camDevice != null) {
            Integer afMode = SemCaptureResult.get(partialMetadata, CaptureResult.CONTROL_AF_MODE);
            Integer afState = SemCaptureResult.get(partialMetadata, CaptureResult.CONTROL_AF_STATE);
            Integer afTrigger = SemCaptureResult.get(partialMetadata, CaptureResult.CONTROL_AF_TRIGGER);
            MeteringRectangle[] afRegions = SemCaptureResult.get(partialMetadata, CaptureResult.CONTROL_AF_REGIONS);

            if (!Objects.equals(mAfInfo.getAfMode(), afMode) ||
                    !Objects.equals(mAfInfo.getAfState(), afState) ||
                    !Objects.equals(mAfInfo.getAfTrigger(), afTrigger) ||
                    !Objects.deepEquals(mAfInfo.getAfRegions(), afRegions)) {
                mAfInfo.setAfMode(afMode);
                mAfInfo.setAfState(afState);
                mAfInfo.setAfTrigger(afTrigger);
                mAfInfo.setAfRegions(afRegions);
                mAfInfoCallback.onAfInfoChanged(timestamp,
                        new AfInfoCallback.AfInfo(afMode, afState, afTrigger, afRegions), camDevice);
            }
        }
    }

    /**
     * Sends auto-framing tracking state, both region arrays and the crop region when any of the
     * four changed.
     */
    void sendAutoFramingInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialMetadata) {
        if (mAutoFramingInfoCallback != null && camDevice != null) {

            Integer autoFramingManualTrackingState = SemCaptureResult.get(partialMetadata, CONTROL_AUTO_FRAMING_MANUAL_TRACKING_STATE);
            MeteringRectangle[] autoFramingManualTrackingRegions = SemCaptureResult.get(partialMetadata, CONTROL_AUTO_FRAMING_MANUAL_TRACKING_REGIONS);
            MeteringRectangle[] autoFramingTrackingRegions = SemCaptureResult.get(partialMetadata, CONTROL_AUTO_FRAMING_TRACKING_REGIONS);

            // Prefers the vendor crop-region key and falls back to the standard one. orElse takes
            // an already evaluated argument, so both keys are read on every call.
            Rect cropRegion = Optional.ofNullable(SemCaptureResult.get(partialMetadata, SCALER_CROP_REGION))
                    .orElse(SemCaptureResult.get(partialMetadata, CaptureResult.SCALER_CROP_REGION));

            if (!Objects.equals(mAutoFramingInfo.getAutoFramingManualTrackingState(), autoFramingManualTrackingState) ||
                    !Objects.deepEquals(mAutoFramingInfo.getAutoFramingManualTrackingRegions(), autoFramingManualTrackingRegions) ||
                    !Objects.deepEquals(mAutoFramingInfo.getAutoFramingTrackingRegions(), autoFramingTrackingRegions) ||
                    !Objects.equals(mAutoFramingInfo.getCropRegion(), cropRegion)) {

                mAutoFramingInfo.setAutoFramingManualTrackingState(autoFramingManualTrackingState);
                mAutoFramingInfo.setAutoFramingManualTrackingRegions(autoFramingManualTrackingRegions);
                mAutoFramingInfo.setAutoFramingTrackingRegions(autoFramingTrackingRegions);
                mAutoFramingInfo.setCropRegion(cropRegion);

                mAutoFramingInfoCallback.onAutoFramingInfoChanged(timestamp,
                        new AutoFramingInfoCallback.AutoFramingInfo(autoFramingManualTrackingState, autoFramingManualTrackingRegions,
                                autoFramingTrackingRegions, cropRegion), camDevice);
                CLog.v(TAG, "sendAutoFramingInfoCallback - TimeStamp(%d) %s, camDevice: %s", timestamp, mAutoFramingInfo, camDevice);
            }
        }
    }

    /**
     * Sends only when the bokeh state or the focused rectangles change. The crop region is stored
     * and passed along but not compared, so a crop change alone is not reported until one of the
     * other two values changes.
     */
    void sendBokehInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialMetadata) {
        if (mBokehInfoCallback != null && camDevice != null) {
            Integer bokehState = SemCaptureResult.get(partialMetadata, CONTROL_BOKEH_STATE);
            MeteringRectangle[] bokehFocusedRects = SemCaptureResult.get(partialMetadata, CONTROL_BOKEH_FOCUSED_RECTS);

            Rect cropRegion = Optional.ofNullable(SemCaptureResult.get(partialMetadata, SCALER_CROP_REGION))
                    .orElse(SemCaptureResult.get(partialMetadata, CaptureResult.SCALER_CROP_REGION));

            if (!Objects.equals(mBokehInfo.getBokehState(), bokehState) ||
                    !Arrays.equals(mBokehInfo.getBokehFocusedRects(), bokehFocusedRects)) {

                mBokehInfo.setBokehState(bokehState);
                mBokehInfo.setBokehFocusedRects(bokehFocusedRects);
                mBokehInfo.setBokehCropRegion(cropRegion);

                mBokehInfoCallback.onBokehInfoChanged(timestamp, new BokehInfoCallback.BokehInfo(bokehState, bokehFocusedRects, cropRegion), camDevice);
            }
        }
    }

    /**
     * Unlike the other send methods, this one runs without a registered callback, so
     * mBrightnessValue keeps tracking the metadata. The callback is called only when one is
     * present.
     */
    void sendBrightnessValueCallback(CamDevice camDevice, Long timestamp, CaptureResult partialMetadata) {
        if (camDevice != null) {
            Integer brightnessValue = SemCaptureResult.get(partialMetadata, CONTROL_BRIGHTNESS_VALUE);
            if (!Objects.equals(mBrightnessValue, brightnessValue)) {
                mBrightnessValue = brightnessValue;
                Optional.ofNullable(mBrightnessValueCallback).ifPresent(callback -> callback.onBrightnessValueChanged(timestamp, brightnessValue, camDevice));
            }
        }
    }

    /**
     * Standard change filter: read, compare with the cache, store, call and log. Null and missing
     * keys are treated as a value like any other.
     */
    void sendBurstShotFpsCallback(CamDevice camDevice, Long timestamp, CaptureResult partialMetadata) {
        if (mBurstShotFpsCallback != null && camDevice != null) {
            Integer burstShotFps = SemCaptureResult.get(partialMetadata, CONTROL_BURST_SHOT_FPS);
            if (!Objects.equals(mBurstShotFps, burstShotFps)) {
                mBurstShotFps = burstShotFps;
                mBurstShotFpsCallback.onBurstShotFpsChanged(timestamp, burstShotFps, camDevice);
                CLog.i(TAG, "sendBurstShotFpsCallback - TimeStamp(%d) BurstShotFps(%d) camDevice: %s",
                        timestamp, burstShotFps, camDevice);
            }
        }
    }

    /**
     * Compares the byte array by content, so the callback gets a new array only when at least one
     * byte, or the length, differs.
     */
    void sendCameraRunningDebugInfo(CamDevice camDevice, Long timestamp, CaptureResult partialMetadata) {
        if (mCameraRunningDebugInfoCallback != null && camDevice != null) {
            byte[] cameraRunningDebugInfo = SemCaptureResult.get(partialMetadata, CONTROL_CAMERA_RUNNING_DEBUG_INFO);
            if (!Arrays.equals(mCameraRunningDebugInfo, cameraRunningDebugInfo)) {
                mCameraRunningDebugInfo = cameraRunningDebugInfo;
                mCameraRunningDebugInfoCallback.onCameraRunningDebugInfoChanged(timestamp, cameraRunningDebugInfo, camDevice);
            }
        }
    }

    /**
     * Sends the color temperature when it differs from the last one read, including a change to
     * null.
     */
    void sendColorTemperatureCallback(CamDevice camDevice, Long timestamp, CaptureResult partialMetadata) {
        if (mColorTemperatureCallback != null && camDevice != null) {
            Integer colorTemperature = SemCaptureResult.get(partialMetadata, CONTROL_COLOR_TEMPERATURE);
            if (!Objects.equals(mColorTemperature, colorTemperature)) {
                mColorTemperature = colorTemperature;
                mColorTemperatureCallback.onColorTemperatureChanged(timestamp, colorTemperature, camDevice);
            }
        }
    }

    /**
     * Needs at least three floats in the guide result. Elements 0, 1 and 2 become moveX, moveY and
     * angle, and any extra elements are ignored. A missing or shorter array skips the frame, even
     * when the status changed.
     */
    void sendCompositionGuideInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialMetadata) {
        if (mCompositionGuideInfoCallback != null && camDevice != null) {
            float[] guideResult = SemCaptureResult.get(partialMetadata, CONTROL_COMPOSITION_GUIDE_RESULT);
            Integer guideStatus = SemCaptureResult.get(partialMetadata, CONTROL_COMPOSITION_GUIDE_STATUS);

            if (guideResult != null && guideResult.length >= 3) {
                Float moveX = guideResult[0];
                Float moveY = guideResult[1];
                Float angle = guideResult[2];

                // The boxed Floats are compared with Float.equals, so two NaNs compare equal,
                // while 0.0 and -0.0 compare unequal and trigger a send.
                if (!Objects.equals(mCompositionGuideInfo.getMoveX(), moveX) ||
                        !Objects.equals(mCompositionGuideInfo.getMoveY(), moveY) ||
                        !Objects.deepEquals(mCompositionGuideInfo.getAngle(), angle) ||
                        !Objects.equals(mCompositionGuideInfo.getStatus(), guideStatus)) {

                    mCompositionGuideInfo.setMoveX(moveX);
                    mCompositionGuideInfo.setMoveY(moveY);
                    mCompositionGuideInfo.setAngle(angle);
                    mCompositionGuideInfo.setStatus(guideStatus);

                    mCompositionGuideInfoCallback.onCompositionGuideInfo(timestamp,
                            new CompositionGuideInfo(moveX, moveY, angle, guideStatus), camDevice);
                    CLog.v(TAG, "sendCompositionGuideInfoCallback - TimeStamp(%d) compositionGuideInfo(%s) camDevice: %s",
                            timestamp, mCompositionGuideInfo, camDevice);
                }
            }
        }
    }

    /**
     * Reports only element 0 of the depth-info array. For example, {120, 7, 9} sends 120, and a
     * later frame without the key sends null once.
     */
    void sendDepthInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialMetadata) {
        if (mDepthInfoCallback != null && camDevice != null) {
            int[] depthInfo = SemCaptureResult.get(partialMetadata, DEPTH_INFO);
            Integer centerDepth = null;
            if (depthInfo != null && depthInfo.length > 0) {
                centerDepth = depthInfo[0];
            }

            if (!Objects.equals(mCenterDepth, centerDepth)) {
                mCenterDepth = centerDepth;
                mDepthInfoCallback.onDepthInfoChanged(timestamp, centerDepth, camDevice);
            }
        }
    }

    /**
     * Has no change filter. It sends on every frame where the info array is present, the helper
     * says a callback is needed for the current AF mode, and the data array is present.
     */
    void sendDofMultiInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialMetadata) {
        if (mDofMultiInfoCallback != null && camDevice != null) {
            int[] dofMultiInfo = SemCaptureResult.get(partialMetadata, CONTROL_DOF_MULTI_INFO);

            if (dofMultiInfo != null) {
                if (DofMultiInfoCallback.DofMultiInfo.isDofMultiInfoCallbackRequired(
                        SemCaptureResult.get(partialMetadata, CaptureResult.CONTROL_AF_MODE), dofMultiInfo)) {
                    int[] dofMultiData = SemCaptureResult.get(partialMetadata, CONTROL_DOF_MULTI_DATA);
                    if (dofMultiData != null) {
                        mDofMultiInfoCallback.onDofMultiInfoChanged(timestamp,
                                new DofMultiInfoCallback.DofMultiInfo(SemCaptureResult.get(partialMetadata, CaptureResult.CONTROL_AF_STATE),
                                        dofMultiInfo, dofMultiData), camDevice);
                    }
                }
            }
        }
    }

    /**
     * A missing duration is treated as 0. Example: after registration the cache holds MIN_VALUE,
     * so a frame without the key sends 0 once, and later frames without it are silent until a
     * different value arrives.
     */
    void sendDynamicShotCaptureDurationCallback(CamDevice camDevice, Long timestamp, CaptureResult partialMetadata) {
        if (mDynamicShotCaptureDurationCallback != null && camDevice != null) {
            Integer dynamicShotCaptureDuration = Optional.ofNullable(SemCaptureResult.get(partialMetadata, CONTROL_DYNAMIC_SHOT_CAPTURE_DURATION)).orElse(0);
            if (!Objects.equals(mDsCaptureDuration, dynamicShotCaptureDuration)) {
                mDsCaptureDuration = dynamicShotCaptureDuration;
                mDynamicShotCaptureDurationCallback.onDynamicShotCaptureDurationChanged(timestamp, dynamicShotCaptureDuration, camDevice);
                CLog.i(TAG, "sendDynamicShotCaptureDurationCallback - TimeStamp(%d) dynamicShotCaptureDuration(%d) " +
                        "camDevice: %s", timestamp, dynamicShotCaptureDuration, camDevice);
            }
        }
    }

    /**
     * Builds the dynamic-shot condition and extra info from the caller's values plus any injected
     * values. It sends when those or the device info change. Device info is read only when the
     * device advertises it, and is otherwise 0.
     */
    void sendDynamicShotInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialMetadata, int defaultDsCondition, int eisExtraInfo) {
        if (mDynamicShotInfoCallback != null && camDevice != null) {
            long dsDeviceInfo = camDevice.getCamCapability().getSamsungFeatureDynamicShotDeviceInfoAvailable() ?
                    Optional.ofNullable(SemCaptureResult.get(partialMetadata, CONTROL_DYNAMIC_SHOT_DEVICE_INFO)).orElse(0L) : 0L;

            int calculatedDsExtraInfo = eisExtraInfo;
            if (mInjectedDsExtraInfo >= 0) {
                // Injected extra info is OR-ed into the caller's bits rather than replacing them.
                // For example, eisExtraInfo 0x1 with injected 0x4 gives 0x5.
                calculatedDsExtraInfo |= mInjectedDsExtraInfo;
                CLog.i(TAG,"Injecting dsExtraInfo value: 0x%x ", mInjectedDsExtraInfo);
            }
            int calculatedDsCondition = defaultDsCondition;
            if (mInjectedDsCondition >= 0) {
                // An injected condition replaces the caller's condition completely, unlike the
                // extra info above.
                calculatedDsCondition = mInjectedDsCondition;
                CLog.i(TAG,"Injecting dsCondition value: 0x%x ", mInjectedDsCondition);
            }

            boolean dsInfoNeedsUpdate = false;

            if (mDynamicShotInfo.getDsCondition() != calculatedDsCondition ||
                    mDynamicShotInfo.getDsExtraInfo() != calculatedDsExtraInfo) {
                dsInfoNeedsUpdate = true;
            }

            // A change in device info alone also sends, but the info log below is skipped in that
            // case. Only condition or extra-info changes are logged.
            if (dsInfoNeedsUpdate || mDynamicShotInfo.getDsDeviceInfo() != dsDeviceInfo) {
                // The processing mode is derived only from the final condition and extra info, so
                // injected values also change the reported mode.
                int processingMode = DynamicShotUtils.getDsProcessingMode(calculatedDsCondition, calculatedDsExtraInfo);
                mDynamicShotInfo.setProcessingMode(processingMode);
                mDynamicShotInfo.setDsCondition(calculatedDsCondition);
                mDynamicShotInfo.setDsExtraInfo(calculatedDsExtraInfo);
                mDynamicShotInfo.setDsDeviceInfo(dsDeviceInfo);
                mDynamicShotInfoCallback.onDynamicShotInfoChanged(timestamp, new DynamicShotInfo(processingMode, calculatedDsCondition, calculatedDsExtraInfo, dsDeviceInfo), camDevice);
                if (dsInfoNeedsUpdate) {
                    CLog.i(TAG, "sendDynamicShotInfoCallback - TimeStamp(%d) dynamicShotInfo(%s) camDevice: %s", timestamp, mDynamicShotInfo, camDevice);
                }
                if (mEnableCameraLogging) {
                    // Passes the cache object itself, which later frames overwrite, rather than
                    // the copy given to the callback.
                    PostProcessThread.sendLoggingMessage(1, 0, 0, mDynamicShotInfo);
                }
            }
        }
    }

    /**
     * Sends the EV compensation value when it differs from the last one read.
     */
    void sendEvCompensationValueCallback(CamDevice camDevice, Long timestamp, CaptureResult partialMetadata) {
        if (mEvCompensationValueCallback != null && camDevice != null) {
            Integer evCompensationValue = SemCaptureResult.get(partialMetadata, CONTROL_EV_COMPENSATION_VALUE);
            if (!Objects.equals(mEvCompensationValue, evCompensationValue)) {
                mEvCompensationValue = evCompensationValue;
                mEvCompensationValueCallback.onEvCompensationValueChanged(timestamp, evCompensationValue, camDevice);
                CLog.v(TAG, "sendEvCompensationValueCallback - TimeStamp(%d) evCompensationValue(%d) camDevice: %s",
                        timestamp, evCompensationValue, camDevice);
            }
        }
    }

    /**
     * Has no change filter. It sends on every frame that carries a result array, together with the
     * mode, which may be null.
     */
    void sendEventFinderResultCallback(CamDevice camDevice, Long timestamp, CaptureResult partialMetadata) {
        if (mEventFinderResultCallback != null && camDevice != null) {
            Integer eventFinderMode = SemCaptureResult.get(partialMetadata, CONTROL_EVENT_FINDER_MODE);
            byte[] eventFinderResult = SemCaptureResult.get(partialMetadata, CONTROL_EVENT_FINDER_RESULT);
            if (eventFinderResult != null) {
                mEventFinderResultCallback.onEventFinderResult(timestamp, eventFinderMode, eventFinderResult, camDevice);
                CLog.v(TAG, "sendEventFinderResultCallback - TimeStamp(%d) eventFinderMode(%d) eventFinderResult(%s) " +
                        "camDevice: %s", timestamp, eventFinderMode, StringUtils.deepToString(eventFinderResult), camDevice);
            }
        }
    }

    /**
     * Sends the sensor exposure time when it differs from the last one read.
     */
    void sendExposureTimeCallback(CamDevice camDevice, Long timestamp, CaptureResult partialMetadata) {
        if (mExposureTimeCallback != null && camDevice != null) {
            Long exposureTime = SemCaptureResult.get(partialMetadata, CaptureResult.SENSOR_EXPOSURE_TIME);
            if (!Objects.equals(mExposureTime, exposureTime)) {
                mExposureTime = exposureTime;
                mExposureTimeCallback.onExposureTimeChanged(timestamp, exposureTime, camDevice);
                CLog.v(TAG, "sendExposureTimeCallback - TimeStamp(%d) ExposureTime(%d) camDevice: %s",
                        timestamp, exposureTime, camDevice);
            }
        }
    }

    /**
     * Works only while the face-detect mode is present and not OFF. Example: frames with 2, 1, 0,
     * 0 faces send calls for 2, 1 and the first 0, but not the second 0.
     */
    void sendFaceDetectionInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialMetadata) {
        if (mFaceDetectionInfoCallback != null && camDevice != null) {
            Integer faceDetectMode = SemCaptureResult.get(partialMetadata, CaptureResult.STATISTICS_FACE_DETECT_MODE);
            if (faceDetectMode != null && faceDetectMode != CaptureResult.STATISTICS_FACE_DETECT_MODE_OFF) {
                Face[] faces = SemCaptureResult.get(partialMetadata, CaptureResult.STATISTICS_FACES);

                Rect cropRegion = Optional.ofNullable(SemCaptureResult.get(partialMetadata, SCALER_CROP_REGION))
                        .orElse(SemCaptureResult.get(partialMetadata, CaptureResult.SCALER_CROP_REGION));

                // A null face array or crop region logs an error and leaves mNeedNullFaceCb as it
                // was, so the empty follow-up call is still pending.
                if (faces != null && cropRegion != null) {
                    // Non-empty results are sent on every frame, without comparing them with the
                    // previous faces.
                    if (faces.length > 0) {
                        mFaceDetectionInfoCallback.onFaceDetection(timestamp, new FaceDetectionInfoCallback.FaceDetectionInfo(faces, cropRegion), camDevice);
                        mNeedNullFaceCb = true;
                        CLog.v(TAG, "sendFaceDetectionInfoCallback - TimeStamp(%d) Faces Length(%d) camDevice: %s", timestamp, faces.length, camDevice);
                    } else {
                        if (mNeedNullFaceCb) {
                            mFaceDetectionInfoCallback.onFaceDetection(timestamp, new FaceDetectionInfoCallback.FaceDetectionInfo(faces, cropRegion), camDevice);
                            mNeedNullFaceCb = false;
                            CLog.v(TAG, "sendFaceDetectionInfoCallback - TimeStamp(%d) Faces Length(%d) camDevice: %s", timestamp, faces.length, camDevice);
                        }
                    }
                } else {
                    CLog.e(TAG, "sendFaceDetectionInfoCallback - Faces(null)");
                }
            }
        }
    }

    /**
     * Sends the gesture result on every frame where it is non-empty. A missing or empty result
     * sends once after a detection and is then suppressed, and the raw array, which may be null,
     * is passed to unMarshal.
     */
    void sendHandGestureDetectionInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialMetadata) {
        if (mHandGestureDetectionInfoCallback != null && camDevice != null) {
            Integer handGestureMode = SemCaptureResult.get(partialMetadata, CONTROL_HAND_GESTURE_MODE);
            int[] handGestureResult = SemCaptureResult.get(partialMetadata, CONTROL_HAND_GESTURE_RESULT);
            if (handGestureResult != null && handGestureResult.length > 0) {
                mHandGestureDetectionInfoCallback.onHandGestureDetected(handGestureMode, HandGestureInfo.unMarshal(handGestureResult), camDevice);
                mNeedHgNotDetectedCb = true;
            } else {
                if (mNeedHgNotDetectedCb) {
                    mHandGestureDetectionInfoCallback.onHandGestureDetected(handGestureMode, HandGestureInfo.unMarshal(handGestureResult), camDevice);
                    mNeedHgNotDetectedCb = false;
                }
            }
            // Logs on every call, including frames where no callback was made.
            CLog.v(TAG, "sendHandGestureDetectionInfoCallback - TimeStamp(%d) handGestureMode(%d) " +
                    "handGestureResult(%s) camDevice: %s", timestamp, handGestureMode, Arrays.toString(handGestureResult), camDevice);

        }
    }

    /**
     * Sends when either the hyperlapse state or the trigger changed, and logs at info level.
     */
    void sendHyperlapseInfoCallback(CamDevice camDevice,Long timestamp, CaptureResult partialMetadata) {
        if (mHyperlapseInfoCallback != null && camDevice != null) {
            Integer hyperlapseState = SemCaptureResult.get(partialMetadata, CONTROL_HYPERLAPSE_STATE);
            Integer hyperlapseTrigger = SemCaptureResult.get(partialMetadata, CONTROL_HYPERLAPSE_TRIGGER);

            if (!Objects.equals(mHyperlapseInfo.getHyperlapseState(), hyperlapseState) ||
                    !Objects.equals(mHyperlapseInfo.getHyperlapseTrigger(), hyperlapseTrigger)) {

                mHyperlapseInfo.setHyperlapseState(hyperlapseState);
                mHyperlapseInfo.setHyperlapseTrigger(hyperlapseTrigger);

                mHyperlapseInfoCallback.onHyperlapseInfoChanged(timestamp,
                        new HyperlapseInfoCallback.HyperlapseInfo(hyperlapseState, hyperlapseTrigger),
                        camDevice);
                CLog.i(TAG, "sendHyperlapseInfoCallback - TimeStamp(%d) %s camDevice: %s",
                        timestamp, mHyperlapseInfo, camDevice);
            }
        }
    }

    /**
     * Sends the lens-dirty Boolean when it changes. A missing key after a value is sent as null.
     */
    void sendLensDirtyDetectCallback(CamDevice camDevice, Long timestamp, CaptureResult partialMetadata) {
        if (mLensDirtyDetectCallback != null && camDevice != null) {
            Boolean lensDirtyDetect = SemCaptureResult.get(partialMetadata, CONTROL_LENS_DIRTY_DETECT);
            if (!Objects.equals(mLensDirtyDetect, lensDirtyDetect)) {
                mLensDirtyDetect = lensDirtyDetect;
                mLensDirtyDetectCallback.onLensDirtyDetectChanged(timestamp, lensDirtyDetect, camDevice);
                CLog.v(TAG, "sendLensDirtyDetectCallback - TimeStamp(%d) LensDirtyDetect(%b) camDevice: %s",
                        timestamp, lensDirtyDetect, camDevice);
            }
        }
    }

    /**
     * Sends aperture, current position, focus distance and lens state when any of them changed.
     */
    void sendLensInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialMetadata) {
        if (mLensInfoCallback != null && camDevice != null) {

            Integer lensState = SemCaptureResult.get(partialMetadata, CaptureResult.LENS_STATE);
            Float lensAperture = SemCaptureResult.get(partialMetadata, CaptureResult.LENS_APERTURE);
            Float lensFocusDistance = SemCaptureResult.get(partialMetadata, CaptureResult.LENS_FOCUS_DISTANCE);

            // A missing current-info array becomes an empty one, so the length check below is the
            // only guard needed.
            int[] lensInfoCurrentInfo = Optional.ofNullable(SemCaptureResult.get(partialMetadata, LENS_INFO_CURRENT_INFO)).orElse(new int[]{});
            Integer lensCurrentPosition = null;
            // The position is element 3, so the array needs at least four entries. For example,
            // {5, 6, 7, 42} gives 42, while a three-element array gives null.
            if (lensInfoCurrentInfo.length > 3) {
                lensCurrentPosition = lensInfoCurrentInfo[3];
            }

            if (!Objects.equals(mLensInfo.getLensAperture(), lensAperture)
                    || !Objects.equals(mLensInfo.getLensCurrentPosition(), lensCurrentPosition)
                    || !Objects.equals(mLensInfo.getLensFocusDistance(), lensFocusDistance)
                    || !Objects.equals(mLensInfo.getLensState(), lensState)) {

                mLensInfo.setLensAperture(lensAperture);
                mLensInfo.setLensCurrentPosition(lensCurrentPosition);
                mLensInfo.setLensFocusDistance(lensFocusDistance);
                mLensInfo.setLensState(lensState);

                mLensInfoCallback.onLensInfoChanged(timestamp, new LensInfoCallback.LensInfo(lensAperture,
                        lensCurrentPosition, lensFocusDistance, lensState), camDevice);
                CLog.v(TAG, "sendLensInfoCallback - TimeStamp(%d) %s camDevice: %s", timestamp, mLensInfo, camDevice);
            }
        }
    }

    /**
     * Sends the suggestion when it changes. The callback gets no timestamp; the timestamp is used
     * only in the log.
     */
    void sendLensSuggestionCallback(CamDevice camDevice, Long timestamp, CaptureResult partialMetadata) {
        if (mLensSuggestionCallback != null && camDevice != null) {
            Integer lensSuggestion = SemCaptureResult.get(partialMetadata, CONTROL_LENS_SUGGESTION);
            if (!Objects.equals(mLensSuggestion, lensSuggestion)) {
                mLensSuggestion = lensSuggestion;
                mLensSuggestionCallback.onLensSuggestionChanged(lensSuggestion, camDevice);
                CLog.i(TAG, "sendLensSuggestionCallback - TimeStamp(%d) LensSuggestion(%d) camDevice: %s",
                        timestamp, lensSuggestion, camDevice);
            }
        }
    }

    /**
     * Sends the light condition when it changes. The log prints it in hex.
     */
    void sendLightConditionCallback(CamDevice camDevice, Long timestamp, CaptureResult partialMetadata) {
        if (mLightConditionCallback != null && camDevice != null) {
            Integer LightCondition = SemCaptureResult.get(partialMetadata, CONTROL_LIGHT_CONDITION);
            if (!Objects.equals(mLightCondition, LightCondition)) {
                mLightCondition = LightCondition;
                mLightConditionCallback.onLightConditionChanged(timestamp, LightCondition, camDevice);
                CLog.i(TAG, "sendLightConditionCallback - TimeStamp(%d) LightCondition(0x%X) camDevice: %s",
                        timestamp, LightCondition, camDevice);
            }
        }
    }

    /**
     * Sends the live HDR state when it differs from the last one read.
     */
    void sendLiveHdrStateCallback(CamDevice camDevice, Long timestamp, CaptureResult partialMetadata) {
        if (mLiveHdrStateCallback != null && camDevice != null) {
            Integer liveHdrState = SemCaptureResult.get(partialMetadata, CONTROL_LIVE_HDR_STATE);
            if (!Objects.equals(mLiveHdrState, liveHdrState)) {
                mLiveHdrState = liveHdrState;
                mLiveHdrStateCallback.onLiveHdrStateChanged(timestamp, liveHdrState, camDevice);
                CLog.v(TAG, "sendLiveHdrStateCallback - TimeStamp(%d) HdrState(%d) camDevice: %s",
                        timestamp, liveHdrState, camDevice);
            }
        }
    }

    /**
     * Sends new crop rectangles when the array differs by content, and logs them at info level.
     */
    void sendMultiViewInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialMetadata) {
        if (mMultiViewInfoCallback != null && camDevice != null) {
            MeteringRectangle[] multiViewCropRoiRects = SemCaptureResult.get(partialMetadata, CONTROL_MULTIVIEW_CROP_ROI);

            if (!Arrays.equals(mMultiViewCropRoiRects, multiViewCropRoiRects)) {
                mMultiViewCropRoiRects = multiViewCropRoiRects;
                mMultiViewInfoCallback.onMultiViewInfoChanged(timestamp, new MultiViewInfoCallback.MultiViewInfo(multiViewCropRoiRects), camDevice);

                CLog.i(TAG, "sendMultiViewInfoCallback - TimeStamp(%d) multiViewCropRoiRects(%s) camDevice: %s",
                        timestamp, Arrays.deepToString(multiViewCropRoiRects), camDevice);
            }
        }
    }

    /**
     * Sends natural-blur regions, tracking state and crop region when any of them changed. Here
     * the crop region is part of the test, unlike in the bokeh method.
     */
    void sendNaturalBlurInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialMetadata) {
        if (mNaturalBlurInfoCallback != null && camDevice != null) {
            MeteringRectangle[] manualTrackingRegions = SemCaptureResult.get(partialMetadata, CONTROL_NATURAL_BLUR_MANUAL_TRACKING_REGIONS);
            MeteringRectangle[] trackingRegions = SemCaptureResult.get(partialMetadata, CONTROL_NATURAL_BLUR_TRACKING_REGIONS);
            Integer trackingState = SemCaptureResult.get(partialMetadata, CONTROL_NATURAL_BLUR_TRACKING_STATE);

            Rect cropRegion = Optional.ofNullable(SemCaptureResult.get(partialMetadata, SCALER_CROP_REGION))
                    .orElse(SemCaptureResult.get(partialMetadata, CaptureResult.SCALER_CROP_REGION));

            if (!Objects.deepEquals(mNaturalBlurInfo.getNaturalBlurManualTrackingRegions(), manualTrackingRegions) ||
                    !Objects.deepEquals(mNaturalBlurInfo.getNaturalBlurTrackingRegions(), trackingRegions) ||
                    !Objects.equals(mNaturalBlurInfo.getNaturalBlurTrackingState(), trackingState) ||
                    !Objects.equals(mNaturalBlurInfo.getCropRegion(), cropRegion)) {

                mNaturalBlurInfo.setNaturalBlurManualTrackingRegions(manualTrackingRegions);
                mNaturalBlurInfo.setNaturalBlurTrackingRegions(trackingRegions);
                mNaturalBlurInfo.setNaturalBlurTrackingState(trackingState);
                mNaturalBlurInfo.setCropRegion(cropRegion);

                mNaturalBlurInfoCallback.onNaturalBlurInfoChanged(timestamp,
                        new NaturalBlurInfoCallback.NaturalBlurInfo(manualTrackingRegions, trackingRegions, trackingState, cropRegion),
                        camDevice);
                CLog.v(TAG, "sendNaturalBlurInfoCallback - TimeStamp(%d) %s, camDevice: %s", timestamp, mNaturalBlurInfo, camDevice);
            }
        }
    }

    /**
     * Sends detection rectangles when they differ by content. The crop region is read only when
     * sending and is not compared, and the callback gets no timestamp.
     */
    void sendObjectDetectionInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialMetadata) {
        if (mObjectDetectionInfoCallback != null && camDevice != null) {
            MeteringRectangle[] objectDetectionResult = SemCaptureResult.get(partialMetadata, CONTROL_OBJECT_DETECTION_RESULT);

            if (!Arrays.equals(objectDetectionResult, mObjectDetectionResult)) {
                mObjectDetectionResult = objectDetectionResult;
                mObjectDetectionInfoCallback.onObjectDetectionInfoChanged(objectDetectionResult,
                        Optional.ofNullable(SemCaptureResult.get(partialMetadata, SCALER_CROP_REGION))
                                .orElse(SemCaptureResult.get(partialMetadata, CaptureResult.SCALER_CROP_REGION)),
                        camDevice);
                CLog.v(TAG, "sendObjectDetectionInfoCallback - TimeStamp(%d) %s, camDevice: %s",
                        timestamp, Arrays.toString(objectDetectionResult), camDevice);
            }
        }
    }

    /**
     * Sends only when the AF mode result equals 101 or 102, and then on every such frame with no
     * change filter. Other modes, or no mode, send nothing.
     */
    void sendObjectTrackingInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialMetadata) {
        if (mObjectTrackingInfoCallback != null && camDevice != null) {
            if (Objects.equals(SemCaptureResult.get(partialMetadata, CaptureResult.CONTROL_AF_MODE), 101) ||
                    Objects.equals(SemCaptureResult.get(partialMetadata, CaptureResult.CONTROL_AF_MODE), 102)) {

                Rect cropRegion = Optional.ofNullable(SemCaptureResult.get(partialMetadata, SCALER_CROP_REGION))
                        .orElse(SemCaptureResult.get(partialMetadata, CaptureResult.SCALER_CROP_REGION));

                mObjectTrackingInfoCallback.onObjectTrackingInfoChanged(timestamp,
                        new ObjectTrackingInfoCallback.ObjectTrackingInfo(SemCaptureResult.get(partialMetadata, CaptureResult.CONTROL_AF_STATE),
                                SemCaptureResult.get(partialMetadata, CaptureResult.CONTROL_AF_REGIONS),
                                SemCaptureResult.get(partialMetadata, CONTROL_OBJECT_TRACKING_REGIONS),
                                SemCaptureResult.get(partialMetadata, CONTROL_OBJECT_TRACKING_STATE),
                                cropRegion), camDevice);
            }
        }
    }

    /**
     * Handles only recording modes equal to 10 or 98. Any other value, or null, returns without
     * touching the cache, so returning to the same mode and suggestion after a gap sends nothing.
     */
    void sendRecordingMotionSpeedModeInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialMetadata) {
        if (mRecordingMotionSpeedModeInfoCallback != null && camDevice != null) {
            Integer recordingMotionSpeedMode = SemCaptureResult.get(partialMetadata, CONTROL_RECORDING_MOTION_SPEED_MODE);
            if (Objects.equals(10, recordingMotionSpeedMode) || Objects.equals(98, recordingMotionSpeedMode)) {

                Integer suggestedMotionSpeedMode = SemCaptureResult.get(partialMetadata, CONTROL_RECORDING_SUGGESTED_MOTION_SPEED_MODE);
                if (!Objects.equals(mRecordingMotionSpeedModeInfo.getRecordingMotionSpeedMode(), recordingMotionSpeedMode) ||
                        !Objects.equals(mRecordingMotionSpeedModeInfo.getRecordingSuggestedMotionSpeedMode(), suggestedMotionSpeedMode)) {

                    mRecordingMotionSpeedModeInfo.setRecordingMotionSpeedMode(recordingMotionSpeedMode);
                    mRecordingMotionSpeedModeInfo.setRecordingSuggestedMotionSpeedMode(suggestedMotionSpeedMode);
                    mRecordingMotionSpeedModeInfoCallback.onRecordingMotionSpeedModeInfoChanged(timestamp ,
                            new RecordingMotionSpeedModeInfoCallback.RecordingMotionSpeedModeInfo(recordingMotionSpeedMode, suggestedMotionSpeedMode),
                            camDevice);
                    CLog.v(TAG, "sendRecordingMotionSpeedModeInfoCallback - TimeStamp(%d) %s camDevice: %s",
                            timestamp, mRecordingMotionSpeedModeInfo, camDevice);
                }
            }
        }
    }

    /**
     * Sends the scene array when its content changes. A non-null array must have at least two
     * elements, because element 1 is passed as an int. When the key disappears, the callback gets
     * 0 and null once.
     */
    void sendSceneDetectionInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialMetadata) {
        if (mSceneDetectionInfoCallback != null && camDevice != null) {
            long[] sceneDetectionInfo = SemCaptureResult.get(partialMetadata, CONTROL_SCENE_DETECTION_INFO);
            if (!Arrays.equals(mSceneDetectionInfo, sceneDetectionInfo)) {
                mSceneDetectionInfo = sceneDetectionInfo;
                if (sceneDetectionInfo != null) {
                    mSceneDetectionInfoCallback.onSceneDetectionInfo(timestamp, (int) sceneDetectionInfo[1], sceneDetectionInfo, camDevice);
                } else {
                    mSceneDetectionInfoCallback.onSceneDetectionInfo(timestamp, 0, null, camDevice);
                }
                CLog.i(TAG, "sendSceneDetectionInfoCallback - TimeStamp(%d) SceneDetectionInfo(%s) camDevice: %s",
                        timestamp, StringUtils.deepToString(sceneDetectionInfo), camDevice);
            }
        }
    }

    /**
     * Sends the sensor sensitivity when it differs from the last one read.
     */
    void sendSensorSensitivityCallback(CamDevice camDevice, Long timestamp, CaptureResult partialMetadata) {
        if (mSensorSensitivityCallback != null && camDevice != null) {
            Integer sensorSensitivity = SemCaptureResult.get(partialMetadata, CaptureResult.SENSOR_SENSITIVITY);
            if (!Objects.equals(mSensorSensitivity, sensorSensitivity)) {
                mSensorSensitivity = sensorSensitivity;
                mSensorSensitivityCallback.onSensorSensitivityChanged(timestamp, sensorSensitivity, camDevice);
                CLog.v(TAG, "sendSensorSensitivityCallback - TimeStamp(%d) SensorSensitivity(%d) camDevice: %s",
                        timestamp, sensorSensitivity, camDevice);
            }
        }
    }

    /**
     * The cache is updated even when the progress becomes null, but the callback is skipped for
     * null. For example, 50, then missing, then 50 again delivers 50 twice. The frame number is
     * used only in the log.
     */
    void sendStillCaptureProgressCallback(CamDevice camDevice, Long timestamp, CaptureResult partialMetadata) {
        if (mStillCaptureProgressCallback != null && camDevice != null) {
            Integer stillCaptureProgress = SemCaptureResult.get(partialMetadata, CONTROL_STILL_CAPTURE_PROGRESS);
            Long frameNumber = partialMetadata.getFrameNumber();

            if (!Objects.equals(mStillCaptureProgress, stillCaptureProgress)) {
                mStillCaptureProgress = stillCaptureProgress;
                if (stillCaptureProgress != null) {
                    mStillCaptureProgressCallback.onStillCaptureProgressChanged(timestamp, stillCaptureProgress, camDevice);
                }
                CLog.i(TAG, "sendStillCaptureProgressCallback - TimeStamp(%d) StillCaptureProgress(%d) FrameNumber(%d) " +
                        "camDevice: %s", timestamp, stillCaptureProgress, frameNumber, camDevice);
            }
        }
    }

    /**
     * Runs only when camera logging is enabled. A missing key becomes six zeros, and only elements
     * 0 and 1 are read, so a present array needs at least two entries.
     */
    void sendSunDetectionInfo(CaptureResult partialMetadata) {
        if (!mEnableCameraLogging) return;
        int[] sunDetectionInfo = Optional.ofNullable(SemCaptureResult.get(partialMetadata, CONTROL_SUN_DETECTION_INFO))
                .orElse(new int[]{0, 0, 0, 0, 0, 0});
        int detectedSunInfo = sunDetectionInfo[0];
        int confidenceScore = sunDetectionInfo[1];
        // Posts a logging message only when the detected value or the confidence score changed,
        // using the SunDetectionInfo name for the detected value.
        if ((mDetectedSunInfo != detectedSunInfo) || (mConfidenceScore != confidenceScore)) {
            mDetectedSunInfo = detectedSunInfo;
            mConfidenceScore = confidenceScore;
            CLog.i(TAG, "sendSunDetectionInfo - detectedSunInfo: %d, confidenceScore = %d", detectedSunInfo, confidenceScore);
            PostProcessThread.sendLoggingMessage(5, confidenceScore, 0,
                    SunDetectionInfo.valueOf(detectedSunInfo).toString());
        }
    }

    /**
     * Sends mode, state, trigger and HAL FRC results when any of them changed. The FRC results are
     * read only when the device lists at least one HAL FRC fps; otherwise they stay null and never
     * trigger a change.
     */
    void sendSuperSlowMotionInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialMetadata) {
        if (mSuperSlowMotionInfoCallback != null && camDevice != null) {
            Integer superSlowMotionMode = SemCaptureResult.get(partialMetadata, CONTROL_SUPER_SLOW_MOTION_MODE);

            Integer superSlowMotionState = SemCaptureResult.get(partialMetadata, CONTROL_SUPER_SLOW_MOTION_STATE);
            Integer superSlowMotionTrigger = SemCaptureResult.get(partialMetadata, CONTROL_SUPER_SLOW_MOTION_TRIGGER);

            long[] superSlowMotionHalFrcResults = null;
            if (camDevice.getCamCapability().getSamsungControlAvailableHalFrcFps().length > 0) {
                superSlowMotionHalFrcResults = SemCaptureResult.get(partialMetadata, CONTROL_HAL_FRC_RESULTS);
            }

            if (!Objects.equals(mSuperSlowMotionInfo.getSuperSlowMotionMode(), superSlowMotionMode) ||
                    !Objects.equals(mSuperSlowMotionInfo.getSuperSlowMotionState(), superSlowMotionState) ||
                    !Objects.equals(mSuperSlowMotionInfo.getSuperSlowMotionTrigger(), superSlowMotionTrigger) ||
                    !Arrays.equals(mSuperSlowMotionInfo.getSuperSlowMotionHalFrcResults(), superSlowMotionHalFrcResults)) {

                mSuperSlowMotionInfo.setSuperSlowMotionMode(superSlowMotionMode);
                mSuperSlowMotionInfo.setSuperSlowMotionState(superSlowMotionState);
                mSuperSlowMotionInfo.setSuperSlowMotionTrigger(superSlowMotionTrigger);

                mSuperSlowMotionInfo.setSuperSlowMotionHalFrcResults(superSlowMotionHalFrcResults);

                mSuperSlowMotionInfoCallback.onSuperSlowMotionInfoChanged(timestamp,
                        new SuperSlowMotionInfoCallback.SuperSlowMotionInfo(superSlowMotionMode, superSlowMotionState, superSlowMotionTrigger, superSlowMotionHalFrcResults),
                        camDevice);
                CLog.v(TAG, "sendSuperSlowMotionInfoCallback - TimeStamp(%d) %s camDevice: %s", timestamp, mSuperSlowMotionInfo, camDevice);
            }
        }
    }

    /**
     * Sends the touch-AE state when it differs from the last one read.
     */
    void sendTouchAeStateCallback(CamDevice camDevice, Long timestamp, CaptureResult partialMetadata) {
        if (mTouchAeStateCallback != null && camDevice != null) {
            Integer touchAeState = SemCaptureResult.get(partialMetadata, CONTROL_TOUCH_AE_STATE);
            if (!Objects.equals(mTouchAeState, touchAeState)) {
                mTouchAeState = touchAeState;
                mTouchAeStateCallback.onTouchAeStateChanged(timestamp, touchAeState, camDevice);
                CLog.v(TAG, "sendTouchAeStateCallback - TimeStamp(%d) TouchAeState(%d) camDevice: %s",
                        timestamp, touchAeState, camDevice);
            }
        }
    }

    /**
     * Sends the zoom-lock state when it differs from the last one read.
     */
    void sendZoomLockStateCallback(CamDevice camDevice, Long timestamp, CaptureResult partialMetadata) {
        if (mZoomLockStateCallback != null && camDevice != null) {
            Integer zoomLockState = SemCaptureResult.get(partialMetadata, CONTROL_ZOOM_LOCK_STATE);
            if (!Objects.equals(mZoomLockState, zoomLockState)) {
                mZoomLockState = zoomLockState;
                mZoomLockStateCallback.onZoomLockStateChanged(timestamp, zoomLockState, camDevice);
                CLog.v(TAG, "sendZoomLockStateCallback - TimeStamp(%d) ZoomLockState(%d) camDevice: %s",
                        timestamp, zoomLockState, camDevice);
            }
        }
    }

    /**
     * Wraps the callback in a forwarder that calls it on the given handler, or on mEventHandler
     * when the handler is null. The cast throws ClassCastException if cb does not implement the
     * expected interface, and most setters below follow this pattern.
     */
    void setActionShotResultCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setActionShotResultCallback - " + cb);
        mActionShotResultCallback = ActionShotResultCallbackForwarder.newInstance(
                (ActionShotResultCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setAdaptiveLensModeInfoCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setAdaptiveLensModeInfoCallback - " + cb);
        // The cache is reset before the forwarder is replaced, so the next frame is compared with
        // the reset state rather than with values sent to the earlier callback.
        mAdaptiveLensModeInfo.reset();
        mAdaptiveLensModeInfoCallback = AdaptiveLensModeInfoCallbackForwarder.newInstance(
                (AdaptiveLensModeInfoCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setAeInfoCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setAeInfoCallback - " + cb);
        // Resetting here means the next AE result that differs from the reset state reaches the
        // new callback, even if it matches what the old callback last saw.
        mAeInfo.reset();
        mAeInfoCallback = AeInfoCallbackForwarder.newInstance(
                (AeInfoCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setAfInfoCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setAfInfoCallback - " + cb);
        mAfInfo.reset();
        mAfInfoCallback = AfInfoCallbackForwarder.newInstance(
                (AfInfoCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setAgifEventCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setAgifEventCallback - " + cb);
        // Stores only, with no cache to reset. The forwarder is used by whoever calls
        // getAgifEventCallback.
        mAgifEventCallback = AgifEventCallbackForwarder.newInstance(
                (AgifEventCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setAutoFramingInfoCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setAutoFramingInfoCallback - " + cb);
        mAutoFramingInfo.reset();
        mAutoFramingInfoCallback = AutoFramingInfoCallbackForwarder.newInstance(
                (AutoFramingInfoCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    public void setBokehInfoCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setBokehInfoCallback - " + cb);
        mBokehInfo.reset();
        mBokehInfoCallback = BokehInfoCallbackForwarder.newInstance(
                (BokehInfoCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setBrightnessValueCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setBrightnessValueCallback - " + cb);
        // Clearing the cached brightness also changes getBrightnessValue, which returns 0 until
        // the next non-null value is read.
        mBrightnessValue = null;
        mBrightnessValueCallback = BrightnessValueCallbackForwarder.newInstance(
                (BrightnessValueCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setBurstShotFpsCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setBurstShotFpsCallback - " + cb);
        mBurstShotFps = null;
        mBurstShotFpsCallback = BurstShotFpsCallbackForwarder.newInstance(
                (BurstShotFpsCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setCameraRunningDebugInfoCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setCameraRunningDebugInfoCallback - " + cb);
        mCameraRunningDebugInfo = null;
        mCameraRunningDebugInfoCallback = CameraRunningDebugInfoCallbackForwarder.newInstance(
                (CameraRunningDebugInfoCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setColorTemperatureCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setColorTemperatureCallback - " + cb);
        mColorTemperature = null;
        mColorTemperatureCallback = ColorTemperatureCallbackForwarder.newInstance(
                (ColorTemperatureCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setCompositionGuideEventCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setCompositionGuideEventCallback - " + cb);
        // Only the event callback is stored here. The composition-guide info cache is left alone,
        // because it belongs to the separate info setter below.
        mCompositionGuideEventCallback = CompositionGuideEventCallbackForwarder.newInstance(
                (CompositionGuideEventCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setCompositionGuideInfoCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setCompositionGuideInfoCallback - " + cb);
        mCompositionGuideInfo.reset();
        mCompositionGuideInfoCallback = CompositionGuideInfoCallbackForwarder.newInstance(
                (CompositionGuideInfoCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setDepthInfoCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setDepthInfoCallback - " + cb);
        mCenterDepth = null;
        mDepthInfoCallback = DepthInfoCallbackForwarder.newInstance(
                (DepthInfoCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setDofMultiInfoCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setDofMultiInfoCallback - " + cb);
        // There is no cache to clear, because the DoF multi-info send method has no change filter.
        mDofMultiInfoCallback = DofMultiInfoCallbackForwarder.newInstance(
                (DofMultiInfoCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setDynamicShotCaptureDurationCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setDynamicShotCaptureDurationCallback - " + cb);
        // Restores the MIN_VALUE sentinel, so the first frame after registration is delivered even
        // when the key is missing and reads as 0.
        mDsCaptureDuration = Integer.MIN_VALUE;
        mDynamicShotCaptureDurationCallback = DynamicShotCaptureDurationCallbackForwarder.newInstance(
                (DynamicShotCaptureDurationCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setDynamicShotInfoCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setDynamicShotInfoCallback - " + cb);
        // Resets only the cached info. Injected condition and extra-info values stay in effect
        // across re-registration.
        mDynamicShotInfo.reset();
        mDynamicShotInfoCallback = DynamicShotInfoCallbackForwarder.newInstance(
                (DynamicShotInfoCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setEvCompensationValueCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setEvCompensationValueCallback - " + cb);
        mEvCompensationValue = null;
        mEvCompensationValueCallback = EvCompensationValueCallbackForwarder.newInstance(
                (EvCompensationValueCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setEventFinderResultCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setEventFinderResultCallback - " + cb);
        // There is no cache to clear, because event-finder results are sent on every frame that
        // has one.
        mEventFinderResultCallback = EventFinderResultCallbackForwarder.newInstance(
                (EventFinderResultCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setExposureTimeCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setExposureTimeCallback - " + cb);
        mExposureTime = null;
        mExposureTimeCallback = ExposureTimeCallbackForwarder.newInstance(
                (ExposureTimeCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setFRTrackingEventCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "FRTrackingEventCallback - " + cb);
        mFRTrackingEventCallback = FRTrackingEventCallbackForwarder.newInstance(
                (FRTrackingEventCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setFaceAlignmentEventCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setFaceAlignmentEventCallback - " + cb);
        mFaceAlignmentEventCallback = FaceAlignmentEventCallbackForwarder.newInstance(
                (FaceAlignmentEventCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setFaceDetectionInfoCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setFaceDetectionInfoCallback - " + cb);
        // mNeedNullFaceCb is not cleared here, so a new callback may receive one empty-faces call
        // if the previous one was last told about faces.
        mFaceDetectionInfoCallback = FaceDetectionInfoCallbackForwarder.newInstance(
                (FaceDetectionInfoCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setFaceLandmarkEventCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setFaceLandmarkEventCallback - " + cb);
        mFaceLandmarkEventCallback = FaceLandmarkEventCallbackForwarder.newInstance(
                (FaceLandmarkEventCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setFacialAttributeEventCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setFacialAttributeEventCallback - " + cb);
        mFacialAttributeEventCallback = FacialAttributeEventCallbackForwarder.newInstance(
                (FacialAttributeEventCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setFoodEventCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setFoodEventCallback - " + cb);
        mFoodEventCallback = FoodEventCallbackForwarder.newInstance(
                (FoodEventCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setHandGestureDetectionInfoCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setHandGestureDetectionInfoCallback - " + cb);
        // mNeedHgNotDetectedCb is kept across re-registration, just as the face flag is.
        mHandGestureDetectionInfoCallback = HandGestureDetectionInfoCallbackForwarder.newInstance(
                (HandGestureDetectionInfoCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setHumanTrackingEventCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setHumanTrackingEventCallback - " + cb);
        mHumanTrackingEventCallback = HumanTrackingEventCallbackForwarder.newInstance(
                (HumanTrackingEventCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setHyperlapseInfoCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setHyperlapseInfoCallback - " + cb);
        mHyperlapseInfo.reset();
        mHyperlapseInfoCallback = HyperlapseInfoCallbackForwarder.newInstance(
                (HyperlapseInfoCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    /**
     * <code>PLEASE NEVER USE THIS HOOK IN ANY NON-DS FEATURE</code>
     */
    void setInjectedDSC(int dsCondition, int dsExtraInfo) {
        // Values >= 0 take effect on the next dynamic-shot send, and any negative value turns
        // injection off. The condition replaces the caller's condition, while the extra info is
        // OR-ed into the caller's bits.
        mInjectedDsCondition = dsCondition;
        mInjectedDsExtraInfo = dsExtraInfo;
    }

    void setLensDirtyDetectCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setLensDirtyDetectCallback - " + cb);
        mLensDirtyDetect = null;
        mLensDirtyDetectCallback = LensDirtyDetectCallbackForwarder.newInstance(
                (LensDirtyDetectCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setLensInfoCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setLensInfoCallback - " + cb);
        // Resets the lens cache, so the next differing aperture, position, focus distance or state
        // is sent to the new callback.
        mLensInfo.reset();
        mLensInfoCallback = LensInfoCallbackForwarder.newInstance(
                (LensInfoCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setLensSuggestionCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setLensSuggestionCallback - " + cb);
        mLensSuggestion = null;
        mLensSuggestionCallback = LensSuggestionCallbackForwarder.newInstance(
                (LensSuggestionCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setLightConditionCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setLightConditionCallback - " + cb);
        mLightCondition = null;
        mLightConditionCallback = LightConditionCallbackForwarder.newInstance(
                (LightConditionCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setLiveHdrStateCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setLiveHdrStateCallback - " + cb);
        mLiveHdrState = null;
        mLiveHdrStateCallback = LiveHdrStateCallbackForwarder.newInstance(
                (LiveHdrStateCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setMultiViewInfoCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setMultiViewInfoCallback - " + cb);
        // Clearing to null means a frame without the key sends nothing, while the first non-null
        // array is delivered.
        mMultiViewCropRoiRects = null;
        mMultiViewInfoCallback = MultiViewInfoCallbackForwarder.newInstance(
                (MultiViewInfoCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setNaturalBlurInfoCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setNaturalBlurInfoCallback - " + cb);
        mNaturalBlurInfo.reset();
        mNaturalBlurInfoCallback = NaturalBlurInfoCallbackForwarder.newInstance(
                (NaturalBlurInfoCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setObjectDetectionInfoCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setObjectDetectionInfoCallback - " + cb);
        // Clearing to null means the first non-null detection array after registration is
        // delivered.
        mObjectDetectionResult = null;
        mObjectDetectionInfoCallback = ObjectDetectionInfoCallbackForwarder.newInstance(
                (ObjectDetectionInfoCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setObjectTrackingInfoCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setObjectTrackingInfoCallback - " + cb);
        mObjectTrackingInfoCallback = ObjectTrackingInfoCallbackForwarder.newInstance(
                (ObjectTrackingInfoCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setPalmDetectionEventCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setPalmDetectionEventCallback - " + cb);
        mPalmDetectionEventCallback = PalmDetectionEventCallbackForwarder.newInstance(
                (PalmDetectionEventCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setPanoramaEventCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setPanoramaEventCallback - " + cb);
        // Before replacing the panorama forwarder, cancels callbacks the old one has already
        // posted, so they do not arrive after the switch. The cast relies on this field being
        // assigned only from PanoramaEventCallbackForwarder.newInstance in this method.
        Optional.ofNullable((PanoramaEventCallbackForwarder)mPanoramaEventCallback).ifPresent(cbf -> cbf.cancelForwardedCallbacksWithToken());
        mPanoramaEventCallback = PanoramaEventCallbackForwarder.newInstance(
                (PanoramaEventCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setPostProcessorStatusCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setPostProcessorStatusCallback - " + cb);
        mPostProcessorStatusCallback = PostProcessorStatusCallbackForwarder.newInstance(
                (PostProcessorStatusCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setPreviewSnapShotCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setPreviewSnapShotCallback - " + cb);
        mPreviewSnapShotCallback = PreviewSnapShotCallbackForwarder.newInstance(
                (PreviewSnapShotCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setPreviewStateCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setPreviewStateCallback - " + cb);
        mPreviewStateCallback = PreviewStateCallbackForwarder.newInstance(
                (PreviewStateCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setQRCodeDetectionEventCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setQRCodeDetectionEventCallback - " + cb);
        mQRCodeDetectionEventCallback = QRCodeDetectionEventCallbackForwarder.newInstance(
                (QRCodeDetectionEventCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    /**
     * Takes the typed interface directly, so no cast is needed. The cache is still reset before
     * the new forwarder is stored.
     */
    void setRecordingMotionSpeedModeInfoCallback(RecordingMotionSpeedModeInfoCallback cb, Handler handler) {
        CLog.i(TAG, "setRecordingMotionSpeedModeInfoCallback - " + cb);
        mRecordingMotionSpeedModeInfo.reset();
        mRecordingMotionSpeedModeInfoCallback = RecordingMotionSpeedModeInfoCallbackForwarder.newInstance(
                cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setSTPictureCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setSTPictureCallback - " + cb);
        mSTPictureCallback = STPictureCallbackForwarder.newInstance(
                (STPictureCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setSceneDetectionEventCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setSceneDetectionEventCallback - " + cb);
        mSceneDetectionEventCallback = SceneDetectionEventCallbackForwarder.newInstance(
                (SceneDetectionEventCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setSceneDetectionInfoCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setSceneDetectionInfoCallback - " + cb);
        // Clearing to null means the first non-null scene array after registration is delivered.
        mSceneDetectionInfo = null;
        mSceneDetectionInfoCallback = SceneDetectionInfoCallbackForwarder.newInstance(
                (SceneDetectionInfoCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setSensorSensitivityCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setSensorSensitivityCallback - " + cb);
        mSensorSensitivity = null;
        mSensorSensitivityCallback = SensorSensitivityCallbackForwarder.newInstance(
                (SensorSensitivityCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setSingleBokehEventCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setSingleBokehEventCallback - " + cb);
        mSingleBokehEventCallback = SingleBokehEventCallbackForwarder.newInstance(
                (SingleBokehEventCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setSlowMotionEventDetectionEventCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setSlowMotionEventDetectionEventCallback - " + cb);
        mSlowMotionEventDetectionEventCallback = SlowMotionEventDetectionEventCallbackForwarder.newInstance(
                (SlowMotionEventDetectionEventCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setSmartScanEventCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setSmartScanEventCallback - " + cb);
        mSmartScanEventCallback = SmartScanEventCallbackForwarder.newInstance(
                (SmartScanEventCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setStillCaptureProgressCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setStillCaptureProgressCallback - " + cb);
        // Clearing to null means the next non-null progress value is delivered, even if it equals
        // the last value sent to the previous callback.
        mStillCaptureProgress = null;
        mStillCaptureProgressCallback = StillCaptureProgressCallbackForwarder.newInstance(
                (StillCaptureProgressCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setSuperSlowMotionInfoCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setSuperSlowMotionInfoCallback - " + cb);
        // Resets the super-slow-motion cache so the new callback starts from the reset state.
        mSuperSlowMotionInfo.reset();
        mSuperSlowMotionInfoCallback = SuperSlowMotionInfoCallbackForwarder.newInstance(
                (SuperSlowMotionInfoCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setSwFaceDetectionEventCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setSwFaceDetectionEventCallback - " + cb);
        mSwFaceDetectionEventCallback = SwFaceDetectionEventCallbackForwarder.newInstance(
                (SwFaceDetectionEventCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setTouchAeStateCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setTouchAeStateCallback - " + cb);
        mTouchAeState = null;
        mTouchAeStateCallback = TouchAeStateCallbackForwarder.newInstance(
                (TouchAeStateCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    void setZoomLockStateCallback(MakerCallback cb, Handler handler) {
        CLog.i(TAG, "setZoomLockStateCallback - " + cb);
        // Clearing to null means the next non-null zoom-lock state is delivered to the new
        // callback.
        mZoomLockState = null;
        mZoomLockStateCallback = ZoomLockStateCallbackForwarder.newInstance(
                (ZoomLockStateCallback) cb, Optional.ofNullable(handler).orElse(mEventHandler));
    }

    /**
     * The getters from here on return the stored forwarders for other code to invoke. Each returns
     * null until its setter has run.
     */
    AgifEventCallback getAgifEventCallback() {
        return mAgifEventCallback;
    }

    /**
     * Returns the last brightness value read from metadata, or 0 when none is cached yet or the
     * key was missing on the last frame.
     */
    int getBrightnessValue() {
        return Optional.ofNullable(mBrightnessValue).orElse(0);
    }

    CompositionGuideEventCallback getCompositionGuideEventCallback() {
        return mCompositionGuideEventCallback;
    }

    /**
     * Gives other code the default handler that forwarders use when no handler was supplied.
     */
    Handler getEventHandler() {
        return mEventHandler;
    }

    FRTrackingEventCallback getFRTrackingEventCallback() {
        return mFRTrackingEventCallback;
    }

    FaceAlignmentEventCallback getFaceAlignmentEventCallback() {
        return mFaceAlignmentEventCallback;
    }

    FaceLandmarkEventCallback getFaceLandmarkEventCallback() {
        return mFaceLandmarkEventCallback;
    }

    FacialAttributeEventCallback getFacialAttributeEventCallback() {
        return mFacialAttributeEventCallback;
    }

    FoodEventCallback getFoodEventCallback() {
        return mFoodEventCallback;
    }

    HumanTrackingEventCallback getHumanTrackingEventCallback() {
        return mHumanTrackingEventCallback;
    }

    PalmDetectionEventCallback getPalmDetectionEventCallback() {
        return mPalmDetectionEventCallback;
    }

    /**
     * Returns the forwarder that setPanoramaEventCallback last stored. Callbacks already posted
     * through an earlier forwarder were cancelled when it was replaced.
     */
    PanoramaEventCallback getPanoramaEventCallback() {
        return mPanoramaEventCallback;
    }

    PostProcessorStatusCallback getPostProcessorStatusCallback() {
        return mPostProcessorStatusCallback;
    }

    PreviewSnapShotCallback getPreviewSnapShotCallback() {
        return mPreviewSnapShotCallback;
    }

    PreviewStateCallback getPreviewStateCallback() {
        return mPreviewStateCallback;
    }

    QRCodeDetectionEventCallback getQRCodeDetectionEventCallback() {
        return mQRCodeDetectionEventCallback;
    }

    STPictureCallback getSTPictureCallback() {
        return mSTPictureCallback;
    }

    SceneDetectionEventCallback getSceneDetectionEventCallback() {
        return mSceneDetectionEventCallback;
    }

    SingleBokehEventCallback getSingleBokehEventCallback() {
        return mSingleBokehEventCallback;
    }

    SlowMotionEventDetectionEventCallback getSlowMotionEventDetectionEventCallback() {
        return mSlowMotionEventDetectionEventCallback;
    }

    SmartScanEventCallback getSmartScanEventCallback() {
        return mSmartScanEventCallback;
    }

    SwFaceDetectionEventCallback getSwFaceDetectionEventCallback() {
        return mSwFaceDetectionEventCallback;
    }
}
