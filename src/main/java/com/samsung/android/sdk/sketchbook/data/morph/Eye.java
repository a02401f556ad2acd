package com.samsung.android.sdk.sketchbook.data.morph;

/**
 * One eye's pupil keyframes as read from a face animation file: a weight array per frame.
 */
/* package */ class Eye {
    private float[][] weights;

    public int getCount() {
        return weights == null ? 0 : weights.length;
    }

    public float[] getWeights(int frame) {
        return weights[frame];
    }
}
