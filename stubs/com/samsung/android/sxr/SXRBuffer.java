// Stand-in for the SXR renderer's native buffer handle base.
package com.samsung.android.sxr;

class SXRBuffer {
    protected long swigCPtr;
    protected boolean swigCMemOwn;

    SXRBuffer(long cPtr, boolean cMemoryOwn) {
        swigCPtr = cPtr;
        swigCMemOwn = cMemoryOwn;
    }

    static long getCPtr(SXRBuffer obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }
}
