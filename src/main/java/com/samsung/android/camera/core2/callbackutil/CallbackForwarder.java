/*
 * Moves camera callbacks off the thread that raises them and onto the thread of a chosen Handler.
 * Each nested forwarder implements one callback interface and extends this generic base, which
 * holds the real target and the Handler. Each interface method wraps the matching target call,
 * with the same arguments, in a lambda and posts it. The caller therefore returns at once, and the
 * target runs later on the Handler's thread, in the order the posts were made. Only the panorama
 * forwarder tags its posts with the per-instance token that cancelForwardedCallbacksWithToken
 * removes. No argument is copied, checked or changed on the way through.
 */
package com.samsung.android.camera.core2.callbackutil;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.camera2.params.Face;
import android.net.Uri;
import android.os.Handler;
import android.util.Size;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.callback.AdaptiveLensModeInfoCallback;
import com.samsung.android.camera.core2.callback.AeInfoCallback;
import com.samsung.android.camera.core2.callback.AfInfoCallback;
import com.samsung.android.camera.core2.callback.AgifEventCallback;
import com.samsung.android.camera.core2.callback.AutoFramingInfoCallback;
import com.samsung.android.camera.core2.callback.BokehInfoCallback;
import com.samsung.android.camera.core2.callback.BrightnessValueCallback;
import com.samsung.android.camera.core2.callback.BurstPictureCallback;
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
import com.samsung.android.camera.core2.callback.FaceAlignmentEventCallback;
import com.samsung.android.camera.core2.callback.FaceDetectionInfoCallback;
import com.samsung.android.camera.core2.callback.FaceLandmarkEventCallback;
import com.samsung.android.camera.core2.callback.FaceRecognitionEventCallback;
import com.samsung.android.camera.core2.callback.FacialAttributeEventCallback;
import com.samsung.android.camera.core2.callback.FoodEventCallback;
import com.samsung.android.camera.core2.callback.HandGestureDetectionInfoCallback;
import com.samsung.android.camera.core2.callback.HumanTrackingEventCallback;
import com.samsung.android.camera.core2.callback.LensDirtyDetectCallback;
import com.samsung.android.camera.core2.callback.LensInfoCallback;
import com.samsung.android.camera.core2.callback.LensSuggestionCallback;
import com.samsung.android.camera.core2.callback.LightConditionCallback;
import com.samsung.android.camera.core2.callback.LiveHdrStateCallback;
import com.samsung.android.camera.core2.callback.MakerStateCallback;
import com.samsung.android.camera.core2.callback.MultiViewInfoCallback;
import com.samsung.android.camera.core2.callback.NaturalBlurInfoCallback;
import com.samsung.android.camera.core2.callback.ObjectTrackingInfoCallback;
import com.samsung.android.camera.core2.callback.PalmDetectionEventCallback;
import com.samsung.android.camera.core2.callback.PanoramaEventCallback;
import com.samsung.android.camera.core2.callback.PictureCallback;
import com.samsung.android.camera.core2.callback.PostProcessorStatusCallback;
import com.samsung.android.camera.core2.callback.PreviewCallback;
import com.samsung.android.camera.core2.callback.PreviewSnapShotCallback;
import com.samsung.android.camera.core2.callback.PreviewStateCallback;
import com.samsung.android.camera.core2.callback.QRCodeDetectionEventCallback;
import com.samsung.android.camera.core2.callback.RawPictureCallback;
import com.samsung.android.camera.core2.callback.RecordStateCallback;
import com.samsung.android.camera.core2.callback.RecordingMotionSpeedModeInfoCallback;
import com.samsung.android.camera.core2.callback.STPictureCallback;
import com.samsung.android.camera.core2.callback.SceneDetectionEventCallback;
import com.samsung.android.camera.core2.callback.SceneDetectionInfoCallback;
import com.samsung.android.camera.core2.callback.SensorSensitivityCallback;
import com.samsung.android.camera.core2.callback.SingleBokehEventCallback;
import com.samsung.android.camera.core2.callback.SlowMotionEventDetectionEventCallback;
import com.samsung.android.camera.core2.callback.SmartScanEventCallback;
import com.samsung.android.camera.core2.callback.StarEffectEventCallback;
import com.samsung.android.camera.core2.callback.StillCaptureProgressCallback;
import com.samsung.android.camera.core2.callback.SuperSlowMotionInfoCallback;
import com.samsung.android.camera.core2.callback.SwFaceDetectionEventCallback;
import com.samsung.android.camera.core2.callback.ThumbnailCallback;
import com.samsung.android.camera.core2.callback.TouchAeStateCallback;
import com.samsung.android.camera.core2.callback.ZoomLockStateCallback;
import com.samsung.android.camera.core2.container.CompositionGuideInfo;
import com.samsung.android.camera.core2.container.DynamicShotInfo;
import com.samsung.android.camera.core2.container.FaceRecognitionFeatureData;
import com.samsung.android.camera.core2.container.HandGestureInfo;
import com.samsung.android.camera.core2.container.NormalizedRect;
import com.samsung.android.camera.core2.container.PictureDataInfo;
import com.samsung.android.camera.core2.container.SlowMotionEvent;
import com.samsung.android.camera.core2.util.ConditionChecker;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Base CallbackForwarder
 * @param <Callback_T> callback type which methods we want to forward
 */
public class CallbackForwarder<Callback_T> {
    /**
     * The Handler whose Looper thread runs every forwarded call. Nothing here stops several
     * forwarders from sharing one Handler; if they do, their posts interleave in a single queue in
     * the order they were made.
     */
    protected final Handler mHandler;
    /**
     * Receiver of the forwarded calls, fixed at construction. It is invoked only from runnables on
     * mHandler's thread, never directly from the method that received the event.
     */
    protected final Callback_T mTarget;

    /**
     * A fresh Object for each forwarder instance, so it matches only runnables that this instance
     * posted with it. It must stay non-null, because removeCallbacksAndMessages with a null token
     * clears every pending entry of the Handler, including messages owned by others.
     */
    protected final Object mForwardToken = new Object();

    /**
     * Protected, so it is reached through the package-private constructors of the nested
     * forwarders. Both arguments are checked with ConditionChecker.checkNotNull before they are
     * stored in the final fields, which then hold for the life of the forwarder.
     */
    protected CallbackForwarder(Callback_T target, Handler handler) {
        ConditionChecker.checkNotNull(target, "target");
        ConditionChecker.checkNotNull(handler, "handler");
        mTarget = target;
        mHandler = handler;
    }

    /**
     * Method to cancel all posted callbacks from forwarders with {@link #mForwardToken}
     */
    public void cancelForwardedCallbacksWithToken() {
        // Removes only entries that are still waiting in the queue and are tagged with this
        // instance's token. A call that is already running finishes. Plain post calls, which every
        // forwarder here uses except PanoramaCallbackForwarder, carry no token and are left alone.
        // Example: panorama events A and B are posted, A runs, and then this is called; B is
        // dropped, and A has already been delivered.
        mHandler.removeCallbacksAndMessages(mForwardToken);
    }

