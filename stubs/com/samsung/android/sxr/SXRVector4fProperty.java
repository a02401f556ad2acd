// Stand-in for the SXR renderer's vec4 material property: holds its value.
package com.samsung.android.sxr;

class SXRVector4fProperty extends SXRProperty {
    private SXRVector4f mValue = new SXRVector4f();

    SXRVector4fProperty() {
    }

    SXRVector4fProperty(SXRVector4f value) {
        mValue = new SXRVector4f(value);
    }

    SXRVector4f get() {
        return new SXRVector4f(mValue);
    }

    void set(SXRVector4f value) {
        mValue = new SXRVector4f(value);
    }
}
