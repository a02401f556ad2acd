// Stand-in for the SXR renderer's surface size callback.
package com.samsung.android.sxr;

@FunctionalInterface
public interface SXRSurfaceSizeChangeListener {
    void onResize(float width, float height);
}
