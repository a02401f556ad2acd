/*
 * Integer x, y pair; ArcLandmarkInfo holds 197 of them.
 */
package com.arcsoft.libavatarfaceattributes;

public class MPOINT {
    public int x;
    public int y;
}
