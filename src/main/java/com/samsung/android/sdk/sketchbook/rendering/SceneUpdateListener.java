package com.samsung.android.sdk.sketchbook.rendering;

/**
 * Told when a scene's set-up (lights, viewport) has changed.
 */
public interface SceneUpdateListener {
    void onSceneUpdated(SBScene scene);
}
