// Stand-in for the SXR renderer's SXRDrawFrameListener callback.
package com.samsung.android.sxr;

@FunctionalInterface
public interface SXRDrawFrameListener {
    void onDrawFrame();
}
