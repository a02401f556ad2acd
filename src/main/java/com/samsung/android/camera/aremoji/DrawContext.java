/*
 * Holds a native draw context through a handle that the renderer shares with the background, post
 * processor, scene and engine calls. Each setter is forwarded only while the handle is nonzero,
 * and releaseGL both tears down GL state and destroys the handle.
 */
package com.samsung.android.camera.aremoji;

import android.util.Size;

class DrawContext {
    private long nativeHandle = 0;

    protected DrawContext() {
        this.nativeHandle = nCreateNativeHandle();
    }

    private static native long nCreateNativeHandle();

    public Size getOutputSize() {
        // Defaults to 1x1 when there is no handle. Native code fills floats that are truncated to
        // int, so 1079.9 becomes 1079.
        float[] sizef = new float[]{1.0f, 1.0f};
        if (this.nativeHandle != 0) {
            nGetOutputSize(this.nativeHandle, sizef);
        }
        return new Size((int) sizef[0], (int) sizef[1]);
    }

    /**
     * Needs the EGL context current, which is why run calls it after makeCurrent.
     */
    public void initializeGL() {
        if (this.nativeHandle != 0) {
            nInitializeGL(this.nativeHandle);
        }
    }

    /**
     * Unlike Background.release, this is the GL teardown and handle destruction in one step.
     * Afterwards every call here is a no-op.
     */
    public void releaseGL() {
        if (this.nativeHandle != 0) {
            nReleaseGL(this.nativeHandle);
            nDestroyNativeHandle(this.nativeHandle);

            this.nativeHandle = 0;
        }
    }

    public void setArEmojiMode(int arEmojiMode) {
        if (this.nativeHandle != 0) {
            nSetAREmojiMode(this.nativeHandle, arEmojiMode);
        }
    }

    protected long getNativeHandle() {
        return this.nativeHandle;
    }

    private static native void nInitializeGL(long nativeHandle);

    private static native void nReleaseGL(long nativeHandle);

    private static native void nDestroyNativeHandle(long nativeHandle);

    private static native void nSetAREmojiMode(long nativeHandle, int arEmojiMode);

    public void setCameraFacing(int cameraFacing) {
        if (this.nativeHandle != 0) {
            nSetCameraFacing(this.nativeHandle, cameraFacing);
        }
    }

    private static native void nSetCameraFacing(long nativeHandle, int cameraFacing);

    public void setInputSize(int width, int height) {
        if (this.nativeHandle != 0) {
            nSetInputSize(this.nativeHandle, width, height);
        }
    }

    private static native void nSetInputSize(long nativeHandle, int width, int height);

    public void setOutputSize(int width, int height) {
        if (this.nativeHandle != 0) {
            nSetOutputSize(this.nativeHandle, width, height);
        }
    }

    private static native void nSetOutputSize(long nativeHandle, int width, int height);

    private static native void nGetOutputSize(long nativeHandle, float[] sizef);



}
