/*
 * Plays BVH body motion straight onto the avatar skeleton, without retargeting. Each frame counter
 * is wrapped into the motion's frame range, and that frame's data goes, together with the Bvh, to
 * applyKeyFrameWithPupil. Nothing happens when the provider or BVH is null or the motion has no
 * frames.
 */
package com.samsung.android.sdk.sketchbook.rendering.animation.strategy;

import com.samsung.android.sdk.sketchbook.data.bvh.Bvh;
import com.samsung.android.sdk.sketchbook.rendering.SBSkeleton;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBAvatarAnimationObjectProvider;

/**
 * Concrete class used to apply keyframe body animation.
 */
final class KeyFrameBodyAnimator implements BodyAnimationStrategy {

    private Bvh bvh;
    private SBAvatarAnimationObjectProvider animationObjectProvider;

    /**
     * Generate class that play keyframe body animation.
     *
     * @param bvh  bvh data
     */
    public KeyFrameBodyAnimator(Bvh bvh, SBAvatarAnimationObjectProvider animationObjectProvider) {
        this.bvh = bvh;
        this.animationObjectProvider = animationObjectProvider;
    }

    @Override
    public boolean equals(Bvh newBvh) {
        // Compares by reference only, so equal content in another Bvh object does not match.
        return bvh == newBvh;
    }

    @Override
    public void streamAnimation(Long currentFrameIndex) {
        if (animationObjectProvider == null || bvh == null) {
            return;
        }

        if (bvh.getMotion().getFrameSize() <= 0) { return; }
        // Wraps the counter, e.g. counter 7 with 5 frames gives frame 2, so body motion loops
        // while the face animators stop at their last frame.
        int currentBodyAnimationIndex = (int) (currentFrameIndex % bvh.getMotion().getFrameSize());
        // The skeleton is fetched from the provider on every call rather than stored.
        SBSkeleton skeleton = animationObjectProvider.getSkeleton();
        skeleton.applyKeyFrameWithPupil(bvh, bvh.getMotion().getData(currentBodyAnimationIndex));
    }
}
