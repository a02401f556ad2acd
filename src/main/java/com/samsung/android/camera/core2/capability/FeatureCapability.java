/*
 * Answers yes/no questions about which vendor camera features a device reports, using one integer
 * feature list read from the camera characteristics. getSamsungControlAvailableFeatures reads that
 * list when first needed, substitutes an empty array when the lookup gives null, and keeps it in
 * mSamsungControlAvailableFeatures. Each public getter checks whether the list holds one fixed
 * integer id and stores the answer in its own Boolean field, where null means not yet computed. No
 * call order is required: whichever getter runs first triggers the single list read, and later
 * getters reuse the same array.
 */
package com.samsung.android.camera.core2.capability;

import android.hardware.camera2.CameraCharacteristics;

import com.samsung.android.camera.core2.local.vendorkey.SemCameraCharacteristics;
import com.samsung.android.camera.core2.util.ArrayUtils;

import java.util.Optional;

/**
 * Obtain the camera features.
 */
public class FeatureCapability {

    /**
     * Feature ids reported by the device; null until getSamsungControlAvailableFeatures first
     * runs, then a non-null array, possibly empty, for the rest of this object's life.
     */
    private int[] mSamsungControlAvailableFeatures = null;

    /**
     * Each Boolean cache from here down starts null, meaning not yet computed; its getter fills it
     * once and never clears it, so an answer is fixed for the lifetime of this instance.
     */
    private Boolean mSamsungFeatureActionShotResultAvailable = null;
    /**
     * Cache for getSamsungFeatureFocusEnhancerAvailable, filled from id 69 even though it is
     * declared near the top of the list.
     */
    private Boolean mSamsungFeatureFocusEnhancerAvailable = null;
    /**
     * Cache for getSamsungFeatureAePriorityModeAvailable, filled from id 41.
     */
    private Boolean mSamsungFeatureAePriorityModeAvailable = null;
    /** Indicate whether auto framing is available. */
    private Boolean mSamsungFeatureAutoFramingAvailable = null;
    /** Indicate whether BeautyFace Control is available. */
    private Boolean mSamsungFeatureBeautyFaceAvailable = null;
    /** Indicate whether BokehEffect Control is available. */
    private Boolean mSamsungFeatureBokehAvailable = null;
    /** Indicate whether BokehEffect Control for night scene is available. */
    private Boolean mSamsungFeatureBokehNightAvailable = null;
    /** Indicate whether bokeh relighting control is available. */
    private Boolean mSamsungFeatureBokehRelightAvailable = null;
    /** Indicate whether BokehSpecialEffect Control is available. */
    private Boolean mSamsungFeatureBokehSpecialEffectAvailable = null;
    /**
     * Cache for getSamsungFeatureChsDisablePreviewCb (id 66); its name does not end in Available,
     * yet it is filled by the same contains test as every other cache.
     */
    private Boolean mSamsungFeatureChsDisablePreviewCb = null;
    private Boolean mSamsungFeatureCompositionGuideInHal = null;
    private Boolean mSamsungFeatureDualZoomAvailable = null;
    /** Indicate whether the camera is a dynamic fov camera. */
    private Boolean mSamsungFeatureDynamicFovAvailable = null;
    private Boolean mSamsungFeatureDynamicShotDeviceInfoAvailable = null;
    private Boolean mSamsungFeatureDynamicShotInfoAvailable = null;
    private Boolean mSamsungFeatureEventFinderAvailable = null;
    /**
     * Cache for getSamsungFeatureFoldable (id 40); it reflects only whether the id is in the
     * reported list, not any runtime state of the device.
     */
    private Boolean mSamsungFeatureFoldable = null;
    private Boolean mSamsungFeatureFrcSsmAvailable = null;
    private Boolean mSamsungFeatureHandGestureAvailable = null;
    private Boolean mSamsungFeatureHDR10RecordingAvailable = null;
    private Boolean mSamsungFeatureLensSuggestionAvailable = null;
    private Boolean mSamsungFeatureNoFirstSetParam = null;
    private Boolean mSamsungFeatureMaxRawSizeOnly = null;
    private Boolean mSamsungFeatureNaturalBlurAvailable = null;
    private Boolean mSamsungFeatureNeedRecordingTrigger = null;
    private Boolean mSamsungFeatureNeedRecordPreAlloc = null;
    private Boolean mSamsungFeatureNoPreviewVideoSnap = null;
    /** Indicate whether object detection control is available. */
    private Boolean mSamsungFeatureObjectDetectorAvailable = null;
    private Boolean mSamsungFeaturePersonalPresetAvailable = null;
    private Boolean mSamsungFeatureRawSuperResolutionAvailable = null;
    private Boolean mSamsungFeatureRemoveRecordSurfaceDuringSsmEncoding = null;
    private Boolean mSamsungFeatureSceneDetectInHal = null;
    private Boolean mSamsungFeatureSecondPictureConfigAvailable = null;
    private Boolean mSamsungFeatureSensorCropAvailable = null;
    /** Indicate whether shutter notification when capturing is available or not. */
    private Boolean mSamsungFeatureShutterNotificationAvailable = null;
    private Boolean mSamsungFeatureShutterNotiTimestampAvailable = null;
    /** Whether support multi raw stream */
    private Boolean mSamsungFeatureSingleCamSupportMultiRawStream = null;
    /** Indicate whether the camera supports smooth zoom. */
    private Boolean mSamsungFeatureSmoothZoomAvailable = null;
    private Boolean mSamsungFeatureStillCaptureAnalysisAvailable = null;
    private Boolean mSamsungFeatureStpSupportYuvCaptureOnly = null;
    private Boolean mSamsungFeatureSubPreviewCbAvailable = null;
    private Boolean mSamsungFeatureSubPreviewCbUseRequestSampling = null;
    private Boolean mSamsungFeatureSunDetectionAvailable = null;
    private Boolean mSamsungFeatureSuperNightPPPAvailable = null;
    private Boolean mSamsungFeatureSuperNightShotAvailable = null;
    private Boolean mSamsungFeatureSuperSlowMotionAvailable = null;
    private Boolean mSamsungFeatureSuperSlowMotionGmcAvailable = null;
    private Boolean mSamsungFeatureSuperSlowMotionNeedSyncCancelInAutoMode = null;
    private Boolean mSamsungFeatureSupportLiteNightInAutoMode = null;
    /** True if lite night is supported in selfie mode. */
    private Boolean mSamsungFeatureSupportLiteNightInSelfieMode = null;
    /**
     * Cache read and written by getSamsungFeatureSwSuperVideoStabilizationAvailable, whose name
     * adds Available to this field's name; it holds the result for id 29.
     */
    private Boolean mSamsungFeatureSwSuperVideoStabilization = null;
    private Boolean mSamsungFeatureSystemTransientZoomingAvailable = null;
    private Boolean mSamsungFeatureThirdPictureConfigAvailable = null;
    private Boolean mSamsungFeatureUdcAvailable = null;
    private Boolean mSamsungFeatureValidImageRegionPriority = null;
    /** Indicate whether beauty face is available for video recording. */
    private Boolean mSamsungFeatureVideoBeautyFaceAvailable = null;
    /** Indicate whether bokeh control for video recording is available. */
    private Boolean mSamsungFeatureVideoBokehAvailable = null;
    /**
     * Cache read and written by getSamsungFeatureVideoBeautySnapNotSupport rather than by a getter
     * with a matching name; it holds whether id 18 is present.
     */
    private Boolean mSamsungFeatureVideoFunctionNeedYuvSnap = null;
    /** Indicate whether video preview call back is available or not. */
    private Boolean mSamsungFeatureVideoPreviewCb = null;
    /** Indicate whether locking zoom is supported. */
    private Boolean mSamsungFeatureZoomLockAvailable = null;
    private Boolean mSamsungFeatureZslCaptureAvailable = null;
    private Boolean mSamsungFeature3aExtraInfoAvailable = null;
    /**
     * Cache for getSamsungFeatureDsInfoSupportPartialResult (id 71), the highest id any getter
     * here tests.
     */
    private Boolean mSamsungFeatureDsInfoSupportPartialResult = null;


