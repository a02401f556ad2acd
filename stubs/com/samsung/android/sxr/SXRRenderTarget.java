// Stand-in for the SXR renderer's render target base.
package com.samsung.android.sxr;

public class SXRRenderTarget {
    static long getCPtr(SXRRenderTarget obj) {
        return obj == null ? 0 : System.identityHashCode(obj);
    }
}
