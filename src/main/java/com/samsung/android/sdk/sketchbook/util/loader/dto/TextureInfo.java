package com.samsung.android.sdk.sketchbook.util.loader.dto;

/**
 * A loaded texture's source uri with its glTF "extensions" and "extras" JSON strings.
 */
public class TextureInfo {
    public String uri;
    public String extensions;
    public String extras;
}
