// Stand-in for the SXR renderer's native value interpolator handle.
package com.samsung.android.sxr;

final class SXRValueInterpolatorNative {
    private SXRValueInterpolatorNative() {
    }

    static long getCPtr(SXRValueInterpolatorHolder obj) {
        return obj == null ? 0 : System.identityHashCode(obj);
    }
}
