/*
 * Converts a focus distance into three lens positions, one per axis, offset from a shared base
 * code. A fixed table maps distances 10 to 50 to three per-axis offsets. Distances at or past
 * either end take that end's offsets, and distances in between are linearly interpolated from the
 * two surrounding rows. The offsets are doubled when the maximum code is 1023, then added to the
 * base code. A second constructor takes the three positions directly.
 */
package com.samsung.android.camera.core2.container;

/**
 * Lens Position for AIF
 */

public class AIFLensPos {
    /**
     * One table row: a distance and three per-axis offsets, with code[0], code[1] and code[2]
     * feeding pos1, pos2 and pos3.
     */
    private static class LensStepInfo {
        public LensStepInfo(int distanceMm, int[] code4mm) {
            distance = distanceMm;
            code = code4mm;
        }

        public int distance;
        public int[] code;

        /**
         * Builds a new array on each call, so every access in the constructor allocates a fresh
         * table. Rows must stay in ascending distance order for the clamping and search below to
         * work.
         */
        static LensStepInfo[] getLensStepInfo() {
            return new LensStepInfo[]{
                    new LensStepInfo(10, new int[]{-30, -48, 10}),
                    new LensStepInfo(11, new int[]{-27, -44, 11}),
                    new LensStepInfo(12, new int[]{-26, -40, 17}),
                    new LensStepInfo(13, new int[]{-26, -37, 23}),
                    new LensStepInfo(14, new int[]{-25, -34, 32}),
                    new LensStepInfo(15, new int[]{-23, -31, 34}),
                    new LensStepInfo(20, new int[]{-16, -22, 37}),
                    new LensStepInfo(30, new int[]{-9, -12, 41}),
                    new LensStepInfo(40, new int[]{-6, -8, 46}),
                    new LensStepInfo(50, new int[]{-4, -6, 55})
            };
        }
    }

    private final int pos1;
    private final int pos2;
    private final int pos3;

    public AIFLensPos(int position1, int position2, int position3) {
        pos1 = position1;
        pos2 = position2;
        pos3 = position3;
    }

    public AIFLensPos(int code, int maxCode, float focusDistance) {

        int axis1, axis2, axis3;
        boolean extension;

        // Clamp near end: 10 or less takes the first row, for example offsets -30, -48 and 10.
        if (focusDistance <= LensStepInfo.getLensStepInfo()[0].distance) {
            axis1 = LensStepInfo.getLensStepInfo()[0].code[0];
            axis2 = LensStepInfo.getLensStepInfo()[0].code[1];
            axis3 = LensStepInfo.getLensStepInfo()[0].code[2];
        } else if (focusDistance >= LensStepInfo.getLensStepInfo()[LensStepInfo.getLensStepInfo().length - 1].distance) {
            axis1 = LensStepInfo.getLensStepInfo()[LensStepInfo.getLensStepInfo().length - 1].code[0];
            axis2 = LensStepInfo.getLensStepInfo()[LensStepInfo.getLensStepInfo().length - 1].code[1];
            axis3 = LensStepInfo.getLensStepInfo()[LensStepInfo.getLensStepInfo().length - 1].code[2];
        } else {
            // Overwritten by the loop, because a distance strictly between 10 and 50 always finds
            // a larger table row.
            axis1 = axis2 = axis3 = 0;

            // Linear interpolation between the two surrounding table steps
            for (int i = 1; i < LensStepInfo.getLensStepInfo().length; i++) {
                // Picks the first row whose distance exceeds focusDistance; row i-1 is then the
                // lower bound. For 17.5 that gives rows 15 and 20.
                if (focusDistance < LensStepInfo.getLensStepInfo()[i].distance) {
                    int[] interCode = new int[3];
                    for (int axis = 0; axis < 3; axis++) {
                        // The float cast before division avoids integer division. For axis 0
                        // between 15 and 20 the gradient is (-16 - -23) / 5 = 1.4.
                        float gradient = (float) (LensStepInfo.getLensStepInfo()[i].code[axis] - LensStepInfo.getLensStepInfo()[i - 1].code[axis])
                                / (LensStepInfo.getLensStepInfo()[i].distance - LensStepInfo.getLensStepInfo()[i - 1].distance);
                        // Line through the lower row evaluated at focusDistance, for example
                        // 1.4*17.5 + (-23 - 1.4*15) = -19.5. The int cast truncates toward zero,
                        // giving -19.
                        interCode[axis] = (int) (gradient * focusDistance
                                + (LensStepInfo.getLensStepInfo()[i - 1].code[axis] - gradient * LensStepInfo.getLensStepInfo()[i - 1].distance));
                    }
                    axis1 = interCode[0];
                    axis2 = interCode[1];
                    axis3 = interCode[2];
                    break;
                }
            }
        }

        // Only a maxCode of exactly 1023 doubles the offsets; any other value uses them as
        // tabulated.
        if (maxCode == 1023) {
            extension = true;
        } else {
            extension = false;
        }

        if (extension) {
            axis1 = axis1 * 2;
            axis2 = axis2 * 2;
            axis3 = axis3 * 2;
        }

        // Example: code 500, maxCode 1023 and focusDistance 10 give offsets -60, -96 and 20, so
        // the positions are 440, 404 and 520.
        pos1 = axis1 + code;
        pos2 = axis2 + code;
        pos3 = axis3 + code;
    }

    public int getPos1() {
        return pos1;
    }

    public int getPos2() {
        return pos2;
    }

    public int getPos3() {
        return pos3;
    }

    @Override
    public String toString() {
        return "LensPosition{" +
                "position1 = " + pos1 +
                ", position2 = " + pos2 +
                ", position3 = " + pos3 +
                '}';
    }
}
