/*
 * Per-side eyebrow type and colour codes, all starting at 0, held inside ArcHeadResult.
 */
package com.arcsoft.libavatarfaceattributes;

public class ArcHeadEyebrow {
    //眉毛左侧类型
    public int eLeftType = 0;
    //眉毛右侧类型
    public int eRightType = 0;
    //眉毛左侧颜色
    public int nLeftColor = 0;
    //眉毛右侧颜色
    public int nRightColor = 0;
}
