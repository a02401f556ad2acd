/*
 * Plain holder for line detection output: lines as Integer arrays, vanishing points, a saliency
 * center and the image size.
 */
package co.miveza.mgcsc.utils;

import android.graphics.PointF;

import java.util.List;

@SuppressWarnings("unused")
public class LineDetectResult {

    public List<Integer[]> lines;

    public PointF[] vanishingPoints;

    public PointF saliencyCenter;

    public int width;

    public int height;
}
