package com.samsung.android.sdk.sketchbook.data.bvh;

/**
 * The MOTION part of a clip: one channel-value array per frame.
 */
public interface BvhMotion {
    int getFrameSize();

    float[] getData(int frame);
}
