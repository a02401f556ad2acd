package com.samsung.android.sdk.sketchbook.util.loader.dto;

/**
 * The "Custom_material" block of a material extension: the shader type and its config uri.
 */
public class CustomMaterial {
    public String Shader_type;
    public String uri;
}
