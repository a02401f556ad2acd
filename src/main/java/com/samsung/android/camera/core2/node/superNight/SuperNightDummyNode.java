/*
 * Super-night node with no behavior of its own: it only builds the base with node id -1, its own
 * log tag and isHwNode set to false.
 */
package com.samsung.android.camera.core2.node.superNight;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

public class SuperNightDummyNode extends SuperNightNodeBase {
    private static final CLog.Tag SUPER_NIGHT_DUMMY_TAG = new CLog.Tag("SuperNightDummyNode");

    @SuppressLint("WrongConstant")
    public SuperNightDummyNode() {
        super(-1, SUPER_NIGHT_DUMMY_TAG, false);
    }
}
