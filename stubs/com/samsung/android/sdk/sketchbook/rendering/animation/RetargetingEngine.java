// Stand-in for the sketchbook renderer's body retargeting engine (the vendor retargeting library
// does not ship): it leaves the skeleton as it is.
package com.samsung.android.sdk.sketchbook.rendering.animation;

import com.samsung.android.sdk.sketchbook.rendering.SBSkeleton;

public class RetargetingEngine {
    public void processRetargetingAnimation(SBSkeleton skeleton, float[] motionData, boolean isEyePupilEnabled) {
    }

    public void cleanUp() {
    }
}
