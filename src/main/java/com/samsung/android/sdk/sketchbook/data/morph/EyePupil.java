/*
 * Pairs left and right eye data with a type code and answers per-frame weight lookups, returning
 * null when the requested eye is absent.
 */
package com.samsung.android.sdk.sketchbook.data.morph;

/* package */class EyePupil {
    private int type;
    private Eye leftEye;
    private Eye rightEye;

    public int getType() {
        return type;
    }

    /**
     * Uses the smaller of the two eyes' counts, e.g. 120 and 100 give 100, so a frame index below
     * it is within both counts. Returns zero if either eye is missing.
     */
    public int getCount() {
        if (leftEye == null || rightEye == null) {
            return 0;
        } else {
            return Math.min(leftEye.getCount(), rightEye.getCount());
        }
    }

    public float[] getRightWeights(int frame) {
        if(rightEye == null) {
            return null;
        } else {
            return rightEye.getWeights(frame);
        }
    }

    public float[] getLeftWeights(int frame) {
        if(leftEye == null) {
            return null;
        } else {
            return leftEye.getWeights(frame);
        }
    }
}