    /**
     * Only source of the feature list, read solely inside getSamsungControlAvailableFeatures;
     * being final, every cache is derived from this one characteristics object.
     */
    private final CameraCharacteristics mCameraCharacteristics;

    /**
     * Stores the characteristics without reading any key, so building this object does no lookup
     * until the first feature query.
     */
    public FeatureCapability(CameraCharacteristics cameraCharacteristics) {
        mCameraCharacteristics = cameraCharacteristics;
    }

    // private methods

    private int[] getSamsungControlAvailableFeatures() {
        // Null means the list has not been read yet. Because the fallback below stores a non-null
        // empty array, the key is looked up at most once, even on devices that do not report it.
        if (mSamsungControlAvailableFeatures == null) {
            // Falls back to an empty array if the key is not present.
            mSamsungControlAvailableFeatures = Optional.ofNullable(SemCameraCharacteristics.get(mCameraCharacteristics, SemCameraCharacteristics.CONTROL_AVAILABLE_FEATURES))
                    .orElse(new int[0]);
        }
        // Returns the cached array itself; every getter in this class only passes it to
        // ArrayUtils.contains.
        return mSamsungControlAvailableFeatures;
    }


    // public methods


    public Boolean getSamsungFeature3aExtraInfoAvailable() {
        // Worked example: if the list is {1, 30, 44}, the first call stores the contains result
        // for 30, a hit, and every later call returns that stored Boolean without scanning the
        // array again.
        if (mSamsungFeature3aExtraInfoAvailable == null) {
            mSamsungFeature3aExtraInfoAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(),
                    30);
        }
        // The return type is the boxed Boolean, so a caller that uses it in a condition unboxes
        // this cached object.
        return mSamsungFeature3aExtraInfoAvailable;
    }

    /**
     * May be the call that triggers the single characteristics read, since no getter runs before
     * another is required.
     */
    public Boolean getSamsungFeatureActionShotResultAvailable() {
        if (mSamsungFeatureActionShotResultAvailable == null) {
            mSamsungFeatureActionShotResultAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 68);
        }
        return mSamsungFeatureActionShotResultAvailable;
    }

    /**
     * With an empty fallback list, contains finds no id, so this cache and every other one is
     * filled from a failed search.
     */
    public Boolean getSamsungFeatureAePriorityModeAvailable() {
        if (mSamsungFeatureAePriorityModeAvailable == null) {
            mSamsungFeatureAePriorityModeAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 41);
        }
        return mSamsungFeatureAePriorityModeAvailable;
    }

    /**
     * Each getter in this class tests a different id; no two share one, so answers are independent
     * of each other.
     */
    public Boolean getSamsungFeatureAutoFramingAvailable() {
        if (mSamsungFeatureAutoFramingAvailable == null) {
            mSamsungFeatureAutoFramingAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 59);
        }
        return mSamsungFeatureAutoFramingAvailable;
    }

    /**
     * Worked example: with the list {4, 7, 12}, this getter finds 7 and caches a hit, as do the
     * bokeh and bokeh special effect getters for 4 and 12.
     */
    public Boolean getSamsungFeatureBeautyFaceAvailable() {
        if (mSamsungFeatureBeautyFaceAvailable == null) {
            mSamsungFeatureBeautyFaceAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 7);
        }
        return mSamsungFeatureBeautyFaceAvailable;
    }

    /**
     * Same list {4, 7, 12}: id 4 is the first element, so contains hits, and the answer is cached.
     */
    public Boolean getSamsungFeatureBokehAvailable() {
        if (mSamsungFeatureBokehAvailable == null) {
            mSamsungFeatureBokehAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 4);
        }
        return mSamsungFeatureBokehAvailable;
    }

    /**
     * Same list {4, 7, 12}: id 51 is absent, so this caches a miss even though plain bokeh (id 4)
     * is reported; the two answers are not linked in code.
     */
    public Boolean getSamsungFeatureBokehNightAvailable() {
        if (mSamsungFeatureBokehNightAvailable == null) {
            mSamsungFeatureBokehNightAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 51);
        }
        return mSamsungFeatureBokehNightAvailable;
    }

    /**
     * Independent of getSamsungFeatureBokehAvailable; relighting is answered only by id 48.
     */
    public Boolean getSamsungFeatureBokehRelightAvailable() {
        if (mSamsungFeatureBokehRelightAvailable == null) {
            mSamsungFeatureBokehRelightAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 48);
        }
        return mSamsungFeatureBokehRelightAvailable;
    }

    /**
     * Id 12 here; the video bokeh getter tests 17, so photo and video bokeh can differ on one
     * device.
     */
    public Boolean getSamsungFeatureBokehSpecialEffectAvailable() {
        if (mSamsungFeatureBokehSpecialEffectAvailable == null) {
            mSamsungFeatureBokehSpecialEffectAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 12);
        }
        return mSamsungFeatureBokehSpecialEffectAvailable;
    }

    /**
     * A true result means id 66 is listed; the getter does no further interpretation of what
     * disabling means.
     */
    public Boolean getSamsungFeatureChsDisablePreviewCb() {
        if (mSamsungFeatureChsDisablePreviewCb == null) {
            mSamsungFeatureChsDisablePreviewCb = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 66);
        }
        return mSamsungFeatureChsDisablePreviewCb;
    }

    /**
     * Reads id 61 once and caches it; a later change to the characteristics object would not be
     * seen.
     */
    public Boolean getSamsungFeatureCompositionGuideInHal() {
        if (mSamsungFeatureCompositionGuideInHal == null) {
            mSamsungFeatureCompositionGuideInHal = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 61);
        }
        return mSamsungFeatureCompositionGuideInHal;
    }

    /**
     * Tests the largest id of the set, 71; the list order does not matter to a contains test.
     */
    public Boolean getSamsungFeatureDsInfoSupportPartialResult() {
        if (mSamsungFeatureDsInfoSupportPartialResult == null) {
            mSamsungFeatureDsInfoSupportPartialResult = ArrayUtils.contains(getSamsungControlAvailableFeatures(),
                    71);
        }
        return mSamsungFeatureDsInfoSupportPartialResult;
    }

    /**
     * Tests id 3; with the list {1, 2, 3} this caches a hit on the first call.
     */
    public Boolean getSamsungFeatureDualZoomAvailable() {
        if (mSamsungFeatureDualZoomAvailable == null) {
            mSamsungFeatureDualZoomAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 3);
        }
        return mSamsungFeatureDualZoomAvailable;
    }

    /**
     * Id 28 here, which is adjacent to the dynamic shot device info id 27, but each is checked
     * separately.
     */
    public Boolean getSamsungFeatureDynamicFovAvailable() {
        if (mSamsungFeatureDynamicFovAvailable == null) {
            mSamsungFeatureDynamicFovAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 28);
        }
        return mSamsungFeatureDynamicFovAvailable;
    }

    /**
     * Id 27; distinct from getSamsungFeatureDynamicShotInfoAvailable, which tests 11, so both can
     * be queried without interference.
     */
    public Boolean getSamsungFeatureDynamicShotDeviceInfoAvailable() {
        if (mSamsungFeatureDynamicShotDeviceInfoAvailable == null) {
            mSamsungFeatureDynamicShotDeviceInfoAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 27);
        }
        return mSamsungFeatureDynamicShotDeviceInfoAvailable;
    }

    /**
     * Id 11; its cache is separate from the device info variant above.
     */
    public Boolean getSamsungFeatureDynamicShotInfoAvailable() {
        if (mSamsungFeatureDynamicShotInfoAvailable == null) {
            mSamsungFeatureDynamicShotInfoAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 11);
        }
        return mSamsungFeatureDynamicShotInfoAvailable;
    }

    /**
     * Like every getter, returns the same Boolean on each call after the first.
     */
    public Boolean getSamsungFeatureEventFinderAvailable() {
        if (mSamsungFeatureEventFinderAvailable == null) {
            mSamsungFeatureEventFinderAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 47);
        }
        return mSamsungFeatureEventFinderAvailable;
    }

    /**
     * Backed by the field declared near the top of the class; id 69.
     */
    public Boolean getSamsungFeatureFocusEnhancerAvailable() {
        if (mSamsungFeatureFocusEnhancerAvailable == null) {
            mSamsungFeatureFocusEnhancerAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 69);
        }
        return mSamsungFeatureFocusEnhancerAvailable;
    }

    /**
     * The answer comes only from id 40 in the feature list, not from any hinge or display query.
     */
    public Boolean getSamsungFeatureFoldable() {
        if (mSamsungFeatureFoldable == null) {
            mSamsungFeatureFoldable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 40);
        }
        return mSamsungFeatureFoldable;
    }

    /**
     * Id 10; unrelated in code to the super slow motion getters that test 2, 13 and 37.
     */
    public Boolean getSamsungFeatureFrcSsmAvailable() {
        if (mSamsungFeatureFrcSsmAvailable == null) {
            mSamsungFeatureFrcSsmAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 10);
        }
        return mSamsungFeatureFrcSsmAvailable;
    }

    /**
     * Id 9; the cached answer stays fixed for this characteristics object.
     */
    public Boolean getSamsungFeatureHDR10RecordingAvailable() {
        if (mSamsungFeatureHDR10RecordingAvailable == null) {
            mSamsungFeatureHDR10RecordingAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 9);
        }
        return mSamsungFeatureHDR10RecordingAvailable;
    }

    /**
     * Id 49; computed on first call only.
     */
    public Boolean getSamsungFeatureHandGestureAvailable() {
        if (mSamsungFeatureHandGestureAvailable == null) {
            mSamsungFeatureHandGestureAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 49);
        }
        return mSamsungFeatureHandGestureAvailable;
    }

    /**
     * Id 39; no other getter reads this cache.
     */
    public Boolean getSamsungFeatureLensSuggestionAvailable() {
        if (mSamsungFeatureLensSuggestionAvailable == null) {
            mSamsungFeatureLensSuggestionAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 39);
        }
        return mSamsungFeatureLensSuggestionAvailable;
    }

    /**
     * A true result means id 22 is listed; the getter itself imposes no raw size rule.
     */
    public Boolean getSamsungFeatureMaxRawSizeOnly() {
        if (mSamsungFeatureMaxRawSizeOnly == null) {
            mSamsungFeatureMaxRawSizeOnly = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 22);
        }
        return mSamsungFeatureMaxRawSizeOnly;
    }

    /**
     * Id 65; cached after the first contains test.
     */
    public Boolean getSamsungFeatureNaturalBlurAvailable() {
        if (mSamsungFeatureNaturalBlurAvailable == null) {
            mSamsungFeatureNaturalBlurAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 65);
        }
        return mSamsungFeatureNaturalBlurAvailable;
    }

    /**
     * Id 42; the recording trigger getter below uses a separate id, 62.
     */
    public Boolean getSamsungFeatureNeedRecordPreAlloc() {
        if (mSamsungFeatureNeedRecordPreAlloc == null) {
            mSamsungFeatureNeedRecordPreAlloc = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 42);
        }
        return mSamsungFeatureNeedRecordPreAlloc;
    }

    /**
     * Id 62; independent of the pre-allocation getter above.
     */
    public Boolean getSamsungFeatureNeedRecordingTrigger() {
        if (mSamsungFeatureNeedRecordingTrigger == null) {
            mSamsungFeatureNeedRecordingTrigger = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 62);
        }
        return mSamsungFeatureNeedRecordingTrigger;
    }

    /**
     * Id 54; a true result only means the id is present.
     */
    public Boolean getSamsungFeatureNoFirstSetParam() {
        if (mSamsungFeatureNoFirstSetParam == null) {
            mSamsungFeatureNoFirstSetParam = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 54);
        }
        return mSamsungFeatureNoFirstSetParam;
    }

    /**
     * Id 16; cached Boolean reused on every later call.
     */
    public Boolean getSamsungFeatureNoPreviewVideoSnap() {
        if (mSamsungFeatureNoPreviewVideoSnap == null) {
            mSamsungFeatureNoPreviewVideoSnap = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 16);
        }
        return mSamsungFeatureNoPreviewVideoSnap;
    }

    /**
     * Id 67; evaluated lazily on first call.
     */
    public Boolean getSamsungFeatureObjectDetectorAvailable() {
        if (mSamsungFeatureObjectDetectorAvailable == null) {
            mSamsungFeatureObjectDetectorAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 67);
        }
        return mSamsungFeatureObjectDetectorAvailable;
    }

    /**
     * Id 26; no side effects beyond filling its own cache.
     */
    public Boolean getSamsungFeaturePersonalPresetAvailable() {
        if (mSamsungFeaturePersonalPresetAvailable == null) {
            mSamsungFeaturePersonalPresetAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 26);
        }
        return mSamsungFeaturePersonalPresetAvailable;
    }

    /**
     * Id 50; cached once.
     */
    public Boolean getSamsungFeatureRawSuperResolutionAvailable() {
        if (mSamsungFeatureRawSuperResolutionAvailable == null) {
            mSamsungFeatureRawSuperResolutionAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 50);
        }
        return mSamsungFeatureRawSuperResolutionAvailable;
    }

    /**
     * Id 64; like the other super slow motion related getters, answered from a single id.
     */
    public Boolean getSamsungFeatureRemoveRecordSurfaceDuringSsmEncoding() {
        if (mSamsungFeatureRemoveRecordSurfaceDuringSsmEncoding == null) {
            mSamsungFeatureRemoveRecordSurfaceDuringSsmEncoding = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 64);
        }
        return mSamsungFeatureRemoveRecordSurfaceDuringSsmEncoding;
    }

    /**
     * Id 24; a true result only reports the id, not where scene detection runs.
     */
    public Boolean getSamsungFeatureSceneDetectInHal() {
        if (mSamsungFeatureSceneDetectInHal == null) {
            mSamsungFeatureSceneDetectInHal = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 24);
        }
        return mSamsungFeatureSceneDetectInHal;
    }

    /**
     * Id 20; the third picture config getter tests 55 separately.
     */
    public Boolean getSamsungFeatureSecondPictureConfigAvailable() {
        if (mSamsungFeatureSecondPictureConfigAvailable == null) {
            mSamsungFeatureSecondPictureConfigAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 20);
        }
        return mSamsungFeatureSecondPictureConfigAvailable;
    }

    /**
     * Id 15; cached after first use.
     */
    public Boolean getSamsungFeatureSensorCropAvailable() {
        if (mSamsungFeatureSensorCropAvailable == null) {
            mSamsungFeatureSensorCropAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 15);
        }
        return mSamsungFeatureSensorCropAvailable;
    }

    /**
     * Id 44; separate from getSamsungFeatureShutterNotificationAvailable, which tests id 1, so
     * timestamp support can be reported without plain notification and vice versa.
     */
    public Boolean getSamsungFeatureShutterNotiTimestampAvailable() {
        if (mSamsungFeatureShutterNotiTimestampAvailable == null) {
            mSamsungFeatureShutterNotiTimestampAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 44);
        }
        return mSamsungFeatureShutterNotiTimestampAvailable;
    }

    /**
     * Tests id 1, the smallest id used in this class.
     */
    public Boolean getSamsungFeatureShutterNotificationAvailable() {
        if (mSamsungFeatureShutterNotificationAvailable == null) {
            mSamsungFeatureShutterNotificationAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 1);
        }
        return mSamsungFeatureShutterNotificationAvailable;
    }

    /**
     * Id 32; cached on first call.
     */
    public Boolean getSamsungFeatureSingleCamSupportMultiRawStream() {
        if (mSamsungFeatureSingleCamSupportMultiRawStream == null) {
            mSamsungFeatureSingleCamSupportMultiRawStream = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 32);
        }
        return mSamsungFeatureSingleCamSupportMultiRawStream;
    }

    /**
     * Id 33, next to the multi raw stream id 32, but answered independently.
     */
    public Boolean getSamsungFeatureSmoothZoomAvailable() {
        if (mSamsungFeatureSmoothZoomAvailable == null) {
            mSamsungFeatureSmoothZoomAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 33);
        }
        return mSamsungFeatureSmoothZoomAvailable;
    }

    /**
     * Id 60; cached once.
     */
    public Boolean getSamsungFeatureStillCaptureAnalysisAvailable() {
        if (mSamsungFeatureStillCaptureAnalysisAvailable == null) {
            mSamsungFeatureStillCaptureAnalysisAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 60);
        }
        return mSamsungFeatureStillCaptureAnalysisAvailable;
    }

    /**
     * Id 35; a true result only reports the id.
     */
    public Boolean getSamsungFeatureStpSupportYuvCaptureOnly() {
        if (mSamsungFeatureStpSupportYuvCaptureOnly == null) {
            mSamsungFeatureStpSupportYuvCaptureOnly = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 35);
        }
        return mSamsungFeatureStpSupportYuvCaptureOnly;
    }

    /**
     * Id 25; the request sampling variant below tests 57.
     */
    public Boolean getSamsungFeatureSubPreviewCbAvailable() {
        if (mSamsungFeatureSubPreviewCbAvailable == null) {
            mSamsungFeatureSubPreviewCbAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 25);
        }
        return mSamsungFeatureSubPreviewCbAvailable;
    }

    /**
     * Id 57; separate from the sub preview callback availability test above.
     */
    public Boolean getSamsungFeatureSubPreviewCbUseRequestSampling() {
        if (mSamsungFeatureSubPreviewCbUseRequestSampling == null) {
            mSamsungFeatureSubPreviewCbUseRequestSampling = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 57);
        }
        return mSamsungFeatureSubPreviewCbUseRequestSampling;
    }

    /**
     * Id 63; cached lazily.
     */
    public Boolean getSamsungFeatureSunDetectionAvailable() {
        if (mSamsungFeatureSunDetectionAvailable == null) {
            mSamsungFeatureSunDetectionAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 63);
        }
        return mSamsungFeatureSunDetectionAvailable;
    }

    /**
     * Id 23; the super night shot getter below tests 14, so the two can disagree.
     */
    public Boolean getSamsungFeatureSuperNightPPPAvailable() {
        if (mSamsungFeatureSuperNightPPPAvailable == null) {
            mSamsungFeatureSuperNightPPPAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 23);
        }
        return mSamsungFeatureSuperNightPPPAvailable;
    }

    /**
     * Id 14; independent of the PPP variant.
     */
    public Boolean getSamsungFeatureSuperNightShotAvailable() {
        if (mSamsungFeatureSuperNightShotAvailable == null) {
            mSamsungFeatureSuperNightShotAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 14);
        }
        return mSamsungFeatureSuperNightShotAvailable;
    }

    /**
     * Id 2; the related GMC and auto mode getters test 13 and 37.
     */
    public Boolean getSamsungFeatureSuperSlowMotionAvailable() {
        if (mSamsungFeatureSuperSlowMotionAvailable == null) {
            mSamsungFeatureSuperSlowMotionAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 2);
        }
        return mSamsungFeatureSuperSlowMotionAvailable;
    }

    /**
     * Id 13; cached separately from plain super slow motion.
     */
    public Boolean getSamsungFeatureSuperSlowMotionGmcAvailable() {
        if (mSamsungFeatureSuperSlowMotionGmcAvailable == null) {
            mSamsungFeatureSuperSlowMotionGmcAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 13);
        }
        return mSamsungFeatureSuperSlowMotionGmcAvailable;
    }

    /**
     * Id 37; a true result means the id is listed.
     */
    public Boolean getSamsungFeatureSuperSlowMotionNeedSyncCancelInAutoMode() {
        if (mSamsungFeatureSuperSlowMotionNeedSyncCancelInAutoMode == null) {
            mSamsungFeatureSuperSlowMotionNeedSyncCancelInAutoMode = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 37);
        }
        return mSamsungFeatureSuperSlowMotionNeedSyncCancelInAutoMode;
    }

    /**
     * Id 36; the selfie mode variant tests 52.
     */
    public Boolean getSamsungFeatureSupportLiteNightInAutoMode() {
        if (mSamsungFeatureSupportLiteNightInAutoMode == null) {
            mSamsungFeatureSupportLiteNightInAutoMode = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 36);
        }
        return mSamsungFeatureSupportLiteNightInAutoMode;
    }

    /**
     * Id 52; separate from the auto mode lite night test.
     */
    public Boolean getSamsungFeatureSupportLiteNightInSelfieMode() {
        if (mSamsungFeatureSupportLiteNightInSelfieMode == null) {
            mSamsungFeatureSupportLiteNightInSelfieMode = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 52);
        }
        return mSamsungFeatureSupportLiteNightInSelfieMode;
    }

    /**
     * Writes the field named without Available; the id tested is 29.
     */
    public Boolean getSamsungFeatureSwSuperVideoStabilizationAvailable() {
        if (mSamsungFeatureSwSuperVideoStabilization == null) {
            mSamsungFeatureSwSuperVideoStabilization = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 29);
        }
        return mSamsungFeatureSwSuperVideoStabilization;
    }

    /**
     * Id 58; cached after the first call.
     */
    public Boolean getSamsungFeatureSystemTransientZoomingAvailable() {
        if (mSamsungFeatureSystemTransientZoomingAvailable == null) {
            mSamsungFeatureSystemTransientZoomingAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 58);
        }
        return mSamsungFeatureSystemTransientZoomingAvailable;
    }

    /**
     * Id 55; separate from the second picture config id 20.
     */
    public Boolean getSamsungFeatureThirdPictureConfigAvailable() {
        if (mSamsungFeatureThirdPictureConfigAvailable == null) {
            mSamsungFeatureThirdPictureConfigAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 55);
        }
        return mSamsungFeatureThirdPictureConfigAvailable;
    }

    /**
     * Id 56; cached once.
     */
    public Boolean getSamsungFeatureUdcAvailable() {
        if (mSamsungFeatureUdcAvailable == null) {
            mSamsungFeatureUdcAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 56);
        }
        return mSamsungFeatureUdcAvailable;
    }

    /**
     * Id 53; a true result only reports the id.
     */
    public Boolean getSamsungFeatureValidImageRegionPriority() {
        if (mSamsungFeatureValidImageRegionPriority == null) {
            mSamsungFeatureValidImageRegionPriority = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 53);
        }
        return mSamsungFeatureValidImageRegionPriority;
    }

    /**
     * Id 6; the photo beauty face getter tests 7, so the two answers are separate.
     */
    public Boolean getSamsungFeatureVideoBeautyFaceAvailable() {
        if (mSamsungFeatureVideoBeautyFaceAvailable == null) {
            mSamsungFeatureVideoBeautyFaceAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 6);
        }
        return mSamsungFeatureVideoBeautyFaceAvailable;
    }

    /**
     * A true result means id 18 is present; the negation lives in the method name, not in the
     * code, and the result is kept in the YUV snap named field.
     */
    public Boolean getSamsungFeatureVideoBeautySnapNotSupport() {
        if (mSamsungFeatureVideoFunctionNeedYuvSnap == null) {
            mSamsungFeatureVideoFunctionNeedYuvSnap = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 18);
        }
        return mSamsungFeatureVideoFunctionNeedYuvSnap;
    }

    /**
     * Id 17; independent of photo bokeh id 4.
     */
    public Boolean getSamsungFeatureVideoBokehAvailable() {
        if (mSamsungFeatureVideoBokehAvailable == null) {
            mSamsungFeatureVideoBokehAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 17);
        }
        return mSamsungFeatureVideoBokehAvailable;
    }
    /**
     * Id 21; cached once.
     */
    public Boolean getSamsungFeatureVideoPreviewCb() {
        if (mSamsungFeatureVideoPreviewCb == null) {
            mSamsungFeatureVideoPreviewCb = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 21);
        }
        return mSamsungFeatureVideoPreviewCb;
    }

    /**
     * Id 43; cached after first use.
     */
    public Boolean getSamsungFeatureZoomLockAvailable() {
        if (mSamsungFeatureZoomLockAvailable == null) {
            mSamsungFeatureZoomLockAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 43);
        }
        return mSamsungFeatureZoomLockAvailable;
    }


    /**
     * Id 70; last getter, same lazy pattern as the rest.
     */
    public Boolean getSamsungFeatureZslCaptureAvailable() {
        if (mSamsungFeatureZslCaptureAvailable == null) {
            mSamsungFeatureZslCaptureAvailable = ArrayUtils.contains(getSamsungControlAvailableFeatures(), 70);
        }
        return mSamsungFeatureZslCaptureAvailable;
    }

}
