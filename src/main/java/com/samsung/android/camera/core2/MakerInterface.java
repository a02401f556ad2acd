/*
 * Declares the operations every camera maker exposes. These cover connecting to a CamDevice with a
 * DeviceConfiguration and a state callback, starting and stopping repeating preview, record and
 * burst captures, and taking the various kinds of still capture. They also cover registering UI
 * callbacks, each paired with a Handler, and reading or writing request values through public
 * CaptureRequest keys, MakerPrivateKey objects and queued MakerPrivateCommand objects. Abstract
 * methods are the part every variant must implement, while the default methods all throw
 * UnsupportedOperationException, so a variant takes on an optional feature only by overriding it.
 * The two static helpers work on the PictureProcessorManager instance rather than on a maker, so
 * they are called on the interface itself and need no connected device.
 */
package com.samsung.android.camera.core2;

import android.content.Context;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.net.Uri;
import android.os.Handler;
import android.view.Surface;

import androidx.annotation.IntDef;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.samsung.android.camera.core2.callback.AstroPictureCallback;
import com.samsung.android.camera.core2.callback.BurstPictureCallback;
import com.samsung.android.camera.core2.callback.MakerCallback;
import com.samsung.android.camera.core2.callback.MakerStateCallback;
import com.samsung.android.camera.core2.callback.MultiExposurePictureCallback;
import com.samsung.android.camera.core2.callback.PictureCallback;
import com.samsung.android.camera.core2.callback.PreviewCallback;
import com.samsung.android.camera.core2.callback.RawPictureCallback;
import com.samsung.android.camera.core2.callback.RecordStateCallback;
import com.samsung.android.camera.core2.callback.RecordingMotionSpeedModeInfoCallback;
import com.samsung.android.camera.core2.callback.ThumbnailCallback;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.DynamicShotInfo;
import com.samsung.android.camera.core2.container.PicCbImgSizeConfig;
import com.samsung.android.camera.core2.container.WatermarkInfo;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.processor.manager.PictureProcessorManager;
import com.samsung.android.camera.core2.util.ConditionChecker;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * <p>Common interface of the camera makers.</p>
 * <p>Operations a variant does not support throw {@link UnsupportedOperationException}.
 */
