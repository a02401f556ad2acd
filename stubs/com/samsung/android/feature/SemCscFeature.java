// Stand-in for Samsung's CSC (country/carrier customisation) feature table. A device without it
// has no customisation: a string reads "" (or the given default), a flag false.
package com.samsung.android.feature;

public class SemCscFeature {
    private static final SemCscFeature INSTANCE = new SemCscFeature();

    public static SemCscFeature getInstance() {
        return INSTANCE;
    }

    public boolean getBoolean(String name) {
        return false;
    }

    public String getString(String name) {
        return "";
    }

    public String getString(String name, String defaultValue) {
        return defaultValue;
    }
}
