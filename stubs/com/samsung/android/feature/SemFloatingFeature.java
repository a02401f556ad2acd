// Stand-in for Samsung's floating feature table (device features set at build time). A device
// without that table has none of them: a string reads "", a flag false, a number 0.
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
        return "";
    }
}
