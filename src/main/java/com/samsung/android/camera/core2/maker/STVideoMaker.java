/*
 * Runs a video mode whose pictures come from two YUV uncompressed streams, and passes every
 * picture, shutter, error and sequence event to the ST picture callback obtained from the callback
 * manager. Preview, picture and record request builders are created up front; picture and record
 * builders use the record template and carry capture hint 3. startBurstPicRecordRepeating turns
 * two per-stream picture rates into a cyclic list of requests whose length and picture slots come
 * from gcd and lcm against the maximum AE target fps. startRecordRepeating waits for record
 * surface pre-allocation, prepares preview forwarding, and takes per-surface request counts from
 * the repeating mode manager. The main preview callback is not supported, and private settings are
 * only logged, never applied.
 */
package com.samsung.android.camera.core2.maker;

import static com.samsung.android.camera.core2.maker.MakerUtils.CamDeviceSessionState.CONNECTED;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.os.Handler;
import android.util.Range;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.CamDeviceRepeatingRequestCnt;
import com.samsung.android.camera.core2.CamDeviceRequestOptions;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.MakerPublicKey;
import com.samsung.android.camera.core2.callback.PreviewCallback;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.DynamicShotInfo;
import com.samsung.android.camera.core2.container.WatermarkInfo;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.maker.MakerRepeatingModeManager.RepeatingMode;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Video mode for ST features.
 * Has additional uncompressed image(YUV) output streams for picture, which are delivered via STPictureCallback.
 */
class STVideoMaker extends VideoMakerBase {

    private final static CLog.Tag ST_VIDEO_TAG = new CLog.Tag(STVideoMaker.class.getSimpleName());

    protected STVideoMaker(Handler handler, Context applicationContext) {
        super(handler, applicationContext);

        // Frame format configuration for uncompressed picture callbacks
        mFirstUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mSecondUnCompPicCbImageFormat = ImageFormat.YUV_420_888;

        // Single-shot pictures are delivered as unprocessed pictures followed by a completion
        // call, unless the device's still capture analysis value is non-zero; in that case the
        // value is reported as an error instead.
        mCamDevicePictureCallback = new CamDevice.PictureCallback() {
            @Override
            public void onPictureTaken(ImageBuffer imageBuffer, ExtraBundle extraBundle, CamCapability camCapability, boolean hasThumbnailImage) {
                // Stays 0 when the capability is absent, so on such devices every picture takes
                // the success path.
                int stillCaptureAnalysis = 0;
                if (camCapability.getSamsungFeatureStillCaptureAnalysisAvailable()) {
                    CaptureResult primaryCameraSnapShotCaptureResult = imageBuffer.getImageInfo().getCaptureResult();
                    // A missing analysis entry in the capture result counts as 0, which is
                    // success.
                    stillCaptureAnalysis = Optional.ofNullable(SemCaptureResult.get(primaryCameraSnapShotCaptureResult, SemCaptureResult.CONTROL_STILL_CAPTURE_ANALYSIS))
                            .orElse(0);
                }
                if (stillCaptureAnalysis == 0) {
                    CallbackHelper.STPictureCallbackHelper.onUnProcessedPictureTaken(getStVideoTag(), mMakerCallbackManager.getSTPictureCallback(), imageBuffer,
                            extraBundle, mCamDevice);
                    CallbackHelper.STPictureCallbackHelper.onPictureTakeCompleted(getStVideoTag(), mMakerCallbackManager.getSTPictureCallback(), mCamDevice);
                } else {
                    CallbackHelper.STPictureCallbackHelper.onPictureTakenWithError(getStVideoTag(), mMakerCallbackManager.getSTPictureCallback(), stillCaptureAnalysis,
                            mCamDevice);
                }
            }

            @Override
            public void onError(CaptureFailure captureFailure) {
                // Only the failure reason code is forwarded, not the whole CaptureFailure.
                CallbackHelper.STPictureCallbackHelper.onError(getStVideoTag(), mMakerCallbackManager.getSTPictureCallback(), captureFailure.getReason(), mCamDevice);
            }

            @Override
            public void onPictureSequenceCompleted(int sequenceId, long frameNumber) {
                CallbackHelper.STPictureCallbackHelper.onPictureSequenceCompleted(getStVideoTag(), mMakerCallbackManager.getSTPictureCallback(), sequenceId, frameNumber, mCamDevice);
            }

            @Override
            public void onShutter(Long shutterTimeStamp) {
                CallbackHelper.STPictureCallbackHelper.onShutter(getStVideoTag(), mMakerCallbackManager.getSTPictureCallback(), shutterTimeStamp, mCamDevice);
            }
        };

        // Burst images go through the same unprocessed-picture path as single shots, but each one
        // gets a bundle from ExtraBundle.obtain() instead of a device-supplied one, and no
        // completion call follows each image.
        mCamDeviceBurstPictureCallback = new CamDevice.BurstPictureCallback() {
            @Override
            public void onBurstPictureTaken(ImageBuffer imageBuffer, CamCapability camCapability, boolean hasThumbnailImage) {
                CallbackHelper.STPictureCallbackHelper.onUnProcessedPictureTaken(getStVideoTag(), mMakerCallbackManager.getSTPictureCallback(),
                        imageBuffer, ExtraBundle.obtain(), mCamDevice);
            }

            @Override
            public void onBurstRequestApplied(int sequenceId) {
                // Burst request application carries no timestamp, so the shutter is reported with
                // null.
                CallbackHelper.STPictureCallbackHelper.onShutter(getStVideoTag(), mMakerCallbackManager.getSTPictureCallback(), null, mCamDevice);
            }

            @Override
            public void onBurstRequestError(CaptureFailure captureFailure) {
                // Burst request errors are only logged; the ST picture callback is not told.
                CLog.e(getStVideoTag(), "BurstPictureCallback onBurstRequestError - sequenceId %d", captureFailure.getSequenceId());
            }

            @Override
            public void onBurstRequestRemoved(int sequenceId) {
                // A removed burst sequence has no frame number, so -1 is passed as the frame
                // number.
                CallbackHelper.STPictureCallbackHelper.onPictureSequenceCompleted(getStVideoTag(), mMakerCallbackManager.getSTPictureCallback(), sequenceId, -1L, mCamDevice);
            }
        };
    }

