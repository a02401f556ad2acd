// Stand-in for the sketchbook renderer's body retargeting engine (the vendor retargeting library
// does not ship): it counts the frames handed to it and leaves the skeleton as it is.
package com.samsung.android.sdk.sketchbook.rendering.animation;

import com.samsung.android.sdk.sketchbook.rendering.SBSkeleton;

public class RetargetingEngine {
    private long processedFrames;

    public void processRetargetingAnimation(SBSkeleton skeleton, float[] motionData, boolean isEyePupilEnabled) {
        if (skeleton != null && motionData != null) {
            processedFrames++;
        }
    }

    public long getProcessedFrames() {
        return processedFrames;
    }

    public void cleanUp() {
        processedFrames = 0;
    }
}
