// Stand-in for the SXR renderer's axis-aligned box value type.
package com.samsung.android.sxr;

public class SXRBox3f {
    private final SXRVector3f mMin;
    private final SXRVector3f mMax;

    public SXRBox3f() {
        this(new SXRVector3f(), new SXRVector3f());
    }

    public SXRBox3f(SXRVector3f min, SXRVector3f max) {
        mMin = min;
        mMax = max;
    }

    public SXRVector3f getMin() {
        return mMin;
    }

    public SXRVector3f getMax() {
        return mMax;
    }
}