    @Override
    protected synchronized void createMakerRequestBuilder() throws CamAccessException {
        // Without a device, no builders are created and the maps are left unchanged.
        if (mCamDevice == null) {
            CLog.e(ST_VIDEO_TAG, "createMakerRequestBuilder fail - mCamDevice is null");
            return;
        }

        createRequestBuilder(mCamDevice, mPreviewRequestBuilderMap, CameraDevice.TEMPLATE_PREVIEW, null);
        // Picture requests also start from TEMPLATE_RECORD, not a still-capture template, so they
        // share record-oriented defaults.
        createRequestBuilder(mCamDevice, mPictureRequestBuilderMap, CameraDevice.TEMPLATE_RECORD, null);
        createRequestBuilder(mCamDevice, mRecordRequestBuilderMap, CameraDevice.TEMPLATE_RECORD, null);

        // Hint 3 goes on picture and record builders only; preview builders get no capture hint
        // here.
        SemCaptureRequest.set(mPictureRequestBuilderMap, mCamDevice.getId(), SemCaptureRequest.CONTROL_CAPTURE_HINT, 3);
        SemCaptureRequest.set(mRecordRequestBuilderMap, mCamDevice.getId(), SemCaptureRequest.CONTROL_CAPTURE_HINT, 3);
    }

    @Override
    public int getMakerShootingMode() {
        // A front-facing lens gives 34; any other lens, or no device at all, gives 33.
        if (mCamDevice != null && Objects.equals(mCamDevice.getCamCapability().getLensFacing(), CameraCharacteristics.LENS_FACING_FRONT)) {
            return 34;
        }

        return 33;
    }

    @Override
    protected void prepareRecorderSurfaceConfig(DeviceConfiguration deviceConfiguration) {
        setFirstRecorderSurface(deviceConfiguration.getFirstRecorderSurface());
        // OR keeps any option bits already set on the first record surface.
        mFirstRecordSurfaceOption = mFirstRecordSurfaceOption | 0x40;

        setSecondRecorderSurface(deviceConfiguration.getSecondRecorderSurface());
        mSecondRecordSurfaceOption = mSecondRecordSurfaceOption | 0x100;
    }

