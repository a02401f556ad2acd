/*
 * Connects the already created maker to the opened camera device, using the connection info that
 * an earlier step left in the shared MakerHolder. The request runs alone and only while the engine
 * is CONNECTING. It consumes the holder's connection info, builds a DeviceConfiguration from its
 * preview surface and parameters, and asks the maker to connect with the holder's state callback
 * and handler. On success it records CONNECTED; on any failure it records SHUTDOWN and marks
 * itself done.
 */
package com.samsung.android.aremoji.home.profile.camera.request;

import android.util.Log;

import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.home.profile.camera.interfaces.Engine;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.sec.android.app.TraceWrapper;

class ConnectMakerRequest extends Request {
    ConnectMakerRequest(MakerHolder holder, Engine engine, RequestId id) {
        super(holder, engine, id);
    }

    @Override
    boolean isExclusive() {
        return true;
    }

    @Override
    boolean canRunIn(Engine.State state) {
        return state == Engine.State.CONNECTING;
    }

    @Override
    void execute() {
        TraceWrapper.asyncTraceBegin("ConnectMakerRequest", 0);
        Log.i(Constants.PERFORMANCE_TAG, "Maker - ConnectMakerRequest : Start["+System.currentTimeMillis()+"]");
        MakerInterface maker = this.holder.getMaker();
        CamDevice camDevice = CameraHolder.instance(engine.getApplicationContext())
                .getCamDevice(engine.getCameraId());

        MakerConnectionInfo makerConnectionInfo = this.holder.getConnectionInfo();
        // A null here means no prepare step has stored connection info since the last connect, so
        // the request fails hard instead of connecting without a preview surface.
        if (makerConnectionInfo == null) {
            throw new RuntimeException("connectionInfo is null!");
        }

        DeviceConfiguration deviceConfiguration = new DeviceConfiguration();
        deviceConfiguration.setMainPreviewSurfaceData(makerConnectionInfo.getMainPreviewSurface());
        deviceConfiguration.setParameters(makerConnectionInfo.getParameters());
        // The info is cleared before the engine check, so each stored info serves at most one
        // connect attempt, even when that attempt is skipped below.
        this.holder.setConnectionInfo(null);

        // Connecting needs a running engine and an existing preview surface; otherwise the request
        // goes straight to SHUTDOWN without touching the maker.
        if (engine.isRunning() && engine.isPreviewSurfaceCreated()) {
            try {
                maker.connectCamDevice(camDevice, deviceConfiguration,
                        this.holder.getStateCallback(), this.holder.getCallbackHandler());
            } catch (CamAccessException e) {
                Log.e("ProfileRequest", "CamAccessException : " + e.getMessage());
                // The reason code goes to the engine before the state is set, so the engine can
                // react to the specific access failure.
                engine.handleCamAccessException(e.getReason());
                setState(Engine.State.SHUTDOWN);
                markDone();
                return;
            } catch (InvalidOperationException | IllegalArgumentException e) {
                Log.e("ProfileRequest", "InvalidOperationException / " +
                        "IllegalArgumentException : " + e.getMessage());
                setState(Engine.State.SHUTDOWN);
                markDone();
                return;
            }
            // Reached only when connectCamDevice returned without throwing.
            setState(Engine.State.CONNECTED);
        } else {
            Log.e("ProfileRequest", "ConnectMakerRequest : " +
                            "isRunning = " + engine.isRunning() +
                            ", isPreviewSurfaceCreated = " + engine.isPreviewSurfaceCreated());
            setState(Engine.State.SHUTDOWN);
            markDone();
        }
    }

    @Override
    void onCancel() {
        setState(Engine.State.SHUTDOWN);
    }

    @Override
    void onAbort() {
        setState(Engine.State.SHUTDOWN);
    }
}
