package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.MakerInterface;

public interface MakerStateCallback extends MakerCallback {

    /**
     * Invoked when the maker failed to connect the camera device.
     */
    void onCamDeviceConnectFailed(MakerInterface maker, CamDevice camDevice);

    /**
     * Invoked when the maker connected the camera device.
     */
    void onCamDeviceConnected(MakerInterface maker, CamDevice camDevice);

    /**
     * Invoked when the maker disconnected the camera device.
     */
    void onCamDeviceDisconnected(MakerInterface maker, CamDevice camDevice);

    /**
     * Invoked when the connected camera device is ready for requests.
     */
    void onCamDeviceReady(MakerInterface maker, CamDevice camDevice);
}
