// Stand-in for ARCore's com.google.ar.core.Session (the ARCore AAR is not served by any registry
// here). Members the camera framework calls. No ARCore service runs on this host, so creating a
// session fails with UnavailableException, as on a device without ARCore installed.
package com.google.ar.core;

import android.content.Context;

import com.google.ar.core.exceptions.UnavailableException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Session {
    public enum Feature {
        SHARED_CAMERA
    }

    private Config mConfig = new Config();
    private CameraConfig mCameraConfig;
    private final SharedCamera mSharedCamera = new SharedCamera();

    public Session(Context context, Set<Feature> features) throws UnavailableException {
        throw new UnavailableException("ARCore is not installed on this device");
    }

    public Config getConfig() {
        return mConfig;
    }

    public void configure(Config config) {
        mConfig = config;
    }

    public List<CameraConfig> getSupportedCameraConfigs(CameraConfigFilter filter) {
        return new ArrayList<>();
    }

    public void setCameraConfig(CameraConfig cameraConfig) {
        mCameraConfig = cameraConfig;
    }

    public SharedCamera getSharedCamera() {
        return mSharedCamera;
    }

    public void close() {
    }
}
