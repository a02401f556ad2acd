/*
 * Builds a DeviceConfiguration from the connection info stored in MakerHolder and connects the
 * current maker to the device that CameraHolder prepared for the current camera id. The connection
 * info is consumed: it is cleared before any check, so each run needs a fresh setConnectionInfo.
 * If the camera is not running, the preview surface is missing or connectCamDevice throws, the
 * engine moves to SHUTDOWN and the request is cancelled. Otherwise it moves to CONNECTED, while
 * the maker reports the real outcome later through MakerHolder's state callback.
 */
package com.samsung.android.aremoji.camera.engine.request;

import android.util.Log;

import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.InternalEngine;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.sec.android.app.TraceWrapper;

/**
 * Request for connecting maker
 *
 * It connects the current maker to the prepared camera device.
 *
 * State transition  [CONNECTING] -> CONNECTED
 * Capture state     [IDLE] -> (IDLE)
 *
 * If failed,        -> SHUTDOWN
 */
/* package */ class ConnectMakerRequest extends Request {
    /* package */ ConnectMakerRequest(MakerHolder holder, InternalEngine engine, RequestId reqId) {
        super(holder, engine, reqId);
    }

    @Override
    /* package */ void execute() {
        TraceWrapper.asyncTraceBegin("ConnectMakerRequest", 0);
        Log.i("ARCameraPerformance", "Maker - ConnectMakerRequest : Start[" + System.currentTimeMillis() + "]");
        CameraContext context = engine.getCameraContext();
        CameraSettings cameraSettings = context.getCameraSettings();
        MakerInterface maker = holder.getMaker();
        CamDevice preparedCamDevice = CameraHolder.instance(context.getContext())
                .getPreparedDevice(cameraSettings.getCameraId());

        MakerConnectionInfo connectionInfo = holder.getConnectionInfo();

        // Missing connection info is not turned into a SHUTDOWN; the request throws instead.
        if (connectionInfo == null) {
            throw new RuntimeException("connectionInfo is null!");
        }

        DeviceConfiguration deviceConfiguration = new DeviceConfiguration();
        // Mode 2 uses the ARCore preview callback size instead of a preview surface
        if (connectionInfo.getArEmojiProcessorMode() == Engine.PROCESSOR_MODE_ARCORE) {
            // In ARCore mode only a size is configured, and any surface data in the info is
            // ignored.
            deviceConfiguration.setMainPreviewSurfaceSize(engine.getArCorePreviewCbSize());
        } else {
            deviceConfiguration.setMainPreviewSurfaceData(connectionInfo.getSurfaceData());
        }
        // Parameters are set in both modes, including the stream type chosen through
        // setSensorStreamType.
        deviceConfiguration.setParameters(connectionInfo.getParameters());
        // Cleared here, before the running and surface checks, so even the failing paths below
        // consume the info.
        holder.setConnectionInfo(null);

        // Both conditions are checked after the configuration is built. Either one failing shuts
        // the engine down and cancels without touching the maker.
        if (!context.isRunning() || !engine.isPreviewSurfaceCreated()) {
            Log.e("EmojiRequest", "ConnectMakerRequest : isRunning = " + context.isRunning()
                    + ", isPreviewSurfaceCreated = " + engine.isPreviewSurfaceCreated());
            setState(Engine.State.SHUTDOWN);
            cancel();
            return;
        }

        try {
            // The callback and handler come from MakerHolder, so connection events reach
            // MakerEventListener on the callback thread. getHandler is null unless
            // startCallbackHandler has run.
            maker.connectCamDevice(preparedCamDevice, deviceConfiguration, holder.getStateCallback(), holder.getHandler());
        } catch (CamAccessException e) {
            Log.e("EmojiRequest", "CamAccessException : " + e.getMessage());
            // The exception's reason code goes to the engine before the state moves to SHUTDOWN.
            engine.handleCamAccessException(e.getReason());
            setState(Engine.State.SHUTDOWN);
            cancel();
            return;
        } catch (InvalidOperationException | IllegalArgumentException e) {
            Log.e("EmojiRequest", "InvalidOperationException / IllegalArgumentException : " + e.getMessage());
            setState(Engine.State.SHUTDOWN);
            cancel();
            return;
        }

        // CONNECTED only means the call returned without an exception; success or failure arrives
        // through onCamDeviceConnected or onCamDeviceConnectFailed.
        setState(Engine.State.CONNECTED);
    }

    /* package */ @Override
    boolean isStateAllowed(Engine.State state) {
        return state == Engine.State.CONNECTING;
    }

    /* package */ @Override
    boolean isCaptureStateAllowed(Engine.CaptureState state) {
        return state == Engine.CaptureState.IDLE;
    }

    /* package */ @Override
    boolean isSkippable() {
        return true;
    }

    /* package */ @Override
    void onFailure() {
        setState(Engine.State.SHUTDOWN);
    }

    /* package */ @Override
    void onCleanup() {
        // Cleanup also leaves the engine in SHUTDOWN.
        setState(Engine.State.SHUTDOWN);
    }
}
