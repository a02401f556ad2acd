/*
 * Drives body animation through a retargeting engine. Each streamAnimation call wraps the frame
 * counter into the BVH's frame range, fetches that frame's motion values, and optionally subtracts
 * the root bone's offset from the first three. It then hands the values and the provider's
 * skeleton to processRetargetingAnimation. The offset is read once, in the constructor. The
 * protected pupil flag lets subclasses switch pupil animation off.
 */
package com.samsung.android.sdk.sketchbook.rendering.animation.strategy;

import com.samsung.android.sdk.sketchbook.SBConstants;
import com.samsung.android.sdk.sketchbook.data.bvh.Bvh;
import com.samsung.android.sdk.sketchbook.data.bvh.BvhNode;
import com.samsung.android.sdk.sketchbook.rendering.animation.RetargetingEngine;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBAvatarAnimationObjectProvider;

import java.util.List;

class ArcBodyAnimator implements BodyAnimationStrategy {
    private Bvh bvh;
    /**
     * Stays all zero when correction is off or no node has the root bone name, so the subtraction
     * then changes nothing.
     */
    private float[] rootOffset = new float[]{0f, 0f, 0f};
    private final boolean isRootOffsetCorrectionEnabled;
    private RetargetingEngine retargetingEngine;
    protected boolean isEyePupilAnimationEnabled = true;
    private SBAvatarAnimationObjectProvider animationObjectProvider;

    public ArcBodyAnimator(Bvh bvh, RetargetingEngine retargetingEngine, boolean isRootOffsetCorrectionEnabled, SBAvatarAnimationObjectProvider animationObjectProvider) {
        this.bvh = bvh;
        this.retargetingEngine = retargetingEngine;
        this.animationObjectProvider = animationObjectProvider;
        this.isRootOffsetCorrectionEnabled = isRootOffsetCorrectionEnabled;

        if (isRootOffsetCorrectionEnabled) {
            initializeRootOffset();
        }
    }

    private void initializeRootOffset() {
        List<BvhNode> nodes = bvh.getNodes();
        for (BvhNode node : nodes) {
            if (SBConstants.ROOT_BONE_NAME.equals(node.getName())) {
                // The three components are copied into a new array, and the first node with the
                // root bone name wins.
                rootOffset = new float[]{node.getOffset()[0], node.getOffset()[1], node.getOffset()[2]};
                return;
            }
        }
    }

    @Override
    public boolean equals(Bvh newBvh) {
        // Compares by reference only, so a different Bvh object with identical content counts as
        // not equal.
        return bvh == newBvh;
    }

    @Override
    public void streamAnimation(Long currentFrameIndex) {
        if (animationObjectProvider == null || bvh == null) {
            return;
        }

        if (bvh.getMotion().getFrameSize() <= 0) { return; }
        // The size check above prevents a modulo by zero. The modulo loops the motion, e.g.
        // counter 250 with 100 frames gives frame 50.
        int currentBodyAnimationIndex = (int) (currentFrameIndex % bvh.getMotion().getFrameSize());
        retargetingEngine.processRetargetingAnimation(animationObjectProvider.getSkeleton(), getBvhMotionData(currentBodyAnimationIndex), isEyePupilAnimationEnabled);
    }

    private float[] getBvhMotionData(int frameIndex) {
        float[] motionData = null;
        if (isRootOffsetCorrectionEnabled) {
            // Cloning keeps the subtraction off the array getData returns, so replaying a frame
            // does not shift it again. For example, x 12 with offset 2 gives 10 every time.
            motionData = bvh.getMotion().getData(frameIndex).clone();
            motionData[0] -= rootOffset[0];
            motionData[1] -= rootOffset[1];
            motionData[2] -= rootOffset[2];
        } else {
            // Without correction, the array from getData goes to the engine as it is, with no
            // copy.
            motionData = bvh.getMotion().getData(frameIndex);
        }

        return motionData;
    }
}
