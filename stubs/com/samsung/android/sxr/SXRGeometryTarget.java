// Stand-in for the SXR renderer's morph-target geometry.
package com.samsung.android.sxr;

public class SXRGeometryTarget {
    private final SXRGeometry.Info mInfo = new SXRGeometry.Info();

    public SXRGeometry.Info getInfo() {
        return mInfo;
    }
}
