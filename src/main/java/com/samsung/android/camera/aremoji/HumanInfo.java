package com.samsung.android.camera.aremoji;

/**
 * The human info of the multi-avatar processor. It reads faces with the parsing of the legacy
 * HumanInfo, whose FaceInfo, Face and FacePose it shares.
 */
public class HumanInfo extends com.samsung.android.camera.aremoji.legacy.HumanInfo {

    public HumanInfo() {
    }
}
