package com.samsung.android.sdk.sketchbook.rendering.animation.strategy;

import com.samsung.android.sdk.sketchbook.data.bvh.Bvh;
import com.samsung.android.sdk.sketchbook.rendering.animation.RetargetingEngine;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBAvatarAnimationObjectProvider;

/**
 * Used to apply body animation to avatars that physically consist of eyes.
 */
class ArcBodyNoPupilAnimator extends ArcBodyAnimator {

    /**
     * Create an animator which does not animate the eye pupils.
     *
     * @param bvh body animation
     */
    public ArcBodyNoPupilAnimator(Bvh bvh, RetargetingEngine retargetingEngine, boolean isRootOffsetCorrectionEnabled, SBAvatarAnimationObjectProvider animationObjectProvider) {
        super(bvh, retargetingEngine, isRootOffsetCorrectionEnabled, animationObjectProvider);
        // Set after super() returns; the constructor never streams, so no frame runs with pupils
        // enabled. Pupils are left to the face strategy.
        isEyePupilAnimationEnabled  = false;
    }
}
