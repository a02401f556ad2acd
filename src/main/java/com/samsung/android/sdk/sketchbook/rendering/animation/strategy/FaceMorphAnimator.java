/*
 * Applies a face morph frame to the avatar's face mesh. For morphs with quaternion-type eye
 * pupils, it also orients the pupils from the morph's own per-frame left and right values. Indices
 * past the end are ignored rather than wrapped.
 */
package com.samsung.android.sdk.sketchbook.rendering.animation.strategy;

import com.samsung.android.sdk.sketchbook.data.EyesLookAt;
import com.samsung.android.sdk.sketchbook.data.morph.FaceMorph;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBAvatarAnimationObjectProvider;

/**
 * Concrete class used to apply face animation.
 */
final class FaceMorphAnimator implements FaceAnimationStrategy {

    private FaceMorph faceMorph;
    private SBAvatarAnimationObjectProvider animationObjectProvider;

    /**
     * Generate class that plays only morph.
     *
     * @param faceMorph  specific morph data
     */
    FaceMorphAnimator(FaceMorph faceMorph, SBAvatarAnimationObjectProvider animationObjectProvider) {
        this.faceMorph = faceMorph;
        this.animationObjectProvider = animationObjectProvider;
    }

    @Override
    public boolean equals(FaceMorph newMorph, EyesLookAt newEyesLookAt) {
        // Requires the new look-at data to be null, so asking for the same morph with look-at data
        // reports not equal.
        return faceMorph == newMorph && newEyesLookAt == null;
    }

    @Override
    public void streamAnimation(Long currentFrameIndex) {
        if (animationObjectProvider == null || faceMorph == null) {
            return;
        }

        // With 40 morph frames, index 39 is applied and 40 returns early, so face animation stops
        // at its last frame.
        if (faceMorph.getFrames() <= currentFrameIndex.intValue()) {
            return;
        }

        animationObjectProvider.getFaceMesh().applyFaceMorphWeight(faceMorph, currentFrameIndex.intValue());

        // Only quaternion-type morphs carry pupil values here; other morphs only get mesh weights.
        if (faceMorph.isQuaternionTypeEyepupil()) {
            setEyePupilOrientation(currentFrameIndex);
        }
    }

    private void setEyePupilOrientation(Long currentFrameIndex) {
        // The pupil frame count is checked on its own. If it is shorter than the morph, later
        // frames still update the weights but leave the pupils as last set.
        if (faceMorph.getEyepupilFrames() <= currentFrameIndex.intValue()) {
            return;
        }

        animationObjectProvider.getSkeleton().applyEyepupilKeyFrame(faceMorph.getLeftEyepupilWeight(currentFrameIndex.intValue()), faceMorph.getRightEyepupilWeight(currentFrameIndex.intValue()));
    }
}
