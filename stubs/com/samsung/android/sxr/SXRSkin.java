// Stand-in for the SXR renderer's skin binding (no skinning is drawn).
package com.samsung.android.sxr;

public class SXRSkin {
    public SXRSkin(SXRNode[] bones, SXRMatrix4f[] offsets) {
    }

    static long getCPtr(SXRSkin obj) {
        return obj == null ? 0 : System.identityHashCode(obj);
    }
}
