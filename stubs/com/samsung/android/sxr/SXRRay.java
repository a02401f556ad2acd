// Stand-in for the SXR renderer's pick ray: direction and pick options.
package com.samsung.android.sxr;

public class SXRRay {
    public final SXRVector3f mDirection;
    long mVisibilityMask = -1L;
    boolean mIntersectGeometry = true;

    public SXRRay(SXRVector3f origin, SXRVector3f direction) {
        mDirection = direction;
    }

    public void setObjectVisibilityMask(long mask) {
        mVisibilityMask = mask;
    }

    public void setIntersectGeometryEnabled(boolean enabled) {
        mIntersectGeometry = enabled;
    }
}
