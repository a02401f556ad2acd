package com.samsung.android.camera.aremoji;

/**
 * The human info of the multi-avatar processor. It reads faces with the parsing of the legacy
 * HumanInfo, whose FaceInfo, Face and FacePose it shares.
 */
public class HumanInfo extends com.samsung.android.camera.aremoji.legacy.HumanInfo {

    public HumanInfo() {
    }

    /**
     * Parses the face block of the tracking data; only as many faces as the visible-face list
     * names are kept.
     */
    public static FaceInfo getFaceInfo(byte[] lookInfo, int[] visibleFaceIdxList) {
        FaceInfo info = getFaceInfo(lookInfo);
        int count = visibleFaceIdxList == null ? 0 : visibleFaceIdxList.length;
        while (info.faces.size() > count) {
            info.faces.removeLast();
        }
        info.visibleFaceNum = info.faces.size();
        return info;
    }

    /** The face-visibility rule of the legacy HumanInfo, with a reset for each new preview. */
    public static class VisibleTest {
        public void test(FaceInfo info, int cameraMode) {
            visibleTest(info, cameraMode);
        }

        public void reset() {
            resetVisibleTest();
        }
    }
}
