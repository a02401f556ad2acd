// Stand-in for the SXR renderer's native shader-part handle.
package com.samsung.android.sxr;

class SXRMaterialNative {
    final long swigCPtr;

    SXRMaterialNative() {
        swigCPtr = System.identityHashCode(this);
    }

    static long getCPtr(SXRMaterialNative obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }
}
