/*
 * Placeholder AI high resolution node that passes id -1 and a false picture-node flag to its base
 * and adds no processing of its own.
 */
package com.samsung.android.camera.core2.node.aiHighRes;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

public class AiHighResDummyNode extends AiHighResNodeBase {
    private static final CLog.Tag AI_HIGH_RES_DUMMY_TAG = new CLog.Tag("AiHighResDummyNode");

    @SuppressLint("WrongConstant")
    public AiHighResDummyNode() {
        super(-1, AI_HIGH_RES_DUMMY_TAG, false);
    }
}
