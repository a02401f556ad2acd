package com.samsung.android.sdk.sketchbook.rendering.animation.strategy;

import com.samsung.android.sdk.sketchbook.data.bvh.Bvh;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBAvatarAnimationObjectProvider;

/**
 * Used to apply body animation to avatars that physically consist of eyes.
 */
final class KeyFrameBodyNoPupilAnimator implements BodyAnimationStrategy {

    /**
     * Used whenever the face strategy owns the pupils, so this animator never writes them.
     */
    private Bvh bvh;
    private SBAvatarAnimationObjectProvider animationObjectProvider;

    /**
     * Create an animator which does not animate the eye pupils.
     *
     * @param bvh bvh Animation
     */
    public KeyFrameBodyNoPupilAnimator(Bvh bvh, SBAvatarAnimationObjectProvider animationObjectProvider) {
        this.bvh = bvh;
        this.animationObjectProvider = animationObjectProvider;
    }

    @Override
    public boolean equals(Bvh newBvh) {
        return bvh == newBvh;
    }

    @Override
    public void streamAnimation(Long currentFrameIndex) {

        if (animationObjectProvider == null || bvh == null) {
            return;
        }

        if (bvh.getMotion().getFrameSize() <= 0) { return; }
        // Body frames loop. For example, 120 frames and index 130 give frame 10.
        int currentBodyAnimationIndex = (int) (currentFrameIndex % bvh.getMotion().getFrameSize());
        // Poses the body without the pupils, leaving them as the face strategy set them.
        animationObjectProvider.getSkeleton().applyKeyFrameNoPupil(bvh, bvh.getMotion().getData(currentBodyAnimationIndex));
    }
}
