/*
 * Mutable crop candidate: integer edges, angle and score, plus a ratio gap, a rank, an
 * aspect-ratio index and two descriptive strings, with constructors and a field copy.
 */
package co.miveza.mgcsc.entities;

/**
 * Crop result with position/angle/score
 */
public class CropWindow {
    public float ratioGap = 1.0f;
    public int rank = 1;
    public int left;
    public int top;
    public int right;
    public int bottom;
    public double angle;
    public int aspectRatioIndex = 0;
    public String objectsStr = null;

    public String ruleStr = null;

    public float score;

    public CropWindow() {
    }

    /**
     * Sets only edges, angle and score; ratioGap stays 1.0, rank stays 1, and the index and
     * strings keep their defaults.
     */
    public CropWindow(int left, int top, int right, int bottom, double angle, float score) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.angle = angle;
        this.score = score;
    }

    /**
     * Copies edges, angle, score, ratioGap and rank only; in the copy aspectRatioIndex is 0 and
     * objectsStr and ruleStr are null.
     */
    public CropWindow copy() {
        CropWindow temp = new CropWindow();
        temp.left = this.left;
        temp.top = this.top;
        temp.right = this.right;
        temp.bottom = this.bottom;
        temp.angle = this.angle;
        temp.score = this.score;
        temp.ratioGap = this.ratioGap;
        temp.rank = this.rank;
        return temp;
    }
}
