// Stand-in for the sketchbook renderer's physics animation controller: clips play through the
// retargeting path (RetargetingEngine stand-in) with root offset correction.
package com.samsung.android.sdk.sketchbook.rendering.animation;

import com.samsung.android.sdk.sketchbook.data.EyesLookAt;
import com.samsung.android.sdk.sketchbook.data.bvh.Bvh;
import com.samsung.android.sdk.sketchbook.data.morph.FaceMorph;
import com.samsung.android.sdk.sketchbook.rendering.animation.strategy.AnimationStrategy;
import com.samsung.android.sdk.sketchbook.rendering.animation.strategy.AnimationStrategyFactory;

/**
 * Clip strategies use this controller's own retargeting engine, which cleanUp releases after the
 * base controller.
 */
public class SBPhysicsAnimController extends DefaultAnimController {
    private final RetargetingEngine retargetingEngine = new RetargetingEngine();

    @Override
    AnimationStrategy generateAnimationStrategy(FaceMorph faceMorph, EyesLookAt eyesLookAt, Bvh bvh) {
        return AnimationStrategyFactory.generateArcAnimationStrategy(faceMorph, eyesLookAt, bvh, retargetingEngine,
                true, animationObjectProvider);
    }

    @Override
    public void cleanUp() {
        super.cleanUp();
        retargetingEngine.cleanUp();
    }
}
