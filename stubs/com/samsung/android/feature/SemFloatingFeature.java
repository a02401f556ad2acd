// Stand-in for Samsung's floating feature table (device features set at build time). It names the one
// camera vendor library that has a stand-in (the beauty node's, standin.camera.ShadowNativeNode); every
// other feature is absent: a string reads "", a flag false, a number 0.
package com.samsung.android.feature;

public class SemFloatingFeature {
    private static final SemFloatingFeature INSTANCE = new SemFloatingFeature();

    public static SemFloatingFeature getInstance() {
        return INSTANCE;
    }

    public boolean getBoolean(String name) {
        return false;
    }

    public int getInt(String name) {
        return 0;
    }

    public String getString(String name) {
        return "SEC_FLOATING_FEATURE_CAMERA_CONFIG_VENDOR_LIB_INFO".equals(name) ? "beauty.samsung.v4" : "";
    }
}
