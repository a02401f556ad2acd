package com.samsung.android.aremoji.camera.engine.request;

import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.SurfaceData;

/**
 * Information for Connecting Maker to Camera Device
 */
class MakerConnectionInfo implements Engine.ConnectionInfo {

    private DeviceConfiguration.Parameters parameters;
    private int arEmojiProcessorMode;
    private int renderType;
    private SurfaceData surfaceData = null;

    /**
     * renderType starts at 0, arEmojiProcessorMode at 0 and surfaceData at null until they are
     * set. The parameters object is kept and changed in place.
     */
    MakerConnectionInfo(DeviceConfiguration.Parameters parameters) {
        this.parameters = parameters;
        this.renderType = Engine.RENDER_TYPE_NONE;
    }

    @Override
    public void setSensorStreamType(SensorStreamType streamType) {
        // Any value other than FULL, including null, selects the crop stream type. The change is
        // made on the shared parameters object.
        if (streamType == SensorStreamType.FULL) {
            parameters.setStreamType(DeviceConfiguration.Parameters.StreamType.TYPE_FULL);
        } else {
            parameters.setStreamType(DeviceConfiguration.Parameters.StreamType.TYPE_CROP);
        }
    }

    /**
     * Sets surface data used as the main preview surface when connecting the maker.
     */
    /* package */ void setSurfaceData(SurfaceData surfaceData) {
        // This is read by ConnectMakerRequest only when the processor mode is not 2.
        this.surfaceData = surfaceData;
    }

    /* package */ int getArEmojiProcessorMode() {
        return arEmojiProcessorMode;
    }

    /* package */ DeviceConfiguration.Parameters getParameters() {
        return parameters;
    }

    /**
     * Gets surface data used as the main preview surface when connecting the maker.
     */
    /* package */ SurfaceData getSurfaceData() {
        return surfaceData;
    }

    /* package */ int getRenderType() {
        return renderType;
    }

    @Override
    public void setArEmojiProcessorMode(int arEmojiProcessorMode) {
        this.arEmojiProcessorMode = arEmojiProcessorMode;
    }

    @Override
    public void setRenderType(int renderType) {
        this.renderType = renderType;
    }
}
