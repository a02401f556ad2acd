/*
 * Groups face dimension codes with shape and colour codes; the nested dimension object is created
 * up front, so it is not null after construction.
 */
package com.arcsoft.libavatarfaceattributes;

public class ArcHeadFaceSimilarity {
    //面部维度
    public ArcHeadFaceDimension arcHeadFaceDimension = new ArcHeadFaceDimension();

    //脸型
    public int eFaceShape = 0;

    //眼型
    public int eEyeShape = 0;

    //眼睑类型
    public int eEyeLidShape = 0;

    //耳朵类型
    public int eEarShape = 0;

    //鼻子类型
    public int eNoseShape = 0;

    //肤色
    public int nSkinColor = 0;

    //虹膜颜色
    public int nIrisColor = 0;

    //嘴唇颜色
    public int nLipColor = 0;
}
