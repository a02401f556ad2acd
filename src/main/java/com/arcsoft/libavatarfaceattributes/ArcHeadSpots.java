/*
 * Blemish count and array; the array stays null until assigned and is independent of the count.
 */
package com.arcsoft.libavatarfaceattributes;

public class ArcHeadSpots {
    //瑕疵数量
    public long nSpotSize = 0;

    //瑕疵列表
    public ArcHeadSpotinfo[] pSpotArray = null;
}
