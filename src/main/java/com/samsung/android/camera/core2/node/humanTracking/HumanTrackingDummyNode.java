/*
 * Provides a human tracking node that tracks nothing. Each override only logs its own name through
 * printDummyMethodCallingMessage, and the getters return fixed values.
 */
package com.samsung.android.camera.core2.node.humanTracking;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

public class HumanTrackingDummyNode extends HumanTrackingNodeBase {
    private static final CLog.Tag HUMAN_TRACKING_DUMMY_TAG = new CLog.Tag("HumanTrackingDummyNode");

    @SuppressLint("WrongConstant")
    public HumanTrackingDummyNode() {
        // Passes node type -1 and turns off the native callback flag, so this node registers no
        // native handlers.
        super(-1, HUMAN_TRACKING_DUMMY_TAG, false);
    }

    @Override
    public int getDeviceOrientation() {
        printDummyMethodCallingMessage("getDeviceOrientation");
        // Reports -1 no matter what setDeviceOrientation received, because nothing is stored.
        return -1;
    }

    @Override
    public int getModeConfig() {
        printDummyMethodCallingMessage("getModeConfig");
        // 0 means no mode bit is set.
        return 0;
    }

    @Override
    public void setDeviceOrientation(int deviceOrientation) {
        printDummyMethodCallingMessage("setDeviceOrientation");
    }

    @Override
    public void setFrTrackingActivated(boolean active) {
        printDummyMethodCallingMessage("setFrTrackingActivated");
    }

    @Override
    public void setModeConfig(int HumanTrackingModeConfigFlags) {
        printDummyMethodCallingMessage("setModeConfig");
    }
}
