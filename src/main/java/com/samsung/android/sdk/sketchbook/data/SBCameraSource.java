package com.samsung.android.sdk.sketchbook.data;

/**
 * Names a camera prop file: the prop's name and its path.
 */
public class SBCameraSource {
    private final String name;
    private final String propPath;

    public SBCameraSource(String name, String propPath) {
        this.name = name;
        this.propPath = propPath;
    }

    public String getName() {
        return name;
    }
}
