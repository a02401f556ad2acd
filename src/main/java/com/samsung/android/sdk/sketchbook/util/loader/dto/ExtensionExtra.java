package com.samsung.android.sdk.sketchbook.util.loader.dto;

/**
 * The glTF "extensions" and "extras" JSON strings of a loaded object.
 */
public class ExtensionExtra {
    public String extensions;
    public String extras;
}
