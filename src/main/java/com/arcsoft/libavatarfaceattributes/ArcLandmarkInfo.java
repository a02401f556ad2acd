/*
 * Landmark points and head pose angles for one face, plus image size and face count, passed with
 * ArcHeadResult to process.
 */
package com.arcsoft.libavatarfaceattributes;

public class ArcLandmarkInfo {
    public int nLandmarkNum;
    private final int ASA_LANDMARK_POINT_NUM = 197;
    public MPOINT[] point = new MPOINT[ASA_LANDMARK_POINT_NUM];
    public String LMVersion;
    public float fDeviceAngle;
    public float fPitch;
    public float fYaw;
    public float fRoll;
    public int nImageWidth;
    public int nImageHeight;
    public int nFaceNum;
    public int bFront;

    /**
     * Fills all 197 slots so that no point is null.
     */
    public ArcLandmarkInfo() {
        for (int i = 0; i < ASA_LANDMARK_POINT_NUM; i++) {
            point[i] = new MPOINT();
        }
    }

}
