/*
 * Holds one blend-shape group: a target count, target names and a weight table that FaceMorph
 * reads as key[frame][target].
 */
package com.samsung.android.sdk.sketchbook.data.morph;

/* package */ class BlendShapes {
    private int morphtarget;
    private String[] morphname;
    private float[][] key;



    public float[][] getKey() {
        return key;
    }

    public int getMorphtarget() {
        return morphtarget;
    }

    public String[] getMorphname() {
        return morphname;
    }
}
