// Stand-in for the SXR renderer's SXRFrameStreamListener callback.
package com.samsung.android.sxr;

@FunctionalInterface
public interface SXRFrameStreamListener {
    void onFrame(java.nio.ByteBuffer frame, int width, int height);
}
