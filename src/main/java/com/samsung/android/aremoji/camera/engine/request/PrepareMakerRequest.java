/*
 * Builds the maker connection info for the given emoji mode. It selects the processor mode, fixes
 * the render type to emoji and creates the engine's AR emoji processor on the holder's handler. It
 * then adds the sensor stream type and the preview surface before storing the info on the holder.
 * It runs only in CONNECTING state with capture IDLE.
 */
package com.samsung.android.aremoji.camera.engine.request;

import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.InternalEngine;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.SurfaceData;

class PrepareMakerRequest extends Request {

    /**
     * Emoji mode chosen by the caller; it is compared with MODE_PLAY and also passed to
     * createArEmojiProcessor.
     */
    private int arEmojiMode;

    PrepareMakerRequest(final MakerHolder holder, final InternalEngine engine,
                        final RequestId requestId, final int arEmojiMode) {
        super(holder, engine, requestId);

        this.arEmojiMode = arEmojiMode;
    }

    @Override
    void execute() {
        DeviceConfiguration.Parameters deviceConfigurationParameters = new DeviceConfiguration.Parameters();
        MakerConnectionInfo connectionInfo = new MakerConnectionInfo(deviceConfigurationParameters);

        // Emoji mode 4 selects processor mode 2; every other mode selects 1.
        if (arEmojiMode == CameraSettings.MODE_PLAY) {
            connectionInfo.setArEmojiProcessorMode(Engine.PROCESSOR_MODE_ARCORE);
        } else {
            connectionInfo.setArEmojiProcessorMode(Engine.PROCESSOR_MODE_NORMAL);
        }
        connectionInfo.setRenderType(Engine.RENDER_TYPE_EMOJI);

        // Values are read back from the connection info, so the processor is created with exactly
        // what was just set.
        int processorMode = connectionInfo.getArEmojiProcessorMode();
        int renderType = connectionInfo.getRenderType();
        this.engine.createArEmojiProcessor(processorMode, renderType, this.arEmojiMode, this.holder.getHandler());

        if (this.engine.getCapability().isSensorCropSupported()) {
            // Without sensor-crop support, the sensor stream type is left at MakerConnectionInfo's
            // default.
            connectionInfo.setSensorStreamType(Engine.ConnectionInfo.SensorStreamType.FULL);
        }
        connectionInfo.setSurfaceData(new SurfaceData(this.engine.getCurrentPreviewSurface()));

        holder.setConnectionInfo(connectionInfo);
    }

    @Override
    boolean isCaptureStateAllowed(final Engine.CaptureState captureState) {
        return captureState == Engine.CaptureState.IDLE;
    }

    @Override
    boolean isStateAllowed(final Engine.State state) {
        return state == Engine.State.CONNECTING;
    }
}
