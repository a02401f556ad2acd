// Stand-in for the SXR renderer's SXRSurfaceSizeChangeListener callback.
package com.samsung.android.sxr;

@FunctionalInterface
public interface SXRSurfaceSizeChangeListener {
    void onResize(int width, int height);
}
