/*
 * Applies one frame of face morph weights and eye-pupil rotations. streamAnimation checks the
 * index against the morph's frame count, sets the face mesh weights for that index, then gives the
 * skeleton the left and right rotations the look-at data holds for the same index. equals matches
 * only when both the morph and the look-at object are the same instances.
 */
package com.samsung.android.sdk.sketchbook.rendering.animation.strategy;

import com.samsung.android.sdk.sketchbook.data.EyesLookAt;
import com.samsung.android.sdk.sketchbook.data.morph.FaceMorph;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBAvatarAnimationObjectProvider;

/**
 * Concrete class used to apply animation of avatars that physically consist of eyes.
 */
final class FaceEyesLookAtAnimator implements FaceAnimationStrategy {

    private FaceMorph faceMorph;
    private EyesLookAt eyesLookAt;
    private SBAvatarAnimationObjectProvider animationObjectProvider;

    /**
     * Generate class that plays morph with eyesLookAt.
     *
     * @param faceMorph specific morph data
     * @param eyesLookAt eyesLookAt data
     */
    FaceEyesLookAtAnimator(FaceMorph faceMorph, EyesLookAt eyesLookAt, SBAvatarAnimationObjectProvider animationObjectProvider) {
        this.faceMorph = faceMorph;
        this.eyesLookAt = eyesLookAt;
        this.animationObjectProvider = animationObjectProvider;
    }

    @Override
    public boolean equals(FaceMorph newMorph, EyesLookAt newEyesLookAt) {
        return faceMorph == newMorph && eyesLookAt == newEyesLookAt;
    }

    @Override
    public void streamAnimation(Long currentFrameIndex) {
        if (animationObjectProvider == null || faceMorph == null) {
            return;
        }

        // Frames past the end are skipped rather than wrapped: with 30 morph frames, index 29 is
        // applied and 30 or more does nothing. The Long is narrowed with intValue before the
        // comparison.
        if (faceMorph.getFrames() <=  currentFrameIndex.intValue() ) {
            return;
        }

        animationObjectProvider.getFaceMesh().applyFaceMorphWeight(faceMorph, currentFrameIndex.intValue());
        animationObjectProvider.getSkeleton().applyEyepupilKeyFrame(eyesLookAt.getLeftRotation( currentFrameIndex.intValue()),  eyesLookAt.getRightRotation( currentFrameIndex.intValue()));
    }
}
