/*
 * Binds the base engine lifecycle to a native library loaded when the class is first initialized.
 * init passes the offscreen object and threshold to native code and logs its result and the handle
 * field. process and uninit pass that handle back to native code only while it is non-zero, so the
 * expected order is init, then any number of process calls, then uninit.
 */
package com.arcsoft.libavatarfaceattributes;

public class ArcFaceAttributes_Hubble_V1 extends ArcFaceAttributes_Base {
    private static final String TAG = "ArcFaceAttributes_Hubble_V1";

    private long m_AvatarFaceAttributesEng  = 0;

    static {
        // Runs once per class load; if the library cannot be found, class initialization fails
        // with UnsatisfiedLinkError.
        System.loadLibrary("FaceAttDtc_jni_hubble_v1.arcsoft");
    }

    public ArcFaceAttributes_Hubble_V1() {
        super();
    }

    @Override
    public int init(FaceAttributeOffscreen faceAttributeOffscreen, int iThreshold) {
        int ret = nativeInit(faceAttributeOffscreen, iThreshold);
        ArcFaceAttriLog.d(TAG,"nativeInit res = "+ret);
        ArcFaceAttriLog.d(TAG,"m_AvatarFaceAttributesEng = "+m_AvatarFaceAttributesEng);
        return ret;
    }

    @Override
    public int process(ArcHeadResult arcHeadResult, ArcLandmarkInfo landmarkInfo){
        int ret = 0;
        // With a zero handle no native call is made and 0 is returned.
        if(0 != m_AvatarFaceAttributesEng) {
            ret = nativeProcess(m_AvatarFaceAttributesEng, arcHeadResult, landmarkInfo);
            ArcFaceAttriLog.d(TAG, "nativeProcess res = " + ret);
        }
        return ret;
    }

    @Override
    public int uninit() {
        int ret = 0;
        if(0 != m_AvatarFaceAttributesEng) {
            ret = nativeUnInit(m_AvatarFaceAttributesEng);
            ArcFaceAttriLog.d(TAG, "nativeUnInit res = " + ret);
            ArcFaceAttriLog.d(TAG, "m_AvatarFaceAttributesEng = " + m_AvatarFaceAttributesEng);
        }
        return ret;
    }

    @Override
    public String getVersion() {
        return nativeGetVersion();
    }

    private native int nativeInit(FaceAttributeOffscreen faceAttributeOffscreen, int iThreshold);
    private native int nativeProcess(long engine, ArcHeadResult arcHeadResult, ArcLandmarkInfo landmarkInfo);
    private native int nativeUnInit(long engine);
    private native String nativeGetVersion();
}