public interface MakerInterface {
    /**
     * @hide
     */
    @IntDef({
            // The IntDef limits getMakerType results to these two constants, but with SOURCE
            // retention the check exists only for lint at build time, so nothing stops an
            // implementation from returning another int at run time; the values 0x0001 and 0x0002
            // are distinct bits.
            MAKER_TYPE_PHOTO,
            MAKER_TYPE_VIDEO
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface MakerType {
    }

    /**
     * This value indicates photo mode.
     */
    int MAKER_TYPE_PHOTO = 0x0001;
    /**
     * This value indicates video mode.
     */
    int MAKER_TYPE_VIDEO = 0x0002;

    /**
     * <p>Bind MakerService with {@link PictureProcessorManager}.
     */
    static void bindMakerService(Context context) {
        // The context is checked before it reaches the manager, so a null context is reported here
        // under the name "context" rather than somewhere inside initializePPP.
        ConditionChecker.checkNotNull(context, "context");
        // The work is done on the instance returned by PictureProcessorManager.getInstance(), not
        // on any maker, so calling this once covers every maker that uses that manager.
        PictureProcessorManager.getInstance().initializePPP(context);
    }

    /**
     * <p>Unbind MakerService with {@link PictureProcessorManager}.
     */
    static void unbindMakerService() {
        // Counterpart of bindMakerService; it needs no Context because it only tears down through
        // the same manager instance that initializePPP set up.
        PictureProcessorManager.getInstance().deinitializePPP();
    }

    /**
     * get MakerType like a {@link #MAKER_TYPE_PHOTO} and {@link #MAKER_TYPE_VIDEO}
     */
    @MakerType
    int getMakerType();

    /**
     * get MakerShootingMode
     */
    int getMakerShootingMode();

    /**
     * connect {@link CamDevice}.
     */
    void connectCamDevice(@NonNull CamDevice camDevice, @NonNull DeviceConfiguration deviceConfig,
                          @NonNull MakerStateCallback makerStateCallback, @NonNull Handler stateCallbackHandler)
            throws CamAccessException;

    /**
     * disconnect {@link CamDevice}.
     */
    void disconnectCamDevice();

    /**
     * start record repeating capture.
     */
    default int startRecordRepeating() throws CamAccessException {
        // Recording has no abstract form, unlike startPreviewRepeating, so a variant that records
        // must override this or callers get the exception instead of a return code.
        throw new UnsupportedOperationException("MakerInterface variants cannot support startRecordRepeating");
    }

    /**
     * start preview repeating capture.
     */
    int startPreviewRepeating() throws CamAccessException;

    default int startBurstPictureRepeating(@NonNull DynamicShotInfo dynamicShotInfo, @IntRange(from = 0) int captureCount)
            throws CamAccessException {
        throw new UnsupportedOperationException("MakerInterface variants cannot support startBurstPictureRepeating");
    }

    /**
     * Takes two separate counts, dummyCaptureCount and captureCount, both marked non-negative for
     * lint only; stopBurstPicRecordRepeating below is its matching stop call.
     */
    default int startBurstPicRecordRepeating(@NonNull DynamicShotInfo dynamicShotInfo, @IntRange(from = 0) int dummyCaptureCount, @IntRange(from = 0) int captureCount)
            throws CamAccessException {
        throw new UnsupportedOperationException("MakerInterface variants cannot support startBurstPicRecordRepeating");
    }

    /**
     * Stops the repeating started by startBurstPicRecordRepeating, which is separate from the
     * plain burst stop further down.
     */
    default int stopBurstPicRecordRepeating() throws CamAccessException {
        throw new UnsupportedOperationException("MakerInterface variants cannot support stopBurstPicRecordRepeating");
    }

    /**
     * The File overload declares no CamAccessException, and an overriding method cannot add a
     * checked exception, so an implementation of this overload cannot throw CamAccessException to
     * its caller, unlike the Uri overload below.
     */
    default int startAgifBurstPictureRepeating(@NonNull DynamicShotInfo dynamicShotInfo, @NonNull File dummyFile,
                                               @IntRange(from = 0) int captureCount) {
        throw new UnsupportedOperationException("MakerInterface variants cannot support startAgifBurstPictureRepeating");
    }

    /**
     * Same capture as the File overload, but the dummy target is given as a Uri and the method may
     * throw CamAccessException.
     */
    default int startAgifBurstPictureRepeating(@NonNull DynamicShotInfo dynamicShotInfo, @NonNull Uri dummyFileUri,
                                               @IntRange(from = 0) int captureCount) throws CamAccessException {
        throw new UnsupportedOperationException("MakerInterface variants cannot support startAgifBurstPictureRepeating");
    }

    /**
     * Declares no checked exception, so implementations cannot throw CamAccessException here; the
     * Uri overload further down also takes a WatermarkInfo and may throw it.
     */
    default int takeStitchingPicture(@NonNull File resultFile) {
        throw new UnsupportedOperationException("MakerInterface variants cannot support takeStitchingPicture with resultFile");
    }

    /**
     * Matching stop call for both startAgifBurstPictureRepeating overloads.
     */
    default int stopAgifBurstPictureRepeating() throws CamAccessException {
        throw new UnsupportedOperationException("MakerInterface variants cannot support stopAgifBurstPictureRepeating");
    }

    /**
     * Matching stop call for startBurstPictureRepeating.
     */
    default int stopBurstPictureRepeating() throws CamAccessException {
        throw new UnsupportedOperationException("MakerInterface variants cannot support stopBurstPictureRepeating");
    }

    /**
     * Returns nothing and declares no checked exception, unlike the DynamicShotInfo overload, so
     * any result must come back through a callback.
     */
    default void takePicture(@NonNull File resultFile) {
        throw new UnsupportedOperationException("MakerInterface variants cannot support takePicture with resultFile");
    }

    /**
     * Main still capture entry, taking both the shot description and the watermark to apply; it
     * returns nothing, so results arrive only through registered callbacks.
     */
    default void takePicture(@NonNull DynamicShotInfo dynamicShotInfo, @NonNull WatermarkInfo watermarkInfo)
            throws CamAccessException {
        throw new UnsupportedOperationException("MakerInterface variants cannot support takePicture");
    }

    /**
     * Unlike the File overload, this one carries a WatermarkInfo and may throw CamAccessException.
     */
    default int takeStitchingPicture(@NonNull Uri resultFileUri, @NonNull WatermarkInfo watermarkInfo) throws CamAccessException {
        throw new UnsupportedOperationException("MakerInterface variants cannot support takeStitchingPicture with resultFile");
    }

    /**
     * The raw capture takes only a WatermarkInfo, with no DynamicShotInfo, unlike takePicture.
     */
    default void takeRawPicture(@NonNull WatermarkInfo watermarkInfo) throws CamAccessException {
        throw new UnsupportedOperationException("MakerInterface variants cannot support takeRawPicture");
    }

    /**
     * Takes no arguments and returns an int code; multi exposure merging is also addressed by the
     * REQUEST_START_MULTI_EXPOSURE_MERGE and REQUEST_STOP_MULTI_EXPOSURE_MERGE private commands.
     */
    default int startMultiExposureBurstPictureRepeating() throws CamAccessException {
        throw new UnsupportedOperationException("MakerInterface variants cannot support startMultiExposureBurstPictureRepeating");
    }

    /**
     * Single multi exposure shot, without the burst's int return code.
     */
    default void takeMultiExposurePicture() throws CamAccessException {
        throw new UnsupportedOperationException("MakerInterface variants cannot support takeMultiExposurePicture");
    }

    /**
     * Calibration shot and the astro shot below both take only DynamicShotInfo and no
     * WatermarkInfo.
     */
    default void takeAstroCalibrationPicture(@NonNull DynamicShotInfo dynamicShotInfo) throws CamAccessException {
        throw new UnsupportedOperationException("MakerInterface variants cannot support takeAstroCalibrationPicture");
    }

    default void takeAstroPicture(@NonNull DynamicShotInfo dynamicShotInfo) throws CamAccessException {
        throw new UnsupportedOperationException("MakerInterface variants cannot support takeAstroPicture");
    }

    default void takeSTPicture(@NonNull DynamicShotInfo dynamicShotInfo, @NonNull File dummyFile,
                               int dummyWidth, int dummyHeight) throws CamAccessException {
        throw new UnsupportedOperationException("MakerInterface variants cannot support takeSTPicture");
    }

    /**
     * stop Repeating captures for preview or record tasks.
     */
    void stopRepeating() throws CamAccessException;

    /**
     * add preview surface.
     */
    void addMainPreviewSurface(@NonNull Surface surface) throws CamAccessException;

    /**
     * get main preview surface.
     */
    @Nullable
    Surface getMainPreviewSurface();

    /**
     * take a preview snapshot.
     */
    void takePreviewSnapShot();

    /**
     * apply request settings.
     */
    int applySettings() throws CamAccessException;

    /**
     * apply request settings as unabortable.
     */
    int applyUnabortableSettings() throws CamAccessException;

    /**
     * signal AF trigger
     *
     * @param requestTag 1 = START , 2 = CANCEL
     */
    void setAfTrigger(int requestTag) throws CamAccessException;

    /**
     * signal AE trigger
     *
     * @param requestTag 1 = START, 2 = CANCEL
     */
    default void setAePreCaptureTrigger(int requestTag) throws CamAccessException {
        // setAfTrigger is abstract and so required of every variant, while the AE precapture
        // trigger is optional; its requestTag uses the same 1 = START, 2 = CANCEL encoding.
        throw new UnsupportedOperationException("MakerInterface variants cannot support setAePreCaptureTrigger");
    }

    /**
     * signal AF and AE trigger
     *
     * @param requestTagAf 1 = START , 2 = CANCEL
     * @param requestTagAe 1 = START , 2 = CANCEL
     */
    default void setAfAndAePreCaptureTrigger(int requestTagAf, int requestTagAe) throws CamAccessException {
        // A separate default from the two single triggers, so a variant that overrides both
        // setAfTrigger and setAePreCaptureTrigger still throws here unless it overrides this too.
        throw new UnsupportedOperationException("MakerInterface variants cannot support setAfAndAePreCaptureTrigger");
    }

    /**
     * signal cancel takePicture job.
     */
    default void cancelTakePicture() throws CamAccessException {
        // Cancel and stop are two separate defaults, so a variant may support either one without
        // the other.
        throw new UnsupportedOperationException("MakerInterface variants cannot support cancelTakePicture");
    }

    /**
     * signal stop takePicture job.
     */
    default void stopTakePicture() throws CamAccessException {
        throw new UnsupportedOperationException("MakerInterface variants cannot support stopTakePicture");
    }

    /**
     * signal takePicture to make stillCapture.
     */
    default void takeProcessingPicture(@NonNull DynamicShotInfo dynamicShotInfo, @NonNull WatermarkInfo watermarkInfo)
            throws CamAccessException {
        // Compared with takePostProcessingPicture below, this form takes no result File.
        throw new UnsupportedOperationException("MakerInterface variants cannot support takeProcessingPicture");
    }

    /**
     * Adds a result File to the DynamicShotInfo and WatermarkInfo that takeProcessingPicture
     * takes.
     */
    default void takePostProcessingPicture(@NonNull DynamicShotInfo dynamicShotInfo, @NonNull File resultFile,
                                           @NonNull WatermarkInfo watermarkInfo) throws CamAccessException {
        throw new UnsupportedOperationException("MakerInterface variants cannot support takePostProcessingPicture");
    }

    /**
     * signal DynamicShot capture duration for UI.<br>
     */
    void setDynamicShotCaptureDurationCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler);

    /**
     * signal DynamicShot information for UI.<br>
     */
    void setDynamicShotInfoCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler);

