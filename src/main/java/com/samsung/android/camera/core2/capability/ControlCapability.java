/*
 * Reads camera control capabilities from a logical camera's CameraCharacteristics and hands them
 * out through getters that cache what they read. The getters mix standard camera2 keys with vendor
 * keys read through SemCameraCharacteristics. Each getter checks its backing field, queries the
 * characteristics only on first use and stores the result, so later calls return the same object
 * without another lookup. Missing keys are usually replaced by an empty array, an empty list,
 * false or a fixed default, but several range, rational and count getters pass null through and
 * leave their field unset. The live HDR flag, the maximum burst rate, the slow-motion preview
 * range and the compensation step reciprocal are built on other getters and reuse their cached
 * base values.
 */
package com.samsung.android.camera.core2.capability;

import android.hardware.camera2.CameraCharacteristics;
import android.util.Range;
import android.util.Rational;

import com.samsung.android.camera.core2.CamCapabilityContainer;
import com.samsung.android.camera.core2.local.vendorkey.SemCameraCharacteristics;
import com.samsung.android.camera.core2.util.ArrayUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Holds the two characteristics sources and one cache field per capability. No method clears a
 * cached value, so a value read once stays for the object's lifetime.
 */
public class ControlCapability {
    /**
     * Logical camera characteristics. All getters read from this, and the per-camera overload does
     * so only when no physical entry matches.
     */
    private final CameraCharacteristics mCameraCharacteristics;
    /**
     * Physical camera characteristics keyed by camera id, read only by
     * getControlAeCompensationStep(String). It is stored as passed, so a null map makes that
     * overload throw for any non-null id.
     */
    private final Map<String, CameraCharacteristics> mPhysicalCameraCharacteristicsMap;

    /**
     * Every object-typed cache below uses null to mean not yet read. A getter that stores null
     * again, because no default is applied, queries the characteristics on every call until a
     * non-null value appears.
     */
    private int[] mControlAeAvailableAntiBandingModes = null;
    private List<Range<Integer>> mControlAeAvailableTargetFpsRanges = null;
    private Range<Integer> mControlAeCompensationRange = null;
    private Rational mControlAeCompensationStep = null;
    /**
     * Integer.MIN_VALUE marks the reciprocal as not yet computed, because an int field cannot hold
     * null. The computed value replaces it for good, including the 0 used when no step exists.
     */
    private int mControlAeCompensationStepReciprocal = Integer.MIN_VALUE;
    private Boolean mControlAeLockAvailable = null;
    private int[] mControlAvailableModes = null;
    private int[] mControlAvailableSceneModes = null;
    private int[] mControlAvailableVideoStabilizationModes = null;
    private Boolean mControlAwbLockAvailable = null;
    private Integer mControlMaxRegionsAe = null;
    private Integer mControlMaxRegionsAf = null;
    private Integer mControlMaxRegionsAwb = null;
    private int[] mControlAeAvailableModes = null;
    private int[] mControlAfAvailableModes = null;
    private int[] mControlAvailableEffects = null;
    private int[] mControlAwbAvailableModes = null;
    private int[] mSamsungControlAvailableBurstShotFps = null;
    private int[] mSamsungControlAvailableCallbackStreamFps = null;
    private Range<Float> mSamsungControlAvailablePhotoNightZoomRatioRange = null;
    private int[] mSamsungControlAvailableHalFrcFps = null;
    private int[] mSamsungControlColorSpaceAvailableModes = null;
    private Range<Integer> mSamsungControlColorTemperatureRange = null;
    private List<Range<Integer>> mSamsungControlEffectAeAvailableTargetFpsRanges = null;
    private int[] mSamsungControlHandGestureAvailableTypes = null;
    private int[] mSamsungControlLensDistortionCorrectionAvailableModes = null;
    private Boolean mSamsungControlLiveHdrAvailable = null;
    private int[] mSamsungControlLiveHdrAvailableModes = null;
    private float[] mSamsungControlLlHdrEvCompensationList = null;
    private Integer mSamsungControlMaxBurstShotFps = null;
    private int[] mSamsungControlMeteringAvailableModes = null;
    private float[] mSamsungControlMfHdrEvCompensationList = null;
    private int[] mSamsungControlMultiAfAvailableModes = null;
    private Boolean mSamsungControlPafAvailable = null;
    private int[] mSamsungControlRecordingMotionSpeedAvailableModes = null;
    private CamCapabilityContainer.SpecialFunctionsFpsRange mSamsungControlSMPreviewAvailableFpsRange = null;
    private List<CamCapabilityContainer.SpecialFunctionsFpsRange> mSamsungControlSpecialFunctionsAvailableFpsRanges = null;
    private List<CamCapabilityContainer.SsmCapability> mSamsungControlSsmRecordableImageCount = null;
    private Range<Integer> mSamsungControlWbLevelRange = null;

