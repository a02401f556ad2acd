/*
 * Wraps a camera callback in a forwarder object picked by forwarder class, and hands the wrapper
 * back typed as the callback itself. The caller names a forwarder class and passes a callback and
 * a Handler. createCallbackWithForwarder looks up a creator function keyed by that class in a
 * static map. The function builds a new forwarder from the callback and the Handler. The map is
 * filled once, in the static block, when the class is initialized. After that it is only read, so
 * every call shares the same fixed set of registrations.
 */
package com.samsung.android.camera.core2.callbackutil;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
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

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;

/**
 * Holds no instance state; all behaviour goes through the static method and the static creator
 * map, so there is no reason to construct it.
 */
public class CallbackForwarderFactory {
    /**
     * Returns a new forwarder for each non-null callback. For example, passing
     * CallbackForwarder.AeInfoCallbackForwarder.class, an AeInfoCallback aeCb and a Handler h
     * finds the entry registered for that class. That entry runs new AeInfoCallbackForwarder(aeCb,
     * h), and the result comes back typed as AeInfoCallback. The bound T extends
     * CallbackForwarder<CallbackT> ties the forwarder class to the callback type at compile time,
     * so a mismatched pair normally fails to compile instead of failing in the lambda's cast.
     */
    @SuppressWarnings("unchecked")
    public static <T extends CallbackForwarder<CallbackT>, CallbackT> CallbackT createCallbackWithForwarder(
            Class<T> forwarderClass, CallbackT callbackT,  Handler callbackThread) {
        // The null check runs before the lookup, so a null callback yields null even when
        // forwarderClass is not registered or is null. Callers can pass an optional callback
        // straight through and get null back instead of a wrapper around nothing.
        if (callbackT == null) {
            return null;
        }
        // Looks up by the exact Class object, because Class uses identity equality. A subclass of
        // a registered forwarder, or any class not put in the static block, finds no entry.
        BiFunction<Object, Handler, CallbackForwarder<?>> function = callbackForwarderCreatorMap.get(forwarderClass);
        // Turns a missing registration into an immediate NullPointerException here rather than a
        // later failure on apply. A null forwarderClass lands here too, since no null key is ever
        // stored and HashMap.get(null) then returns null. Adding a new forwarder type therefore
        // needs a matching put in the static block.
        Objects.requireNonNull(function);
        // The cast to CallbackT is unchecked and erased at runtime, so nothing is verified at this
        // line. If the built forwarder does not implement the callback type, the
        // ClassCastException appears where the caller assigns or uses the result. The Handler is
        // passed to the creator unchanged.
        return (CallbackT) function.apply(callbackT, callbackThread);
    }

    /**
     * Maps each forwarder class to a function that takes the raw callback as Object plus the
     * Handler and returns the built forwarder. This declaration must stay above the static block.
     * Static initializers run in textual order, and the block's put calls would otherwise be an
     * illegal forward reference. The map is written only during class initialization, which
     * completes before any thread can call the factory method. Later lookups from several threads
     * therefore see every entry, provided no code adds entries afterwards.
     */
    private static final Map<Class<?>, BiFunction<Object, Handler, CallbackForwarder<?>>> callbackForwarderCreatorMap =
            new HashMap<>();

