// Stand-in for the avatar renderer's camera input (a GL external texture fed by the camera or
// by ARCore in the real renderer). Without a GL context no frame is latched; every update
// reports a frame as consumed, so the render loop never waits for one.
package com.samsung.android.camera.aremoji;

import android.graphics.SurfaceTexture;

import com.google.ar.core.Session;

public class InputStream {
    private final SurfaceTexture surfaceTexture;
    private volatile boolean interrupted;

    public InputStream(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    public InputStream(int textureCount) {
        this.surfaceTexture = null;
    }

    public void attachToGlContext() {
    }

    public int getSurfaceWidth() {
        return 0;
    }

    public int getSurfaceHeight() {
        return 0;
    }

    public int getTransform() {
        return 0;
    }

    public void setCameraTextureNames(Session session) {
    }

    public int updateTexImage() {
        return 0;
    }

    public int updateTexImageTimeout(int timeoutMs) {
        return 0;
    }

    public void interrupt() {
        interrupted = true;
    }

    public void release() {
    }
}
