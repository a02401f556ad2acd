package com.samsung.android.sdk.sketchbook.rendering.sceneobject;

import com.samsung.android.sdk.sketchbook.rendering.SBFaceMesh;
import com.samsung.android.sdk.sketchbook.rendering.SBSkeleton;

/**
 * Gives the animators the parts of an avatar they move.
 */
public interface SBAvatarAnimationObjectProvider {
    SBSkeleton getSkeleton();

    SBFaceMesh getFaceMesh();
}
