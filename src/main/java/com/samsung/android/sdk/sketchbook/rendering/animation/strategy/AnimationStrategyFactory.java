package com.samsung.android.sdk.sketchbook.rendering.animation.strategy;

import com.samsung.android.sdk.sketchbook.data.EyesLookAt;
import com.samsung.android.sdk.sketchbook.data.bvh.Bvh;
import com.samsung.android.sdk.sketchbook.data.morph.FaceMorph;
import com.samsung.android.sdk.sketchbook.rendering.animation.RetargetingEngine;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBAvatarAnimationObjectProvider;

/**
 * Class that generates AnimationStrategy.
 */
public class AnimationStrategyFactory {

    /**
     * Generate keyframe animation strategy.
     * Also includes avatars that physically consist of eyes.
     *
     * @param faceMorph  the face morph
     * @param eyesLookAt    the eyesLookAt
     * @param bvh body animation
     * @return animation strategy
     */
    public static AnimationStrategy generateKeyFrameAnimationStrategy(FaceMorph faceMorph, EyesLookAt eyesLookAt, Bvh bvh, SBAvatarAnimationObjectProvider animationObjectProvider) {

        // This check comes first, so it wins even when eyesLookAt is given, and eyesLookAt is then
        // unused. The morph drives the pupils, so the body animator must not set them. faceMorph
        // must be non-null.
        if (faceMorph.isQuaternionTypeEyepupil()) {
            return new AnimationStrategy(new FaceMorphAnimator(faceMorph, animationObjectProvider), new KeyFrameBodyNoPupilAnimator(bvh, animationObjectProvider));
        }

        // The pupils come from eyesLookAt, so the body animator again leaves them alone.
        if (eyesLookAt != null) {
            return new AnimationStrategy(new FaceEyesLookAtAnimator(faceMorph, eyesLookAt, animationObjectProvider), new KeyFrameBodyNoPupilAnimator(bvh, animationObjectProvider));
        } else {
            // This is the only branch where the BVH itself drives the pupils.
            return new AnimationStrategy(new FaceMorphAnimator(faceMorph, animationObjectProvider), new KeyFrameBodyAnimator(bvh, animationObjectProvider));
        }
    }

    /**
     * Generate retargeting animation strategy.
     * Also includes avatars that physically consist of eyes.
     *
     * @param faceMorph      the face morph
     * @param eyesLookAt    the eyesLookAt
     * @param bvh   body animation
     * @return animation strategy
     */
    public static AnimationStrategy generateArcAnimationStrategy(FaceMorph faceMorph, EyesLookAt eyesLookAt, Bvh bvh, RetargetingEngine retargetingEngine, boolean isRootOffsetCorrectionEnabled, SBAvatarAnimationObjectProvider animationObjectProvider) {

        // Same branch order as the keyframe version. Only the body animators differ, and they
        // route through the retargeting engine.
        if (faceMorph.isQuaternionTypeEyepupil()) {
            return new AnimationStrategy(new FaceMorphAnimator(faceMorph, animationObjectProvider), new ArcBodyNoPupilAnimator(bvh, retargetingEngine, isRootOffsetCorrectionEnabled, animationObjectProvider));
        }

        if (eyesLookAt != null) {
            return new AnimationStrategy(new FaceEyesLookAtAnimator(faceMorph, eyesLookAt, animationObjectProvider), new ArcBodyNoPupilAnimator(bvh, retargetingEngine, isRootOffsetCorrectionEnabled, animationObjectProvider));
        } else {
            return new AnimationStrategy(new FaceMorphAnimator(faceMorph, animationObjectProvider), new ArcBodyAnimator(bvh, retargetingEngine, isRootOffsetCorrectionEnabled, animationObjectProvider));
        }
    }
}
