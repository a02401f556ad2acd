package com.samsung.android.sdk.sketchbook.data.prop;

/**
 * A camera prop as read from its JSON file; the parser names it after the caller's name.
 */
public class CameraProp {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
