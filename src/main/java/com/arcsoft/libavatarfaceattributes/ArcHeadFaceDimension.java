/*
 * Ten integer codes describing facial proportions, from face width to mouth thickness; all start
 * at 0 and reach process through the ArcHeadFaceSimilarity object nested in ArcHeadResult.
 */
package com.arcsoft.libavatarfaceattributes;

public class ArcHeadFaceDimension {
    /*  脸宽  */
    public int eHeadWidth = 0;

    /*  额头长度  */
    public int eForeheadLength = 0;

    /*  眼鼻距离  */
    public int eEyeToNose = 0;

    /*  鼻唇距离  */
    public int eNoseLip = 0;

    /*  唇下颚距离  */
    public int eLipJaw = 0;

    /*  双眼间距  */
    public int eEyeEye = 0;

    /*  鼻子宽度  */
    public int eNoseWidth = 0;

    /*  鼻子长度  */
    public int eNoseLength = 0;

    /*  嘴巴宽度  */
    public int eMouthWidth = 0;

    /*  嘴巴厚度  */
    public int eMouthThickness = 0;
}
