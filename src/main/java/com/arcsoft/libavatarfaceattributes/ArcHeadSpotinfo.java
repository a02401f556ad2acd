/*
 * One skin blemish entry: a region rectangle and a label code.
 */
package com.arcsoft.libavatarfaceattributes;

import android.graphics.Rect;

public class ArcHeadSpotinfo {
    //瑕疵区域
    public Rect rtRegion = null;

    //瑕疵类型
    public int eLabel = 0;

    /**
     * Gives every entry a non-null, all-zero Rect.
     */
    public ArcHeadSpotinfo() {
        rtRegion = new Rect();
        rtRegion.left = 0;
        rtRegion.top = 0;
        rtRegion.right = 0;
        rtRegion.bottom= 0;
    }
}
