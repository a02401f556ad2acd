// Stand-in for the SXR renderer's animation base (no animation runs in the stand-in).
package com.samsung.android.sxr;

public abstract class SXRAnimation {
    SXRAnimationTimingFunction mTimingFunction;
    SXRValueInterpolatorHolder mValueInterpolatorHolder;

    static long getCPtr(SXRAnimation obj) {
        return obj == null ? 0 : System.identityHashCode(obj);
    }
}
