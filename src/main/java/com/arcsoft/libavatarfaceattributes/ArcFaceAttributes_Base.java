/*
 * Default engine with no behaviour: init, process and uninit return 0 and getVersion returns null,
 * so subclasses override them to call into native code.
 */
package com.arcsoft.libavatarfaceattributes;

public class ArcFaceAttributes_Base {
    private static final String TAG = "ArcFaceAttributes_Base";

    /**
     * Holds the path given to setCurProcessFilePath; starts null.
     */
    private String m_CurProcessFilePath = null;

    public ArcFaceAttributes_Base() {
    }

    public void setCurProcessFilePath(String path) {
        m_CurProcessFilePath = path;
    }

    public int init(FaceAttributeOffscreen faceAttributeOffscreen, int iThreshold) {
        return 0;
    }

    public int process(ArcHeadResult arcHeadResult, ArcLandmarkInfo landmarkInfo){
        return 0;
    }

    public int uninit() {
        return 0;
    }

    public String getVersion() {
        return null;
    }

}
