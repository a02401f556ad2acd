package com.samsung.android.sdk.sketchbook.rendering.animation.strategy;

import com.samsung.android.sdk.sketchbook.data.EyesLookAt;
import com.samsung.android.sdk.sketchbook.data.bvh.Bvh;
import com.samsung.android.sdk.sketchbook.data.morph.FaceMorph;

/**
 * Class containing information on method and data of animation.
 */
public class AnimationStrategy {

    /**
     * Either half may be null; playback then skips that half.
     */
    private FaceAnimationStrategy faceAnimationStrategy;
    private BodyAnimationStrategy bodyAnimationStrategy;

    /**
     * Generate animation strategy.
     *
     * @param faceAnimationStrategy face animation strategy
     * @param bodyAnimationStrategy body animation strategy
     */
    public AnimationStrategy(FaceAnimationStrategy faceAnimationStrategy, BodyAnimationStrategy bodyAnimationStrategy) {
        this.faceAnimationStrategy = faceAnimationStrategy;
        this.bodyAnimationStrategy = bodyAnimationStrategy;
    }

    /**
     * Equals strategy.
     * Compare with an animation strategy.
     *
     * @param newMorph      new face morph
     * @param eyesLookAt   new eyes look at
     * @param newBvh        new bvh
     * @return compare result
     */
    public boolean equals(FaceMorph newMorph, EyesLookAt eyesLookAt, Bvh newBvh) {

        if (faceAnimationStrategy == null) {
            return false;
        }

        if (bodyAnimationStrategy == null) {
            return false;
        }

        // Both halves must match. The shown animators compare by reference, so equal data in a new
        // object counts as different.
        return faceAnimationStrategy.equals(newMorph, eyesLookAt) && bodyAnimationStrategy.equals(newBvh);
    }

    /**
     * Play animation of avatar's face.
     *
     * @param currentFrameIndex current keyframe index
     */
    public void streamFaceStrategy(Long currentFrameIndex) {
        // A missing face half is skipped so that the body half can still play.
        if (faceAnimationStrategy == null) {
            return;
        }

        faceAnimationStrategy.streamAnimation(currentFrameIndex);
    }

    /**
     * Play animation of avatar's body.
     *
     * @param currentFrameIndex current keyframe index
     */
    public void streamBodyStrategy(Long currentFrameIndex) {
        if (bodyAnimationStrategy == null) {
            return;
        }

        bodyAnimationStrategy.streamAnimation(currentFrameIndex);
    }
}
