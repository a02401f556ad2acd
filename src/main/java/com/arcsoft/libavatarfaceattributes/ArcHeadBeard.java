/*
 * Beard type and colour codes, both 0 until set, held inside ArcHeadResult.
 */
package com.arcsoft.libavatarfaceattributes;

public class ArcHeadBeard {
    //胡须类型
    public int eType = 0;
    //胡须颜色
    public int nColor = 0;
}
