// Stand-in for the SXR renderer's 4-component vector (colours, rectangles).
package com.samsung.android.sxr;

public class SXRVector4f {
    public float x;
    public float y;
    public float z;
    public float w;

    public SXRVector4f() {
    }

    public SXRVector4f(float x, float y, float z, float w) {
        set(x, y, z, w);
    }

    public SXRVector4f(SXRVector4f v) {
        this(v.x, v.y, v.z, v.w);
    }

    public SXRVector4f set(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
        return this;
    }
}
