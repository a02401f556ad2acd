// Stand-in for the SXR renderer's native animation callback.
package com.samsung.android.sxr;

class SXRAnimationNativeListener {
    static long getCPtr(SXRAnimationNativeListener obj) {
        return obj == null ? 0 : System.identityHashCode(obj);
    }
}
