/*
 * Drives a video session that feeds two record surfaces, plus preview and preview-callback
 * streams, from one camera device. The maker first builds preview, picture and record request
 * builders, each tagged with the same shooting mode. It then starts preview or record repeating
 * with per-stream request counts that are recomputed from the target frame rate on each start. One
 * flag, set through a private key and cleared on release, decides whether the main preview surface
 * gets repeating requests.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraDevice;
import android.os.Handler;
import android.util.Range;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDeviceRepeatingRequestCnt;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.MakerPublicKey;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.util.CLog;

import java.util.HashMap;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * This class performs role as a video maker especially composed of two record
 * surfaces.
 *
 * @see VideoMakerBase
 */
class MultiViewVideoMaker extends VideoMakerBase {
    /**
     * Tag used for every log line of this maker; getMakerTag also hands it to the base class.
     */
    private static final CLog.Tag MULTI_VIEW_VIDEO_TAG = new CLog.Tag(MultiViewVideoMaker.class.getSimpleName());

    /**
     * When true, startPreviewRepeating and startRecordRepeating ask for preview-surface counts
     * with updating off; only setPreviewSurfaceUpdatingDisabled and releaseMaker change it.
     */
    private boolean mPreviewSurfaceUpdatingDisabled = false;

    /**
     * Instantiates a new Multi view video maker.
     *
     * @param workingHandler the working handler
     * @param context        the context
     */
    public MultiViewVideoMaker(Handler workingHandler, Context context) {
        super(workingHandler, context);
        // Assigned after the base constructor returns, so preview callback images for this maker
        // use the YUV_420_888 format.
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
    }

