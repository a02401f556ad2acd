// Stand-in for the SXR renderer's ray-trace callback base.
package com.samsung.android.sxr;

abstract class SXRTraceRayListenerBase {
    public abstract boolean onNode(long nativePointer, float localX, float localY, float localZ,
            float worldX, float worldY, float worldZ, float distance);

    public abstract void onCompleted();

    static long getCPtr(SXRTraceRayListenerBase obj) {
        return obj == null ? 0 : System.identityHashCode(obj);
    }
}