    /**
     * signal BurstShot fps for UI.<br>
     */
    default void setBurstShotFpsCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler) {
        // As in every MakerCallback setter here, the callback is @Nullable but the Handler is
        // @NonNull, so callers must still pass a Handler when they pass a null callback.
        throw new UnsupportedOperationException("MakerInterface variants cannot support setBurstShotFpsCallback");
    }

    /**
     * signal PreviewState chagned for UI.<br>
     */
    void setPreviewStateCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler);

    /**
     * signal ExposureTime chagned for UI.<br>
     */
    void setExposureTimeCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler);

    /**
     * signal Sensitivity chagned for UI.<br>
     */
    void setSensorSensitivityCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler);

    /**
     * signal SceneDescription is changed for UI.
     */
    void setSceneDetectionInfoCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler);

    /**
     * signal STPicture is changed for UI.
     */
    default void setSTPictureCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler) {
        // Optional, unlike the abstract detection setters around it, so a caller cannot assume an
        // ST picture callback can be registered on every variant.
        throw new UnsupportedOperationException("MakerInterface variants cannot support setSTPictureCallback");
    }

    /**
     * signal SingleBokeh is changed for UI.
     */
    default void setSingleBokehEventCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler) {
        // Bokeh has two independent optional setters, this event one and setBokehInfoCallback, and
        // a variant may support either.
        throw new UnsupportedOperationException("MakerInterface variants cannot support setSingleBokehEventCallback");
    }

    default void setBokehInfoCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler) {
        throw new UnsupportedOperationException("MakerInterface variants cannot support setBokehInfoCallback");
    }

    /**
     * signal object Tracking is changed for UI.
     */
    void setObjectTrackingInfoCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler);

    /**
     * signal object Detected is changed for UI.
     */
    void setObjectDetectionInfoCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler);

    /**
     * signal face Detected is changed for UI.
     */
    void setFaceDetectionInfoCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler);

    /**
     * Face, object and tracking info setters are abstract, but hand gesture detection is optional
     * and throws by default.
     */
    default void setHandGestureDetectionInfoCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler) {
        throw new UnsupportedOperationException("MakerInterface variants cannot support setHandGestureDetectionInfoCallback");
    }

    /**
     * signal BrightnessValue is changed for UI.
     */
    void setBrightnessValueCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler);

    /**
     * Optional, while setBrightnessValueCallback above is abstract and required of all variants.
     */
    default void setEvCompensationValueCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler) {
        throw new UnsupportedOperationException("MakerInterface variants cannot support setEvCompensationValueCallback");
    }

    /**
     * signal ColorTemperature is changed for UI.
     */
    default void setColorTemperatureCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler) {
        // Optional, unlike the abstract light condition and live HDR setters.
        throw new UnsupportedOperationException("MakerInterface variants cannot support setColorTemperatureCallback");
    }

    /**
     * signal DofValue is changed for UI.
     */
    default void setDofMultiInfoCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler) {
        // Optional, like setColorTemperatureCallback above.
        throw new UnsupportedOperationException("MakerInterface variants cannot support setDofMultiInfoCallback");
    }

    /**
     * signal TouchAeState is changed for UI.
     */
    void setTouchAeStateCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler);

    /**
     * signal LightCondition is changed for UI.
     */
    void setLightConditionCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler);

    /**
     * signal LiveHdrState is changed for UI.
     */
    void setLiveHdrStateCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler);

    /**
     * signal LensSuggestionState is changed for UI.
     */
    void setLensSuggestionCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler);

    /**
     * signal LensDirtyDetect is changed for UI.
     */
    void setLensDirtyDetectCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler);

    /**
     * signal AutoFramingInfo is changed for UI.
     */
    void setAutoFramingInfoCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler);

    /**
     * signal LensInfo is changed for UI.
     */
    void setLensInfoCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler);

    /**
     * signal PreviewSnapShot is changed for UI.
     */
    void setPreviewSnapShotCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler);

    /**
     * signal ActionShotResult is changed for UI.
     */
    void setActionShotResultCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler);

    /**
     * signal EventFinderResult is changed for UI.
     */
    void setEventFinderResultCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler);

    /**
     * signal AF State is changed for UI.
     */
    void setAfInfoCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler);

    /**
     * signal AE State is changed for UI.
     */
    void setAeInfoCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler);

    /**
     * signal Depth information is changed for UI.
     */
    void setDepthInfoCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler);

    /**
     * signal Adaptive Lens mode is changed for UI.
     */
    void setAdaptiveLensModeInfoCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler);

    /**
     * signal CompositionGuide information is changed for UI.
     */
    void setCompositionGuideInfoCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler);

    /**
     * Info and event are split: setCompositionGuideInfoCallback is abstract, while the event
     * setter here is optional.
     */
    default void setCompositionGuideEventCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler) {
        throw new UnsupportedOperationException("MakerInterface variants cannot support setCompositionGuideEventCallback");
    }

    /**
     * signal CameraRunning Debug information is changed for UI.
     */
    void setCameraRunningDebugInfoCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler);

    /**
     * signal ZoomLockState is changed for UI.
     */
    void setZoomLockStateCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler);

    /**
     * signal NaturalBlur information is changed for UI.
     */
    void setNaturalBlurInfoCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler);

    /**
     * All the event setters from here to setMultiViewInfoCallback are optional defaults with the
     * same Handler pairing, so registering one on a variant that lacks it throws at the call site.
     */
    default void setSlowMotionEventDetectionEventCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler) {
        throw new UnsupportedOperationException("MakerInterface variants cannot support setSlowMotionEventDetectionEventCallback");
    }

    default void setPalmDetectionEventCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler) {
        throw new UnsupportedOperationException("MakerInterface variants cannot support setPalmDetectionEventCallback");
    }

    default void setFaceLandmarkEventCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler) {
        throw new UnsupportedOperationException("MakerInterface variants cannot support setFaceLandmarkEventCallback");
    }

    default void setQRCodeDetectionEventCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler) {
        throw new UnsupportedOperationException("MakerInterface variants cannot support setQRCodeDetectionEventCallback");
    }

    /**
     * Reports still capture progress; it is the only optional setter in this group not named after
     * a detection or tracking feature.
     */
    default void setStillCaptureProgressCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler) {
        throw new UnsupportedOperationException("MakerInterface variants cannot support setStillCaptureProgressCallback");
    }

    default void setSceneDetectionEventCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler) {
        throw new UnsupportedOperationException("MakerInterface variants cannot support setSceneDetectionEventCallback");
    }

    default void setSmartScanEventCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler) {
        throw new UnsupportedOperationException("MakerInterface variants cannot support setSmartScanEventCallback");
    }

    default void setFoodEventCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler) {
        throw new UnsupportedOperationException("MakerInterface variants cannot support setFoodEventCallback");
    }

    default void setPanoramaEventCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler) {
        throw new UnsupportedOperationException("MakerInterface variants cannot support setPanoramaEventCallback");
    }

    default void setFaceAlignmentEventCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler) {
        throw new UnsupportedOperationException("MakerInterface variants cannot support setFaceAlignmentEventCallback");
    }

    default void setSuperSlowMotionInfoCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler) {
        throw new UnsupportedOperationException("MakerInterface variants cannot support setSuperSlowMotionInfoCallback");
    }

    default void setFacialAttributeEventCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler) {
        throw new UnsupportedOperationException("MakerInterface variants cannot support setFacialAttributeEventCallback");
    }

    default void setFRTrackingEventCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler) {
        throw new UnsupportedOperationException("MakerInterface variants cannot support setFRTrackingEventCallback");
    }

    default void setSwFaceDetectionEventCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler) {
        throw new UnsupportedOperationException("MakerInterface variants cannot support setSwFaceDetectionEventCallback");
    }

    default void setHumanTrackingEventCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler) {
        throw new UnsupportedOperationException("MakerInterface variants cannot support setHumanTrackingEventCallback");
    }

    /**
     * Post processor status is optional, although getCurrentPostProcessState and
     * getNumberOfPostProcessorSequenceStacked are abstract and can be polled on every variant.
     */
    default void setPostProcessorStatusCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler) {
        throw new UnsupportedOperationException("MakerInterface variants cannot support setPostProcessorStatusCallback");
    }

    default void setMultiViewInfoCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler) {
        throw new UnsupportedOperationException("MakerInterface variants cannot support setMultiViewInfoCallback");
    }

    /**
     * signal Hyperlapse information is changed for UI.
     */
    default void setHyperlapseInfoCallback(@Nullable MakerCallback callback, @NonNull Handler callbackHandler) {
        // Hyperlapse info uses the generic MakerCallback, unlike record state below.
        throw new UnsupportedOperationException("MakerInterface variants cannot support setHyperlapseInfoCallback");
    }

    /**
     * signal Record State is changed for VideoMode.
     */
    default void setRecordStateCallback(@Nullable RecordStateCallback callback, @NonNull Handler callbackHandler) {
        // The only setter here typed to RecordStateCallback; it is still nullable with a required
        // Handler, and a variant must override it to report recording.
        throw new UnsupportedOperationException("MakerInterface variants cannot support setRecordStateCallback");
    }

    /**
     * signal Private Command is queued to MakerInterface
     *
     * @param cmd MakerPrivateCommand
     */
    @WorkerThread
    int setPrivateCommand(@NonNull MakerPrivateCommand cmd);

    /**
     * get latest repeating {@link CaptureResult}.
     */
    @Nullable
    CaptureResult getLatestRepeatingCaptureResult();

    /**
     * dump latest repeating {@link CaptureResult}.
     */
    void dumpLatestRepeatingCaptureResult();

    /**
     * get MakerInterface specific PicCbImgSizeConfig.
     */
    default PicCbImgSizeConfig getFirstPicCbImgSizeConfig() {
        // All three size config getters take no arguments, carry no nullability annotation and
        // declare no checked exception, and each is optional by itself.
        throw new UnsupportedOperationException("MakerInterface variants cannot support getFirstPicCbImgSizeConfig");
    }

    /**
     * get MakerInterface specific PicCbImgSizeConfig.
     */
    default PicCbImgSizeConfig getSecondPicCbImgSizeConfig() {
        throw new UnsupportedOperationException("MakerInterface variants cannot support getSecondPicCbImgSizeConfig");
    }

    /**
     * get MakerInterface specific PicCbImgSizeConfig.
     */
    default PicCbImgSizeConfig getThirdPicCbImgSizeConfig() {
        throw new UnsupportedOperationException("MakerInterface variants cannot support getThirdPicCbImgSizeConfig");
    }

    /**
     * get current post process state
     */
    int getCurrentPostProcessState();

    /**
     * get the number of processing sequence
     */
    int getNumberOfPostProcessorSequenceStacked();

    /**
     * restart preview repeating capture.
     */
    int restartPreviewRepeating() throws CamAccessException;

    /**
     * set main PreviewCallback
     */
    default int setMainPreviewCallback(@NonNull PreviewCallback callback, @NonNull Handler cbHandler)
            throws CamAccessException {
        // Unlike the MakerCallback setters, the preview callback is @NonNull and the method
        // returns an int and may throw CamAccessException.
        throw new UnsupportedOperationException("MakerInterface variants cannot support setMainPreviewCallback");
    }

    /**
     * set sub PreviewCallback
     */
    default int setSubPreviewCallback(@NonNull PreviewCallback callback, @NonNull Handler cbHandler)
            throws CamAccessException {
        // Separate from the main preview callback, so a variant can support one without the other.
        throw new UnsupportedOperationException("MakerInterface variants cannot support setSubPreviewCallback");
    }

    /**
     * set PictureCallback
     */
    default void setPictureCallback(@NonNull PictureCallback callback, @NonNull Handler callbackHandler) {
        // The picture callback is @NonNull here, so this setter declares no way to clear it by
        // passing null.
        throw new UnsupportedOperationException("MakerInterface variants cannot support setPictureCallback");
    }

    /**
     * set RawPictureCallback
     */
    default void setRawPictureCallback(@NonNull RawPictureCallback callback, @NonNull Handler callbackHandler) {
        throw new UnsupportedOperationException("MakerInterface variants cannot support setRawPictureCallback");
    }

    /**
     * set AgifEventCallback
     */
    default void setAgifEventCallback(@NonNull MakerCallback callback, @NonNull Handler callbackHandler) {
        // Takes a generic MakerCallback, but it is @NonNull here, unlike the UI event setters
        // above.
        throw new UnsupportedOperationException("MakerInterface variants cannot support setAgifEventCallback");
    }

    /**
     * set BurstPictureCallback
     */
    default void setBurstPictureCallback(@NonNull BurstPictureCallback callback, @NonNull Handler callbackHandler) {
        throw new UnsupportedOperationException("MakerInterface variants cannot support setBurstPictureCallback");
    }

    /**
     * Multi exposure results have their own callback type, separate from PictureCallback and
     * BurstPictureCallback.
     */
    default void setMultiExposurePictureCallback(@NonNull MultiExposurePictureCallback callback, @NonNull Handler callbackHandler) {
        throw new UnsupportedOperationException("MakerInterface variants cannot support setMultiExposurePictureCallback");
    }

    /**
     * set Astro's PictureCallback
     */
    default void setAstroPictureCallback(@NonNull AstroPictureCallback callback, @NonNull Handler callbackHandler) {
        // Optional registration for AstroPictureCallback, which is separate from PictureCallback.
        throw new UnsupportedOperationException("MakerInterface variants cannot support setAstroPictureCallback");
    }

    /**
     * set ThumbnailCallback
     */
    default void setThumbnailCallback(@NonNull ThumbnailCallback callback, @NonNull Handler callbackHandler) {
        throw new UnsupportedOperationException("MakerInterface variants cannot support setThumbnailCallback");
    }

    /**
     * set RecordingMotionSpeedModeInfoCallback
     */
    default void setRecordingMotionSpeedModeInfoCallback(@NonNull RecordingMotionSpeedModeInfoCallback callback,
                                                         @NonNull Handler callbackHandler) {
        // Both the callback and the Handler are @NonNull.
        throw new UnsupportedOperationException("MakerInterface variants cannot support setRecordingMotionSpeedModeInfoCallback ");
    }

    /**
     * set PublicParameter
     */
    <T> void setPublicSetting(@NonNull CaptureRequest.Key<T> key, T value);

    /**
     * set PrivateParameter
     */
    <T> void setPrivateSetting(@NonNull MakerPrivateKey<T> key, T value);

    /**
     * set Trigger
     */
    <T> void setTrigger(@NonNull CaptureRequest.Key<T> key, T value) throws CamAccessException;

    /**
     * get PublicParameter
     */
    @Nullable
    <T> T getPublicSetting(@NonNull CaptureRequest.Key<T> key);

    /**
     * get PrivateParameter
     */
    @Nullable
    <T> T getPrivateSetting(@NonNull MakerPrivateKey<T> key);


    /**
     * get AvailableMakerPrivateKeys
     */
    @NonNull
    List<MakerPrivateKey<?>> getAvailableMakerPrivateKeys();

    /**
     * get AvailableMakerPrivateCommands
     */
    @NonNull
    List<MakerPrivateCommand> getAvailableMakerPrivateCommands();

}
