/*
 * Wraps a native property through an SXRJNI pointer, deleting the native object in finalize only
 * when this wrapper owns it. Equality and hashing go through the handle that SXRJNI reports.
 * Instances can only be created within the package.
 */
package com.samsung.android.sxr;

/**
 * class SXRProperty Properties are used to pass sets of data within the render pipeline of
 * SXR. You cannot directly instantiate objects of this class.
 */
public class SXRProperty {
    /**
     * Native pointer; 0 after finalize.
     */
    protected long swigCPtr;
    private boolean swigCMemOwn;

    SXRProperty(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    static long getCPtr(SXRProperty obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    @Override
    public void finalize() {
        if (swigCPtr != 0) {
            // Clearing ownership before the delete and zeroing the pointer stop a repeated
            // finalize from freeing twice.
            if (swigCMemOwn) {
                swigCMemOwn = false;
                SXRJNI.delete_SXRProperty(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    public boolean equals(Object obj) {
        boolean res;
        if ((obj == null) || !(obj instanceof SXRProperty))
            res = false;
        else {
            final SXRProperty other = (SXRProperty) obj;
            res = other.getHandle() == getHandle();
        }
        return res;
    }

    @Override
    public int hashCode() {
        final long id = getHandle();
        // Uses the low 32 bits of the handle, plus 1 when any high bit is set, so equal handles
        // give equal hashes.
        return (id >>> 32) > 0 ? (int) id + 1 : (int) id;
    }

    /**
     * Creates a new native property and takes ownership of it.
     */
    SXRProperty() {
        this(SXRJNI.new_SXRProperty(), true);
    }

    long getHandle() {
        return SXRJNI.SXRProperty_getHandle(swigCPtr, this);
    }
}
