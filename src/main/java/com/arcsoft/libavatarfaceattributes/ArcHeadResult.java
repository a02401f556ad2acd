/*
 * Top-level attribute record passed to the engine's process method: gender, race and age, plus one
 * sub-object per feature group created up front, so none is null after construction.
 */
package com.arcsoft.libavatarfaceattributes;

public class ArcHeadResult {

    //性别
    public int eGender = 0;

    //人种
    public int eRace = 0;

    //年龄
    public int nAge = 0;

    public ArcHeadFaceSimilarity arcHeadFaceSimilarity = new ArcHeadFaceSimilarity();

    public ArcHeadEyebrow arcHeadEyebrow = new ArcHeadEyebrow();

    public ArcHeadBeard arcHeadBeard = new ArcHeadBeard();

    public ArcHeadGlasses arcHeadGlasses = new ArcHeadGlasses();

    public ArcHeadHair arcHeadHair = new ArcHeadHair();

    public ArcHeadSpots arcHeadSpots = new ArcHeadSpots();
}
