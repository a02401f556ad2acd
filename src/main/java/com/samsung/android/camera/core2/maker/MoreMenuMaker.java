/*
 * Connects a camera device to a photo maker that builds on PhotoMakerBase and has no main preview
 * callback. connectCamDevice validates the device and configuration, checks the move to a
 * connecting state, or to a reconnecting one when the same device is passed again, and copies the
 * configuration's settings into inherited fields. On reconnect, processes are disabled and the
 * earlier maker state is released before a new request builder and capture session are built. If
 * session creation fails, releaseMaker runs and the error is thrown. setCamDeviceSessionState runs
 * only after the session exists and the repeating keys are applied.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.MakerStateCallback;
import com.samsung.android.camera.core2.callback.PreviewCallback;
import com.samsung.android.camera.core2.callback.forwarder.MakerStateCallbackForwarder;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.sec.android.app.TraceWrapper;

import java.util.Optional;

class MoreMenuMaker extends PhotoMakerBase {

    private final static CLog.Tag MORE_MENU_TAG = new CLog.Tag("MoreMenuMaker");

    public MoreMenuMaker(Handler eventHandler, Context context) {
        super(eventHandler, context);
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return MORE_MENU_TAG;
    }

    @Override
    public synchronized void connectCamDevice(CamDevice camDevice, DeviceConfiguration deviceConfig, MakerStateCallback callback, Handler eventHandler) throws CamAccessException {
        CLog.i(MORE_MENU_TAG, "[CAMFWKPI] connectCamDevice E - %s, %s, %s", camDevice, deviceConfig, Integer.toHexString(System.identityHashCode(callback)));

        checkValidConnection(camDevice, deviceConfig);
        ConditionChecker.checkNotNull(callback, "callback");
        checkAvailableDeviceConfiguration(camDevice, deviceConfig);

        // Same device by equals means reconnecting. On a first connect mCamDevice is still unset,
        // so equals is false and the state is connecting.
        boolean isReConnecting = camDevice.equals(mCamDevice);
        // The transition is only checked here. It is recorded at the end of the method, after
        // every step that can throw.
        getCamDeviceSessionState().checkTransitState(
                (isReConnecting) ? MakerUtils.CamDeviceSessionState.RECONNECTING : MakerUtils.CamDeviceSessionState.CONNECTING);
        // Callbacks are delivered on the given handler, or on the maker's own event handler when
        // null is passed.
        mMakerStateCallback = MakerStateCallbackForwarder.newInstance(callback, Optional.ofNullable(eventHandler).orElse(getEventHandler()));

        CamCapability camCapability = camDevice.getCamCapability();

        mCamDevice = camDevice;

        prepareSurfaceConfig(deviceConfig);

        mDeviceUsageType = deviceConfig.getDeviceUsageType();
        mPictureEncodeFormat = deviceConfig.getPictureEncodeFormat();
        setMirrorMode(deviceConfig.getParameters().getSensorFlipMode());

        // Release Process
        if (isReConnecting) {
            enableProcesses(false);
            TraceWrapper.traceBegin(TAG + "-releaseMaker");
            releaseMaker(camCapability);
            TraceWrapper.traceEnd();
        }

        // Prepare Process
        try {
            createMakerRequestBuilder();

            // The device's available session key names and the configuration's session keys are
            // both passed, so setSessionKeys can match one against the other before the session is
            // created.
            setSessionKeys(camCapability.getAvailableSamsungSessionKeyNames(),
                    deviceConfig.getParameters().getSessionKeys());

            CLog.i(TAG, "[CAMFWKPI] createCaptureSession E");
            camDevice.createCaptureSession(
                    new SessionConfig.Builder(
                            createSurfaceConfig(deviceConfig),
                            createBuilderConfig(),
                            buildCameraParameter(deviceConfig.getParameters()),
                            mCamDeviceSessionStateCallback
                    ).build());
            CLog.i(TAG, "[CAMFWKPI] createCaptureSession X");
        } catch (CamDeviceException e) {
            releaseMaker(camCapability);
            throw new InvalidOperationException("createCaptureSession fail", e);
        } catch (CamAccessException | IllegalArgumentException e) {
            CLog.e(TAG, "createCaptureSession fail - " + e);
            releaseMaker(camCapability);
            throw e;
        }

        // Apply Process
        setRepeatingKey(camCapability);

        setCamDeviceSessionState(
                isReConnecting ? MakerUtils.CamDeviceSessionState.RECONNECTING : MakerUtils.CamDeviceSessionState.CONNECTING);
        CLog.i(TAG, "[CAMFWKPI] connectCamDevice X");
    }

    @Override
    public int getMakerShootingMode() {
        // Fixed shooting-mode value returned for this maker.
        return 1;
    }

    @Override
    public int setMainPreviewCallback(PreviewCallback callback, Handler eventHandler) {
        // Always throws, so callers must not register a main preview callback on this maker.
        throw new UnsupportedOperationException("MoreMenuMaker does not support setMainPreviewCallback");
    }
}