    static {
        // Each entry follows one pattern: the key is the forwarder class callers pass in, and the
        // lambda casts the Object argument to the callback interface that forwarder's constructor
        // takes. Because the key and the cast target are written separately, they have to be kept
        // in step by hand. Registration order does not matter to the HashMap, and a repeated key
        // would silently replace the earlier lambda.
        callbackForwarderCreatorMap.put(CallbackForwarder.AdaptiveLensModeInfoCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.AdaptiveLensModeInfoCallbackForwarder((AdaptiveLensModeInfoCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.AeInfoCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.AeInfoCallbackForwarder((AeInfoCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.AfInfoCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.AfInfoCallbackForwarder((AfInfoCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.AgifEventCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.AgifEventCallbackForwarder((AgifEventCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.AutoFramingInfoCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.AutoFramingInfoCallbackForwarder((AutoFramingInfoCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.BokehInfoCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.BokehInfoCallbackForwarder((BokehInfoCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.BrightnessValueCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.BrightnessValueCallbackForwarder((BrightnessValueCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.BurstPictureCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.BurstPictureCallbackForwarder((BurstPictureCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.BurstShotFpsCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.BurstShotFpsCallbackForwarder((BurstShotFpsCallback) c, h));
        // This forwarder wraps CamDevice.StateCallback, a type nested in CamDevice rather than one
        // of the interfaces from the callback package. The cast therefore names the nested type.
        callbackForwarderCreatorMap.put(CallbackForwarder.CamDeviceStateCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.CamDeviceStateCallbackForwarder((CamDevice.StateCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.CameraRunningDebugInfoCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.CameraRunningDebugInfoCallbackForwarder((CameraRunningDebugInfoCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.ColorTemperatureCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.ColorTemperatureCallbackForwarder((ColorTemperatureCallback) c, h));
        // Composition guide has two separate registrations: this one for event callbacks and the
        // next for info callbacks. Each has its own forwarder class, so callers must pick the
        // forwarder that matches the interface they hold.
        callbackForwarderCreatorMap.put(CallbackForwarder.CompositionGuideEventCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.CompositionGuideEventCallbackForwarder(
                        (CompositionGuideEventCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.CompositionGuideInfoCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.CompositionGuideInfoCallbackForwarder(
                        (CompositionGuideInfoCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.DepthInfoCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.DepthInfoCallbackForwarder((DepthInfoCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.DofMultiInfoCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.DofMultiInfoCallbackForwarder((DofMultiInfoCallback) c, h));
        // The dynamic shot capture duration callback and the dynamic shot info callback below each
        // get their own forwarder class and map key, even though their names overlap.
        callbackForwarderCreatorMap.put(CallbackForwarder.DynamicShotCaptureDurationCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.DynamicShotCaptureDurationCallbackForwarder(
                        (DynamicShotCaptureDurationCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.DynamicShotInfoCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.DynamicShotInfoCallbackForwarder(
                        (DynamicShotInfoCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.EvCompensationValueCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.EvCompensationValueCallbackForwarder(
                        (EvCompensationValueCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.EventFinderResultCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.EventFinderResultCallbackForwarder(
                        (EventFinderResultCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.ExposureTimeCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.ExposureTimeCallbackForwarder(
                        (ExposureTimeCallback) c, h));

        // The face-related registrations start here. Each pairs one face callback interface with
        // its own forwarder class, so wrapping a callback means passing that exact forwarder
        // class.
        callbackForwarderCreatorMap.put(CallbackForwarder.FaceAlignmentEventCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.FaceAlignmentEventCallbackForwarder(
                        (FaceAlignmentEventCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.FaceLandmarkEventCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.FaceLandmarkEventCallbackForwarder(
                        (FaceLandmarkEventCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.FaceRecognitionEventCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.FaceRecognitionEventCallbackForwarder(
                        (FaceRecognitionEventCallback) c, h));
        // This entry sits out of alphabetical order among the face entries; the position has no
        // effect because lookup is by key, not by order.
        callbackForwarderCreatorMap.put(CallbackForwarder.HumanTrackingEventCallbackForwarder.class,
                (c,h)->new CallbackForwarder.HumanTrackingEventCallbackForwarder(
                        (HumanTrackingEventCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.FaceDetectionInfoCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.FaceDetectionInfoCallbackForwarder(
                        (FaceDetectionInfoCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.FacialAttributeEventCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.FacialAttributeEventCallbackForwarder(
                        (FacialAttributeEventCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.FoodEventCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.FoodEventCallbackForwarder(
                        (FoodEventCallback) c, h));

        // Like every other lambda here, this one constructs a fresh forwarder on each call instead
        // of caching one. Two calls with the same callback return two distinct wrapper objects.
        callbackForwarderCreatorMap.put(CallbackForwarder.HandGestureDetectionInfoCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.HandGestureDetectionInfoCallbackForwarder(
                        (HandGestureDetectionInfoCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.LensDirtyDetectCallbackForwarder.class,
                (c, h)->new CallbackForwarder.LensDirtyDetectCallbackForwarder(
                        (LensDirtyDetectCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.LensInfoCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.LensInfoCallbackForwarder((LensInfoCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.LensSuggestionCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.LensSuggestionCallbackForwarder((LensSuggestionCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.LightConditionCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.LightConditionCallbackForwarder(
                        (LightConditionCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.LiveHdrStateCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.LiveHdrStateCallbackForwarder((LiveHdrStateCallback) c, h));

        // If a callback of the wrong runtime type reaches this lambda, the cast to
        // MultiViewInfoCallback throws ClassCastException before the forwarder is built. This can
        // only happen when generic checks at the call site were bypassed.
        callbackForwarderCreatorMap.put(CallbackForwarder.MultiViewInfoCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.MultiViewInfoCallbackForwarder(
                        (MultiViewInfoCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.NaturalBlurInfoCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.NaturalBlurInfoCallbackForwarder(
                        (NaturalBlurInfoCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.ObjectTrackingInfoCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.ObjectTrackingInfoCallbackForwarder(
                        (ObjectTrackingInfoCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.PalmDetectionEventCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.PalmDetectionEventCallbackForwarder(
                        (PalmDetectionEventCallback)c, h));
        // The key class name differs from its callback: PanoramaCallbackForwarder wraps
        // PanoramaEventCallback. Callers must use the forwarder class exactly as registered here.
        callbackForwarderCreatorMap.put(CallbackForwarder.PanoramaCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.PanoramaCallbackForwarder(
                        (PanoramaEventCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.PictureCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.PictureCallbackForwarder((PictureCallback) c, h));

        // Here too the names diverge: PostProcessorCallbackForwarder takes a
        // PostProcessorStatusCallback. The cast must match that constructor parameter, not the
        // forwarder's name.
        callbackForwarderCreatorMap.put(CallbackForwarder.PostProcessorCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.PostProcessorCallbackForwarder(
                        (PostProcessorStatusCallback) c, h));
        // Preview, preview snapshot and preview state callbacks each have their own forwarder
        // class and key, so one cannot be used for another.
        callbackForwarderCreatorMap.put(CallbackForwarder.PreviewCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.PreviewCallbackForwarder((PreviewCallback) c, h));

        callbackForwarderCreatorMap.put(CallbackForwarder.PreviewSnapShotCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.PreviewSnapShotCallbackForwarder(
                        (PreviewSnapShotCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.PreviewStateCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.PreviewStateCallbackForwarder((PreviewStateCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.QRCodeDetectionEventCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.QRCodeDetectionEventCallbackForwarder(
                        (QRCodeDetectionEventCallback)c, h));
        // Raw picture callbacks use a forwarder separate from PictureCallbackForwarder above.
        // Passing PictureCallbackForwarder.class with a RawPictureCallback would not satisfy the
        // generic bound.
        callbackForwarderCreatorMap.put(CallbackForwarder.RawPictureCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.RawPictureCallbackForwarder((RawPictureCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.RecordStateCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.RecordStateCallbackForwarder((RecordStateCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.RecordingMotionSpeedModeInfoCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.RecordingMotionSpeedModeInfoCallbackForwarder(
                        (RecordingMotionSpeedModeInfoCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.SensorSensitivityCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.SensorSensitivityCallbackForwarder(
                        (SensorSensitivityCallback) c, h));
        // The casts in this entry and a few others lack a space, as in
        // (SlowMotionEventDetectionEventCallback)c; this is formatting only and behaves the same.
        callbackForwarderCreatorMap.put(CallbackForwarder.SlowMotionEventDetectionEventCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.SlowMotionEventDetectionEventCallbackForwarder(
                        (SlowMotionEventDetectionEventCallback)c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.SmartScanEventCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.SmartScanEventCallbackForwarder(
                        (SmartScanEventCallback) c, h));
        // StateCallbackForwarder is keyed under a generic name but its constructor takes a
        // MakerStateCallback. It is separate from the CamDevice.StateCallback forwarder registered
        // earlier.
        callbackForwarderCreatorMap.put(CallbackForwarder.StateCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.StateCallbackForwarder((MakerStateCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.SuperSlowMotionInfoCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.SuperSlowMotionInfoCallbackForwarder(
                        (SuperSlowMotionInfoCallback) c, h));

        // Software face detection events get their own forwarder, distinct from
        // FaceDetectionInfoCallbackForwarder. The two keys are different classes and do not
        // collide.
        callbackForwarderCreatorMap.put(CallbackForwarder.SwFaceDetectionEventCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.SwFaceDetectionEventCallbackForwarder(
                        (SwFaceDetectionEventCallback) c, h));
        // Scene detection, like composition guide, has separate event and info registrations, each
        // with its own interface cast.
        callbackForwarderCreatorMap.put(CallbackForwarder.SceneDetectionEventCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.SceneDetectionEventCallbackForwarder(
                        (SceneDetectionEventCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.SceneDetectionInfoCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.SceneDetectionInfoCallbackForwarder(
                        (SceneDetectionInfoCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.SingleBokehEventCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.SingleBokehEventCallbackForwarder(
                        (SingleBokehEventCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.StarEffectEventCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.StarEffectEventCallbackForwarder(
                        (StarEffectEventCallback) c, h));
        // Still capture progress updates are wrapped by their own forwarder type. Callers receive
        // it typed as StillCaptureProgressCallback through the unchecked cast in the factory
        // method.
        callbackForwarderCreatorMap.put(CallbackForwarder.StillCaptureProgressCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.StillCaptureProgressCallbackForwarder(
                        (StillCaptureProgressCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.ThumbnailCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.ThumbnailCallbackForwarder(
                        (ThumbnailCallback) c, h));
        // Touch AE state and zoom lock state callbacks each map to a dedicated forwarder. Every
        // lambda has the same two-argument shape, so a new registration can copy this form with
        // its own key and cast.
        callbackForwarderCreatorMap.put(CallbackForwarder.TouchAeStateCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.TouchAeStateCallbackForwarder(
                        (TouchAeStateCallback) c, h));
        callbackForwarderCreatorMap.put(CallbackForwarder.ZoomLockStateCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.ZoomLockStateCallbackForwarder(
                        (ZoomLockStateCallback) c, h));
        // This is the last registration; any forwarder class missing from the block causes the
        // factory method to throw NullPointerException for non-null callbacks.
        callbackForwarderCreatorMap.put(CallbackForwarder.STPictureCallbackForwarder.class,
                (c, h) -> new CallbackForwarder.STPictureCallbackForwarder((STPictureCallback) c, h));
    }
}