    /**
     * Relays exposure-time updates to the target on mHandler's thread. The boxed timestamp and
     * exposure values are captured as references, so a null value passes through to the target
     * unchanged.
     */
    public static class ExposureTimeCallbackForwarder
            extends CallbackForwarder<ExposureTimeCallback>
            implements ExposureTimeCallback {

        ExposureTimeCallbackForwarder(ExposureTimeCallback target, Handler handler) {
            super(target, handler);
        }

        /**
         * The lambda captures the three parameters, and post only queues it, so this method
         * returns before the target sees the value. The boolean result of post is ignored: if the
         * Handler's Looper has quit, the call is dropped and no one is told.
         */
        @Override
        public void onExposureTimeChanged(final Long timeStampNs, final Long exposureTimeNs, final CamDevice camDevice) {
            mHandler.post(() ->
                    mTarget.onExposureTimeChanged(timeStampNs, exposureTimeNs, camDevice)
            );
        }
    }

    /**
     * Relays brightness values. Each post goes to the tail of the same queue, so the target
     * receives values in the order the producer reported them.
     */
    public static class BrightnessValueCallbackForwarder
            extends CallbackForwarder<BrightnessValueCallback>
            implements BrightnessValueCallback {

        BrightnessValueCallbackForwarder(BrightnessValueCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onBrightnessValueChanged(final Long timeStampNs, final Integer brightnessValue, final CamDevice camDevice) {
            mHandler.post(()
                    -> mTarget.onBrightnessValueChanged(timeStampNs, brightnessValue, camDevice));
        }
    }

    /**
     * Relays colour-temperature values. colorTemperature is not declared final, but it is never
     * reassigned, so it is effectively final and the lambda may capture it. Assigning to it in
     * this method would stop the code from compiling.
     */
    public static class ColorTemperatureCallbackForwarder
            extends CallbackForwarder<ColorTemperatureCallback>
            implements ColorTemperatureCallback {

        ColorTemperatureCallbackForwarder(ColorTemperatureCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onColorTemperatureChanged(final Long timeStampNs, Integer colorTemperature, final CamDevice camDevice) {
            mHandler.post(()
                    -> mTarget.onColorTemperatureChanged(timeStampNs, colorTemperature, camDevice));
        }
    }

    /**
     * Relays sensor-sensitivity readings. Nothing here filters or removes duplicates, so two
     * identical values in a row produce two posted calls and two target invocations.
     */
    public static class SensorSensitivityCallbackForwarder
            extends CallbackForwarder<SensorSensitivityCallback>
            implements SensorSensitivityCallback {
        SensorSensitivityCallbackForwarder(SensorSensitivityCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onSensorSensitivityChanged(final Long timeStampNs, final Integer sensorSensitivity, final CamDevice camDevice) {
            mHandler.post(() ->
                    mTarget.onSensorSensitivityChanged(timeStampNs, sensorSensitivity, camDevice));
        }
    }

    /**
     * Relays EV compensation changes. The Integer is handed over as the same boxed object and is
     * never unboxed here, so a null value reaches the target instead of failing inside the
     * forwarder.
     */
    public static class EvCompensationValueCallbackForwarder
            extends CallbackForwarder<EvCompensationValueCallback>
            implements EvCompensationValueCallback {
        EvCompensationValueCallbackForwarder(EvCompensationValueCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onEvCompensationValueChanged(final Long timeStampNs, final Integer evCompensationValue, final CamDevice camDevice) {
            mHandler.post(()
                    -> mTarget.onEvCompensationValueChanged(timeStampNs, evCompensationValue, camDevice));
        }
    }

    /**
     * Forwards AF info objects by reference. If the AfInfo instance can still change after this
     * call, the target, which runs later, sees the changed state. Producers should therefore hand
     * over an object they no longer modify.
     */
    public static class AfInfoCallbackForwarder
            extends CallbackForwarder<AfInfoCallback>
            implements AfInfoCallback {
        AfInfoCallbackForwarder(AfInfoCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onAfInfoChanged(final Long timeStampNs, final AfInfo afInfo, final CamDevice camDevice) {
            mHandler.post(() ->
                    mTarget.onAfInfoChanged(timeStampNs, afInfo, camDevice));
        }
    }
    /**
     * Forwards AE info the same way as the AF forwarder. Because delivery is deferred, the
     * timestamp the target receives is the producer's timestamp, not the time at which the target
     * runs.
     */
    public static class AeInfoCallbackForwarder
            extends CallbackForwarder<AeInfoCallback>
            implements AeInfoCallback {
        AeInfoCallbackForwarder(AeInfoCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onAeInfoChanged(final Long timeStampNs, final AeInfo aeInfo, final CamDevice camDevice) {
            mHandler.post(() ->
                    mTarget.onAeInfoChanged(timeStampNs, aeInfo, camDevice));
        }
    }

    /**
     * Relays touch-AE state values. A burst of rapid changes is queued in full, one runnable per
     * change, so the target can fall behind the newest state while older ones are still waiting.
     */
    public static class TouchAeStateCallbackForwarder
            extends CallbackForwarder<TouchAeStateCallback>
            implements TouchAeStateCallback {
        TouchAeStateCallbackForwarder(TouchAeStateCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onTouchAeStateChanged(final Long timeStampNs, final Integer touchAeState, final CamDevice camDevice) {
            mHandler.post(() ->
                    mTarget.onTouchAeStateChanged(timeStampNs, touchAeState, camDevice));
        }
    }

    /**
     * Relays zoom-lock state. These posts carry no token, so calling
     * cancelForwardedCallbacksWithToken on this forwarder removes none of them, and calls already
     * queued still reach the target.
     */
    public static class ZoomLockStateCallbackForwarder
            extends CallbackForwarder<ZoomLockStateCallback>
            implements ZoomLockStateCallback {
        ZoomLockStateCallbackForwarder(ZoomLockStateCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onZoomLockStateChanged(final Long timeStampNs, final Integer zoomLockState, final CamDevice camDevice) {
            mHandler.post(() ->
                    mTarget.onZoomLockStateChanged(timeStampNs, zoomLockState, camDevice));
        }
    }

    /**
     * Relays DynamicShotInfo objects. The parameters are not declared final but are effectively
     * final, which is all the lambda capture needs.
     */
    public static class DynamicShotInfoCallbackForwarder
            extends CallbackForwarder<DynamicShotInfoCallback>
            implements DynamicShotInfoCallback {
        DynamicShotInfoCallbackForwarder(DynamicShotInfoCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onDynamicShotInfoChanged(Long timeStampNs, DynamicShotInfo dynamicShotInfo, CamDevice camDevice) {
            mHandler.post(() ->
                    mTarget.onDynamicShotInfoChanged(timeStampNs, dynamicShotInfo, camDevice));
        }
    }


    /**
     * Passes the int[] region data by reference, without copying it or checking its length. The
     * producer must not refill the array until the target has read it.
     */
    public static class FoodEventCallbackForwarder
            extends CallbackForwarder<FoodEventCallback>
            implements FoodEventCallback {

        FoodEventCallbackForwarder(FoodEventCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onFoodResultRegion(final int[] data, final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onFoodResultRegion(data, camDevice));
        }
    }

    /**
     * Has two entry points, detection and error, that share one queue. An error reported after a
     * detection is therefore delivered after it, never before.
     */
    public static class QRCodeDetectionEventCallbackForwarder
            extends CallbackForwarder<QRCodeDetectionEventCallback>
            implements QRCodeDetectionEventCallback {

        QRCodeDetectionEventCallbackForwarder(QRCodeDetectionEventCallback target, Handler handler) {
            super(target, handler);
        }

        /**
         * The String, the position array and the Bitmap are all handed over as references, and the
         * Bitmap is not copied. If the Bitmap is recycled before the posted call runs, the target
         * receives an image it can no longer draw.
         */
        @Override
        public void onQRCodeDetected(final String qrData, int[] qrPosition, Bitmap croppedQRImg,
                                     final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onQRCodeDetected(qrData, qrPosition,
                        croppedQRImg, camDevice));
        }

        /**
         * The error code is forwarded as the raw int with no mapping, so the target receives
         * exactly the code the producer used.
         */
        @Override
        public void onError(final int error, final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onError(error, camDevice));
        }
    }

    /**
     * Relays palm detection results. Rect is mutable and is passed by reference, so its
     * coordinates are whatever they are when the runnable runs, not when this method was called.
     */
    public static class PalmDetectionEventCallbackForwarder
            extends CallbackForwarder<PalmDetectionEventCallback>
            implements PalmDetectionEventCallback {

        PalmDetectionEventCallbackForwarder(PalmDetectionEventCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onPalmDetection(Long timestamp, final Rect rectInfo, final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onPalmDetection(timestamp, rectInfo, camDevice));
        }
    }

    /**
     * Posts the mode and the result byte array together in one runnable. The target therefore
     * always receives a mode paired with the result reported alongside it, even while later events
     * are queued behind.
     */
    public static class EventFinderResultCallbackForwarder
            extends CallbackForwarder<EventFinderResultCallback>
            implements EventFinderResultCallback {

        EventFinderResultCallbackForwarder(EventFinderResultCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onEventFinderResult(final Long timeStampNs, final Integer eventFinderMode,
                                        final byte[] eventFinderResult, final CamDevice camDevice) {
            mHandler.post(() ->
                    mTarget.onEventFinderResult(timeStampNs, eventFinderMode,
                            eventFinderResult, camDevice));
        }
    }

    /**
     * Relays multi-view info. The timestamp and info object are captured together, so one call's
     * values never mix with those of the next queued call.
     */
    public static class MultiViewInfoCallbackForwarder
            extends CallbackForwarder<MultiViewInfoCallback>
            implements MultiViewInfoCallback {
        MultiViewInfoCallbackForwarder(MultiViewInfoCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onMultiViewInfoChanged(Long timeStampNs, MultiViewInfo multiViewInfo, final CamDevice camDevice) {
            mHandler.post(() ->
                    mTarget.onMultiViewInfoChanged(timeStampNs, multiViewInfo, camDevice));
        }
    }

    /**
     * Unlike most forwarders here, the timestamp is a primitive long and cannot be null. The
     * byte[] output is still shared by reference with the producer.
     */
    public static class FacialAttributeEventCallbackForwarder
            extends CallbackForwarder<FacialAttributeEventCallback>
            implements FacialAttributeEventCallback {

        FacialAttributeEventCallbackForwarder(FacialAttributeEventCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onFacialAttributeResult(long timestamp, byte[] faceAttrOutput, final CamDevice camDevice) {
            mHandler.post(()
                    -> mTarget.onFacialAttributeResult(timestamp, faceAttrOutput, camDevice));
        }

        /**
         * Errors share the queue with attribute results, so an error that follows a result is
         * never delivered ahead of that result.
         */
        @Override
        public void onError(final int error, final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onError(error, camDevice));
        }
    }

    /**
     * Relays changes in capture duration. The Integer is passed through as is, with no range
     * check, so zero or negative values reach the target unchanged.
     */
    public static class DynamicShotCaptureDurationCallbackForwarder
            extends CallbackForwarder<DynamicShotCaptureDurationCallback>
            implements DynamicShotCaptureDurationCallback {
        DynamicShotCaptureDurationCallbackForwarder(DynamicShotCaptureDurationCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onDynamicShotCaptureDurationChanged(final Long timeStampNs,
                                                        final Integer dynamicShotCaptureDuration,
                                                        final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onDynamicShotCaptureDurationChanged(timeStampNs,
                    dynamicShotCaptureDuration, camDevice));
        }
    }

    /**
     * Relays depth-of-field info objects by reference, on the same queue as every other forwarder
     * that shares this Handler.
     */
    public static class DofMultiInfoCallbackForwarder
            extends CallbackForwarder<DofMultiInfoCallback>
            implements DofMultiInfoCallback {
        DofMultiInfoCallbackForwarder(DofMultiInfoCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onDofMultiInfoChanged(final Long timeStampNs, final DofMultiInfo dofMultiInfo, final CamDevice camDevice) {
            mHandler.post(() ->
                    mTarget.onDofMultiInfoChanged(timeStampNs, dofMultiInfo, camDevice));
        }
    }

    /**
     * Relays the centre depth value as a boxed Integer. The forwarder attaches no unit or meaning
     * to it; it only moves the call to the Handler thread.
     */
    public static class DepthInfoCallbackForwarder
            extends CallbackForwarder<DepthInfoCallback>
            implements DepthInfoCallback {
        DepthInfoCallbackForwarder(DepthInfoCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onDepthInfoChanged(final Long timeStampNs, final Integer centerDepth, final CamDevice camDevice) {
            mHandler.post(() ->
                    mTarget.onDepthInfoChanged(timeStampNs, centerDepth, camDevice));
        }
    }

    /**
     * Relays natural-blur info. The target receives the same object the producer passed, so the
     * two sides share it until the producer lets it go.
     */
    public static class NaturalBlurInfoCallbackForwarder
            extends CallbackForwarder<NaturalBlurInfoCallback>
            implements NaturalBlurInfoCallback {
        NaturalBlurInfoCallbackForwarder(NaturalBlurInfoCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onNaturalBlurInfoChanged(final Long timeStampNs, final NaturalBlurInfo naturalBlurInfo, final CamDevice camDevice) {
            mHandler.post(() ->
                    mTarget.onNaturalBlurInfoChanged(timeStampNs, naturalBlurInfo, camDevice));
        }
    }

    /**
     * Relays bokeh info in a single-line lambda. The behaviour is the same as the multi-line forms
     * elsewhere in this file.
     */
    public static class BokehInfoCallbackForwarder
            extends CallbackForwarder<BokehInfoCallback>
            implements BokehInfoCallback {
        BokehInfoCallbackForwarder(BokehInfoCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onBokehInfoChanged(final Long timeStampNs, final BokehInfo bokehInfo, final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onBokehInfoChanged(timeStampNs, bokehInfo, camDevice));
        }
    }

    /**
     * Relays auto-framing info. Parameters without final are still captured, because none of them
     * is reassigned before the post.
     */
    public static class AutoFramingInfoCallbackForwarder
            extends CallbackForwarder<AutoFramingInfoCallback>
            implements AutoFramingInfoCallback {
        AutoFramingInfoCallbackForwarder(AutoFramingInfoCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onAutoFramingInfoChanged(Long timeStampNs, AutoFramingInfo autoFramingInfo, CamDevice camDevice) {
            mHandler.post(() -> mTarget.onAutoFramingInfoChanged(timeStampNs, autoFramingInfo, camDevice));
        }
    }

    /**
     * Relays lens info objects with their timestamp. The object is delivered by reference and is
     * not copied.
     */
    public static class LensInfoCallbackForwarder
            extends CallbackForwarder<LensInfoCallback>
            implements LensInfoCallback {
        LensInfoCallbackForwarder(LensInfoCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onLensInfoChanged(final Long timeStampNs, final LensInfo lensInfo, final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onLensInfoChanged(timeStampNs, lensInfo, camDevice));
        }
    }

    /**
     * This interface carries no timestamp. The target can only tell suggestions apart by the order
     * they arrive, and the queue keeps that order the same as the order of the calls here.
     */
    public static class LensSuggestionCallbackForwarder
            extends CallbackForwarder<LensSuggestionCallback>
            implements LensSuggestionCallback {
        LensSuggestionCallbackForwarder(LensSuggestionCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onLensSuggestionChanged(Integer lensSuggestion, final CamDevice camDevice) {
            mHandler.post(() ->
                    mTarget.onLensSuggestionChanged(lensSuggestion, camDevice));
        }
    }

    /**
     * Relays light-condition values as boxed Integers. The forwarder does not interpret them, so
     * every reported value, including repeats, is delivered.
     */
    public static class LightConditionCallbackForwarder
            extends CallbackForwarder<LightConditionCallback>
            implements LightConditionCallback {
        LightConditionCallbackForwarder(LightConditionCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onLightConditionChanged(final Long timeStampNs, final Integer lightCondition, final CamDevice camDevice) {
            mHandler.post(() ->
                    mTarget.onLightConditionChanged(timeStampNs, lightCondition, camDevice));
        }
    }

    /**
     * The event variant carries no timestamp, while the info forwarder below does. Both pass a
     * CompositionGuideInfo by reference.
     */
    public static class CompositionGuideEventCallbackForwarder
            extends CallbackForwarder<CompositionGuideEventCallback>
            implements CompositionGuideEventCallback {
        CompositionGuideEventCallbackForwarder(CompositionGuideEventCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onCompositionGuideEvent(final CompositionGuideInfo value, final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onCompositionGuideEvent(value, camDevice));
        }
    }

    /**
     * Relays composition-guide info with its timestamp. It posts to its own Handler, which is
     * independent of the event forwarder's Handler unless both were built with the same one.
     */
    public static class CompositionGuideInfoCallbackForwarder
            extends CallbackForwarder<CompositionGuideInfoCallback>
            implements CompositionGuideInfoCallback {
        CompositionGuideInfoCallbackForwarder(CompositionGuideInfoCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onCompositionGuideInfo(final Long timeStampNs, final CompositionGuideInfo value, final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onCompositionGuideInfo(timeStampNs, value, camDevice));
        }
    }

    /**
     * Relays face detection info. Each detection result becomes one queued runnable, so a slow
     * Handler thread builds up a backlog of results here, with nothing dropped.
     */
    public static class FaceDetectionInfoCallbackForwarder
            extends CallbackForwarder<FaceDetectionInfoCallback>
            implements FaceDetectionInfoCallback {
        FaceDetectionInfoCallbackForwarder(FaceDetectionInfoCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onFaceDetection(final Long timeStampNs, final FaceDetectionInfo faceDetectionInfo, final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onFaceDetection(timeStampNs, faceDetectionInfo, camDevice));
        }
    }

    /**
     * Two callbacks, error and feature extraction, share the queue. The feature array is passed as
     * it is, so an empty array or a null reaches the target unchanged.
     */
    public static class FaceRecognitionEventCallbackForwarder
            extends CallbackForwarder<FaceRecognitionEventCallback>
            implements FaceRecognitionEventCallback {

        FaceRecognitionEventCallbackForwarder(FaceRecognitionEventCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onError(final int error, final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onError(error, camDevice));
        }

        @Override
        public void onExtractFeatureData(FaceRecognitionFeatureData[] featureData, final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onExtractFeatureData(featureData, camDevice));
        }
    }

    /**
     * The byte buffer and the face and body Rect arrays are captured in one lambda, so the target
     * always receives the three values from the same call together.
     */
    public static class HumanTrackingEventCallbackForwarder
            extends CallbackForwarder<HumanTrackingEventCallback>
            implements HumanTrackingEventCallback {

        HumanTrackingEventCallbackForwarder(HumanTrackingEventCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onHumanTrackingData(final byte[] buffer, Rect[] faceRect, Rect[] bodyRect, final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onHumanTrackingData(buffer, faceRect, bodyRect, camDevice));
        }
    }

    /**
     * Relays live HDR state as a boxed Integer with its timestamp. No state is kept here between
     * calls.
     */
    public static class LiveHdrStateCallbackForwarder
            extends CallbackForwarder<LiveHdrStateCallback>
            implements LiveHdrStateCallback {
        LiveHdrStateCallbackForwarder(LiveHdrStateCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onLiveHdrStateChanged(final Long timeStampNs, final Integer liveHdrState, final CamDevice camDevice) {
            mHandler.post(() ->
                    mTarget.onLiveHdrStateChanged(timeStampNs, liveHdrState, camDevice));
        }
    }


    /**
     * Passes the landmark byte buffer by reference. The producer must not overwrite the array
     * until the posted call has run.
     */
    public static class FaceLandmarkEventCallbackForwarder
            extends CallbackForwarder<FaceLandmarkEventCallback>
            implements FaceLandmarkEventCallback {

        FaceLandmarkEventCallbackForwarder(FaceLandmarkEventCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onFaceLandmarkData(final byte[] buffer, final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onFaceLandmarkData(buffer, camDevice));
        }
    }

    /**
     * Passes the alignment byte buffer by reference, with the same ownership rule as the landmark
     * forwarder: the contents must stay stable until the target has read them.
     */
    public static class FaceAlignmentEventCallbackForwarder
            extends CallbackForwarder<FaceAlignmentEventCallback>
            implements FaceAlignmentEventCallback {

        FaceAlignmentEventCallbackForwarder(FaceAlignmentEventCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onFaceAlignmentData(final byte[] buffer, final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onFaceAlignmentData(buffer, camDevice));
        }
    }

    /**
     * The in-progress flag is an Integer, not a Boolean, and is forwarded without being
     * interpreted. A value such as 1 or 0 reaches the target exactly as given.
     */
    public static class StillCaptureProgressCallbackForwarder
            extends CallbackForwarder<StillCaptureProgressCallback>
            implements StillCaptureProgressCallback {
        StillCaptureProgressCallbackForwarder(StillCaptureProgressCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onStillCaptureProgressChanged(final Long timeStampNs, Integer isStillCaptureInProgress, final CamDevice camDevice) {
            mHandler.post(()
                    -> mTarget.onStillCaptureProgressChanged(timeStampNs, isStillCaptureInProgress, camDevice));
        }
    }

    /**
     * Relays motion-speed mode info for recording together with its timestamp. The info object is
     * not copied before posting.
     */
    public static class RecordingMotionSpeedModeInfoCallbackForwarder
            extends CallbackForwarder<RecordingMotionSpeedModeInfoCallback>
            implements RecordingMotionSpeedModeInfoCallback {
        RecordingMotionSpeedModeInfoCallbackForwarder(RecordingMotionSpeedModeInfoCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onRecordingMotionSpeedModeInfoChanged(final Long timeStampNs, final RecordingMotionSpeedModeInfo recordingMotionSpeedModeInfo, CamDevice camDevice) {
            mHandler.post(() ->
                    mTarget.onRecordingMotionSpeedModeInfoChanged(timeStampNs, recordingMotionSpeedModeInfo, camDevice));
        }
    }

    /**
     * Passes the primitive mode and the long[] results in one runnable, so each mode stays paired
     * with its own array. The array itself is shared with the producer.
     */
    public static class SceneDetectionInfoCallbackForwarder
            extends CallbackForwarder<SceneDetectionInfoCallback>
            implements SceneDetectionInfoCallback {
        SceneDetectionInfoCallbackForwarder(SceneDetectionInfoCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onSceneDetectionInfo(Long timeStampNs, int sceneDetectionMode, long[] sceneDetectionInfo, CamDevice camDevice) {
            mHandler.post(() -> mTarget.onSceneDetectionInfo(
                    timeStampNs, sceneDetectionMode, sceneDetectionInfo, camDevice));
        }
    }

    /**
     * The List is passed by reference. If the producer later clears or reuses it, the target may
     * see changed or empty contents, because no copy is made here.
     */
    public static class HandGestureDetectionInfoCallbackForwarder
            extends CallbackForwarder<HandGestureDetectionInfoCallback>
            implements HandGestureDetectionInfoCallback {
        HandGestureDetectionInfoCallbackForwarder(HandGestureDetectionInfoCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onHandGestureDetected(final Integer handGestureMode, final List<HandGestureInfo> handGestureInfo, final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onHandGestureDetected(handGestureMode, handGestureInfo, camDevice));
        }
    }

    /**
     * Relays running debug info. The debug byte array is shared by reference and is not copied.
     */
    public static class CameraRunningDebugInfoCallbackForwarder
            extends CallbackForwarder<CameraRunningDebugInfoCallback>
            implements CameraRunningDebugInfoCallback {
        CameraRunningDebugInfoCallbackForwarder(CameraRunningDebugInfoCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onCameraRunningDebugInfoChanged(final Long timeStampNs, byte[] debugInfoByteArray, final CamDevice camDevice) {
            // The block body holds a single statement, so it behaves the same as the expression
            // lambdas used elsewhere in this file.
            mHandler.post(() -> {
                mTarget.onCameraRunningDebugInfoChanged(timeStampNs, debugInfoByteArray, camDevice);
            });
        }
    }

    /**
     * Passes the scene mode as a primitive int and the event data as a long[] reference. This
     * interface carries no timestamp.
     */
    public static class SceneDetectionEventCallbackForwarder
            extends CallbackForwarder<SceneDetectionEventCallback>
            implements SceneDetectionEventCallback {
        SceneDetectionEventCallbackForwarder(SceneDetectionEventCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onSceneDetectionEvent(int sceneDetectionMode, long[] data, CamDevice camDevice) {
            mHandler.post(() -> mTarget.onSceneDetectionEvent(sceneDetectionMode, data, camDevice));
        }
    }

    /**
     * isScene is a primitive boolean, so it cannot be null. The float[] of detected objects is
     * passed by reference.
     */
    public static class SmartScanEventCallbackForwarder
            extends CallbackForwarder<SmartScanEventCallback>
            implements SmartScanEventCallback {
        SmartScanEventCallbackForwarder(SmartScanEventCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onSmartScanResult(boolean isScene, float[] detectedObjectList, CamDevice camDevice) {
            mHandler.post(() -> mTarget.onSmartScanResult(isScene, detectedObjectList, camDevice));
        }
    }

    /**
     * Five callbacks share one queue, so their relative order is kept. Example: started(7),
     * progress(50) and completed(7), posted in that order, reach the target in that same order.
     */
    public static class AgifEventCallbackForwarder
            extends CallbackForwarder<AgifEventCallback>
            implements AgifEventCallback {
        AgifEventCallbackForwarder(AgifEventCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onCaptureResult(final Uri imageUri, final Size size, final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onCaptureResult(imageUri, size, camDevice));
        }

        @Override
        public void onProgress(final int progress, final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onProgress(progress, camDevice));
        }

        @Override
        public void onError(int error, final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onError(error, camDevice));
        }

        @Override
        public void onAgifBurstPictureStarted(int sequenceId, final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onAgifBurstPictureStarted(sequenceId, camDevice));
        }

        @Override
        public void onAgifBurstPictureCompleted(int sequenceId, final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onAgifBurstPictureCompleted(sequenceId, camDevice));
        }
    }

    /**
     * Relays the post-processor sequence count as a primitive int. Zero is forwarded like any
     * other value.
     */
    public static class PostProcessorCallbackForwarder
            extends CallbackForwarder<PostProcessorStatusCallback>
            implements PostProcessorStatusCallback {
        PostProcessorCallbackForwarder(PostProcessorStatusCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onPostProcessorSequenceCountChanged(final int sequenceCount, CamDevice camDevice) {
            mHandler.post(() -> mTarget.onPostProcessorSequenceCountChanged(sequenceCount, camDevice));
        }
    }

    /**
     * The ByteBuffer is shared by reference, including its position and limit. If the target reads
     * with relative gets, it moves the same buffer the producer holds.
     */
    public static class PreviewSnapShotCallbackForwarder
            extends CallbackForwarder<PreviewSnapShotCallback>
            implements PreviewSnapShotCallback {
        PreviewSnapShotCallbackForwarder(PreviewSnapShotCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onPreviewSnapShotTaken(final ByteBuffer previewSnapShot, final Size dataSize, final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onPreviewSnapShotTaken(previewSnapShot, dataSize, camDevice));
        }

        /**
         * The error callback carries only the device and no code, so the target cannot tell from
         * this call which failure happened.
         */
        @Override
        public void onError(final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onError(camDevice));
        }

    }

    /**
     * For a burst with sequence id 5 that yields three frames, the posts started(5), taken ×3,
     * completed(5) reach the target as the same five calls, in that order, on mHandler's thread.
     */
    public static class BurstPictureCallbackForwarder
            extends CallbackForwarder<BurstPictureCallback>
            implements BurstPictureCallback {
        BurstPictureCallbackForwarder(BurstPictureCallback target, Handler handler) {
            super(target, handler);
        }

        /**
         * Each frame's buffer and info are captured together in one runnable, so each buffer stays
         * paired with the info reported for it.
         */
        @Override
        public void onBurstPictureTaken(final ByteBuffer pictureData, final PictureDataInfo pictureDataInfo, CamDevice camDevice) {
            mHandler.post(()
                    -> mTarget.onBurstPictureTaken(pictureData, pictureDataInfo, camDevice));
        }

        @Override
        public void onBurstPictureStarted(final int sequenceId, final CamDevice camDevice) {
            mHandler.post(()
                    -> mTarget.onBurstPictureStarted(sequenceId, camDevice));
        }

        @Override
        public void onBurstPictureCompleted(final int sequenceId, final CamDevice camDevice) {
            mHandler.post(()
                    -> mTarget.onBurstPictureCompleted(sequenceId, camDevice));
        }
    }

    /**
     * Unlike all the other forwarders in this file, it posts with postDelayed, using mForwardToken
     * and a 0 ms delay. The zero delay gives the same timing as post, and the token lets
     * cancelForwardedCallbacksWithToken drop panorama calls that are still waiting.
     */
    public static class PanoramaCallbackForwarder extends CallbackForwarder<PanoramaEventCallback>
            implements PanoramaEventCallback {

        PanoramaCallbackForwarder(PanoramaEventCallback target, Handler handler) {
            super(target, handler);
        }

        /**
         * Live preview bytes are shared by reference. If the call is cancelled before it runs, the
         * target never sees this array.
         */
        @Override
        public void onLivePreviewData(byte[] outData, final CamDevice camDevice) {
            mHandler.postDelayed(() ->
                mTarget.onLivePreviewData(outData, camDevice), mForwardToken, 0L);
        }

        /**
         * Relays UI image bytes. The array is handed over by reference and tagged with the token,
         * like every panorama post.
         */
        @Override
        public void onUIImageData(byte[] outData, final CamDevice camDevice) {
            mHandler.postDelayed(() ->
                mTarget.onUIImageData(outData, camDevice), mForwardToken, 0L);
        }

        /**
         * Direction values are forwarded as raw ints and are not interpreted here.
         */
        @Override
        public void onDirectionChanged(final int direction, final CamDevice camDevice) {
            mHandler.postDelayed(() ->
                mTarget.onDirectionChanged(direction, camDevice), mForwardToken, 0L);
        }

        /**
         * Carries only the device. Because it is tagged with the token, a cancel made before it
         * runs drops it.
         */
        @Override
        public void onMoveSlowly(final CamDevice camDevice) {
            mHandler.postDelayed(() ->
                mTarget.onMoveSlowly(camDevice), mForwardToken, 0L);
        }

        @Override
        public void onRectChanged(final int width, final int height, final CamDevice camDevice) {
            // Width and height are captured as primitives. Zero or negative sizes are not checked
            // and reach the target as given.
            mHandler.postDelayed(() ->
                mTarget.onRectChanged(width, height, camDevice), mForwardToken, 0L);
        }

        @Override
        public void onCaptured(final CamDevice camDevice) {
            // Relays the captured notice. Its order relative to earlier panorama posts on the same
            // Handler is kept.
            mHandler.postDelayed(() ->
                mTarget.onCaptured(camDevice), mForwardToken, 0L);
        }

        @Override
        public void onProgressStitching(final int progress, final CamDevice camDevice) {
            // Example: stitching progress posts of 10, 50 and 100 reach the target as 10, 50 and
            // 100 unless a cancel removes the ones still waiting.
            mHandler.postDelayed(() ->
                mTarget.onProgressStitching(progress, camDevice), mForwardToken, 0L);
        }

        @Override
        public void onCaptureResult(final Uri imageUri, final CamDevice camDevice) {
            // Relays the result Uri. Cancelling drops a pending result delivery the same way it
            // drops any other tagged post.
            mHandler.postDelayed(() ->
                mTarget.onCaptureResult(imageUri, camDevice), mForwardToken, 0L);
        }

        @Override
        public void onCapturedMaxFrames(final CamDevice camDevice) {
            // Relays the max-frames notice, tagged with the token like the other panorama events.
            mHandler.postDelayed(() ->
                mTarget.onCapturedMaxFrames(camDevice), mForwardToken, 0L);
        }

        @Override
        public void onError(final int error, final CamDevice camDevice) {
            // Errors are also tagged, so a cancel made before the error runs means the target
            // never hears of it.
            mHandler.postDelayed(() ->
                mTarget.onError(error, camDevice), mForwardToken, 0L);
        }
    }

    /**
     * Eleven callbacks all go through plain post with no token, so
     * cancelForwardedCallbacksWithToken cannot remove any of them.
     */
    public static class PictureCallbackForwarder
            extends CallbackForwarder<PictureCallback>
            implements PictureCallback {
        PictureCallbackForwarder(PictureCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onShutter(Long timeStampNs, CamDevice camDevice) {
            // Shutter notices share the queue with picture data, so a shutter posted before its
            // picture is delivered first.
            mHandler.post(() -> mTarget.onShutter(timeStampNs, camDevice));
        }

        @Override
        public void onPictureTaken(final ByteBuffer pictureData, final PictureDataInfo pictureDataInfo,
                                   final CamDevice camDevice) {
            // The picture ByteBuffer is delivered by reference together with its info. The
            // producer must keep the buffer valid until the posted call has run.
            mHandler.post(() -> mTarget.onPictureTaken(pictureData, pictureDataInfo, camDevice));
        }

        @Override
        public void onDraftPostProcessingPictureTaken(final Uri imageUri, File croppedImage,
                                                      final CamDevice camDevice) {
            // The File is only a path reference; the file on disk is not read here, so it must
            // still exist when the target runs. The Uri is passed through unchanged.
            mHandler.post(() -> mTarget.onDraftPostProcessingPictureTaken(imageUri, croppedImage,
                    camDevice));
        }

        @Override
        public void onProcessingPictureTaken(ByteBuffer pictureData,
                                             PictureDataInfo pictureDataInfo,
                                             CamDevice camDevice) {
            // Relays the processing-stage picture data. The buffer and info travel together in one
            // runnable.
            mHandler.post(
                () -> mTarget.onProcessingPictureTaken(pictureData, pictureDataInfo, camDevice));
        }

        @Override
        public void onPostProcessingPictureTaken(final File outputImage,
                final CamDevice camDevice) {
            // Relays the output file of post-processing as a path reference. Nothing checks that
            // the file exists.
            mHandler.post(() -> mTarget.onPostProcessingPictureTaken(outputImage, camDevice));
        }

        @Override
        public void onProgress(final int progress, final CamDevice camDevice) {
            // Progress is a primitive int and is forwarded without any range check.
            mHandler.post(() -> mTarget.onProgress(progress, camDevice));
        }

        @Override
        public void onError(final int error, final CamDevice camDevice) {
            // The error code is forwarded raw and takes its place in the same ordered queue as the
            // picture callbacks.
            mHandler.post(() -> mTarget.onError(error, camDevice));
        }

        @Override
        public void onProcessingFrameCollected(final int needFrameCount,
                final CamDevice camDevice) {
            // Forwards the count of frames still needed. Zero is passed on like any other value.
            mHandler.post(
                    () -> mTarget.onProcessingFrameCollected(needFrameCount, camDevice));
        }

        @Override
        public void onPostProcessingFrameCollectionStopped(final CamDevice camDevice) {
            // Relays the notice that frame collection stopped, with only the device as argument.
            mHandler.post(
                    () -> mTarget.onPostProcessingFrameCollectionStopped(camDevice));
        }

        @Override
        public void onPostProcessingFrameCollectionCompleted(final CamDevice camDevice) {
            // Relays the notice that frame collection completed. Its order relative to the
            // frame-count callbacks is kept.
            mHandler.post(
                    () -> mTarget.onPostProcessingFrameCollectionCompleted(camDevice));
        }

        @Override
        public void onPostProcessingError(final CamDevice camDevice) {
            // Post-processing errors carry no code, so only the device reaches the target.
            mHandler.post(
                    () -> mTarget.onPostProcessingError(camDevice));
        }
    }

    /**
     * Relays raw picture data. The buffer is not copied before it is handed to the Handler thread.
     */
    public static class RawPictureCallbackForwarder
            extends CallbackForwarder<RawPictureCallback>
            implements RawPictureCallback {

        RawPictureCallbackForwarder(RawPictureCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onPictureTaken(final ByteBuffer pictureData, final PictureDataInfo pictureDataInfo, final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onPictureTaken(pictureData, pictureDataInfo, camDevice));
        }
    }

    /**
     * Each preview frame becomes one queued runnable. If the Handler thread is slower than the
     * frame rate, the queue keeps growing, because nothing here drops frames.
     */
    public static class PreviewCallbackForwarder
            extends CallbackForwarder<PreviewCallback>
            implements PreviewCallback {
        PreviewCallbackForwarder(PreviewCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onPreviewFrame(final ByteBuffer previewData, final DataInfo previewDataInfo, CamDevice camDevice) {
            mHandler.post(() -> mTarget.onPreviewFrame(previewData, previewDataInfo, camDevice));
        }
    }

    /**
     * Draft and final thumbnails go through the same queue, so a draft posted before the final is
     * delivered before it.
     */
    public static class ThumbnailCallbackForwarder
            extends CallbackForwarder<ThumbnailCallback>
            implements ThumbnailCallback {
        ThumbnailCallbackForwarder(ThumbnailCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        /**
         * @param thumbnailData thumbnail buffer
         * @param thumbnailDataInfo thumbnail data info
         * @param camDevice camDevice
         */
        public void onDraftThumbnailTaken(final ByteBuffer thumbnailData, final DataInfo thumbnailDataInfo, final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onDraftThumbnailTaken(thumbnailData, thumbnailDataInfo, camDevice));
        }

        @Override
        /**
         * @param thumbnailData thumbnail buffer
         * @param thumbnailDataInfo thumbnail data info
         * @param camDevice camDevice
         */
        public void onThumbnailTaken(final ByteBuffer thumbnailData, final DataInfo thumbnailDataInfo, final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onThumbnailTaken(thumbnailData, thumbnailDataInfo, camDevice));
        }
    }

    /**
     * Seven callbacks share the queue, so the order of shutter, unprocessed picture, picture,
     * errors and completions is kept as posted.
     */
    public static class STPictureCallbackForwarder
            extends CallbackForwarder<STPictureCallback>
            implements STPictureCallback {
        STPictureCallbackForwarder(STPictureCallback target, Handler handler) {
            super(target, handler);
        }

        /**
         * Relays the shutter timestamp, which is a boxed Long and can be null.
         */
        @Override
        public void onShutter(final Long timeStampNs, final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onShutter(timeStampNs, camDevice));
        }

        @Override
        public void onUnProcessedPictureTaken(final ByteBuffer pictureData, final PictureDataInfo pictureDataInfo, final CamDevice camDevice) {
            // Relays the unprocessed picture buffer by reference.
            mHandler.post(() -> mTarget.onUnProcessedPictureTaken(pictureData, pictureDataInfo, camDevice));
        }

        @Override
        public void onPictureTaken(final ByteBuffer pictureData, final PictureDataInfo pictureDataInfo, final CamDevice camDevice) {
            // Relays the processed picture buffer by reference.
            mHandler.post(() -> mTarget.onPictureTaken(pictureData, pictureDataInfo, camDevice));
        }

        @Override
        public void onPictureTakenWithError(final int sequence, final CamDevice camDevice) {
            // The sequence number is forwarded so that the target can match the failed picture to
            // its request.
            mHandler.post(() -> mTarget.onPictureTakenWithError(sequence, camDevice));
        }

        @Override
        public void onError(final int error, final CamDevice camDevice) {
            // Relays the error code raw.
            mHandler.post(() -> mTarget.onError(error, camDevice));
        }

        @Override
        public void onPictureTakeCompleted(final CamDevice camDevice) {
            // Carries only the device and marks the end of picture taking.
            mHandler.post(() -> mTarget.onPictureTakeCompleted(camDevice));
        }

        @Override
        public void onPictureSequenceCompleted(int sequence, final CamDevice camDevice) {
            // The sequence number is forwarded as a primitive int.
            mHandler.post(() -> mTarget.onPictureSequenceCompleted(sequence, camDevice));
        }
    }

    /**
     * The parameter declared as SlowMotionEvent slowMotionEvent[] is the same type as
     * SlowMotionEvent[], and it is captured by reference.
     */
    public static class SlowMotionEventDetectionEventCallbackForwarder
            extends CallbackForwarder<SlowMotionEventDetectionEventCallback>
            implements SlowMotionEventDetectionEventCallback {
        SlowMotionEventDetectionEventCallbackForwarder(SlowMotionEventDetectionEventCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onEventDetectionResult(SlowMotionEvent slowMotionEvent[], final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onEventDetectionResult(slowMotionEvent, camDevice));
        }
    }

    /**
     * Relays the single-bokeh status int and the focused NormalizedRect[] array by reference, plus
     * a separate error entry point on the same queue.
     */
    public static class SingleBokehEventCallbackForwarder
            extends CallbackForwarder<SingleBokehEventCallback>
            implements SingleBokehEventCallback{
        SingleBokehEventCallbackForwarder(SingleBokehEventCallback target, Handler handler) {
            super(target, handler);
        }

        public void onSingleBokehInfoChanged(final int singleBokehStatus, final NormalizedRect[] singleBokehFocusedRects, final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onSingleBokehInfoChanged(singleBokehStatus, singleBokehFocusedRects, camDevice));
        }

        public void onError(final int error, final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onError(error, camDevice));
        }
    }

    /**
     * Each callback carries the request sequence number, so the target can match applied, removed
     * and error reports to the request they belong to.
     */
    public static class PreviewStateCallbackForwarder
            extends CallbackForwarder<PreviewStateCallback>
            implements PreviewStateCallback {

        PreviewStateCallbackForwarder(PreviewStateCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onPreviewRequestApplied(int sequence, final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onPreviewRequestApplied(sequence, camDevice));
        }

        @Override
        public void onPreviewRequestRemoved(int sequence, final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onPreviewRequestRemoved(sequence, camDevice));
        }

        @Override
        public void onPreviewRequestError(int sequence, final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onPreviewRequestError(sequence, camDevice));
        }
    }

    /**
     * Relays object tracking info with its timestamp. The info object is passed by reference.
     */
    public static class ObjectTrackingInfoCallbackForwarder
            extends CallbackForwarder<ObjectTrackingInfoCallback>
            implements ObjectTrackingInfoCallback {
        ObjectTrackingInfoCallbackForwarder(ObjectTrackingInfoCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onObjectTrackingInfoChanged(final Long timeStampNs, final ObjectTrackingInfo objectTrackingInfo, final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onObjectTrackingInfoChanged(timeStampNs, objectTrackingInfo, camDevice));
        }
    }

    /**
     * Applied, removed and error reports for recording requests are delivered in the order they
     * were posted, each with its sequence id.
     */
    public static class RecordStateCallbackForwarder
            extends CallbackForwarder<RecordStateCallback>
            implements RecordStateCallback {
        RecordStateCallbackForwarder(RecordStateCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onRecordRequestApplied(final int sequenceId, final CamDevice camDevice) {
            mHandler.post(() ->
                    mTarget.onRecordRequestApplied(sequenceId, camDevice));
        }

        @Override
        public void onRecordRequestRemoved(final int sequenceId, final CamDevice camDevice) {
            mHandler.post(() ->
                    mTarget.onRecordRequestRemoved(sequenceId, camDevice));
        }

        @Override
        public void onRecordRequestError(final int sequenceId, final CamDevice camDevice) {
            mHandler.post(() ->
                    mTarget.onRecordRequestError(sequenceId, camDevice));
        }
    }

    /**
     * Relays the Face[] results of software face detection by reference. An empty or null array
     * passes through unchanged.
     */
    public static class SwFaceDetectionEventCallbackForwarder
            extends CallbackForwarder<SwFaceDetectionEventCallback>
            implements SwFaceDetectionEventCallback {
        SwFaceDetectionEventCallbackForwarder(SwFaceDetectionEventCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onSwFaceDetection(final Face[] facesInfo, final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onSwFaceDetection(facesInfo, camDevice));
        }
    }

    /**
     * Relays the detected light condition as a primitive int.
     */
    public static class StarEffectEventCallbackForwarder
            extends CallbackForwarder<StarEffectEventCallback>
            implements StarEffectEventCallback {

        StarEffectEventCallbackForwarder(StarEffectEventCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onLightDetected(int lightCondition, final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onLightDetected(lightCondition, camDevice));
        }
    }

    /**
     * Keeps no device state, so it relays each event as received. For example, a closed event is
     * passed on even if no opened event came before it.
     */
    public static class CamDeviceStateCallbackForwarder
            extends CallbackForwarder<CamDevice.StateCallback>
            implements CamDevice.StateCallback {

        CamDeviceStateCallbackForwarder(CamDevice.StateCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onCameraDeviceOpened(final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onCameraDeviceOpened(camDevice));
        }

        @Override
        public void onCameraDeviceError(final CamDevice camDevice, final int errorCode) {
            mHandler.post(() -> mTarget.onCameraDeviceError(camDevice, errorCode));
        }

        @Override
        public void onCameraDeviceDisconnected(final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onCameraDeviceDisconnected(camDevice));
        }

        @Override
        public void onCameraDeviceClosed(final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onCameraDeviceClosed(camDevice));
        }
    }

    /**
     * Relays super-slow-motion info and its timestamp to the Handler thread.
     */
    public static class SuperSlowMotionInfoCallbackForwarder
            extends CallbackForwarder<SuperSlowMotionInfoCallback>
            implements SuperSlowMotionInfoCallback {
        SuperSlowMotionInfoCallbackForwarder(SuperSlowMotionInfoCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onSuperSlowMotionInfoChanged(final Long timeStampNs, final SuperSlowMotionInfo superSlowMotionInfo, final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onSuperSlowMotionInfoChanged(timeStampNs, superSlowMotionInfo, camDevice));
        }
    }

    /**
     * The detection flag is a boxed Boolean, so null is possible and is passed on without being
     * unboxed.
     */
    public static class LensDirtyDetectCallbackForwarder
            extends CallbackForwarder<LensDirtyDetectCallback>
            implements LensDirtyDetectCallback {
        LensDirtyDetectCallbackForwarder(LensDirtyDetectCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onLensDirtyDetectChanged(final Long timeStampNs, final Boolean lensDirtyDetectData, final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onLensDirtyDetectChanged(timeStampNs, lensDirtyDetectData, camDevice));
        }
    }

    /**
     * Relays the burst frame-rate value as a boxed Integer, with no range check.
     */
    public static class BurstShotFpsCallbackForwarder
            extends CallbackForwarder<BurstShotFpsCallback>
            implements BurstShotFpsCallback {
        BurstShotFpsCallbackForwarder(BurstShotFpsCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onBurstShotFpsChanged(final Long timeStampNs, final Integer burstFps, final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onBurstShotFpsChanged(timeStampNs, burstFps, camDevice));
        }
    }

    /**
     * This interface carries no timestamp, so the target relies on queue order to know which mode
     * info is the most recent.
     */
    public static class AdaptiveLensModeInfoCallbackForwarder
            extends CallbackForwarder<AdaptiveLensModeInfoCallback>
            implements AdaptiveLensModeInfoCallback {
        AdaptiveLensModeInfoCallbackForwarder(AdaptiveLensModeInfoCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onAdaptiveLensModeInfoChanged(AdaptiveLensModeInfo adaptiveLensModeInfo, CamDevice camDevice) {
            mHandler.post(() -> mTarget.onAdaptiveLensModeInfoChanged(adaptiveLensModeInfo, camDevice));
        }
    }

    /**
     * Relays the four connection events, each with the MakerInterface and device. The events keep
     * their posting order, so a connected event posted before a disconnected event reaches the
     * target first.
     */
    public static class StateCallbackForwarder
            extends CallbackForwarder<MakerStateCallback>
            implements MakerStateCallback {
        StateCallbackForwarder(MakerStateCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onCamDeviceReady(final MakerInterface makerInterface, final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onCamDeviceReady(makerInterface, camDevice));
        }

        @Override
        public void onCamDeviceConnectFailed(final MakerInterface makerInterface, final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onCamDeviceConnectFailed(makerInterface, camDevice));
        }

        @Override
        public void onCamDeviceConnected(final MakerInterface makerInterface, final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onCamDeviceConnected(makerInterface, camDevice));
        }

        @Override
        public void onCamDeviceDisconnected(final MakerInterface makerInterface, final CamDevice camDevice) {
            mHandler.post(() -> mTarget.onCamDeviceDisconnected(makerInterface, camDevice));
        }
    }
}
