// Stand-in for the SXR renderer's PBR metal/roughness material: keeps its textures and factors.
package com.samsung.android.sxr;

public class SXRMaterialMetalRoughness extends SXRMaterialCommon {
    public SXRMaterialMetalRoughness() {
        super(Type.MetalRoughness);
    }

    @Override
    SXRMaterial createMaterial() {
        return copyValuesTo(new SXRMaterialMetalRoughness());
    }

    public void setDiffuse(float r, float g, float b, float a) {
        put("diffuseColor", new SXRVector4f(r, g, b, a));
    }

    public void setDiffuse(SXRTexture texture) {
        put("diffuse", texture);
    }

    public void setNormal(SXRTexture texture) {
        put("normal", texture);
    }

    public void setOcclusion(SXRTexture texture) {
        put("occlusion", texture);
    }

    public void setMetallicRoughness(SXRTexture texture) {
        put("metallicRoughness", texture);
    }

    public SXRTexture getMetallicRoughnessTexture() {
        return (SXRTexture) mValues.get("metallicRoughness");
    }

    public void setMetallicFactor(float value) {
        put("metallicFactor", value);
    }

    public void setRoughnessFactor(float value) {
        put("roughnessFactor", value);
    }

    public void setOcclusionFactor(float value) {
        put("occlusionFactor", value);
    }
}
