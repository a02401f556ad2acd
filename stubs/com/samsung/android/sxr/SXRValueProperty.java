// Stand-in for the SXR renderer's typed material properties (float, int, bool, arrays, vectors, matrices, textures): each
// keeps the value set on it.
package com.samsung.android.sxr;

class SXRValueProperty extends SXRProperty {
    private Object mValue;

    SXRValueProperty(Object value) {
        mValue = value;
    }

    Object getValue() {
        return mValue;
    }

    void setValue(Object value) {
        mValue = value;
    }
}
