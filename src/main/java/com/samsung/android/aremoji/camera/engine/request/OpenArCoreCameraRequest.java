/*
 * Opens the camera through an ARCore shared-camera session. It creates and configures the session,
 * picks a camera config, derives the preview callback size from that config's texture aspect
 * ratio, and asks CameraHolder to open the camera with the engine's ARCore device callback on the
 * holder's handler. Success records OPENED as the request state, while a CamAccessException or
 * ARCore UnavailableException records SHUTDOWN and cancels instead. The declared target state is
 * OPENING, and the request is accepted from IDLE or AR_CORE with capture IDLE.
 */
package com.samsung.android.aremoji.camera.engine.request;

import android.util.Log;
import android.util.Size;

import com.google.ar.core.CameraConfig;
import com.google.ar.core.CameraConfigFilter;
import com.google.ar.core.Config;
import com.google.ar.core.Session;
import com.google.ar.core.exceptions.UnavailableException;
import com.samsung.android.aremoji.camera.interfaces.ActivityContext;
import com.samsung.android.aremoji.camera.interfaces.Capability;
import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.InternalEngine;
import com.samsung.android.aremoji.common.Util;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.sec.android.app.TraceWrapper;

import java.util.EnumSet;
import java.util.List;

class OpenArCoreCameraRequest extends Request {

    /**
     * Camera id handed to openArCoreCamera and written to the performance log.
     */
    private int cameraId;

    OpenArCoreCameraRequest(final MakerHolder holder, final InternalEngine engine, final RequestId requestId,
                            final int cameraId) {
        super(holder, engine, requestId);
        this.cameraId = cameraId;
    }

    @Override
    void execute() {
        TraceWrapper.asyncTraceBegin("OpenArCoreCameraRequest", 0);
        Log.i("ARCameraPerformance", "Device - OpenArCoreCameraRequest(ID:" + cameraId + ") : Start[" +
                System.currentTimeMillis() + "]");

        ActivityContext context = engine.getCameraContext();
        CameraHolder cameraHolder = CameraHolder.instance(context.getContext());
        try {
            // SHARED_CAMERA lets this session share the camera that CameraHolder opens below; an
            // UnavailableException thrown here goes to the second catch.
            Session arCoreSession = new Session(context.getContext(), EnumSet.of(Session.Feature.SHARED_CAMERA));
            Capability capability = this.engine.getCapability();
            // Focus mode is changed only when the capability reports autofocus; otherwise the
            // session keeps its default config.
            if (capability.isAfSupported()) {
                Config config = arCoreSession.getConfig();
                config.setFocusMode(Config.FocusMode.AUTO);
                arCoreSession.configure(config);
            }

            CameraConfigFilter cameraConfigFilter = new CameraConfigFilter(arCoreSession);
            List<CameraConfig> cameraConfigList = arCoreSession.getSupportedCameraConfigs(cameraConfigFilter);
            // The first supported config is used as is; the list must be non-empty, since get(0)
            // on an empty list throws IndexOutOfBoundsException, which neither catch handles.
            CameraConfig cameraConfig = cameraConfigList.get(0);
            Log.d("EmojiRequest", "CameraConfig - image size " + cameraConfig.getImageSize() +
                    " texture size : " + cameraConfig.getTextureSize());

            arCoreSession.setCameraConfig(cameraConfig);

            List<Size> previewSizes = capability.getAvailablePreviewSizes();
            Size textureSize = cameraConfig.getTextureSize();
            // The preview callback size is picked from the capability's preview sizes by the
            // texture's aspect ratio and set on the engine before the camera is opened.
            double ratio = Util.getAspectRatio(textureSize.getWidth(), textureSize.getHeight());
            Size optimalSize = Util.getOptimalPreviewSize(engine.getCameraContext().getContext(), previewSizes, ratio);
            engine.setArCorePreviewCbSize(optimalSize);

            cameraHolder.openArCoreCamera(cameraId, arCoreSession,
                    engine.getArCoreCameraDeviceStateCallback(), holder.getHandler());

        } catch (CamAccessException e) {
            Log.e("EmojiRequest", "CamAccessException : " + e.getMessage());
            engine.handleCamAccessException(e.getReason());
            setState(Engine.State.SHUTDOWN);
            // Cancelling and returning skips the OPENED update below, so SHUTDOWN stays as the
            // request state.
            cancel();

            return;
        } catch (UnavailableException e) {
            Log.e("EmojiRequest", "createForSharedCamera is failed : " + e.getMessage());

            setState(Engine.State.SHUTDOWN);
            cancel();

            return;
        }
        setState(Engine.State.OPENED);
    }

    @Override
    Engine.State getTargetState() {
        return Engine.State.OPENING;
    }

    @Override
    boolean isSkippable() {
        return true;
    }

    /**
     * Overrides the base default of true; onFailure and onCleanup both record SHUTDOWN.
     */
    @Override
    boolean isRecoverable() {
        return false;
    }

    @Override
    boolean isCaptureStateAllowed(final Engine.CaptureState captureState) {
        return captureState == Engine.CaptureState.IDLE;
    }

    @Override
    boolean isStateAllowed(final Engine.State state) {
        return state == Engine.State.IDLE || state == Engine.State.AR_CORE;
    }

    @Override
    void onFailure() {
        setState(Engine.State.SHUTDOWN);
    }

    @Override
    void onCleanup() {
        setState(Engine.State.SHUTDOWN);
    }
}
