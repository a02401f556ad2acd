/*
 * Hair style, fringe and hair colour codes, all defaulting to 0.
 */
package com.arcsoft.libavatarfaceattributes;

public class ArcHeadHair {
    //头发类型
    public int eHair = 0;
    //刘海类型
    public int eFringe = 0;
    //头发颜色
    public int nHairColor = 0;
}
