// Stand-in for ARCore's shared-camera helper: keeps the app surfaces and passes the camera callbacks through
// unchanged (it adds no surfaces of its own).
package com.google.ar.core;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.os.Handler;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SharedCamera {
    private final Map<String, List<Surface>> appSurfaces = new HashMap<>();
    private CameraCaptureSession.CaptureCallback captureCallback;
    private Handler captureHandler;

    SharedCamera() {
    }

    public CameraDevice.StateCallback createARDeviceStateCallback(CameraDevice.StateCallback callback, Handler handler) {
        return callback;
    }

    public CameraCaptureSession.StateCallback createARSessionStateCallback(CameraCaptureSession.StateCallback callback,
            Handler handler) {
        return callback;
    }

    public void setAppSurfaces(String cameraId, List<Surface> surfaces) {
        appSurfaces.put(cameraId, new ArrayList<>(surfaces));
    }

    public List<Surface> getArCoreSurfaces() {
        return Collections.emptyList();
    }

    public void setCaptureCallback(CameraCaptureSession.CaptureCallback callback, Handler handler) {
        captureCallback = callback;
        captureHandler = handler;
    }
}
