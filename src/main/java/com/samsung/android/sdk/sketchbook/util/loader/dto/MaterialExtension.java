/*
 * Carries a custom material's shader type and URI in a CustomMaterial holder. setBasePath prepends
 * a prefix to the stored URI on every call, so "shaders/" and "skin.json" give
 * "shaders/skin.json", and a second call prepends again.
 */
package com.samsung.android.sdk.sketchbook.util.loader.dto;

public class MaterialExtension {
    private CustomMaterial Custom_material;

    public MaterialExtension(String shaderType, String uri) {
        Custom_material = new CustomMaterial();
        Custom_material.Shader_type = shaderType;
        Custom_material.uri = uri;
    }

    public String getShaderType() {
        return Custom_material != null ? Custom_material.Shader_type : "";
    }

    public String getUri() {
        return Custom_material != null ? Custom_material.uri : "";
    }

    public void setBasePath(String basePath) {
        if (Custom_material == null) {
            return;
        }
        Custom_material.uri = basePath + Custom_material.uri;
    }
}
