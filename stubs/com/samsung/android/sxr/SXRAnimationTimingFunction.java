// Stand-in for the SXR renderer's animation timing function.
package com.samsung.android.sxr;

public class SXRAnimationTimingFunction {
    static long getCPtr(SXRAnimationTimingFunction obj) {
        return obj == null ? 0 : System.identityHashCode(obj);
    }
}
