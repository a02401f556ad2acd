package com.samsung.android.sdk.sketchbook.rendering.animation.strategy;

import com.samsung.android.sdk.sketchbook.data.bvh.Bvh;

/**
 * Moves the body for one frame of a clip.
 */
public interface BodyAnimationStrategy {
    boolean equals(Bvh newBvh);

    void streamAnimation(Long currentFrameIndex);
}
