/*
 * Plain mutable crop result with integer edges, an angle and a score, and no logic.
 */
package co.miveza.mgcsc.clib;

/**
 * Crop result with position/angle/score
 */
@SuppressWarnings("unused")
public class CropWindow {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public double angle;

    public float score;
}