    @Override
    protected synchronized void createMakerRequestBuilder() throws CamAccessException {
        // Without a device no builder can be made, so the method logs and returns quietly instead
        // of throwing, leaving the builder maps as they were.
        if (mCamDevice == null) {
            CLog.e(MULTI_VIEW_VIDEO_TAG, "createMakerRequestBuilder fail - mCamDevice is null");
            return;
        }

        createRequestBuilder(mCamDevice, mPreviewRequestBuilderMap, CameraDevice.TEMPLATE_PREVIEW, null);

        // Picture requests use the record template too, so a still taken during this session uses
        // the same template as the record stream.
        createRequestBuilder(mCamDevice, mPictureRequestBuilderMap, CameraDevice.TEMPLATE_RECORD, null);
        createRequestBuilder(mCamDevice, mRecordRequestBuilderMap, CameraDevice.TEMPLATE_RECORD, null);

        // All three builder maps get the same value from getMakerShootingMode, so preview, picture
        // and record requests agree on the mode.
        SemCaptureRequest.set(mPreviewRequestBuilderMap, mCamDevice.getId(), SemCaptureRequest.CONTROL_SHOOTING_MODE,
                getMakerShootingMode());
        SemCaptureRequest.set(mPictureRequestBuilderMap, mCamDevice.getId(), SemCaptureRequest.CONTROL_SHOOTING_MODE,
                getMakerShootingMode());
        SemCaptureRequest.set(mRecordRequestBuilderMap, mCamDevice.getId(), SemCaptureRequest.CONTROL_SHOOTING_MODE,
                getMakerShootingMode());
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        // The map is built once and cached; later calls return the same instance with the added
        // setter.
        if (mMakerPrivateKeySetterExecutionMap == null) {
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();
            // The cast unboxes the value, so a non-Boolean value throws ClassCastException and a
            // null value throws NullPointerException when the setter runs.
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DISABLE_PREVIEW_SURFACE_UPDATING,
                    value -> setPreviewSurfaceUpdatingDisabled((boolean) value));
        }
        return mMakerPrivateKeySetterExecutionMap;
    }

    private void setPreviewSurfaceUpdatingDisabled(boolean isPreviewSurfaceUpdatingDisabled) {
        try {
            // The second argument is true only when the new value differs from the stored one; it
            // is computed before the field is updated below.
            applyPrivateKey(MakerPrivateKey.DISABLE_PREVIEW_SURFACE_UPDATING,
                    mPreviewSurfaceUpdatingDisabled != isPreviewSurfaceUpdatingDisabled);
        } catch (CamAccessException e) {
            // If the key cannot be applied, the field keeps its old value and the caller gets an
            // unchecked InvalidOperationException.
            throw new InvalidOperationException("setPrivateSettingInternal fail - ", e);
        }
        mPreviewSurfaceUpdatingDisabled = isPreviewSurfaceUpdatingDisabled;
    }

    @Override
    protected void releaseMaker(CamCapability camCapability) {
        CLog.i(MULTI_VIEW_VIDEO_TAG, "releaseMaker");
        // Cleared before the base release so the next session starts with preview surface updating
        // enabled.
        mPreviewSurfaceUpdatingDisabled = false;
        super.releaseMaker(camCapability);
    }

    @Override
    public synchronized int startPreviewRepeating() throws CamAccessException {
        CLog.v(MULTI_VIEW_VIDEO_TAG, "[CAMFWKPI] startPreviewRepeating");
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

        preparePreviewBufferCallbackForwarder();
        // If no target fps range is set, 30 to 30 is used; only the upper bound counts, so a range
        // of 24 to 60 gives 60.
        Range<Integer> fpsRange = Optional.ofNullable(getPublicSetting(MakerPublicKey.REQUEST_CONTROL_AE_TARGET_FPS_RANGE))
                .orElse(new Range<>(30, 30));

        // Must run before the getRepeatingCount calls below, or the counts would reflect the
        // previous frame rate.
        mRepeatingModeManager.calculateRepeatingCount(fpsRange.getUpper()); // To apply the updated target fps range.

        try {
            return mCamDevice.startPreviewRepeating(CamDeviceRepeatingRequestCnt.create()
                            .setMainPreviewCbRequestCnt(mRepeatingModeManager.
                                    getRepeatingCount(MakerRepeatingModeManager.RepeatingMode.MAIN_PREVIEW_CALLBACK))
                            .setSubPreviewCbRequestCnt(mRepeatingModeManager.
                                    getRepeatingCount(MakerRepeatingModeManager.RepeatingMode.SUB_PREVIEW_CALLBACK))
                            .setMainPreviewRequestCnt(mRepeatingModeManager.getRepeatingCount(
                                    MakerRepeatingModeManager.RepeatingMode.PREVIEW_SURFACE, !mPreviewSurfaceUpdatingDisabled))
                            .setPreviewExtraRequestCnt(mRepeatingModeManager.
                                    getRepeatingCount(MakerRepeatingModeManager.RepeatingMode.PREVIEW_EXTRA_SURFACE))
                            .build(),
                    getCamDevicePreviewStateCallback());
        } catch (CamDeviceException e) {
            CLog.e(MULTI_VIEW_VIDEO_TAG, "startPreviewRepeating fail: " + e.getMessage());
            // CamDeviceException is wrapped as unchecked InvalidOperationException, while
            // CamAccessException from the state check or device call propagates unchanged.
            throw new InvalidOperationException("startPreviewRepeating fail", e);
        }
    }

    @Override
    public synchronized int startRecordRepeating() throws CamAccessException {
        CLog.v(MULTI_VIEW_VIDEO_TAG, "startRecordRepeating");
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

        // Waits for record surface pre-allocation before any record request is built, so both
        // record surfaces exist when repeating starts.
        waitRecordSurfacePreAlloc();

        preparePreviewBufferCallbackForwarder();

        Range<Integer> fpsRange = Optional.ofNullable(getPublicSetting(MakerPublicKey.REQUEST_CONTROL_AE_TARGET_FPS_RANGE))
                .orElse(new Range<>(30, 30));

        mRepeatingModeManager.calculateRepeatingCount(fpsRange.getUpper());

        try {
            // Adds first and second record surface counts to the same preview and callback counts
            // used by startPreviewRepeating, and uses the record state callback instead of the
            // preview one.
            return mCamDevice.startRecordRepeating(CamDeviceRepeatingRequestCnt.create()
                            .setFirstRecordRequestCnt(
                                    mRepeatingModeManager.getRepeatingCount(MakerRepeatingModeManager.RepeatingMode.FIRST_RECORD_SURFACE))
                            .setSecondRecordRequestCnt(
                                    mRepeatingModeManager.getRepeatingCount(MakerRepeatingModeManager.RepeatingMode.SECOND_RECORD_SURFACE))
                            .setMainPreviewCbRequestCnt(
                                    mRepeatingModeManager.getRepeatingCount(MakerRepeatingModeManager.RepeatingMode.MAIN_PREVIEW_CALLBACK))
                            .setSubPreviewCbRequestCnt(
                                    mRepeatingModeManager.getRepeatingCount(MakerRepeatingModeManager.RepeatingMode.SUB_PREVIEW_CALLBACK))
                            .setMainPreviewRequestCnt(mRepeatingModeManager.getRepeatingCount(
                                    MakerRepeatingModeManager.RepeatingMode.PREVIEW_SURFACE, !mPreviewSurfaceUpdatingDisabled))
                            .setPreviewExtraRequestCnt(mRepeatingModeManager.getRepeatingCount(
                                    MakerRepeatingModeManager.RepeatingMode.PREVIEW_EXTRA_SURFACE))
                            .build(),
                    getCamDeviceRecordStateCallback());
        } catch (CamDeviceException e) {
            CLog.e(MULTI_VIEW_VIDEO_TAG, "startRecordRepeating fail: " + e.getMessage());
            throw new InvalidOperationException("startRecordRepeating fail", e);
        }
    }

    @Override
    public int getMakerShootingMode() {
        // A device usage type of 1 gives 37; any other value gives 32.
        return (1 == mDeviceUsageType) ? 37 : 32;
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return MULTI_VIEW_VIDEO_TAG;
    }
}
