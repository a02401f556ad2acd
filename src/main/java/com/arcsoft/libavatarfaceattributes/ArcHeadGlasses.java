/*
 * Glasses shape and colour codes, both 0 until set.
 */
package com.arcsoft.libavatarfaceattributes;

public class ArcHeadGlasses {
    //眼镜类型
    public int eShape = 0;
    //眼镜颜色
    public int nColor = 0;
}
