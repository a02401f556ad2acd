// Stand-in for ARCore's com.google.ar.core.SharedCamera (the ARCore AAR is not served by any
// registry here). Without ARCore there are no ARCore surfaces, and the app's camera callbacks are
// used as they are.
package com.google.ar.core;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.os.Handler;
import android.view.Surface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SharedCamera {
    private final Map<String, List<Surface>> mAppSurfaces = new HashMap<>();
    private CameraCaptureSession.CaptureCallback mCaptureCallback;
    private Handler mCaptureCallbackHandler;

    public CameraDevice.StateCallback createARDeviceStateCallback(CameraDevice.StateCallback appCallback, Handler handler) {
        return appCallback;
    }

    public CameraCaptureSession.StateCallback createARSessionStateCallback(CameraCaptureSession.StateCallback appCallback,
                                                                          Handler handler) {
        return appCallback;
    }

    public List<Surface> getArCoreSurfaces() {
        return new ArrayList<>();
    }

    public void setAppSurfaces(String cameraId, List<Surface> surfaces) {
        mAppSurfaces.put(cameraId, surfaces);
    }

    public void setCaptureCallback(CameraCaptureSession.CaptureCallback captureCallback, Handler handler) {
        mCaptureCallback = captureCallback;
        mCaptureCallbackHandler = handler;
    }
}
