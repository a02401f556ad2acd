// Stand-in for the SXR renderer's 2D vector value type (the engine ships no Java of it).
package com.samsung.android.sxr;

public class SXRVector2f {
    public float x;
    public float y;

    public SXRVector2f() {
    }

    public SXRVector2f(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
