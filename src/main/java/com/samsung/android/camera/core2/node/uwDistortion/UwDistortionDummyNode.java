/*
 * A placeholder ultra-wide distortion node: it passes id -1, its own log tag and no native
 * callback to UwDistortionNodeBase and adds no behaviour.
 */
package com.samsung.android.camera.core2.node.uwDistortion;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

public class UwDistortionDummyNode extends UwDistortionNodeBase {
    private static final CLog.Tag UW_DISTORTION_DUMMY_TAG = new CLog.Tag("UwDistortionDummyNode");
    @SuppressLint("WrongConstant")
    public UwDistortionDummyNode() {
        super(-1, UW_DISTORTION_DUMMY_TAG, false);
    }
}
