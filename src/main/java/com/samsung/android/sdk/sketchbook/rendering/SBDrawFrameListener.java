package com.samsung.android.sdk.sketchbook.rendering;

/**
 * Called once for every frame a scene draws.
 */
@FunctionalInterface
public interface SBDrawFrameListener {
    void onFrame();
}
