package com.samsung.android.sdk.sketchbook.rendering.sceneobject;

/**
 * Told when a scene object gains or loses a child.
 */
public interface TreeChangedListener {
    void onSceneObjectAdded(SBSceneObject parent, SBSceneObject child);

    void onSceneObjectRemoved(SBSceneObject parent, SBSceneObject child);
}
