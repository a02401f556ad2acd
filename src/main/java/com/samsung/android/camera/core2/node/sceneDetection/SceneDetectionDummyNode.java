/*
 * A placeholder scene detection node that never analyses frames. It is built with node id -1 and
 * no native callback, and it ignores repeating capture results. Every other getter and setter only
 * logs through printDummyMethodCallingMessage and returns a fixed value: orientation -1, mode 0,
 * and an empty array of supported scene modes.
 */
package com.samsung.android.camera.core2.node.sceneDetection;

import android.annotation.SuppressLint;
import android.hardware.camera2.CaptureResult;

import com.samsung.android.camera.core2.util.CLog;

public class SceneDetectionDummyNode extends SceneDetectionNodeBase {
    private static final CLog.Tag SCENE_DETECTION_DUMMY_TAG = new CLog.Tag("SceneDetectionDummyNode");

    @SuppressLint("WrongConstant")
    public SceneDetectionDummyNode() {
        super(-1, SCENE_DETECTION_DUMMY_TAG, false);
    }

    @Override
    public void onRepeatingCaptureResult(CaptureResult captureResult, boolean partial) {
    }

    @Override
    public int getDeviceOrientation() {
        printDummyMethodCallingMessage("getDeviceOrientation");
        return -1;
    }

    @Override
    public void setDeviceOrientation(int orientation) {
        printDummyMethodCallingMessage("setDeviceOrientation");
    }

    @Override
    public int getSceneDetectMode() {
        printDummyMethodCallingMessage("getSceneDetectMode");
        return 0;
    }

    @Override
    public void setSceneDetectMode(int mode) {
        printDummyMethodCallingMessage("setSceneDetectMode");
    }

    @Override
    public int[] getSupportedSceneMode() {
        printDummyMethodCallingMessage("getSupportedSceneMode");
        // Returns an empty array rather than null, so callers can loop over the result without a
        // null check.
        return new int[0];
    }
}