    /**
     * Only stores the two references. No key is read here, so every lookup happens on the first
     * call to the matching getter.
     */
    public ControlCapability(CameraCharacteristics cameraCharacteristics, java.util.Map<String, CameraCharacteristics> physicalCameraCharacteristics) {
        mCameraCharacteristics = cameraCharacteristics;
        mPhysicalCameraCharacteristicsMap = physicalCameraCharacteristics;
    }

    /**
     * Returns the cached array itself on each call, so a caller that writes into it changes what
     * every later caller sees. An absent key yields a fresh empty array that is then cached.
     */
    public int[] getControlAeAvailableAntiBandingModes() {
        if (mControlAeAvailableAntiBandingModes == null) {
            return mControlAeAvailableAntiBandingModes = Optional.ofNullable(mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_ANTIBANDING_MODES)).orElse(new int[0]);
        } else {
            return mControlAeAvailableAntiBandingModes;
        }
    }

    /**
     * Prefers the vendor key and falls back to the standard camera2 key only when the vendor
     * lookup returns null, ending at an empty array if both are missing. The result is therefore
     * never null, and the keys are read only once.
     */
    public int[] getControlAeAvailableModes() {
        if (mControlAeAvailableModes == null) {
            mControlAeAvailableModes = SemCameraCharacteristics.get(mCameraCharacteristics, SemCameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);

            if (mControlAeAvailableModes == null) {
                mControlAeAvailableModes = Optional.ofNullable(mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES)).orElse(new int[0]);
            }
            return mControlAeAvailableModes;
        } else {
            return mControlAeAvailableModes;
        }
    }

    /**
     * Sorts the reported fps ranges through ArrayUtils, then wraps them with Arrays.asList. That
     * gives a fixed-size list backed by the array, so callers cannot add or remove entries.
     */
    public List<Range<Integer>> getControlAeAvailableTargetFpsRanges() {
        if (mControlAeAvailableTargetFpsRanges == null) {
            return mControlAeAvailableTargetFpsRanges = Arrays.asList(ArrayUtils.sortIntegerRangeArray(mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES), 0));
        } else {
            return mControlAeAvailableTargetFpsRanges;
        }
    }

    /**
     * No default is applied here. When the key is absent this returns null, the field stays null
     * and the next call queries the characteristics again.
     */
    public Range<Integer> getControlAeCompensationRange() {
        if (mControlAeCompensationRange == null) {
            return mControlAeCompensationRange = mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        } else {
            return mControlAeCompensationRange;
        }
    }

    public Rational getControlAeCompensationStep() {
        if (mControlAeCompensationStep == null) {
            return mControlAeCompensationStep = mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
        } else {
            return mControlAeCompensationStep;
        }
    }

    /**
     * Derives an integer step count per EV by dividing the denominator by the numerator with
     * integer division. For example, a step of 1/3 gives 3/1 = 3, 1/2 gives 2, and 2/3 truncates
     * to 1. A zero numerator would raise ArithmeticException. When no step is reported the result
     * is 0, which is cached like any other value.
     */
    public int getControlAeCompensationStepReciprocal() {
        if (Integer.MIN_VALUE == mControlAeCompensationStepReciprocal) {
            // Goes through the caching getter, so a reported step is read once and shared with
            // getControlAeCompensationStep.
            Rational AeCompensationStep = getControlAeCompensationStep();
            if (AeCompensationStep != null) {
                return mControlAeCompensationStepReciprocal = AeCompensationStep.getDenominator() / AeCompensationStep.getNumerator();
            } else {
                return mControlAeCompensationStepReciprocal = 0;
            }
        } else {
            return mControlAeCompensationStepReciprocal;
        }
    }

    /**
     * Treats a missing key as false. Because the stored Boolean is then non-null, the lookup
     * happens only once.
     */
    public Boolean getControlAeLockAvailable() {
        if (mControlAeLockAvailable == null) {
            return mControlAeLockAvailable = Optional.ofNullable(mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_LOCK_AVAILABLE)).orElse(false);
        } else {
            return mControlAeLockAvailable;
        }
    }

    /**
     * Uses the same vendor-first order as the AE mode list: vendor key, then standard key, then an
     * empty array.
     */
    public int[] getControlAfAvailableModes() {
        if (mControlAfAvailableModes == null) {
            mControlAfAvailableModes = SemCameraCharacteristics.get(mCameraCharacteristics, SemCameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);

            if (mControlAfAvailableModes == null) {
                mControlAfAvailableModes = Optional.ofNullable(mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES)).orElse(new int[0]);
            }

            return mControlAfAvailableModes;
        } else {
            return mControlAfAvailableModes;
        }
    }

    /**
     * Effects also use the vendor-first lookup, so a vendor list, when present, replaces the
     * standard list entirely rather than being merged with it.
     */
    public int[] getControlAvailableEffects() {
        if (mControlAvailableEffects == null) {
            mControlAvailableEffects = SemCameraCharacteristics.get(mCameraCharacteristics, SemCameraCharacteristics.CONTROL_AVAILABLE_EFFECTS);

            if (mControlAvailableEffects == null) {
                mControlAvailableEffects = Optional.ofNullable(mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_EFFECTS)).orElse(new int[0]);
            }

            return mControlAvailableEffects;
        } else {
            return mControlAvailableEffects;
        }
    }

    /**
     * Reads the standard key only and caches an empty array when it is absent.
     */
    public int[] getControlAvailableModes() {
        if (mControlAvailableModes == null) {
            return mControlAvailableModes = Optional.ofNullable(mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_MODES)).orElse(new int[0]);
        } else {
            return mControlAvailableModes;
        }
    }

    /**
     * Scene modes, and the video stabilization modes below, come from standard keys only and
     * default to an empty array.
     */
    public int[] getControlAvailableSceneModes() {
        if (mControlAvailableSceneModes == null) {
            return mControlAvailableSceneModes = Optional.ofNullable(mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES)).orElse(new int[0]);
        } else {
            return mControlAvailableSceneModes;
        }
    }

    public int[] getControlAvailableVideoStabilizationModes() {
        if (mControlAvailableVideoStabilizationModes == null) {
            return mControlAvailableVideoStabilizationModes = Optional.ofNullable(mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES)).orElse(new int[0]);
        } else {
            return mControlAvailableVideoStabilizationModes;
        }
    }

    /**
     * Vendor AWB modes take precedence over the standard key, and the empty-array fallback keeps
     * the result non-null.
     */
    public int[] getControlAwbAvailableModes() {
        if (mControlAwbAvailableModes == null) {
            mControlAwbAvailableModes = SemCameraCharacteristics.get(mCameraCharacteristics, SemCameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES);

            if (mControlAwbAvailableModes == null) {
                mControlAwbAvailableModes = Optional.ofNullable(mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES)).orElse(new int[0]);
            }

            return mControlAwbAvailableModes;
        } else {
            return mControlAwbAvailableModes;
        }
    }

    /**
     * Like the AE lock flag, a missing key becomes false, which is cached.
     */
    public Boolean getControlAwbLockAvailable() {
        if (mControlAwbLockAvailable == null) {
            return mControlAwbLockAvailable = Optional.ofNullable(mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AWB_LOCK_AVAILABLE)).orElse(false);
        } else {
            return mControlAwbLockAvailable;
        }
    }

    /**
     * Like the compensation range, a missing region count returns null and is not cached, so
     * callers must handle null and repeated queries.
     */
    public Integer getControlMaxRegionsAe() {
        if (mControlMaxRegionsAe == null) {
            return mControlMaxRegionsAe = mCameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
        } else {
            return mControlMaxRegionsAe;
        }
    }

    public Integer getControlMaxRegionsAf() {
        if (mControlMaxRegionsAf == null) {
            return mControlMaxRegionsAf = mCameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
        } else {
            return mControlMaxRegionsAf;
        }
    }

    /**
     * Has the same null behaviour as the AE and AF region counts.
     */
    public Integer getControlMaxRegionsAwb() {
        if (mControlMaxRegionsAwb == null) {
            return mControlMaxRegionsAwb = mCameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB);
        } else {
            return mControlMaxRegionsAwb;
        }
    }

    /**
     * Reads a vendor-only key. The cached array also feeds getSamsungControlMaxBurstShotFps, so
     * writing into it before that maximum is first computed would change the maximum.
     */
    public int[] getSamsungControlAvailableBurstShotFps() {
        if (mSamsungControlAvailableBurstShotFps == null) {
            return mSamsungControlAvailableBurstShotFps = Optional.ofNullable(SemCameraCharacteristics.get(mCameraCharacteristics, SemCameraCharacteristics.CONTROL_AVAILABLE_BURST_SHOT_FPS)).orElse(new int[0]);
        } else {
            return mSamsungControlAvailableBurstShotFps;
        }
    }

    /**
     * Reads a vendor-only key. getSamsungControlAvailableSMPreviewCallbackStreamFps reads the
     * first element of this cached array.
     */
    public int[] getSamsungControlAvailableCallbackStreamFps() {
        if (mSamsungControlAvailableCallbackStreamFps == null) {
            return mSamsungControlAvailableCallbackStreamFps = Optional.ofNullable(SemCameraCharacteristics.get(mCameraCharacteristics, SemCameraCharacteristics.CONTROL_AVAILABLE_CALLBACK_STREAM_FPS)).orElse(new int[0]);
        } else {
            return mSamsungControlAvailableCallbackStreamFps;
        }
    }

    /**
     * Reads a vendor-only key with an empty-array default, cached after the first read.
     */
    public int[] getSamsungControlAvailableHalFrcFps() {
        if (mSamsungControlAvailableHalFrcFps == null) {
            return mSamsungControlAvailableHalFrcFps = Optional.ofNullable(SemCameraCharacteristics.get(mCameraCharacteristics, SemCameraCharacteristics.CONTROL_AVAILABLE_HAL_FRC_FPS)).orElse(new int[0]);
        } else {
            return mSamsungControlAvailableHalFrcFps;
        }
    }

    /**
     * Converts the vendor array to a Float Range through ArrayUtils.convertArrayToRange. If that
     * yields null, the field stays unset and the conversion repeats on the next call.
     */
    public Range<Float> getSamsungControlAvailablePhotoNightZoomRatioRange() {
        if (mSamsungControlAvailablePhotoNightZoomRatioRange == null) {
            return mSamsungControlAvailablePhotoNightZoomRatioRange = ArrayUtils.convertArrayToRange(SemCameraCharacteristics.get(mCameraCharacteristics, SemCameraCharacteristics.CONTROL_AVAILABLE_PHOTO_NIGHT_ZOOM_RATIO_RANGE), Float.class);
        } else {
            return mSamsungControlAvailablePhotoNightZoomRatioRange;
        }
    }

    /**
     * Not cached itself, but it reuses the cached callback fps array. For example, {60, 120} gives
     * 60, and an empty array gives null, which the Integer return type allows.
     */
    public Integer getSamsungControlAvailableSMPreviewCallbackStreamFps() {
        int[] SMPreviewCallbackStreamFps = getSamsungControlAvailableCallbackStreamFps();

        return (SMPreviewCallbackStreamFps.length > 0) ? SMPreviewCallbackStreamFps[0] : null;
    }

    /**
     * Vendor color space modes, with an empty array when the key is missing.
     */
    public int[] getSamsungControlColorSpaceAvailableModes() {
        if (mSamsungControlColorSpaceAvailableModes == null) {
            return mSamsungControlColorSpaceAvailableModes = Optional.ofNullable(SemCameraCharacteristics.get(mCameraCharacteristics, SemCameraCharacteristics.CONTROL_COLOR_SPACE_AVAILABLE_MODES)).orElse(new int[0]);
        } else {
            return mSamsungControlColorSpaceAvailableModes;
        }
    }

    /**
     * Builds an Integer range through ArrayUtils.convertArrayToRange. As with the zoom ratio
     * range, a null result is not cached.
     */
    public Range<Integer> getSamsungControlColorTemperatureRange() {
        if (mSamsungControlColorTemperatureRange == null) {
            return mSamsungControlColorTemperatureRange = ArrayUtils.convertArrayToRange(SemCameraCharacteristics.get(mCameraCharacteristics, SemCameraCharacteristics.CONTROL_COLOR_TEMPERATURE_RANGE), Integer.class);
        } else {
            return mSamsungControlColorTemperatureRange;
        }
    }

    /**
     * Converts the vendor array into a list of Integer ranges. A null conversion result is
     * replaced by an immutable empty list, so the field is set and the key is read only once.
     */
    public List<Range<Integer>> getSamsungControlEffectAeAvailableTargetFpsRanges() {
        if (mSamsungControlEffectAeAvailableTargetFpsRanges == null) {
            mSamsungControlEffectAeAvailableTargetFpsRanges = ArrayUtils.convertArrayToRangeList(SemCameraCharacteristics.get(mCameraCharacteristics, SemCameraCharacteristics.CONTROL_EFFECT_AE_AVAILABLE_TARGET_FPS_RANGES), Integer.class);

            if (mSamsungControlEffectAeAvailableTargetFpsRanges == null){
                mSamsungControlEffectAeAvailableTargetFpsRanges = Collections.emptyList();
            }

            return mSamsungControlEffectAeAvailableTargetFpsRanges;
        } else {
            return mSamsungControlEffectAeAvailableTargetFpsRanges;
        }
    }

    /**
     * Hand gesture types, cached with an empty-array default.
     */
    public int[] getSamsungControlHandGestureAvailableTypes() {
        if (mSamsungControlHandGestureAvailableTypes == null) {
            return mSamsungControlHandGestureAvailableTypes = Optional.ofNullable(SemCameraCharacteristics.get(mCameraCharacteristics, SemCameraCharacteristics.CONTROL_HAND_GESTURE_AVAILABLE_TYPES)).orElse(new int[0]);
        } else {
            return mSamsungControlHandGestureAvailableTypes;
        }
    }

    /**
     * Lens distortion correction modes, following the same vendor-only pattern with an empty
     * default.
     */
    public int[] getSamsungControlLensDistortionCorrectionAvailableModes() {
        if (mSamsungControlLensDistortionCorrectionAvailableModes == null) {
            return mSamsungControlLensDistortionCorrectionAvailableModes = Optional.ofNullable(SemCameraCharacteristics.get(mCameraCharacteristics, SemCameraCharacteristics.CONTROL_LENS_DISTORTION_CORRECTION_AVAILABLE_MODES)).orElse(new int[0]);
        } else {
            return mSamsungControlLensDistortionCorrectionAvailableModes;
        }
    }

    /**
     * Depends on getSamsungControlLiveHdrAvailableModes, whose empty default makes every contains
     * check false, so a missing key yields false. The Boolean result is never null and is
     * therefore computed once.
     */
    public Boolean getSamsungControlLiveHdrAvailable() {
        if (mSamsungControlLiveHdrAvailable == null) {
            int[] liveHdrAvailableModes = getSamsungControlLiveHdrAvailableModes();

            // Live HDR counts as available if any of the modes 1..4 is supported
            return mSamsungControlLiveHdrAvailable = ArrayUtils.contains(liveHdrAvailableModes, 1)
                    || ArrayUtils.contains(liveHdrAvailableModes, 2)
                    || ArrayUtils.contains(liveHdrAvailableModes, 3)
                    || ArrayUtils.contains(liveHdrAvailableModes, 4);
        } else {
            return mSamsungControlLiveHdrAvailable;
        }
    }

    /**
     * Backs the live HDR flag. Callers that need the exact mode values read this array rather than
     * the flag.
     */
    public int[] getSamsungControlLiveHdrAvailableModes() {
        if (mSamsungControlLiveHdrAvailableModes == null) {
            return mSamsungControlLiveHdrAvailableModes = Optional.ofNullable(SemCameraCharacteristics.get(mCameraCharacteristics, SemCameraCharacteristics.CONTROL_LIVE_HDR_AVAILABLE_MODES)).orElse(new int[0]);
        } else {
            return mSamsungControlLiveHdrAvailableModes;
        }
    }

    /**
     * When the vendor key is absent, a fixed four-element default list is returned instead of an
     * empty array. In that case callers receive exactly those four entries.
     */
    public float[] getSamsungControlLlHdrEvCompensationList() {
        if (mSamsungControlLlHdrEvCompensationList == null) {
            return mSamsungControlLlHdrEvCompensationList = Optional.ofNullable(SemCameraCharacteristics.get(mCameraCharacteristics, SemCameraCharacteristics.CONTROL_LL_HDR_EV_COMPENSATION_LIST)).orElse(new float[]{0, 0, 0, -3});
        } else {
            return mSamsungControlLlHdrEvCompensationList;
        }
    }

    /**
     * Returns the largest value in the burst fps list; for example, {10, 15, 30} gives 30. An
     * empty list gives 0, and the result is stored in the Integer cache, so it is computed once.
     */
    public int getSamsungControlMaxBurstShotFps() {
        if (mSamsungControlMaxBurstShotFps == null) {
            int[] burstShotFps = getSamsungControlAvailableBurstShotFps();

            // The length check is needed because max() on an empty stream returns an empty
            // OptionalInt, and getAsInt would then throw NoSuchElementException.
            return  mSamsungControlMaxBurstShotFps = (burstShotFps.length > 0) ? Arrays.stream(burstShotFps).max().getAsInt() : 0;
        } else {
            return mSamsungControlMaxBurstShotFps;
        }
    }

    /**
     * Metering modes from the vendor key, with an empty array when the key is absent.
     */
    public int[] getSamsungControlMeteringAvailableModes() {
        if (mSamsungControlMeteringAvailableModes == null) {
            return mSamsungControlMeteringAvailableModes = Optional.ofNullable(SemCameraCharacteristics.get(mCameraCharacteristics, SemCameraCharacteristics.CONTROL_METERING_AVAILABLE_MODES)).orElse(new int[0]);
        } else {
            return mSamsungControlMeteringAvailableModes;
        }
    }

    /**
     * Falls back to a fixed three-element default rather than an empty array, like the low-light
     * list above but with its own values.
     */
    public float[] getSamsungControlMfHdrEvCompensationList() {
        if (mSamsungControlMfHdrEvCompensationList == null) {
            return mSamsungControlMfHdrEvCompensationList = Optional.ofNullable(SemCameraCharacteristics.get(mCameraCharacteristics, SemCameraCharacteristics.CONTROL_MF_HDR_EV_COMPENSATION_LIST)).orElse(new float[]{0.0F, -2.0F, 1.0F});
        } else {
            return mSamsungControlMfHdrEvCompensationList;
        }
    }

    /**
     * Multi AF modes, vendor-only with an empty default.
     */
    public int[] getSamsungControlMultiAfAvailableModes() {
        if (mSamsungControlMultiAfAvailableModes == null) {
            return mSamsungControlMultiAfAvailableModes = Optional.ofNullable(SemCameraCharacteristics.get(mCameraCharacteristics, SemCameraCharacteristics.CONTROL_MULTI_AF_AVAILABLE_MODES)).orElse(new int[0]);
        } else {
            return mSamsungControlMultiAfAvailableModes;
        }
    }

    /**
     * A missing vendor key means false, and the non-null result is cached.
     */
    public Boolean getSamsungControlPafAvailable() {
        if (mSamsungControlPafAvailable == null) {
            return mSamsungControlPafAvailable = Optional.ofNullable(SemCameraCharacteristics.get(mCameraCharacteristics, SemCameraCharacteristics.CONTROL_PAF_AVAILABLE)).orElse(false);
        } else {
            return mSamsungControlPafAvailable;
        }
    }

    /**
     * Recording motion speed modes, with an empty array when the key is absent.
     */
    public int[] getSamsungControlRecordingMotionSpeedAvailableModes() {
        if (mSamsungControlRecordingMotionSpeedAvailableModes == null) {
            return mSamsungControlRecordingMotionSpeedAvailableModes = Optional.ofNullable(SemCameraCharacteristics.get(mCameraCharacteristics, SemCameraCharacteristics.CONTROL_RECORDING_MOTION_SPEED_AVAILABLE_MODES)).orElse(new int[0]);
        } else {
            return mSamsungControlRecordingMotionSpeedAvailableModes;
        }
    }

    /**
     * Searches the cached special-function ranges. When no entry matches, null is returned and not
     * cached, so each call repeats the stream over that list.
     */
    public CamCapabilityContainer.SpecialFunctionsFpsRange getSamsungControlSMPreviewAvailableFpsRange() {
        if (mSamsungControlSMPreviewAvailableFpsRange == null) {
            // first range whose special function mode is 2
            return mSamsungControlSMPreviewAvailableFpsRange = getSamsungControlSpecialFunctionsAvailableFpsRanges().stream().filter(e -> e.getMode() == 2).findFirst().orElse(null);
        } else {
            return mSamsungControlSMPreviewAvailableFpsRange;
        }
    }

    /**
     * Decodes the flat vendor int array into range objects with SpecialFunctionsFpsRange.unMarshal
     * and caches a read-only view of the result, so callers cannot change the cached list. A
     * missing key gives an immutable empty list.
     */
    public List<CamCapabilityContainer.SpecialFunctionsFpsRange> getSamsungControlSpecialFunctionsAvailableFpsRanges() {
        if (mSamsungControlSpecialFunctionsAvailableFpsRanges == null) {
            int[] specialFunctionsAvailableFpsRanges = SemCameraCharacteristics.get(mCameraCharacteristics, SemCameraCharacteristics.CONTROL_SPECIAL_FUNCTIONS_AVAILABLE_FPS_RANGES);
            if (specialFunctionsAvailableFpsRanges != null) {
                return mSamsungControlSpecialFunctionsAvailableFpsRanges = Collections.unmodifiableList(CamCapabilityContainer.SpecialFunctionsFpsRange.unMarshal(specialFunctionsAvailableFpsRanges));
            } else {
                return mSamsungControlSpecialFunctionsAvailableFpsRanges = Collections.emptyList();
            }

        } else {
            return mSamsungControlSpecialFunctionsAvailableFpsRanges;
        }
    }

    /**
     * Decodes the vendor array with SsmCapability.unMarshal, sorts it by SsmCapability's natural
     * order and caches a read-only view. An absent key caches an immutable empty list.
     */
    public List<CamCapabilityContainer.SsmCapability> getSamsungControlSsmRecordableImageCount() {
        if (mSamsungControlSsmRecordableImageCount == null) {
            int[] ssmRecordableImageCount = SemCameraCharacteristics.get(mCameraCharacteristics, SemCameraCharacteristics.CONTROL_SSM_RECORDABLE_IMAGE_COUNT);

            if (ssmRecordableImageCount != null) {
                List<CamCapabilityContainer.SsmCapability> ssmCaps = CamCapabilityContainer.SsmCapability.unMarshal(ssmRecordableImageCount);
                // Sorting happens before wrapping because Collections.sort needs a modifiable
                // list, and the unmodifiable view made next would reject it. The sort reorders the
                // list that unMarshal returned.
                Collections.sort(ssmCaps);

                return mSamsungControlSsmRecordableImageCount = Collections.unmodifiableList(ssmCaps);
            } else {
                return mSamsungControlSsmRecordableImageCount = Collections.emptyList();
            }
        }

        // Reached only when the field was already set, because both branches above return
        // directly.
        return mSamsungControlSsmRecordableImageCount;
    }

    /**
     * White balance level range from the vendor key via ArrayUtils.convertArrayToRange. A null
     * result is not cached.
     */
    public Range<Integer> getSamsungControlWbLevelRange() {


        if (mSamsungControlWbLevelRange == null) {
            return mSamsungControlWbLevelRange = ArrayUtils.convertArrayToRange(SemCameraCharacteristics.get(mCameraCharacteristics, SemCameraCharacteristics.CONTROL_WB_LEVEL_RANGE), Integer.class);
        } else {
            return mSamsungControlWbLevelRange;
        }
    }

    /**
     * Looks up a physical camera's own compensation step by id, without caching. A null id, or an
     * id missing from the map, falls back to the logical camera's cached step. A matched physical
     * camera that lacks the key returns null with no fallback.
     */
    public Rational getControlAeCompensationStep(String cameraId) {
        CameraCharacteristics cc = (cameraId != null) ? mPhysicalCameraCharacteristicsMap.get(cameraId) : null;

        return (cc != null) ? cc.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP) : getControlAeCompensationStep();
    }

}
