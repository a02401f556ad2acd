/*
 * Supplies DefaultAnimController with keyframe strategies by passing the morph, eye look-at data,
 * BVH and the inherited animationObjectProvider to the factory's keyframe builder, which takes no
 * retargeting engine.
 */
package com.samsung.android.sdk.sketchbook.rendering.animation;

import com.samsung.android.sdk.sketchbook.data.EyesLookAt;
import com.samsung.android.sdk.sketchbook.data.bvh.Bvh;
import com.samsung.android.sdk.sketchbook.data.morph.FaceMorph;
import com.samsung.android.sdk.sketchbook.rendering.animation.strategy.AnimationStrategy;
import com.samsung.android.sdk.sketchbook.rendering.animation.strategy.AnimationStrategyFactory;

public class SBKeyFrameAnimController extends DefaultAnimController {

    @Override
    AnimationStrategy generateAnimationStrategy(FaceMorph faceMorph, EyesLookAt eyesLookAt, Bvh bvh) {
        return AnimationStrategyFactory.generateKeyFrameAnimationStrategy(faceMorph, eyesLookAt, bvh, animationObjectProvider);
    }
}
