/*
 * Java wrapper for a native index buffer; every method forwards to SXRJNI with this object's
 * native pointer.
 */
package com.samsung.android.sxr;

/**
 * Buffer of array indices for drawing geometry.
 */
class SXRIndexBuffer extends SXRBuffer {
    SXRIndexBuffer(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    public SXRIndexBuffer(int bytesPerIndex, int numIndices, int numIndexSets, int setStride, SXRGeometry.MemoryUsage usage) {
        // usage crosses to native code as its ordinal, so reordering MemoryUsage constants changes
        // the value sent; true marks the new native object as owned.
        this(SXRJNI.new_SXRIndexBuffer(bytesPerIndex, numIndices, numIndexSets, setStride, usage.ordinal()), true);
    }

    public void setSize(int numIndices) {
        SXRJNI.SXRIndexBuffer_setSize(swigCPtr, this, numIndices);
    }

    /** Returns the number of indices. */
    public int getIndexCount() {
        return SXRJNI.SXRIndexBuffer_getIndexCount(swigCPtr, this);
    }
}
