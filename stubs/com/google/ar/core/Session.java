// Stand-in for ARCore's session. This device has no ARCore: creating a session fails with
// UnavailableDeviceNotCompatibleException, so the AR mode is never entered.
package com.google.ar.core;

import android.content.Context;

import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * No Session object can exist, because both constructors always throw, even from a subclass. The
 * methods below, which give empty lists, fresh objects or a CameraNotAvailableException from
 * update, are therefore never reached.
 */
public class Session {
    public enum Feature {
        FRONT_CAMERA,
        SHARED_CAMERA
    }

    public Session(Context context) throws UnavailableDeviceNotCompatibleException {
        throw new UnavailableDeviceNotCompatibleException("ARCore is not supported on this device");
    }

    public Session(Context context, Set<Feature> features) throws UnavailableDeviceNotCompatibleException {
        throw new UnavailableDeviceNotCompatibleException("ARCore is not supported on this device");
    }

    public Config getConfig() {
        return new Config();
    }

    public void configure(Config config) {
    }

    public List<CameraConfig> getSupportedCameraConfigs(CameraConfigFilter filter) {
        return Collections.emptyList();
    }

    public void setCameraConfig(CameraConfig config) {
    }

    public SharedCamera getSharedCamera() {
        return new SharedCamera();
    }

    public void setCameraTextureName(int textureName) {
    }

    public void setDisplayGeometry(int rotation, int width, int height) {
    }

    public Frame update() throws CameraNotAvailableException {
        throw new CameraNotAvailableException("no camera frames without ARCore");
    }

    public <T extends Trackable> Collection<T> getAllTrackables(Class<T> type) {
        return Collections.emptyList();
    }

    public Anchor createAnchor(Pose pose) {
        return new Anchor(pose);
    }

    public void resume() throws CameraNotAvailableException {
    }

    public void pause() {
    }

    public void close() {
    }
}
