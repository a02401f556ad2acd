// Stand-in for the SXR renderer's geometry update callback.
package com.samsung.android.sxr;

public interface SXRGeometryUpdateCallback {
    void updateGeometry(SXRGeometryUpdater updater);
}