    @Override
    public synchronized int startBurstPicRecordRepeating(DynamicShotInfo dynamicShotInfo, int firstCompPicFps, int secondCompPicFps) throws CamAccessException {
        CLog.i(ST_VIDEO_TAG, "startBurstPicRecordRepeating dynamicShotInfo %s firstPicFps %d secondPicFps %d", dynamicShotInfo, firstCompPicFps, secondCompPicFps);

        // At least one rate must be positive; the nonnegative checks below then reject a negative
        // value for the other.
        if (firstCompPicFps <= 0 && secondCompPicFps <= 0) {
            throw new InvalidOperationException("startBurstPicRecordRepeating fail - either firstPicFps or secondPicFps must be a positive value.");
        }

        ConditionChecker.checkNotNull(dynamicShotInfo, "dynamicShotInfo");
        ConditionChecker.checkNonnegative(firstCompPicFps, "firstPicFps");
        ConditionChecker.checkNonnegative(secondCompPicFps, "secondPicFps");
        getCamDeviceSessionState().checkState(CONNECTED);

        Range<Integer> aeTargetFpsRange = getPublicSetting(MakerPublicKey.REQUEST_CONTROL_AE_TARGET_FPS_RANGE);
        if (aeTargetFpsRange == null) {
            throw new InvalidOperationException("startBurstPicRecordRepeating fail - aeTargetFpsRange is null");
        }
        int maxAeTargetFps = aeTargetFpsRange.getUpper();
        // Every non-zero rate must divide the maximum fps evenly. For example, with an upper bound
        // of 30, rates 10 and 15 pass, but 20 fails.
        if ((firstCompPicFps != 0 && maxAeTargetFps % firstCompPicFps != 0) || (secondCompPicFps != 0 && maxAeTargetFps % secondCompPicFps != 0)) {
            throw new InvalidOperationException("startBurstPicRecordRepeating fail - firstPicFps and secondPicFps must be divisors of maxAeTargetFps");
        }

        CamDeviceRequestOptions.Builder requestOptionsBuilder = CamDeviceRequestOptions.createRequestOptions();
        requestOptionsBuilder.put(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        requestOptionsBuilder.put(SemCaptureRequest.CONTROL_CAPTURE_HINT, 4);

        // Example with max 30, first 10, second 15: gcd(10,15)=5, then gcd(30,5)=5. Also
        // lcm(10,15)=30, then lcm(30,30)=30, so the request list has 30/5 = 6 slots.
        int gcdResult = CalculationUtils.gcd(firstCompPicFps, secondCompPicFps);
        gcdResult = CalculationUtils.gcd(maxAeTargetFps, gcdResult);

        int lcmResult;
        if (firstCompPicFps != 0 && secondCompPicFps != 0) {
            lcmResult = CalculationUtils.lcm(firstCompPicFps, secondCompPicFps);
        } else if (firstCompPicFps == 0) {
            lcmResult = secondCompPicFps;
        } else { // secondCompPicFps == 0
            lcmResult = firstCompPicFps;
        }

        lcmResult = CalculationUtils.lcm(maxAeTargetFps, lcmResult);

        // Continuing the example, the strides are 10/5=2 and 15/5=3. The first stream fires every
        // 6/2=3 slots (0, 3) and the second every 6/3=2 slots (0, 2, 4), which matches 10 and 15
        // pictures out of every 30 frames.
        int totalBurstCount = lcmResult / gcdResult;
        int firstStreamBurstStride = firstCompPicFps / gcdResult;
        int secondStreamBurstStride = secondCompPicFps / gcdResult;

        List<CamDeviceRequestOptions> requestOptionsList = new ArrayList<>();

        for (int repeatNum = 0; repeatNum < totalBurstCount; ++repeatNum) {
            // Every slot targets preview, and picture streams are added only on their chosen
            // slots. A zero rate skips its check before dividing, so a zero stride never becomes a
            // divisor.
            requestOptionsBuilder.setPreview(true);
            if (firstCompPicFps > 0 && (repeatNum % (totalBurstCount / firstStreamBurstStride)) == 0) {
                requestOptionsBuilder.setPicture(CamDeviceRequestOptions.PictureRequestType.FIRST_UN_COMP, true);
            }
            if (secondCompPicFps > 0 && (repeatNum % (totalBurstCount / secondStreamBurstStride)) == 0) {
                requestOptionsBuilder.setPicture(CamDeviceRequestOptions.PictureRequestType.SECOND_UN_COMP, true);
            }
            requestOptionsList.add(requestOptionsBuilder.build());
            // Clears the builder's stream selections after each build, so a picture flag set for
            // one slot does not leak into the next.
            requestOptionsBuilder.clearStreamOption();
        }

        try {
            return mCamDevice.startBurstPicRecordRepeating(requestOptionsList, getCamDeviceRecordStateCallback());
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("startBurstPicRecordRepeating fail", e);
        }
    }

    @Override
    public synchronized int startRecordRepeating() throws CamAccessException {
        CLog.v(ST_VIDEO_TAG, "startRecordRepeating");
        getCamDeviceSessionState().checkState(CONNECTED);

        // Wait for record surface pre-allocation before starting record repeating
        waitRecordSurfacePreAlloc();

        preparePreviewBufferCallbackForwarder();

        // When no AE target range has been set, the repeating counts are based on 30 fps.
        Range<Integer> aeTargetFpsRange = Optional.ofNullable(getPublicSetting(MakerPublicKey.REQUEST_CONTROL_AE_TARGET_FPS_RANGE))
                .orElse(new Range<>(30, 30));

        // Counts are computed from the upper bound first and then read per surface; this call must
        // come before the getRepeatingCount calls below.
        mRepeatingModeManager.calculateRepeatingCount(aeTargetFpsRange.getUpper());

        CamDeviceRepeatingRequestCnt repeatingRequestCnt = CamDeviceRepeatingRequestCnt.create()
                .setFirstRecordRequestCnt(mRepeatingModeManager.getRepeatingCount(RepeatingMode.FIRST_RECORD_SURFACE))
                .setSecondRecordRequestCnt(mRepeatingModeManager.getRepeatingCount(RepeatingMode.SECOND_RECORD_SURFACE))
                .setMainPreviewRequestCnt(mRepeatingModeManager.getRepeatingCount(RepeatingMode.PREVIEW_SURFACE))
                .setPreviewExtraRequestCnt(mRepeatingModeManager.getRepeatingCount(RepeatingMode.PREVIEW_EXTRA_SURFACE))
                .build();

        try {
            return mCamDevice.startRecordRepeating(repeatingRequestCnt, getCamDeviceRecordStateCallback());
        } catch (CamDeviceException e) {
            CLog.e(ST_VIDEO_TAG, "startRecordRepeating fail: "+e.getMessage());
            throw new InvalidOperationException("startRecordRepeating fail", e);
        }
    }

    @Override
    public int stopBurstPicRecordRepeating() throws CamAccessException {
        CLog.v(TAG, "stopBurstPicRecordRepeating");
        getCamDeviceSessionState().checkState(CONNECTED);

        try {
            return mCamDevice.stopBurstPicRecordRepeating();
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("stopBurstPicRecordRepeating fail", e);
        }
    }

    @Override
    public synchronized void takePicture(DynamicShotInfo dynamicShotInfo, WatermarkInfo watermarkInfo) throws CamAccessException {
        CLog.i(ST_VIDEO_TAG, "takePicture dynamicShotInfo %s runningPhysicalId %s DFovStreamType %s", dynamicShotInfo, mRunningPhysicalId, mDFovStreamType);
        CamCapability primaryCameraCapability = mCamDevice.getCamCapability();
        mCapturePhysicalId = Integer.parseInt(Optional.ofNullable(mRunningPhysicalId).orElse(primaryCameraCapability.getCameraId()));
        getCamDeviceSessionState().checkState(CONNECTED);

        CamDeviceRequestOptions.Builder requestOptionsBuilder = CamDeviceRequestOptions.createRequestOptions();

        // Dynamic shot hints, extra info and the physical id are sent only when the capability is
        // present. Device info also needs its own capability, and whether preview is targeted
        // depends on the extra info.
        if (primaryCameraCapability.getSamsungFeatureDynamicShotInfoAvailable()) {
            requestOptionsBuilder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_HINT, dynamicShotInfo.getDsCondition());
            requestOptionsBuilder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_EXTRA_INFO, dynamicShotInfo.getDsExtraInfo());
            if (primaryCameraCapability.getSamsungFeatureDynamicShotDeviceInfoAvailable()) {
                requestOptionsBuilder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_DEVICE_INFO, dynamicShotInfo.getDsDeviceInfo());
            }
            requestOptionsBuilder.setPreview(DynamicShotUtils.getDsExtraInfoNeedPreviewTarget(dynamicShotInfo.getDsExtraInfo()));
            requestOptionsBuilder.put(SemCaptureRequest.CONTROL_CAPTURE_PHYSICAL_ID, mCapturePhysicalId);
        }

        // Without dynamic shot support, the request targets only the first uncompressed stream and
        // has no preview target.
        requestOptionsBuilder.setPicture(CamDeviceRequestOptions.PictureRequestType.FIRST_UN_COMP, true);

        try {
            mCamDevice.takePicture(requestOptionsBuilder.build());
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("takePicture fail", e);
        }
    }

    @Override
    public int setMainPreviewCallback(PreviewCallback previewCallback, Handler handler) {
        // Always throws, so callers cannot register a main preview callback in this mode.
        throw new UnsupportedOperationException("STVideoMaker does not support setMainPreviewCallback");
    }

    /**
     * Static accessor that the callbacks built in the constructor use for logging and helper
     * calls.
     */
    static CLog.Tag getStVideoTag() {
        return ST_VIDEO_TAG;
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return ST_VIDEO_TAG;
    }

    @Override
    protected <T> void setPrivateSettingInternal(MakerPrivateKey<T> key, T value) {
        // The key and value are discarded; only an error is logged.
        CLog.e(ST_VIDEO_TAG, "setPrivateSettingInternal is not available.");
    }
}
