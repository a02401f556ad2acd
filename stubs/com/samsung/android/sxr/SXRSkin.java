// Stand-in for the SXR renderer's skin binding: keeps its bones and inverse bind matrices.
package com.samsung.android.sxr;

public class SXRSkin {
    private final SXRNode[] mBones;
    private final SXRMatrix4f[] mOffsets;

    public SXRSkin(SXRNode[] bones, SXRMatrix4f[] offsets) {
        mBones = bones.clone();
        mOffsets = offsets.clone();
    }

    static long getCPtr(SXRSkin obj) {
        return obj == null ? 0 : System.identityHashCode(obj);
    }
}
