/*
 * Owns a native background object through a handle created in the constructor. Each method checks
 * the handle first, so after release the setters and update do nothing and getType returns 0. The
 * renderer passes the handle to the engine's draw and snapshot calls.
 */
package com.samsung.android.camera.aremoji;

class Background {
    /**
     * Zero means released or never created; every native call is guarded by this check.
     */
    private long nativeHandle = 0;

    protected Background() {
        nativeHandle = nCreateNativeHandle();
    }

    public int getType() {
        // Returns 0 once released, which the renderer reads as "not a camera background".
        if (nativeHandle != 0) {
            return nGetType(nativeHandle);
        }
        return 0;
    }

    /**
     * Releases native resources, then destroys the handle and zeroes it, so a second call does
     * nothing.
     */
    public void release() {
        if (nativeHandle != 0) {
            nRelease(nativeHandle);
            nDestroyNativeHandle(nativeHandle);
            nativeHandle = 0;
        }
    }

    public void setCamera() {
        if (nativeHandle != 0) {
            nSetCamera(nativeHandle);
        }
    }

    public void setCameraUV(float[] uvCoords) {
        if (nativeHandle != 0) {
            nSetCameraUV(nativeHandle, uvCoords);
        }
    }

    public void setColor(int color) {
        if (nativeHandle != 0) {
            nSetColor(nativeHandle, color);
        }
    }

    public void setImage(String path) {
        if (nativeHandle != 0) {
            nSetImage(nativeHandle, path);
        }
    }

    /**
     * The native update reads the draw context through its handle, so both objects must still be
     * live.
     */
    void update(DrawContext context) {
        if (nativeHandle != 0) {
            nUpdate(nativeHandle, context.getNativeHandle());
        }
    }

    protected long getNativeHandle() {
        return nativeHandle;
    }

    private static native long nCreateNativeHandle();

    private static native int nGetType(long nativeHandle);

    private static native void nDestroyNativeHandle(long nativeHandle);

    private static native void nRelease(long nativeHandle);

    private static native void nSetCamera(long nativeHandle);

    private static native void nSetCameraUV(long nativeHandle, float[] uvCoords);

    private static native void nSetColor(long nativeHandle, int color);

    private static native void nSetImage(long nativeHandle, String inputImageFile);

    private static native void nUpdate(long nativeHandle, long dcNativeHandle);
}
