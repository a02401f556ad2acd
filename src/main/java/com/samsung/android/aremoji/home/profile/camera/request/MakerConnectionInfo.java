/*
 * Collects what ConnectMakerRequest needs to connect the maker: a mutable parameter set carrying
 * the sensor stream type, the main preview surface, and a render type. PrepareMakerRequest fills
 * one in and parks it in MakerHolder until the connect step consumes it.
 */
package com.samsung.android.aremoji.home.profile.camera.request;

import com.samsung.android.aremoji.home.profile.camera.interfaces.Engine;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.SurfaceData;

class MakerConnectionInfo implements Engine.ConnectionInfo {
    private final DeviceConfiguration.Parameters parameters;
    private SurfaceData mainPreviewSurface;
    private int renderType;

    MakerConnectionInfo() {
        // Parameters is created once and handed out by reference, so a stream type set through
        // setSensorStreamType reaches the configuration built from getParameters.
        this.parameters = new DeviceConfiguration.Parameters();
        this.mainPreviewSurface = null;
        this.renderType = Engine.RENDER_TYPE_NONE;
    }

    @Override
    public void setSensorStreamType(SensorStreamType streamType) {
        // Only FULL selects the full stream; every other value, null included, selects the crop
        // stream.
        if (streamType == SensorStreamType.FULL) {
            this.parameters.setStreamType(DeviceConfiguration.Parameters.StreamType.TYPE_FULL);
        } else {
            this.parameters.setStreamType(DeviceConfiguration.Parameters.StreamType.TYPE_CROP);
        }
    }

    DeviceConfiguration.Parameters getParameters() {
        return parameters;
    }

    SurfaceData getMainPreviewSurface() {
        return mainPreviewSurface;
    }

    void setMainPreviewSurface(SurfaceData mainPreviewSurface) {
        this.mainPreviewSurface = mainPreviewSurface;
    }

    @Override
    public void setRenderType(int renderType) {
        this.renderType = renderType;
    }
}
