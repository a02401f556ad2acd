// Stand-in for the SXR renderer's SXRRenderAnimationListener callback.
package com.samsung.android.sxr;

@FunctionalInterface
public interface SXRRenderAnimationListener {
    void onAnimation(long time);
}
