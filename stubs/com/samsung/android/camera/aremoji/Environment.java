// Stand-in for the avatar renderer's lighting environment (native in the real renderer): it
// owns no EGL display, so its handle is 0.
package com.samsung.android.camera.aremoji;

public class Environment {
    public long getEGLDisplayNativeHandle() {
        return 0;
    }

    public void release() {
    }
}
