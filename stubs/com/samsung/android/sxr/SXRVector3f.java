// Stand-in for the SXR renderer's 3D vector value type: plain vector maths, in place.
package com.samsung.android.sxr;

public class SXRVector3f {
    public float x;
    public float y;
    public float z;

    public SXRVector3f() {
    }

    public SXRVector3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public SXRVector3f(SXRVector3f v) {
        this(v.x, v.y, v.z);
    }

    public SXRVector3f add(SXRVector3f v) {
        x += v.x;
        y += v.y;
        z += v.z;
        return this;
    }

    public SXRVector3f multiply(float f) {
        x *= f;
        y *= f;
        z *= f;
        return this;
    }

    public float length() {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    public SXRVector3f normalize() {
        float len = length();
        if (len > 0f) {
            multiply(1f / len);
        }
        return this;
    }
}
