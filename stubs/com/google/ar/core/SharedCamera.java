// Stand-in for ARCore's shared-camera helper: passes the camera callbacks through unchanged (it adds no
// surfaces of its own).
package com.google.ar.core;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.os.Handler;
import android.view.Surface;

import java.util.Collections;
import java.util.List;

/**
 * Unlike ARCore, app surfaces given here are dropped, and the list of ARCore's own surfaces is
 * always empty.
 */
public class SharedCamera {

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
    }

    public List<Surface> getArCoreSurfaces() {
        return Collections.emptyList();
    }

    public void setCaptureCallback(CameraCaptureSession.CaptureCallback callback, Handler handler) {
    }
}
