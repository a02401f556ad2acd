package com.samsung.android.sdk.sketchbook.rendering.animation.strategy;

import com.samsung.android.sdk.sketchbook.data.EyesLookAt;
import com.samsung.android.sdk.sketchbook.data.morph.FaceMorph;

/**
 * Moves the face for one frame of a clip.
 */
public interface FaceAnimationStrategy {
    boolean equals(FaceMorph newMorph, EyesLookAt eyesLookAt);

    void streamAnimation(Long currentFrameIndex);
}
