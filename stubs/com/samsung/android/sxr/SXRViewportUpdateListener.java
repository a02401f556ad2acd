// Stand-in for the SXR renderer's SXRViewportUpdateListener callback.
package com.samsung.android.sxr;

@FunctionalInterface
public interface SXRViewportUpdateListener {
    void onViewportUpdate(float width, float height);
}
