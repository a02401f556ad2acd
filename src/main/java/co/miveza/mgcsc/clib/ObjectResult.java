package co.miveza.mgcsc.clib;

import android.graphics.RectF;

/**
 * Miveza object detection result
 */
@SuppressWarnings("unused")
public class ObjectResult {
    /*
    Bounding box result
    */
    public RectF box;

    /*
    Object index
    */
    public int index;

    /*
    Object title
    */
    public String title;

    /*
    Confidence score
    */
    public float score;
}
