package com.samsung.android.camera.core2.node.proRgbConversion;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

/**
 * This class represents a pro-mode rgb conversion Dummy node class that does nothing
 */

public class ProRgbConversionDummyNode extends ProRgbConversionNodeBase {
    private static final CLog.Tag PRO_RGB_CONVERSION_DUMMY_TAG = new CLog.Tag("ProRgbConversionDummyNode");

    /**
     * The lint suppression covers the -1 node type, which is outside the checked constant set.
     */
    @SuppressLint("WrongConstant")
    public ProRgbConversionDummyNode() {
        super(-1, PRO_RGB_CONVERSION_DUMMY_TAG, false);
    }
}
