/*
 * Native-backed integer property whose get and set forward to SXRJNI.
 */
package com.samsung.android.sxr;

final class SXRIntProperty extends SXRProperty {
    SXRIntProperty(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    public SXRIntProperty(int v) {
        // Creates and owns a new native property before set writes the value.
        this();
        set(v);
    }

    public SXRIntProperty() {
        this(SXRJNI.new_SXRIntProperty(), true);
    }

    public void set(int v) {
        SXRJNI.SXRIntProperty_set(swigCPtr, this, v);
    }

    public int get() {
        return SXRJNI.SXRIntProperty_get(swigCPtr, this);
    }
}
