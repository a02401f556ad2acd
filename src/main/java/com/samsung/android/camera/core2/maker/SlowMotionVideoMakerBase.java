/*
 * Abstract base for slow-motion video makers: it connects a camera device through a high-speed
 * capture session and starts high-speed preview and record repeating requests. Each surface's
 * request count comes from the AE target fps relative to the slow-motion preview maximum fps.
 * connectCamDevice sets that maximum from the capability, and both start methods divide by it.
 * startRecordRepeating fills the per-mode count map through calculateSlowMotionRecordRepeatingCnt
 * immediately before reading it. Both start methods require the session state to be CONNECTED.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.os.Handler;
import android.util.Range;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamCapabilityContainer;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.CamDeviceRepeatingRequestCnt;
import com.samsung.android.camera.core2.CamDeviceRepeatingState;
import com.samsung.android.camera.core2.MakerPublicKey;
import com.samsung.android.camera.core2.callback.MakerStateCallback;
import com.samsung.android.camera.core2.callback.forwarder.MakerStateCallbackForwarder;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.sec.android.app.TraceWrapper;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

abstract class SlowMotionVideoMakerBase extends VideoMakerBase {
    /**
     * Record-repeating request count per repeating mode. Each calculation rewrites four keys:
     * first record surface, main preview callback, preview surface and preview extra surface.
     */
    protected final Map<MakerRepeatingModeManager.RepeatingMode, Integer> mSlowMotionRecordRepeatingCntMap = new EnumMap<>(MakerRepeatingModeManager.RepeatingMode.class);

    private final CLog.Tag SLOW_MOTION_VIDEO_BASE_TAG = getMakerTag();

    /**
     * Starts at 60 and keeps its last value until a connect finds a slow-motion preview fps range
     * in the capability. Both start methods divide and take a modulo by it, so it must not be
     * zero.
     */
    protected int mSlowMotionPreviewMaxFps = 60;

    public SlowMotionVideoMakerBase(final Handler eventHandler, final Context context) {
        super(eventHandler, context);
    }

    /**
     * Example: fps 240 and preview max 60 give gcd 60, recordCnt 4 and previewCnt 1. Fps 960 gives
     * recordCnt 16 and previewCnt 1. The HashSet collapses the two values into one element when
     * they are equal.
     */
    protected void calculateSlowMotionRecordRepeatingCnt(final int fps) {
        // Reduce the record fps and preview fps to their smallest integer ratio
        int gcd = CalculationUtils.gcd(new HashSet<>(Arrays.asList(fps, mSlowMotionPreviewMaxFps)));
        int recordCnt = fps / gcd;
        int previewCnt = mSlowMotionPreviewMaxFps / gcd;

        mSlowMotionRecordRepeatingCntMap.clear();
        // A mode that is disabled in the repeating mode manager gets 0 requests. The record
        // surface gets recordCnt, and every enabled preview-type surface gets previewCnt.
        mSlowMotionRecordRepeatingCntMap.put(MakerRepeatingModeManager.RepeatingMode.FIRST_RECORD_SURFACE, !mRepeatingModeManager.isRepeatingModeEnabled(MakerRepeatingModeManager.RepeatingMode.FIRST_RECORD_SURFACE) ? 0 : recordCnt);
        mSlowMotionRecordRepeatingCntMap.put(MakerRepeatingModeManager.RepeatingMode.MAIN_PREVIEW_CALLBACK, !mRepeatingModeManager.isRepeatingModeEnabled(MakerRepeatingModeManager.RepeatingMode.MAIN_PREVIEW_CALLBACK) ? 0 : previewCnt);
        mSlowMotionRecordRepeatingCntMap.put(MakerRepeatingModeManager.RepeatingMode.PREVIEW_SURFACE, !mRepeatingModeManager.isRepeatingModeEnabled(MakerRepeatingModeManager.RepeatingMode.PREVIEW_SURFACE) ? 0 : previewCnt);
        mSlowMotionRecordRepeatingCntMap.put(MakerRepeatingModeManager.RepeatingMode.PREVIEW_EXTRA_SURFACE, !mRepeatingModeManager.isRepeatingModeEnabled(MakerRepeatingModeManager.RepeatingMode.PREVIEW_EXTRA_SURFACE) ? 0 : previewCnt);
    }

    /**
     * Validates the device and configuration, checks the state transition, prepares surface,
     * recorder and preview-callback configs, then creates a high-speed capture session. Both
     * CamDeviceException and CamAccessException join the init thread and release the maker before
     * rethrowing. CamDeviceException is wrapped as InvalidOperationException.
     */
    @Override
    public synchronized void connectCamDevice(final CamDevice camDevice, final DeviceConfiguration conf,
                                              final MakerStateCallback makerStateCallback, final Handler callbackDispatchHandler) throws CamAccessException {
        CLog.i(SLOW_MOTION_VIDEO_BASE_TAG, "[CAMFWKPI] connectCamDevice E  - %s, %s, %s", camDevice, conf, Integer.toHexString(System.identityHashCode(makerStateCallback)));
        checkValidConnection(camDevice, conf);
        ConditionChecker.checkNotNull(makerStateCallback, "callback");

        checkAvailableDeviceConfiguration(camDevice, conf);

        // Reconnecting to the same device selects the RECONNECTING transition and releases the
        // current maker before it is reinitialised.
        final boolean isReconnect = camDevice.equals(mCamDevice);
        getCamDeviceSessionState().checkTransitState(isReconnect ? MakerUtils.CamDeviceSessionState.RECONNECTING : MakerUtils.CamDeviceSessionState.CONNECTING);

        // Callbacks are dispatched on the given handler, or on the maker's event handler when that
        // handler is null.
        mMakerStateCallback = MakerStateCallbackForwarder.newInstance(makerStateCallback, Optional.ofNullable(callbackDispatchHandler).orElse(getEventHandler()));
        final CamCapability capability = camDevice.getCamCapability();

        mCamDevice = camDevice;
        prepareSurfaceConfig(conf);
        prepareRecorderSurfaceConfig(conf);
        preparePreviewCbConfig(conf);

        mDeviceUsageType = conf.getDeviceUsageType();
        mPictureEncodeFormat = conf.getPictureEncodeFormat();
        setMirrorMode(conf.getParameters().getSensorFlipMode());

        // The upper bound of the capability's slow-motion preview fps range replaces the preview
        // max fps. Without a range, the previous value (initially 60) stays.
        Optional.ofNullable(capability.getSamsungControlSMPreviewAvailableFpsRange())
                .ifPresent(samsungControlSMPreviewAvailableFpsRange -> {
                    mSlowMotionPreviewMaxFps = samsungControlSMPreviewAvailableFpsRange.getFps().getUpper();
                    CLog.i(TAG, "connectCamDevice - SlowMotion previewAvailableFpsRange : " + samsungControlSMPreviewAvailableFpsRange);
                });

        CLog.i(TAG, "connectCamDevice - SlowMotion PreviewMaxFps : " + mSlowMotionPreviewMaxFps);

        createMakerRequestBuilder();

        setSessionKeys(capability.getAvailableSamsungSessionKeyNames(), conf.getParameters().getSessionKeys());

        if (isReconnect) {
            // Processes are disabled before the release, so nothing runs against the maker being
            // torn down.
            enableProcesses(false);
            TraceWrapper.traceBegin(SLOW_MOTION_VIDEO_BASE_TAG + "-releaseMaker");
            releaseMaker(capability);
            TraceWrapper.traceEnd();
        }

        // The init thread runs alongside session creation, which is why each failure path joins it
        // before releasing the maker.
        startInitializeMakerThread(capability);
        try {
            CLog.i(TAG, "[CAMFWKPI] createHighSpeedCaptureSession E");
            final SessionConfig sessionConfig =
                    new SessionConfig.Builder(createSurfaceConfig(conf), createBuilderConfig(), buildCameraParameter(conf.getParameters()), getCamDeviceSessionStateCallback())
                            .setPreviewCbConfigs(createPreviewCbConfig())
                            .build();
            camDevice.createHighSpeedCaptureSession(sessionConfig);
            CLog.i(TAG, "[CAMFWKPI] createHighSpeedCaptureSession X");
        } catch (CamDeviceException e) {
            joinInitializeMakerThread();
            releaseMaker(capability);
            throw new InvalidOperationException("createHighSpeedCaptureSession fail", e);
        } catch (CamAccessException e) {
            joinInitializeMakerThread();
            releaseMaker(capability);
            throw e;
        }
        // Runs only after the session was created, because both catch blocks rethrow.
        setRepeatingKey(capability);

        // Sets the same CONNECTING or RECONNECTING state that was checked as a transition at the
        // start.
        setCamDeviceSessionState(isReconnect ? MakerUtils.CamDeviceSessionState.RECONNECTING : MakerUtils.CamDeviceSessionState.CONNECTING);
        CLog.i(TAG, "[CAMFWKPI] connectCamDevice X");
    }

    @Override
    public synchronized int startPreviewRepeating() throws CamAccessException {
        CLog.v(SLOW_MOTION_VIDEO_BASE_TAG, "[CAMFWKPI] startPreviewRepeating");
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

        preparePreviewBufferCallbackForwarder();

        // The upper bound of the public AE target fps range is used. When the setting is absent,
        // the default 30-30 range makes this method throw, since 30 is below 120.
        int maxAeTargetFps = ((Range<Integer>) Optional.ofNullable(getPublicSetting(MakerPublicKey.REQUEST_CONTROL_AE_TARGET_FPS_RANGE)).orElse(new Range<>(30, 30))).getUpper();
        // Example: 240 / 60 gives 4 requests per enabled preview surface. It is computed before
        // validation, but it is only used when the check below passes.
        int expectRepeatingCnt = maxAeTargetFps / mSlowMotionPreviewMaxFps;

        // Rejects AE fps below 120 or not an exact multiple of the preview max. With preview max
        // 60, 240 passes and 200 fails (200 % 60 = 20).
        if (120 > maxAeTargetFps || maxAeTargetFps % mSlowMotionPreviewMaxFps != 0) {
            throw new InvalidOperationException(String.format(Locale.UK, "startPreviewRepeating fail - wrong maxAeTargetFps(%d)", maxAeTargetFps));
        }

        // When the device is still record repeating, the stop-record preparation runs before
        // preview repeating restarts.
        if (mCamDevice.getRepeatingState().getId() == CamDeviceRepeatingState.REPEATING_RECORD) {
            prepareStopRecordRepeating();
        }

        try {
            // Only the preview surfaces are sent here, each enabled one with expectRepeatingCnt
            // and each disabled one with 0. Returns the device's result.
            return mCamDevice.startHighSpeedPreviewRepeating(CamDeviceRepeatingRequestCnt.create()
                            .setMainPreviewCbRequestCnt(!mRepeatingModeManager.isRepeatingModeEnabled(MakerRepeatingModeManager.RepeatingMode.MAIN_PREVIEW_CALLBACK) ? 0 : expectRepeatingCnt)
                            .setMainPreviewRequestCnt(!mRepeatingModeManager.isRepeatingModeEnabled(MakerRepeatingModeManager.RepeatingMode.PREVIEW_SURFACE) ? 0 : expectRepeatingCnt)
                            .setPreviewExtraRequestCnt(!mRepeatingModeManager.isRepeatingModeEnabled(MakerRepeatingModeManager.RepeatingMode.PREVIEW_EXTRA_SURFACE) ? 0 : expectRepeatingCnt)
                            .build(),
                    getCamDevicePreviewStateCallback());
        } catch (CamDeviceException e) {
            CLog.e(SLOW_MOTION_VIDEO_BASE_TAG, "startPreviewRepeating fail: " + e.getMessage());
            throw new InvalidOperationException("startPreviewRepeating fail", e);
        }
    }

    @Override
    public synchronized int startRecordRepeating() throws CamAccessException {
        CLog.v(SLOW_MOTION_VIDEO_BASE_TAG, "startRecordRepeating");
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

        // Waits for record surface pre-allocation before any request setup.
        waitRecordSurfacePreAlloc();
        preparePreviewBufferCallbackForwarder();

        int maxAeTargetFps = ((Range<Integer>) Optional.ofNullable(getPublicSetting(MakerPublicKey.REQUEST_CONTROL_AE_TARGET_FPS_RANGE)).orElse(new Range<>(30, 30))).getUpper();
        // Same fps validation as startPreviewRepeating, so the gcd and the divisions below see a
        // valid multiple.
        if (120 > maxAeTargetFps || maxAeTargetFps % mSlowMotionPreviewMaxFps != 0) {
            throw new InvalidOperationException(String.format(Locale.UK, "startRecordRepeating fail - wrong maxAeTargetFps(%d)", maxAeTargetFps));
        }

        // Must run before the map reads below. Example: 960 fps with preview max 60 gives 16
        // record requests and 1 per preview surface, whereas preview repeating would send 16 per
        // preview surface.
        calculateSlowMotionRecordRepeatingCnt(maxAeTargetFps);

        prepareStartRecordRepeating();
        try {
            // The requireNonNull calls cannot fail here because the calculation just put all four
            // keys.
            return mCamDevice.startHighSpeedRecordRepeating(CamDeviceRepeatingRequestCnt.create()
                            .setFirstRecordRequestCnt(Objects.requireNonNull(mSlowMotionRecordRepeatingCntMap.get(MakerRepeatingModeManager.RepeatingMode.FIRST_RECORD_SURFACE)))
                            .setMainPreviewCbRequestCnt(Objects.requireNonNull(mSlowMotionRecordRepeatingCntMap.get(MakerRepeatingModeManager.RepeatingMode.MAIN_PREVIEW_CALLBACK)))
                            .setMainPreviewRequestCnt(Objects.requireNonNull(mSlowMotionRecordRepeatingCntMap.get(MakerRepeatingModeManager.RepeatingMode.PREVIEW_SURFACE)))
                            .setPreviewExtraRequestCnt(Objects.requireNonNull(mSlowMotionRecordRepeatingCntMap.get(MakerRepeatingModeManager.RepeatingMode.PREVIEW_EXTRA_SURFACE)))
                            .build(),
                    getCamDeviceRecordStateCallback());
        } catch (CamDeviceException e) {
            // CamDeviceException is logged and rethrown wrapped as InvalidOperationException.
            CLog.e(SLOW_MOTION_VIDEO_BASE_TAG, "startRecordRepeating fail: " + e.getMessage());
            throw new InvalidOperationException("startRecordRepeating fail", e);
        }
    }

    /**
     * Default returns null, and connectCamDevice passes that value to setPreviewCbConfigs.
     * Subclasses can override it to supply preview-callback configs.
     */
    protected SessionConfig.PreviewCbConfigCollector createPreviewCbConfig() {
        return null;
    }
}
